/*
 * Renders one editable text element of a logo into a bitmap and draws it on the editor canvas with
 * 3D camera rotation. `buildTextBitmap` reads the style fields and configures `fillPaint` and
 * `strokePaint`. It lays the text out straight, on a wave or curve path, or around a circle, and
 * paints it into `objectBitmap`, or into `shadowBitmap` for the separate shadow pass. `onDraw`
 * calls `rebuild` whenever `baseWidth` is 0 or `objectBitmap` is null, so setters such as
 * `setText`, `setTextSize` and `setGradient` reset `baseWidth` to force a fresh layout on the next
 * draw. Texture and gradient setters load and cache shader bitmaps, and `populateColorButtons`
 * wires a colour swatch into the `LogoMakerActivity` panels.
 */
package com.dravidex.logoplus.designobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravidex.logoplus.R;
import com.dravidex.logoplus.Utils;
import com.dravidex.logoplus.activity.LogoMakerActivity;
import com.dravidex.logoplus.gradient.GradientBinder;

import java.io.File;

import app.filter.FilterFactory;
import imaging.BitmapFilter;
import scripts.ScriptDetector;

/**
 * Text design object built on `ImageObject`. The style fields below are the inputs to
 * `buildTextBitmap`, and the measured fields it writes back feed hit-testing, sizing and drawing.
 */
public class TextObject extends ImageObject {

    /**
     * Pixel width of the rendered block after `buildTextBitmap`, including overhang, italic
     * allowance, letter spacing, shadow and stroke padding. Hit-testing and `getSvgCurrentWidth`
     * read it.
     */
    public float textBlockWidth = 0;
    /**
     * For circular text, the summed glyph advances plus letter spacing between glyphs. It is the
     * arc length that the glyph angles are spread over.
     */
    public float arcLength = 0f;
    /**
     * Width measured without letter spacing (or the circle bitmap width); `baseWidth` is set from
     * it at the end of `buildTextBitmap`.
     */
    public float textWidth = 0;
    /**
     * Widest line by measured width, shared by `buildTextBitmap`, `fitTextSize` and
     * `longestLineOf`; alignment offsets are computed against it.
     */
    private String longestLine = "";

    /**
     * Height of the block; for circular text it becomes the circle bitmap height and sets the
     * glyph offsets.
     */
    private float textBlockHeight = 0;
    private String text;
    /**
     * Current font size in pixels; `buildTextBitmap` may lower it permanently when the text would
     * be too wide or the circle too large.
     */
    private float textSize;
    private int color;
    public int typeFace;
    public String customTypeface;
    private boolean bold;
    private boolean italic;
    /**
     * 1 underline, 2 strike-through, 3 both, anything else no decoration.
     */
    private int underline;
    /**
     * Percent of the text size added after each glyph: 10 at size 200 gives 20 px.
     */
    private int letterSpacing;
    /**
     * Extra gap between lines as a percent of the text size; forced to 0 for single-line text.
     */
    private int lineHeight;
    /**
     * Depth of the arc layout; the sign picks which way the arc bends and the magnitude is divided
     * by 150 when sizing the arc.
     */
    private int curveHeight;
    private int waveHeight;
    /**
     * Degrees of circle the text spans; positive and negative values put the text on opposite
     * sides of the circle.
     */
    public int circularTextDegree;
    /**
     * 0 left, 1 centre, 2 right relative to the longest line; other values start every line at x
     * 0.
     */
    private int alignText;
    /**
     * Serialized `GradientBinder.GradientModel`; the empty string means a plain colour fill.
     */
    public String gradient;

    // rotation is inherited

    float shadowPadding = 0;
    /**
     * Integer copy of `shadowPadding`, used for vertical offsets and the circle bitmap height.
     */
    int shadowPaddingPx = 0;
    /**
     * Stroke width scaled to the text size as per-mille: `strokeWidth` 50 at size 200 gives 10 px.
     */
    float strokeWidthPx = 0f;
    float letterSpacingPx = 0f;
    /**
     * Set when `underline` is 1 to 3; it routes drawing through `drawText` instead of glyph
     * outline paths.
     */
    boolean underlineEnabled = false;

    /**
     * `fillPaint` and `strokePaint` draw the glyphs. `scaledPaint` measures advances at an
     * unscaled size in `drawGlyphs`, and `sizingPaint` is used by `fitTextSize` so its trial sizes
     * never touch `fillPaint`.
     */
    Paint fillPaint;
    Paint strokePaint;
    Paint scaledPaint;
    Paint sizingPaint;

    /**
     * Stores the style parameters; `underlinedSize` becomes the text size. No bitmap is built
     * here; the first `onDraw` sees `baseWidth` 0 and calls `rebuild`.
     */
    public TextObject(int x, int y, float underlinedSize, int color, int typeFace, String customTypeface, String text, boolean bold, boolean italic,
                      int underline, int letterSpacing, int lineHeight, int curveHeight, int waveHeight,
                      int circularTextDegree, int alignText, String gradient, Context context) {
        super( context);
        this.appContext = context;
        position.x = x;
        position.y = y;
        this.text = text;
        this.textSize = underlinedSize;
        this.color = color;
        this.typeFace = typeFace;
        this.customTypeface = customTypeface;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.letterSpacing = letterSpacing;
        this.lineHeight = lineHeight;
        this.curveHeight = curveHeight;
        this.waveHeight = waveHeight;
        this.circularTextDegree = circularTextDegree;
        this.alignText = alignText;
        this.gradient = gradient;
        // Text objects share z-order 2; the copy constructor sets the same value.
        this.zOrder = 2;
        this.fillPaint=new Paint();
        this.strokePaint=new Paint();
        this.scaledPaint=new Paint();
        this.sizingPaint=new Paint();

        invalidate();
    }

    /**
     * Copies every style, texture, shadow, 3D and sizing field from another text object. The
     * source `uniqueId` is kept only when `fromDuplicate` is true; otherwise the id set by the
     * superclass constructor stays. Cached `textBlockWidth`, `textWidth` and `longestLine` are
     * copied, so the copy can be hit-tested before its first rebuild.
     */
    public TextObject(TextObject textObject, Context context, boolean fromDuplicate) {
        super( context);
        appContext = context;

        if (fromDuplicate) {
            this.uniqueId = textObject.uniqueId;
        }
        this.position.x = textObject.position.x;
        this.position.y = textObject.position.y;
        this.rotation = textObject.rotation;
        this.text = textObject.text;
        this.textSize = textObject.textSize;
        this.color = textObject.color;
        this.typeFace = textObject.typeFace;
        this.customTypeface = textObject.customTypeface;
        this.bold = textObject.bold;
        this.italic = textObject.italic;
        this.underline = textObject.underline;
        this.textBlockWidth= textObject.textBlockWidth;
        this.textWidth= textObject.textWidth;
        this.longestLine=textObject.longestLine;
        this.letterSpacing = textObject.letterSpacing;
        this.lineHeight = textObject.lineHeight;
        this.curveHeight = textObject.curveHeight;
        this.waveHeight = textObject.waveHeight;
        this.alignText = textObject.alignText;
        this.gradient = textObject.gradient;
        this.circularTextDegree = textObject.circularTextDegree;
        this.flipVertical = textObject.flipVertical;
        this.flipHorizontal = textObject.flipHorizontal;
        this.strokeColor = textObject.strokeColor;
        this.strokeWidth = textObject.strokeWidth;
        this.strokeOnly = textObject.strokeOnly;
        this.locked = textObject.locked;
        this.shadowRadius = textObject.shadowRadius;
        this.shadowX = textObject.shadowX;
        this.shadowY = textObject.shadowY;
        this.shadowColor = textObject.shadowColor;
        this.opacity = textObject.opacity;
        this.textureDrawable = textObject.textureDrawable;
        this.customTextureDrawable = textObject.customTextureDrawable;
        this.textureScale = textObject.textureScale;
        this.textureTileMode = textObject.textureTileMode;
        this.rotation3dX = textObject.rotation3dX;
        this.rotation3dY = textObject.rotation3dY;
        this.depthSize3d = textObject.depthSize3d;
        // `fillColor` is taken from the source `color`, not from the source `fillColor`.
        this.fillColor = textObject.color;
        this.baseWidth = textObject.baseWidth;
        this.baseHeight = textObject.baseHeight;
        this.widthRatio = textObject.widthRatio;
        this.heightRatio = textObject.heightRatio;
        this.widthRatioBase = textObject.widthRatioBase;
        this.heightRatioBase = textObject.heightRatioBase;
        this.textureBlendDrawable = textObject.textureBlendDrawable;
        this.customTextureBlendDrawable = textObject.customTextureBlendDrawable;
        this.textureFilterAdjuster = textObject.textureFilterAdjuster;
        this.textureFilterType = textObject.textureFilterType;
        this.textureFilterOpacity = textObject.textureFilterOpacity;
        this.skewX = textObject.skewX;
        this.skewY = textObject.skewY;
        this.dirty = textObject.dirty;
        this.selected = textObject.selected;
        this.zOrder = 2;
        this.textureBitmap = textObject.textureBitmap;
        this.blendBitmap = textObject.blendBitmap;
        // Each copy gets its own `Paint` instances, so styling one object never alters the paints
        // of the other.
        this.fillPaint=new Paint();
        this.strokePaint=new Paint();
        this.scaledPaint=new Paint();
        this.sizingPaint=new Paint();
        // Without a copied texture bitmap, the textures are reloaded through the setters. Blend is
        // set first, because `setTextureDrawable` runs `applyTextureBitmap`, which builds its
        // filter from `blendBitmap`.
        if (this.textureBitmap == null) {
            this.setTextureBlendDrawable(textObject.textureBlendDrawable);
            this.setTextureDrawable(textObject.textureDrawable);
        }
    }

    /**
     * Looks only at the first character and reports true when it lies in U+0590 to U+06FF, the
     * Hebrew and Arabic blocks. An empty string makes `charAt(0)` throw
     * `StringIndexOutOfBoundsException`.
     */
    public static boolean isRightToLeft(String text)
    {
        char c = text.charAt(0);
        if ( c >= ((char)0x0590) && c <= ((char)0x06ff) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Opens the colour panel preloaded with this object's colour. When a gradient is set, it shows
     * the gradient editor and styles the tabs the opposite way from a plain fill.
     */
    private void onColorSwatchClick(LogoMakerActivity activity, View v) {
        activity.hideAllPanels();

        activity.colorPickerView.setColor(getColor(), false);
        activity.pageIndicator.setText("3/6");
        activity.bottomPanelColorPanel.setVisibility(View.VISIBLE);
        if (gradient.equals("")) {
            activity.bottomPanelGradientPanel.setVisibility(View.GONE);
            activity.fillTab.setBackgroundColor(appContext.getColor(R.color.tab_selected_color));
            activity.gradientTab.setBackgroundResource(R.drawable.gradient_tab_button_disabled);

        } else {
            activity.bottomPanelGradientPanel.setVisibility(View.VISIBLE);
            activity.fillTab.setBackgroundColor(appContext.getColor(R.color.tab_deselected_color));
            activity.gradientTab.setBackgroundResource(R.drawable.gradient_tab_button);
        }
    }

    /**
     * When a texture filter type is set, builds the filter (with `blendBitmap` as its second
     * input) at intensity `textureFilterAdjuster`. It then draws the filtered image back onto
     * `textureBitmap` itself at alpha `textureFilterOpacity`, so the result is a mix of original
     * and filtered texture.
     */
    private void applyTextureBitmap() {
        if (textureFilterType != null) {
            textureFilter = FilterFactory.createFilter(appContext, textureFilterType, blendBitmap);
            if (textureFilter != null) {
                BitmapFilter bitmapFilter = new BitmapFilter();
                bitmapFilter.setFilter(textureFilter);
                listener = new FilterFactory.FilterAdjuster(textureFilter);
                listener.setIntensity(textureFilterAdjuster);
                bitmapFilter.setImage(textureBitmap);
                outlinePaint.setAlpha(textureFilterOpacity);
                new Canvas(textureBitmap).drawBitmap(bitmapFilter.getFilteredBitmap(), 0, 0, outlinePaint);
            }
        }
    }

    /**
     * Shadow and opacity setters route through here, so each of them calls `recycleBitmaps` in the
     * same way.
     */
    private void refreshMetrics() {
        recycleBitmaps();
    }

    /**
     * Lays out and paints the text into `objectBitmap`, or into `shadowBitmap` when `shadow` is
     * true. It also writes back `textSize`, `textBlockWidth`, `textBlockHeight`, `textWidth`,
     * `longestLine`, `baseWidth` and `baseHeight`, and may zero layout fields that do not apply.
     * The circular branch can shrink `textSize` and restart via `rebuild`.
     */
    public void buildTextBitmap(boolean shadow) {
        Canvas canvas = new Canvas();
        // With 3D depth, the main bitmap is drawn without shadow; `rebuild` then paints the shadow
        // on its own via `buildTextBitmap(true)` when `shadowRadius` is above 0.
        float effectiveShadowRadius = !shadow && depthSize3d > 0 ? 0 : shadowRadius;

        fillPaint.setTextSize(textSize);
        fillPaint.setTypeface(getTypefaceObj());
        fillPaint.setColor(color);
        fillColor = color;
        fillPaint.setStyle(Paint.Style.FILL);
        int baseFlag;
        // Fake bold is used only when bold is requested and the chosen typeface is not already
        // bold. In that case `ANTI_ALIAS_FLAG` is absent from the flags, but the drawing loop
        // turns anti-aliasing on anyway.
        if (isBold() && !fillPaint.getTypeface().isBold()) {
            baseFlag = Paint.FAKE_BOLD_TEXT_FLAG;
        } else {
            baseFlag = Paint.ANTI_ALIAS_FLAG;
        }
        int flags = baseFlag | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG;
        fillPaint.setFlags(flags);

        // `String.split` drops trailing empty strings, so `"ab\n"` yields one line while
        // `"a\n\nb"` yields three.
        String[] textArray = text.split("\n");
        textBlockWidth = 0;
        int max = 0;
        // Picks the widest line by advance width; ties keep the earlier line because the
        // comparison is strict.
        for (String line : textArray) {
            int width=(int) fillPaint.measureText(line);
            if ( width > textBlockWidth) {
                textBlockWidth =width;
                longestLine = line;
            }
            int length = line.length();
            if (length > max) {
                max = length;
            }
        }

        // These writes persist in the fields. Single-line text is always left aligned, and
        // one-character text loses its letter spacing. Multi-line text loses curve, wave and
        // circle, so only the straight layout runs for it.
        if (isSingleLine()) {
            alignText = 0;
            if (text.length()==1) {
                letterSpacing = 0;
            }
        } else {
            curveHeight = 0;
            waveHeight = 0;
            circularTextDegree = 0;
        }

        if (circularTextDegree == 0) {
            // Caps the width at 1.25 times the canvas width times `opacityScale`, and only ever
            // shrinks. With a canvas 1000 wide and `opacityScale` 1, the target is 1250; if the
            // fitted size is 180 while `textSize` is 200, `textSize` stays at 180 from then on.
            float fitTextSize = fitTextSize(LogoMakerActivity.canvasWidth * 1.25f * opacityScale);
            if (fitTextSize < textSize) {
                this.textSize = fitTextSize;
                fillPaint.setTextSize(fitTextSize);
                textBlockWidth = fillPaint.measureText(longestLine);
            }
        }

        strokeWidthPx = strokeWidth * (this.textSize / 1000f);
        if (strokeWidth > 0) {
            strokePaint.setTextSize(textSize);
            strokePaint.setTypeface(getTypefaceObj());
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeWidth(strokeWidthPx);
            if (effectiveShadowRadius > 0) {
                // Shadow radius and offsets scale with the text size over 40: radius 4 at size 200
                // becomes a 20 px blur.
                strokePaint.setShadowLayer((effectiveShadowRadius * this.textSize) / 40f,
                        (this.shadowX * this.textSize) / 40f,
                        (this.shadowY * this.textSize) / 40f,
                        this.shadowColor);
            }
            strokePaint.setFlags(flags);
            strokePaint.setAlpha(opacity);
        }

        // For example, `letterSpacing` 10 at text size 200 gives 20 px between glyphs.
        this.letterSpacingPx = letterSpacing * (this.textSize / 100f);
        // Keeps at least 1 px of width so that empty text still gets a non-zero bitmap.
        if (textBlockWidth < 1.0f) {
            textBlockWidth = 1.0f;
        }

        Rect charBounds = new Rect();

        // Compares ink bounds with the advance width of the longest line. Ink wider than the
        // advance (advance 100, ink 110) sets `xOffset` 10 and width 120. Ink narrower than the
        // advance (advance 100, ink 90) widens the block to 110.
        fillPaint.getTextBounds(longestLine, 0, longestLine.length(), charBounds);
        float xOffset = 0;
        if (charBounds.width() > textBlockWidth) {
            xOffset = charBounds.width() - textBlockWidth;
            textBlockWidth = charBounds.width() + xOffset;
        } else if (charBounds.width() < textBlockWidth) {
            textBlockWidth = textBlockWidth + textBlockWidth - charBounds.width();
        }

        // Bold, italic and the font indices 19, 13 and 50 get 10% more width and a start shift of
        // 5%, unless a custom font file is in use. A 200 px block becomes 220 px, with `xOffset`
        // raised by 10.
        if ((isItalic() || isBold() || typeFace == 19 || typeFace == 13 || typeFace == 50) && !hasCustomFontFile()) {
            xOffset = xOffset + (int) (textBlockWidth / 20);
            textBlockWidth = (textBlockWidth * 22) / 20;
        }

        // With spacing, a line with more glyphs can outgrow the visually widest one, so the
        // longest line is chosen again by spaced width.
        if (!isSingleLine() && letterSpacing != 0) {
            longestLine = longestLineOf(fillPaint);
        }

        textWidth = textBlockWidth;
        // `textWidth` keeps the unspaced width (spacing 0), while `textBlockWidth` includes the
        // spacing.
        if (letterSpacing != 0) {
            textWidth = measureSpacedWidth(longestLine, xOffset, fillPaint, 0);
            textBlockWidth = measureSpacedWidth(longestLine, xOffset, fillPaint, letterSpacingPx);
        }

        fillPaint.setFilterBitmap(true);
        // Only one paint carries the shadow. Without a stroke it goes on the fill; with a stroke
        // it was already put on `strokePaint` above, so the fill shadow is zeroed to avoid drawing
        // it twice.
        if (strokeWidth == 0) {
            fillPaint.setShadowLayer((effectiveShadowRadius * this.textSize) / 40f,
                    (this.shadowX * this.textSize) / 40f,
                    (this.shadowY * this.textSize) / 40f,
                    this.shadowColor);
        } else {
            fillPaint.setShadowLayer(0,
                    0,
                    0,
                    this.shadowColor);
        }

        // Padding is twice the larger offset plus 1.8 times the blur, both scaled by size/40. At
        // size 200 with offsets 2 and 1 and radius 4: 2*5*2 = 20, plus 20*1.8 = 36, giving 56. It
        // uses the raw `shadowRadius`, even when the shadow is suppressed for 3D depth.
        shadowPadding = (float) ((Math.max(shadowX, shadowY) * ((float) textSize) / 40f *2) + ((shadowRadius * ((float) textSize) / 40) * 9.0 / 5.0));
        shadowPaddingPx = (int) ((Math.max(shadowX, shadowY) * ((float) textSize) / 40f *2) + ((shadowRadius * ((float) textSize) / 40) * 9.0 / 5.0));
        fillPaint.setAlpha(opacity);
        // Stroke-only text still draws the fill pass, fully transparent.
        if (this.strokeOnly) {
            fillPaint.setAlpha(0);
        }

        if (isSingleLine()) {
            lineHeight = 0;
        }

        // Rough block height: one text size per line, plus the font's bottom extent and the
        // stroke.
        textBlockHeight = textArray.length * this.textSize + fillPaint.getFontMetrics().bottom + strokeWidthPx;

        // Top inset of half the shadow padding plus half the stroke, so a shadow or stroke above
        // the first line is not clipped.
        int y = (int) ((int) (shadowPaddingPx / 2f + strokeWidthPx/2f) );
        // Extra distance added per line after the first. The baseline of line n is n*|top| + y +
        // (n-1)*lineStep.
        int lineStep = (int) (shadowPaddingPx+strokeWidthPx + ((lineHeight / 100f) * this.textSize) + Math.abs(fillPaint.getFontMetrics().bottom));
        float lineGap = ((lineHeight / 100f) * this.textSize);
        float textStartX = xOffset + (shadowPadding /2f + strokeWidthPx/2f);
        // The block width now includes shadow and stroke padding; the wave, curve and straight
        // bitmap sizes use this padded width.
        textBlockWidth = textBlockWidth + shadowPadding + strokeWidthPx;

        // negative curve and wave heights bend the text the other way
        int absCurveHeight;
        boolean flipCurveHeight = false;
        if (this.curveHeight < 0) {
            absCurveHeight = -curveHeight;
            flipCurveHeight = true;
        } else {
            absCurveHeight = this.curveHeight;
        }

        int absWaveHeight;
        boolean flipWaveHeight = false;
        if (this.waveHeight < 0) {
            absWaveHeight = -waveHeight;
            flipWaveHeight = true;
        } else {
            absWaveHeight = this.waveHeight;
        }

        // Tile mode 0 repeats the texture and any other value mirrors it. The scale is
        // 0.5/(textureScale/10+0.5): `textureScale` 0 gives 1, 5 gives 0.5, 10 gives about 0.33,
        // then times `opacityScale`.
        if (this.textureBitmap != null) {

            BitmapShader mShader = this.textureTileMode == 0 ?
                    new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                    : new BitmapShader(textureBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            float scaleF = 0.5f / ((textureScale / 10f) + 0.5f);
            scaleF = scaleF * opacityScale;
            Matrix localMatrix = new Matrix();
            localMatrix.setScale(scaleF, scaleF);
            mShader.setLocalMatrix(localMatrix);
            fillPaint.setShader(mShader);
        } else {
            fillPaint.setShader(null);
        }

        // A gradient is set after the texture shader and so replaces it. For circular text the
        // gradient rectangle spans only the first glyph's box, because every glyph is drawn at the
        // origin of its own rotated frame.
        if (!gradient.equals("")) {
            GradientBinder.GradientModel gradientModel = new GradientBinder.GradientModel(this.getGradient());
            if (circularTextDegree == 0) {
                fillPaint.setShader(gradientModel.createShaderInRect(new Rect(0, 0, (int) textBlockWidth, (int) textBlockHeight)));
            } else {
                fillPaint.setShader(gradientModel.createShaderInRect(new Rect(0, (int) fillPaint.getFontMetrics().ascent, (int) fillPaint.measureText("" + longestLine.charAt(0)), (int) fillPaint.getFontMetrics().descent)));
            }
        }

        Path textPath = new Path();
        RectF bounds = new RectF();

        float angle = 0;
        boolean isStraight = false;
        // Builds one cubic spanning three equal segments of `(width + 4*bottom)/3`. The control
        // points swing above and below by the glyph height plus `base`. With glyph height 100 and
        // wave 25, `base` is 100.
        if (waveHeight != 0) {
            // one cubic segment spread over the text width
            angle = (textBlockWidth + (4 * fillPaint.getFontMetrics().bottom)) / 3;
            float base = (charBounds.height() * 1.0f * absWaveHeight) / 25;

            if (flipWaveHeight) {
                textPath.moveTo(2 * fillPaint.getFontMetrics().bottom, 0);
                textPath.cubicTo(angle, charBounds.height() + base, angle * 2, -charBounds.height() - base, angle * 3, charBounds.height() + base);
            } else {
                textPath.moveTo(2 * fillPaint.getFontMetrics().bottom, charBounds.height());
                textPath.cubicTo(angle, 0 - base, angle * 2, charBounds.height() + base, angle * 3, 0);
            }
            textPath.computeBounds(bounds, true);
            // A non-positive size returns before drawing, leaving whatever bitmap field was there.
            int bitmapWidth = (int) (bounds.width() + (4 * fillPaint.getFontMetrics().bottom));
            int h = (int) ((charBounds.height() * 2) + fillPaint.getFontMetrics().bottom);
            isStraight = false;
            if (bitmapWidth > 0 && h > 0) {
                if (shadow) {
                    shadowBitmap = Bitmap.createBitmap(bitmapWidth, h, Bitmap.Config.ARGB_8888);
                } else {
                    objectBitmap = Bitmap.createBitmap(bitmapWidth, h, Bitmap.Config.ARGB_8888);
                }
            } else {
                return;
            }
        } else if (curveHeight != 0) {
            // half ellipse arc whose depth follows the curve height
            float arcHeight = ((textBlockWidth - charBounds.height() + (4 * fillPaint.getFontMetrics().bottom)) * absCurveHeight) / 150;
            float base = arcHeight / 2f;
            angle = (charBounds.height() + arcHeight) / (textBlockWidth + fillPaint.getFontMetrics().bottom) * arcHeight - charBounds.height();

            if (flipCurveHeight) {
                // The flipped case traces the lower half of the oval (start 180, sweep 180); the
                // normal case traces the upper half.
                textPath.addArc(new RectF(charBounds.height(), charBounds.height(), textBlockWidth - angle, (charBounds.height() * 2) + arcHeight), 180, 180f);
            } else {
                textPath.addArc(new RectF(charBounds.height(), -base, textBlockWidth - angle, charBounds.height() + base), -180f, -180f);
            }
            textPath.computeBounds(bounds, true);
            isStraight = false;
            // This branch creates its bitmap directly; a non-positive size makes
            // `Bitmap.createBitmap` throw `IllegalArgumentException`, which `onDraw` catches
            // around `rebuild`.
            if (shadow) {
                shadowBitmap = Bitmap.createBitmap((int) (bounds.width() + (charBounds.height() * 2)), (int) (charBounds.height() + (4 * fillPaint.getFontMetrics().bottom) + base), Bitmap.Config.ARGB_8888);
            } else {
                objectBitmap = Bitmap.createBitmap((int) (bounds.width() + (charBounds.height() * 2)), (int) (charBounds.height() + (4 * fillPaint.getFontMetrics().bottom) + base), Bitmap.Config.ARGB_8888);
            }
        } else if (circularTextDegree == 0) {
            isStraight = true;
            // For one line (where `lineHeight` is forced to 0), the height works out to |top| +
            // shadow padding + stroke + |bottom|. Each further line adds its `lineStep` plus
            // |top|.
            float totalHeight = (((lineStep - lineGap) * textArray.length) + (lineGap * (textArray.length - 1)) - (textArray.length * Math.abs(fillPaint.getFontMetrics().bottom)));
            int bitmapHeight = (int) Math.ceil(textArray.length * (Math.abs(fillPaint.getFontMetrics().top) + Math.abs(fillPaint.getFontMetrics().bottom)) + totalHeight);
            if ((int) textBlockWidth > 0 && bitmapHeight > 0) {
                if (shadow) {
                    shadowBitmap = Bitmap.createBitmap((int) textBlockWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                } else {
                    objectBitmap = Bitmap.createBitmap((int) textBlockWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                }
            } else {
                return;
            }
        }
        // The circular layout sizes its bitmap inside the line loop, from glyph widths, so only
        // the other layouts get their canvas here. The transparent fill clears it.
        if (circularTextDegree == 0) {
            if (shadow) {
                canvas = new Canvas(shadowBitmap);
            } else {
                canvas = new Canvas(objectBitmap);
            }
            canvas.drawARGB(0, 0, 0, 0);
        }

        // Horizontal start along the path for wave and curve text, past the font's bottom extent
        // and the padding.
        double pathStartX = fillPaint.getFontMetrics().bottom + textStartX;
        // Each decoration value rebuilds the flags from `baseFlag`, so decorations never
        // accumulate across rebuilds.
        if (underline == 1) {
            flags = (baseFlag | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);
            fillPaint.setFlags(flags);
            strokePaint.setFlags(flags);
            underlineEnabled = true;
        } else if (underline == 2) {
            flags = (baseFlag | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            fillPaint.setFlags(flags);
            strokePaint.setFlags(flags);
            underlineEnabled = true;
        } else if (underline == 3) {
            flags = (baseFlag | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            fillPaint.setFlags(flags);
            strokePaint.setFlags(flags);
            underlineEnabled = true;
        } else {
            underlineEnabled = false;
        }


        // One-based line number used in the baseline formula.
        int lineIndex = 1;
        for (String line : textArray) {
            fillPaint.setDither(true);
            fillPaint.setAntiAlias(true);
            strokePaint.setDither(true);
            strokePaint.setAntiAlias(true);
            float start;
            // Right alignment shifts a line by the full width difference to the longest line,
            // centre by half. With spacing, both widths are measured spaced.
            if (isStraight) {
                if (alignText == 2) {
                    if (letterSpacing == 0) {
                        start = textStartX + (fillPaint.measureText(longestLine) - fillPaint.measureText(line));
                    } else {
                        start = textStartX + (measureSpacedWidth(longestLine, textStartX, fillPaint, letterSpacingPx) - measureSpacedWidth(line, textStartX, fillPaint, letterSpacingPx));
                    }
                } else if (alignText == 1) {
                    float longestWidth, lineWidth;
                    if (letterSpacing == 0) {
                        longestWidth = fillPaint.measureText(longestLine);
                        lineWidth = fillPaint.measureText(line);
                    } else {
                        longestWidth = measureSpacedWidth(longestLine, textStartX, fillPaint, letterSpacingPx);
                        lineWidth = measureSpacedWidth(line, textStartX, fillPaint, letterSpacingPx);
                    }
                    start = textStartX + ((longestWidth - lineWidth) / 2.0f);
                } else if (alignText == 0) {
                    start = textStartX;
                } else {
                    start = 0.0f;
                }

                if (letterSpacing == 0) {
                    // Outline paths are used unless decorations are on or the `ScriptDetector`
                    // reports that the text needs `drawText`. The stroke is drawn before the fill,
                    // so the fill sits on top of the stroke.
                    if (underlineEnabled || ScriptDetector.requiresDrawText(text)) {
                        if (strokeWidth > 0) {
                            canvas.drawText(line, start, (lineIndex * Math.abs(fillPaint.getFontMetrics().top)) + y + ((lineIndex - 1) * lineStep), strokePaint);
                        }
                        canvas.drawText(line, start, (lineIndex * Math.abs(fillPaint.getFontMetrics().top)) + y + ((lineIndex - 1) * lineStep), fillPaint);
                    } else {
                        Path glyphPath = new Path();
                        fillPaint.getTextPath(line, 0, line.length(), start, (lineIndex * Math.abs(fillPaint.getFontMetrics().top)) + y + ((lineIndex - 1) * lineStep), glyphPath);
                        if (strokeWidth > 0) {
                            canvas.drawPath(glyphPath, strokePaint);
                        }
                        canvas.drawPath(glyphPath, fillPaint);
                    }
                } else {
                    if (strokeWidth > 0) {
                        drawGlyphs(canvas, line, start, (((float) lineIndex) * Math.abs(fillPaint.getFontMetrics().top)) + ((float) y) + ((float) ((lineIndex - 1) * lineStep)), strokePaint, letterSpacingPx, isStraight, null);
                    }
                    drawGlyphs(canvas, line, start, (((float) lineIndex) * Math.abs(fillPaint.getFontMetrics().top)) + ((float) y) + ((float) ((lineIndex - 1) * lineStep)), fillPaint, letterSpacingPx, isStraight, null);
                }

            } else if (waveHeight != 0) {
                if (strokeWidth > 0) {
                    drawGlyphs(canvas, line, (float) pathStartX, (((float) lineIndex) * charBounds.height()), strokePaint, letterSpacingPx, isStraight, textPath);
                }
                drawGlyphs(canvas, line, (float) pathStartX, (((float) lineIndex) * charBounds.height()), fillPaint, letterSpacingPx, isStraight, textPath);
            } else if (curveHeight != 0) {
                if (flipCurveHeight) {
                    angle = fillPaint.getFontMetrics().bottom;
                } else {
                    angle = fillPaint.getFontMetrics().bottom * 2;
                }
                if (strokeWidth > 0) {
                    drawGlyphs(canvas, line, (float) pathStartX, (((float) lineIndex) * angle), strokePaint, letterSpacingPx, isStraight, textPath);
                }
                drawGlyphs(canvas, line, (float) pathStartX, (((float) lineIndex) * angle), fillPaint, letterSpacingPx, isStraight, textPath);
            } else if (circularTextDegree != 0) {

                // Arc length sums the advance plus spacing for every character, then removes one
                // trailing spacing. "ABC" at 50 px each with 10 px spacing gives 150 + 30 - 10 =
                // 170.
                arcLength = 0;
                // arc length approximated by the summed glyph widths
                for (int i = 0; i < text.length(); ++i) {
                    String glyph = (text.charAt(i) + "");
                    arcLength += (letterSpacingPx + fillPaint.measureText(glyph));
                }
                arcLength -= letterSpacingPx;
                // This equals the arc length times 180/pi, so `radius` is the arc length divided
                // by the angle in radians. 170 px over 90 degrees gives a radius of about 108 px;
                // a negative degree gives a negative radius.
                float arcDegrees = (float) (arcLength / (2 * Math.PI)) * 360;
                float radius = arcDegrees / circularTextDegree;

                float descent = fillPaint.getFontMetrics().descent;
                float rotateTextY = 0;
                // On the negative side the glyphs are drawn with their baseline lowered by ascent
                // minus descent.
                if (circularTextDegree < 0) {
                    rotateTextY = Math.abs(fillPaint.getFontMetrics().ascent) - Math.abs(descent);
                }
                float yOffset = (Math.abs(fillPaint.getFontMetrics().ascent) + Math.abs(descent));
                float arcArea;
                int areaWidth;
                int areaHeight;
                // Sizes the box holding the arc. Below 180 degrees the width is the chord and the
                // height is the arc depth (the radius minus cos(half angle) times the radius). At
                // 180 degrees or more the width is the full diameter and the height adds the
                // overhang past the half circle, at least the descent. Negative angles mirror
                // this.
                if (circularTextDegree > 0 && circularTextDegree < 180) {
                    arcArea = Math.abs(radius) + yOffset;
                    float chordDepth = (float) (Math.cos(Math.toRadians(Math.abs(circularTextDegree) / 2.0f)) * Math.abs(radius));
                    areaWidth = (int) (Math.sin(Math.toRadians(Math.abs(circularTextDegree) / 2.0f)) * (arcArea - Math.abs(descent)) * 2.0 + Math.abs(descent));
                    areaHeight = (int) (Math.abs(arcArea) - chordDepth);
                } else if (circularTextDegree >= 180) {
                    arcArea = Math.abs(radius) + yOffset - Math.abs(descent);
                    float overhang = (float) (Math.sin(Math.toRadians((circularTextDegree - 180) / 2.0f)) * arcArea);

                    if (overhang < Math.abs(descent)) {
                        overhang = Math.abs(descent);
                    }
                    areaWidth = (int) (arcArea * 2.0f);
                    areaHeight = (int) (overhang + arcArea);
                } else if (circularTextDegree < 0 && circularTextDegree > -180) {
                    arcArea = Math.abs(radius) + yOffset + Math.abs(descent) / 2.0f;
                    float chordDepth = (float) (Math.cos(Math.toRadians(Math.abs(circularTextDegree) / 2.0f)) * Math.abs(radius));
                    areaWidth = (int) (Math.sin(Math.toRadians(Math.abs(circularTextDegree) / 2.0f)) * (arcArea - Math.abs(descent)) * 2.0);
                    areaHeight = (int) (Math.abs(arcArea) - chordDepth);
                } else if (circularTextDegree > -180) {
                    arcArea = radius;
                    areaHeight = 0;
                    areaWidth = 0;
                } else {
                    arcArea = Math.abs(radius) + yOffset;
                    float overhang = (float) (Math.sin(Math.toRadians((circularTextDegree - 180) / 2.0f)) * arcArea);
                    areaWidth = (int) (arcArea * 2.0f);
                    areaHeight = (int) (overhang + arcArea);
                }
                // Shadow and stroke padding are added to the arc box.
                int bitmapWidth = (int) (areaWidth + shadowPadding + strokeWidthPx);
                int bitmapHeight = (int) (areaHeight + shadowPaddingPx + strokeWidthPx);

                // too large for the canvas: shrink the text size and start over
                if (bitmapWidth > (LogoMakerActivity.canvasWidth * 1.1f+20) * opacityScale && bitmapHeight > (LogoMakerActivity.canvasHeight * 1.1f+20) * opacityScale) {
                    if (LogoMakerActivity.canvasWidth * 1.1f * opacityScale / bitmapWidth > LogoMakerActivity.canvasHeight * 1.1f * opacityScale / bitmapHeight) {
                        textSize = textSize * (LogoMakerActivity.canvasWidth * 1.1f * opacityScale / bitmapWidth);
                    } else {
                        textSize = textSize * (LogoMakerActivity.canvasHeight * 1.1f * opacityScale / bitmapHeight);
                    }
                    rebuild();
                    return;

                }
                if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                    return;
                }
                // The block dimensions are replaced by the circle bitmap size, so hit-testing and
                // `baseWidth` follow the circle box.
                textBlockHeight = bitmapHeight;
                textBlockWidth = bitmapWidth;
                textWidth = bitmapWidth;

                if (shadow) {
                    shadowBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                } else {
                    objectBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                }

                if (shadow) {
                    canvas = new Canvas(shadowBitmap);
                } else {
                    canvas = new Canvas(objectBitmap);
                }
                canvas.drawARGB(0, 0, 0, 0);

                // Right-to-left lines are placed glyph by glyph in reverse character order,
                // because the arc is always walked in the same direction.
                boolean rtl = isRightToLeft(line);

                float currentAngle = 0;

                for (int i = 0; i < line.length(); ++i) {
                    canvas.save();

                    String glyph;
                    if (rtl) {
                        int reverse = line.length() - 1 - i;
                        glyph = (line.charAt(reverse) + "");
                    } else {
                        glyph = (line.charAt(i) + "");
                    }

                    Matrix rotationMatrix = new Matrix();
                    // Each glyph is rotated from minus half the span, in proportion to the arc
                    // already used. With 90 degrees and arc length 170, the first glyph sits at
                    // -45 degrees and one 60 px further sits at about -13.2 degrees.
                    rotationMatrix.setRotate(-circularTextDegree / 2f + (circularTextDegree * currentAngle / arcLength));

                    // Moves the rotation centre to the horizontal middle of the bitmap.
                    rotationMatrix.postTranslate(textBlockWidth / 2, 0f);
                    float offsetY;
                    if (circularTextDegree > 0 && circularTextDegree < 180) {
                        offsetY = Math.abs(arcArea - Math.abs(descent));
                    } else if (circularTextDegree >= 180 && circularTextDegree <= 360) {
                        offsetY = Math.abs(arcArea);
                    } else {
                        offsetY = 0f;
                    }

                    // Negative angles use offsets measured from the bottom, overriding the value
                    // chosen above.
                    if (circularTextDegree > -180 && circularTextDegree < 0) {
                        offsetY = textBlockHeight - arcArea + Math.abs(descent);
                    } else if (circularTextDegree >= -360 && circularTextDegree <= -180) {
                        offsetY = textBlockHeight - arcArea;
                    }
                    // Padding pushes the centre down for positive angles and up for negative ones.
                    rotationMatrix.postTranslate(0f, circularTextDegree > 0 ? offsetY + shadowPaddingPx / 2f + strokeWidthPx / 2f : offsetY - shadowPaddingPx / 2f - strokeWidthPx / 2f);
                    canvas.setMatrix(rotationMatrix);
                    // Steps out from the circle centre to the rim; a negative radius steps the
                    // other way.
                    canvas.translate(0f, -1f * radius + 0f);
                    // An extra half-glyph rotation centres each glyph on its slot instead of
                    // starting it there.
                    canvas.rotate(circularTextDegree * (fillPaint.measureText(glyph) / 2f) / arcLength);

                    if (underlineEnabled || ScriptDetector.requiresDrawText(text)) {
                        if (strokeWidth > 0) {
                            canvas.drawText(glyph, 0, rotateTextY, strokePaint);
                        }
                        canvas.drawText(glyph, 0, rotateTextY, fillPaint);
                    } else {
                        Path glyphPath = new Path();
                        fillPaint.getTextPath(glyph, 0, 1, 0, rotateTextY, glyphPath);
                        if (strokeWidth > 0) {
                            canvas.drawPath(glyphPath, strokePaint);
                        }
                        canvas.drawPath(glyphPath, fillPaint);
                    }

                    canvas.restore();

                    // Advances along the arc by the glyph advance plus spacing, matching the sum
                    // used for `arcLength`.
                    currentAngle += fillPaint.measureText(glyph) + letterSpacingPx;
                }
            }
            lineIndex++;
        }
        // `baseWidth` comes from `textWidth`, so for straight spaced text it is narrower than
        // `textBlockWidth`. The hit-tests offset their boxes by half of that difference.
        baseWidth = (int) getTextWidth();
        baseHeight = getObjectHeight();
    }

    /**
     * This is a linear search from size 1 upward, mirroring the width rules of buildTextBitmap. It
     * returns the first size whose padded width reaches targetWidth, or stops at the first size
     * measuring zero, for example an empty line. It also fills longestLine when that is empty.
     */
    public float fitTextSize(float targetWidth) {
        // The size set here is used only to pick the longest line below; the loop then overrides
        // it.
        sizingPaint.setTextSize(textSize);
        sizingPaint.setTypeface(getTypefaceObj());
        sizingPaint.setColor(color);
        sizingPaint.setStyle(Paint.Style.FILL);
        sizingPaint.setFlags(Paint.SUBPIXEL_TEXT_FLAG);

        // A stored longest line is reused as is, so this reflects the last layout rather than the
        // current text.
        if (longestLine.equals("")) {
            int max = 0;
            for (String line : text.split("\n")) {
                int measureText = (int) sizingPaint.measureText(line);
                if (measureText > max) {
                    longestLine = line;
                    max = measureText;
                }
            }
        }
        float xOffset;
        float fontSize = 0;
        float width;
        // Trial sizes rise by 1, so a width near 6 px per size unit with a target of 1250 takes
        // about 209 iterations.
        do {

            fontSize = fontSize + 1;
            sizingPaint.setTextSize(fontSize);
            width = sizingPaint.measureText(longestLine);

            Rect charBounds = new Rect();
            sizingPaint.getTextBounds(longestLine, 0, longestLine.length(), charBounds);
            xOffset = 0;
            if (charBounds.width() > width) {
                xOffset = charBounds.width() - width;
                width = charBounds.width() + xOffset;
            } else if (charBounds.width() < width) {
                width = (width + width) - charBounds.width();
            }
            float strokeWidth = 0;
            if (this.strokeWidth != 0) {
                // The stroke is truncated to whole pixels here, while `buildTextBitmap` keeps the
                // fraction.
                strokeWidth = (int) (((this.strokeWidth) * (fontSize / 1000)));
            }
            float shadow = 0;
            if (shadowRadius != 0) {
                // Shadow padding is counted only when a blur radius is set, while
                // `buildTextBitmap` also pads for offsets alone.
                shadow = (float) ((int) ((Math.max(shadowX, shadowY) * ((float) fontSize) / 40f * 2) + ((shadowRadius * ((float) fontSize) / 40) * 9.0 / 5.0)));
            }
            if (letterSpacing != 0) {
                width = measureSpacedWidth(longestLine, xOffset, sizingPaint, letterSpacing * (fontSize / 100f));
            }
            width = (int) (width + shadow + strokeWidth);
        } while (width < targetWidth && width > 0);
        return fontSize;
    }

    /**
     * Draws a line either straight at (x, y) or along `path`, where x and y act as the offsets
     * along and away from the path. With spacing outside debug mode, it places one glyph at a time
     * and advances by spacing plus glyph width; otherwise it draws the whole string in one call.
     */
    public void drawGlyphs(Canvas canvas, String text, float startX, float y, Paint paint, float spacing, boolean isStraight, Path path) {
        float x = startX;
        if (!Utils.isDebugMode && spacing != 0) {
            for (int i = 0; i < text.length(); i++) {
                String glyph = (text.charAt(i) + "");
                if (isStraight) {

                    if (underlineEnabled || ScriptDetector.requiresDrawText(text)) {
                        canvas.drawText(glyph, x, y, paint);
                    } else {
                        Path glyphPath = new Path();
                        paint.getTextPath(glyph, 0, 1, x, y, glyphPath);
                        canvas.drawPath(glyphPath, paint);
                    }
                } else {
                    canvas.drawTextOnPath(glyph, path, x, y, paint);
                }
                float advance;
                x = x + spacing;
                // When `opacityScale` is not 1, the advance is measured at the text size divided
                // by that scale and multiplied back.
                if (this.opacityScale != 1.0f) {
                    this.scaledPaint.set(paint);
                    this.scaledPaint.setTextSize(this.textSize / this.opacityScale);
                    advance = this.scaledPaint.measureText(glyph) * this.opacityScale;
                } else {
                    advance = paint.measureText(glyph);
                }
                x = x + advance;
                // Negative spacing cannot push x left of 0. A glyph of 20 px at x 5 with spacing
                // -30 lands at -5, which is clamped to 0.
                if (x < 0.0f) {
                    x = 0.0f;
                }
            }
        } else if (isStraight) {

            if (underlineEnabled || ScriptDetector.requiresDrawText(text)) {
                canvas.drawText(text, x, y, paint);
            } else {
                Path glyphPath = new Path();
                paint.getTextPath(text, 0, text.length(), x, y, glyphPath);
                canvas.drawPath(glyphPath, paint);
            }
        } else {
            canvas.drawTextOnPath(text, path, x, y, paint);
        }
    }

    /**
     * Ranks lines by the sum of glyph widths plus `letterSpacingPx` per glyph, so
     * `letterSpacingPx` must already be set for this layout. Ties keep the earlier line, and the
     * result is "" when no line has positive width.
     */
    public String longestLineOf(Paint paint) {
        String longestRow = "";
        float longestWidth = 0;
        for (String line : text.split("\n")) {
            float lineWidth = 0;
            for (int i = 0; i < line.length(); i++) {
                lineWidth = lineWidth + letterSpacingPx + paint.measureText((line.charAt(i) + ""));
            }
            if (lineWidth > longestWidth) {
                longestRow = line;
                longestWidth = lineWidth;
            }
        }
        return longestRow;
    }

    public boolean isBold() {
        return this.bold;
    }

    public boolean hasCustomFontFile() {
        // Requires a non-empty path that exists on disk, not merely a stored name.
        return this.customTypeface != null && !this.customTypeface.equals("") && new File(this.customTypeface).exists();
    }

    public boolean isItalic() {
        return this.italic;
    }

    public boolean isSingleLine() {
        // Trailing newlines do not count, so "abc\n" is single-line, and empty text is single-line
        // too.
        return this.text.split("\n").length <= 1;
    }

    /**
     * Marks the object dirty and repaints the main bitmap; the separate shadow pass runs only with
     * 3D depth and a shadow radius, matching the suppression in `buildTextBitmap`.
     */
    public void rebuild() {
        dirty=true;
        buildTextBitmap(false);
        if (depthSize3d > 0 && shadowRadius > 0) {
            buildTextBitmap(true);
        }
    }

    /**
     * Replaces the bottom bar content with one rounded swatch showing the fill. A gradient shows
     * its colours, left to right. Type 1 is drawn linear, any other type radial using the model
     * length, and the matching radio button is checked.
     */
    public void populateColorButtons() {
        final LogoMakerActivity activity = (LogoMakerActivity) appContext;
        activity.bottomLayout.removeAllViews();
        View btnColor = new Button(appContext);
        int dimensionPixelSize = (int) appContext.getResources().getDimension(R.dimen.color_btn);
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (gradient.equals("")) {
            gradientDrawable.setColor(getColor());
        } else {
            GradientBinder.GradientModel gradientModel = new GradientBinder.GradientModel(gradient);
            gradientDrawable.setColors(gradientModel.getColors());
            if (gradientModel.getType() == 1) {
                gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                activity.linearGradientButton.setChecked(true);
            } else {
                gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                gradientDrawable.setGradientRadius(gradientModel.getLength());
                activity.radialGradientButton.setChecked(true);
            }
            activity.gradientEditor.invalidate();
            gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        }
        gradientDrawable.setCornerRadius(10.f);
        gradientDrawable.setStroke((int) Utils.dpToPx(1), Color.BLACK);
        btnColor.setBackground(gradientDrawable);
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(dimensionPixelSize, dimensionPixelSize);
        layoutParams.setMargins(0, 0, 10, 0);
        btnColor.setLayoutParams(layoutParams);

        btnColor.setOnClickListener(v -> onColorSwatchClick(activity, v));

        activity.bottomLayout.addView(btnColor);
        activity.bottomLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Writes the forced left alignment back for single-line text before returning it.
     */
    public int getAlignText() {
        if (isSingleLine()) {
            alignText = 0;
        }
        return alignText;
    }

    /**
     * Like the curve and wave getters, this clears the field for multi-line text before returning
     * it.
     */
    public int getCircularTextDegree() {

        if (!isSingleLine())
            circularTextDegree = 0;
        return circularTextDegree;
    }

    public int getColor() {
        return color;
    }

    public int getCurveHeight() {

        if (!isSingleLine())
            curveHeight = 0;
        return curveHeight;
    }

    public String getCustomTypeface() {
        return customTypeface;
    }

    public String getGradient() {
        return gradient;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    @Override
    public float getSvgCurrentWidth() {
        return this.textBlockWidth * widthFactor;
    }

    public String getText() {
        return this.text;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * 0 normal, 1 bold, 2 italic, 3 bold italic, the same numbering as the `Typeface` style
     * constants.
     */
    public int getTextStyle() {
        int styleInt = 0;
        if (this.bold && !this.italic) {
            styleInt = 1;
        }
        if (this.italic && this.bold) {
            styleInt = 3;
        }
        if (this.italic && !this.bold) {
            styleInt = 2;
        }
        return styleInt;
    }

    public float getTextWidth() {
        return textWidth;
    }

    /**
     * get currently selected text font face
     * 0 = Monospace, 1 = Sans Serif, 2 = Serif
     * >2 = @Utils.fontNames
     *
     * @return int
     */
    public int getTypeFace() {
        return this.typeFace;
    }

    /**
     * A custom font path wins when the activity can create it, loaded with style 0 so bold falls
     * back to the fake-bold flag. Indices 0 to 2 map to the built-in families with the style
     * applied. Other indices in range load from `Utils.fontNames` with the style, and out-of-range
     * or negative indices give `Typeface.DEFAULT`.
     */
    public Typeface getTypefaceObj() {
        Typeface typeface = Typeface.SANS_SERIF;

        int style = getTextStyle();
        if (this.customTypeface != null && !this.customTypeface.equals("")) {
            Typeface customFontTypeFace = ((LogoMakerActivity) appContext).createTypeface(
                    true,
                    customTypeface,
                    0);

            if (customFontTypeFace != null) {
                return customFontTypeFace;
            }
        }

        switch (this.typeFace) {
            case 0:
                typeface = Typeface.MONOSPACE;
                break;
            case 1:
                typeface = Typeface.SANS_SERIF;
                break;
            case 2:
                typeface = Typeface.SERIF;
                break;
            default:
                if (typeFace >= 0 && typeFace < Utils.fontNames.length) {
                    return ((LogoMakerActivity) appContext).createTypeface(false, Utils.fontNames[typeFace], style);
                }
                return Typeface.DEFAULT;
        }
        if (style != 0) {
            return Typeface.create(typeface, style);
        }
        return typeface;
    }

    public int getUnderline() {
        return underline;
    }

    public int getWaveHeight() {
        if (!isSingleLine())
            waveHeight = 0;
        return waveHeight;
    }

    @Override
    public boolean isLargeEnough(float scale) {
        // Returns false only when the scaled width or height would reach 1.25 times the canvas and
        // the scale is 1 or more, so shrinking is always allowed. A 900 px object at scale 1.5 on
        // a 1000 px canvas is refused.
        if (this.getObjectWidth() * scale >= LogoMakerActivity.canvasWidth * 1.25 || this.getObjectHeight() * scale >= LogoMakerActivity.canvasHeight * 1.25) {
            if (scale < 1.0f) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean containsPoint(int x, int y) {
        // The horizontal range runs from half of `baseWidth` left of the position to
        // `textBlockWidth` minus that half on the right. It covers the full padded block while
        // staying anchored to the base box.
        double currentWidth = textBlockWidth;
        int currentHeight = baseHeight;
        int halfContainerHeight = (int) (currentHeight / 2.0 * scale * heightRatio);
        return x >= position.x - (int) ((float) baseWidth / 2.0 * scale * widthRatio) && x <= position.x + ((int) ((currentWidth - baseWidth / 2.0) * scale * widthRatio)) && y >= position.y - halfContainerHeight && y <= position.y + halfContainerHeight;
    }

    @Override
    public boolean isOnTopLeftHandle(int x, int y) {
        // The handle square, sized `minTouchSize` over the zoom, sits at the top-left corner of
        // the touch-padded box, shifted right by half the width difference.
        int widthDifferenceOffset = (int) (((textBlockWidth - (float)baseWidth) /2)* scale * widthRatio);
        int currentWidth = (int) ((getSvgCurrentWidth() + (this.minTouchSize / LogoMakerActivity.zoomScale) * 2) / 2.0 * scale);
        int currentHeight = (int) ((getSvgCurrentHeight() + (this.minTouchSize / LogoMakerActivity.zoomScale) * 2) / 2.0 * scale);
        return x >= (position.x - currentWidth)+widthDifferenceOffset && x <= (position.x - currentWidth)+widthDifferenceOffset + this.minTouchSize / LogoMakerActivity.zoomScale && y >= position.y - currentHeight && y <= (position.y - currentHeight) + (this.minTouchSize / LogoMakerActivity.zoomScale);
    }

    @Override
    public boolean isOnTopRightHandle(int x, int y) {
        int widthDifferenceOffset = (int) (((textBlockWidth - (float)baseWidth) /2)* scale * widthRatio);
        int currentWidth = (int) ((getSvgCurrentWidth() + (this.minTouchSize / LogoMakerActivity.zoomScale) * 2) / 2.0 * scale);
        int currentHeight = (int) ((getSvgCurrentHeight() + (this.minTouchSize / LogoMakerActivity.zoomScale) * 2) / 2.0 * scale);
        return x <= (position.x + currentWidth)+widthDifferenceOffset && x >= (position.x + currentWidth)+widthDifferenceOffset - this.minTouchSize / LogoMakerActivity.zoomScale && y >= position.y - currentHeight && y <= (position.y - currentHeight) + (this.minTouchSize / LogoMakerActivity.zoomScale);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The two save counts are handed to `drawObject` at the end.
        int save = canvas.save();
        // A zero `baseWidth` means a setter asked for a new layout; failures, including
        // out-of-memory, are reported to Crashlytics instead of stopping the draw.
        if (this.baseWidth == 0) {
            try {
                rebuild();
            } catch (Exception | OutOfMemoryError e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

        // Translates so that the position is the centre of the scaled base box.
        canvas.translate(this.position.x - ((this.baseWidth * scale) * this.widthFactor) / 2.0f, this.position.y - (((this.baseHeight * scale) * this.heightFactor) / 2.0f));
        int scaleSave = canvas.save();
        canvas.scale(this.widthFactor * this.scale, this.scale * this.heightFactor);
        if (this.objectBitmap == null) {
            try {
                rebuild();
            } catch (Exception | OutOfMemoryError e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        transformMatrix.reset();

        // 3D rotation pivots on the centre of the padded block.
        pivot.set(textBlockWidth / 2, textBlockHeight / 2);

        if (this.tempCamera == null) {
            this.tempCamera = new Camera();
        }
        this.tempCamera.save();
        this.tempCamera.rotateY(this.rotation3dY);
        this.tempCamera.rotateX(this.rotation3dX);
        this.tempCamera.rotateZ(-this.rotation);

        // Get the maximal dimension of the view and multiply it by some value
        float maxViewDimension = Math.max(this.textBlockHeight, this.textBlockWidth) * 10.0f;
        // Get the pixel density of the screen
        float screenDensity = appContext.getResources().getDisplayMetrics().densityDpi;
        // Set the location of the camera away from the screen
        this.tempCamera.setLocation(0.0f, 0.0f, (-maxViewDimension) / screenDensity);

        // With depth the extrusion path draws the object; otherwise only the camera matrix is
        // applied.
        if (this.depthSize3d > 0) {
            drawExtrusion(canvas, tempCamera, maxViewDimension, screenDensity);
        } else {
            applyCameraMatrix(canvas, tempCamera);
        }

        this.tempCamera.restore();

        super.drawObject(canvas, save, scaleSave);
    }

    @Override
    public boolean isOnBottomRightHandle(int x, int y) {
        // This handle lies just outside the bottom-right corner, extending by the touch size down
        // and to the right.
        int widthDifferenceOffset = (int) (((textBlockWidth - (float)baseWidth) /2)* scale * widthRatio);
        float newWidth = getSvgCurrentWidth();
        int currentWidth = (int) (newWidth / 2.0 * scale);
        int currentHeight = (int) (getSvgCurrentHeight() / 2.0 * scale);
        return x >= ((this.position.x + currentWidth)+widthDifferenceOffset) && x <= (((this.position.x + currentWidth)+widthDifferenceOffset) + this.minTouchSize / LogoMakerActivity.zoomScale) && y >= (this.position.y + currentHeight) && y <= ((this.position.y + currentHeight) + (this.minTouchSize / LogoMakerActivity.zoomScale));
    }

    public void setAlignText(int alignText) {
        this.alignText = alignText;
        recycleBitmaps();
    }

    /**
     * Stores the flag only; nothing here sets `baseWidth` to 0 or recycles bitmaps.
     */
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setCircularTextDegree(int circularTextDegree) {
        this.circularTextDegree = circularTextDegree;
    }

    /**
     * A new colour clears the blend and main textures, so the solid fill is visible again.
     */
    public void setColor(int color) {
        this.color = color;
        setTextureBlendDrawable(0);
        setTextureDrawable(0);
    }

    public void setCurveHeight(int curveHeight) {
        this.curveHeight = curveHeight;
    }

    public void setCustomTypeFace(String path) {
        this.customTypeface = path;
    }

    /**
     * Resetting `baseWidth` makes the next `onDraw` rebuild with the new shader.
     */
    public void setGradient(String gradient) {
        this.gradient = gradient;
        recycleBitmaps();
        this.baseWidth = 0;
        invalidate();
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
        recycleBitmaps();

    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
        recycleBitmaps();

    }

    @Override
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        refreshMetrics();
    }

    @Override
    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        refreshMetrics();
    }

    @Override
    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        refreshMetrics();
    }

    @Override
    public void setShadowX(int shadowX) {
        this.shadowX = shadowX;
        refreshMetrics();
    }

    @Override
    public void setShadowY(int shadowY) {
        this.shadowY = shadowY;
        refreshMetrics();
    }

    public void setText(String text) {
        this.text = text;
        recycleBitmaps();
        this.baseWidth = 0;
    }

    public void setTextSize(float size) {
        // Zero or negative sizes fall back to 8.
        if (size <= 0) {
            size = 8;
        }
        this.textSize = size;
        recycleBitmaps();
        this.baseWidth = 0;

        invalidate();
    }

    /**
     * Acts only for filter types containing "BLEND". -1 loads the custom image scaled to the base
     * size, rebuilding first when `baseWidth` is 0 so a size exists. A positive id loads a bundled
     * texture. 0 clears the blend bitmap, and other negatives leave it as is. Results are cached
     * per object id, and failures are reported to Crashlytics.
     */
    @Override
    public void setTextureBlendDrawable(Integer texture) {
        try {
            this.textureBlendDrawable = texture;

            if (textureFilterType != null && textureFilterType.contains("BLEND")) {
                if (this.textureBlendDrawable == -1) {
                    if (baseWidth==0) {
                        rebuild();
                    }
                    // The key includes `baseWidth`, so a resized object decodes a fresh scaled
                    // copy.
                    blendBitmap = LogoMakerActivity.bitmapCache.get("textureBlend_" + uniqueId + customTextureBlendDrawable + baseWidth);
                    if (blendBitmap == null) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(Utils.resolveImagePath(this.customTextureBlendDrawable), decodeOptions);
                        if (myBitmap != null) {
                            blendBitmap = Bitmap.createScaledBitmap(myBitmap, baseWidth, baseHeight, true);
                            LogoMakerActivity.bitmapCache.put("textureBlend_" + uniqueId + customTextureBlendDrawable + baseWidth, blendBitmap);
                        } else {
                            blendBitmap = myBitmap;
                        }
                    }
                } else if (this.textureBlendDrawable != 0) {
                    if (this.textureBlendDrawable > 0) {
                        blendBitmap = LogoMakerActivity.bitmapCache.get("textureBlend_" + uniqueId + textureBlendDrawable);
                        if (blendBitmap == null) {
                            blendBitmap = Utils.loadTextureBitmap(this.textureBlendDrawable, decodeOptions, appContext);
                            LogoMakerActivity.bitmapCache.put("textureBlend_" + uniqueId + textureBlendDrawable, blendBitmap);
                        }
                    }
                } else {
                    blendBitmap = null;
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * -1 decodes the custom texture file and a positive id loads a bundled texture; each result is
     * filtered and cached. 0 drops the texture, and other negatives keep the current bitmap.
     * Bitmaps are then recycled and the view invalidated.
     */
    @Override
    public void setTextureDrawable(Integer texture) {
        try {

            this.textureDrawable = texture;
            if (this.textureDrawable == -1) {
                // The key combines every input that changes the filtered result, so different
                // filter or blend settings never share a cached bitmap.
                textureBitmap = LogoMakerActivity.bitmapCache.get("texture_" + uniqueId + textureFilterType + customTextureDrawable + textureBlendDrawable + customTextureBlendDrawable + baseWidth);
                if (textureBitmap == null) {
                    textureBitmap = BitmapFactory.decodeFile(Utils.resolveImagePath(this.customTextureDrawable), decodeOptions);
                    if (textureBitmap != null) {
                        if (objectBitmap == null) {
                            rebuild();
                        }
                        // The texture is stretched to the object size; `rebuild` runs first so
                        // that size exists.
                        textureBitmap = Bitmap.createScaledBitmap(textureBitmap, getObjectWidth(), getObjectHeight(), true);
                        applyTextureBitmap();
                        LogoMakerActivity.bitmapCache.put("texture_" + uniqueId + textureFilterType + customTextureDrawable + textureBlendDrawable + customTextureBlendDrawable + baseWidth, textureBitmap);
                    }
                }
                // Texture and gradient exclude each other, since a gradient shader would replace
                // the texture in `buildTextBitmap`. The gradient is cleared even when decoding
                // fails.
                this.gradient = "";
            } else if (this.textureDrawable != 0) {
                if (this.textureDrawable > 0) {
                    textureBitmap = LogoMakerActivity.bitmapCache.get("texture_" + uniqueId + textureFilterType + textureDrawable + textureBlendDrawable + customTextureBlendDrawable);
                    if (textureBitmap == null) {

                        textureBitmap = Utils.loadTextureBitmap(this.textureDrawable, decodeOptions, appContext);
                        // Bundled textures are stretched to the object size only for blend
                        // filters, which combine them with `blendBitmap`.
                        if (textureFilterType != null && textureFilterType.contains("BLEND")) {
                            if (objectBitmap == null) {
                                rebuild();
                            }
                            textureBitmap = Bitmap.createScaledBitmap(textureBitmap, getObjectWidth(), getObjectHeight(), true);
                        }
                        applyTextureBitmap();
                        LogoMakerActivity.bitmapCache.put("texture_" + uniqueId + textureFilterType + textureDrawable + textureBlendDrawable + customTextureBlendDrawable, textureBitmap);
                    }
                    this.gradient = "";
                }
            } else {
                textureBitmap = null;
            }

            recycleBitmaps();
            invalidate();
        } catch (Exception | OutOfMemoryError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void setTypeFace(int typeFace) {
        this.typeFace = typeFace;
    }

    public void setUnderline(int underline) {
        this.underline = underline;
    }

    public void setWaveHeight(int waveHeight) {
        this.waveHeight = waveHeight;

    }

    @Override
    public boolean setScaleIfValid(float scale) {
        // Same limit as `isLargeEnough`, but it applies the scale. A shrinking scale is stored
        // even though false is returned.
        if (getObjectWidth() * scale >= LogoMakerActivity.canvasWidth * 1.25 || getObjectHeight() * scale >= LogoMakerActivity.canvasHeight * 1.25) {
            if (scale < 1.0f) {
                this.scale = scale;
            }
            return false;
        }
        this.scale = scale;
        return true;
    }

    /**
     * The textures are cleared after the gradient is set; value 0 does not clear the gradient. The
     * swatch is then redrawn.
     */
    public void applyGradient(GradientBinder.GradientModel model) {
        this.setGradient(model.serialize());
        this.setTextureBlendDrawable(0);
        this.setTextureDrawable(0);
        populateColorButtons();
    }

    /**
     * Sums glyph widths plus spacing, adds `xOffset` at both ends and drops the last spacing when
     * spacing is positive. "AB" at 40 and 50 px with spacing 10 and offset 5 gives 5 + 10 + 40 +
     * 10 + 50 + 5 - 10 = 110. An empty line with non-positive spacing returns 0, and debug mode
     * returns `textBlockWidth`.
     */
    public float measureSpacedWidth(String line, float xOffset, Paint paint, float spacing) {
        float efectiveWidth;
        if (!Utils.isDebugMode) {
            efectiveWidth = 0;
            float total = xOffset;
            for (int i = 0; i < line.length(); i++) {
                efectiveWidth = paint.measureText(line.charAt(i) + "");
                total = total + spacing + efectiveWidth;

            }
            float width = total + xOffset;
            if (spacing > 0) {
                width = width - spacing;
            }
            // a non-positive result leaves the last glyph width
            if (!(width <= 0)) {
                efectiveWidth = width;
            }
        } else {
            efectiveWidth = textBlockWidth;
        }
        return efectiveWidth;
    }

}
