/*
 * Pairs a parsed androidsvg SVG with the style fields SvgRenderer sets after construction. The
 * constructor records the unstyled SVG once into a PictureDrawable at its own size. renderPicture
 * works on demand: it rasterises the stroke outline and then the filled shapes into one bitmap
 * stretched to the target size. It then records the blurred shadow and that bitmap into a new
 * Picture, inside an opacity layer when one is needed.
 */
package svg;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;

import java.util.HashMap;
import java.util.Map;

/**
 * A parsed logo SVG with its style, made by SvgRenderer.render. getDrawable gives the plain SVG at
 * its own size; renderPicture draws it styled at the size the object has on the canvas.
 */
public class SvgRenderResult {
    private final SVG svg;
    /** The SVG's own size. */
    private final float svgWidth;
    private final float svgHeight;
    private final PictureDrawable drawable;
    /** The size of the SVG in its own units, the viewBox when it has one. */
    float unitsWidth;
    float unitsHeight;

    Map<String, SvgRenderer.GradientDef> gradients = new HashMap<>();
    /** The SVG with its shapes as outlines (see SvgRenderer), or null without a stroke. */
    String outlineSvg;

    float shadowRadius;
    int shadowX;
    int shadowY;
    int shadowColor;
    int opacity = 255;
    Bitmap texture;
    int textureScale;
    int tileMode;
    /** The size the texture is laid out on: the object's size before it is stretched. */
    float textureWidth;
    float textureHeight;
    int strokeWidth;
    int strokeColor;
    boolean strokeOnly;

    SvgRenderResult(SVG svg, float svgWidth, float svgHeight) {
        this.svg = svg;
        this.svgWidth = svgWidth;
        this.svgHeight = svgHeight;
        Picture picture = new Picture();
        // Rounded and at least 1, so a very small SVG still records; a 99.6 x 0.3 SVG records at
        // 100 x 1.
        Canvas canvas = picture.beginRecording(Math.max(1, Math.round(svgWidth)), Math.max(1, Math.round(svgHeight)));
        svg.renderToCanvas(canvas, RenderOptions.create().viewPort(0, 0, svgWidth, svgHeight));
        picture.endRecording();
        drawable = new PictureDrawable(picture);
    }

    /** The unstyled SVG; its intrinsic size is the SVG's own size. */
    public PictureDrawable getDrawable() {
        return drawable;
    }

    /** Whether a texture fills the shapes. */
    public boolean isTiled() {
        return texture != null;
    }

    /** The SVG's gradients by id, the form a fill url(#id) is kept in as a selected fill. */
    public Map<String, SvgRenderer.GradientDef> getGradients() {
        return gradients;
    }

    /**
     * The styled SVG stretched to w x h in the middle of a (w + padX) x (h + padY) picture; the
     * padding leaves room for the shadow and the stroke. Shadow, offsets and stroke scale with the
     * smaller side: the blur radius and the offsets are shadowRadius, shadowX and shadowY sixtieths
     * of it, and the stroke is strokeWidth thousandths of it, centred on the shapes' edges.
     */
    public Picture renderPicture(int h, int w, int padX, int padY) {
        // Takes height before width. A negative padding larger than the size is floored to 0,
        // which records an empty picture.
        int fullWidth = Math.max(0, w + padX);
        int fullHeight = Math.max(0, h + padY);
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(fullWidth, fullHeight);
        if (w > 0 && h > 0 && fullWidth > 0 && fullHeight > 0) {
            Bitmap art = Bitmap.createBitmap(fullWidth, fullHeight, Bitmap.Config.ARGB_8888);
            Canvas artCanvas = new Canvas(art);
            // Centred by half the padding, then stretched so the SVG's own size fills w x h:
            // svgWidth 100, w 300 and padX 40 put the SVG's left edge at x 20, with each of its
            // pixels 3 wide.
            artCanvas.translate(padX / 2f, padY / 2f);
            artCanvas.scale(w / svgWidth, h / svgHeight);
            RenderOptions options = RenderOptions.create().viewPort(0, 0, svgWidth, svgHeight);

            // the stroke goes under the shapes, so they cover its inner half
            SVG outline = outline(strokeWidth * Math.min(w, h) / 1000f, Math.min(w / unitsWidth, h / unitsHeight));
            if (outline != null) {
                // Each part gets its own layer, so the SRC_IN colour fill, or the texture, only
                // tints the pixels that part drew and never the other part.
                artCanvas.saveLayer(null, null);
                outline.renderToCanvas(artCanvas, options);
                artCanvas.drawColor(strokeColor, PorterDuff.Mode.SRC_IN);
                artCanvas.restore();
            }
            if (!strokeOnly) {
                artCanvas.saveLayer(null, null);
                svg.renderToCanvas(artCanvas, options);
                if (texture != null) artCanvas.drawPaint(texturePaint());
                artCanvas.restore();
            }

            // Opened before the shadow, so the opacity fades shadow and art together as one image.
            if (opacity < 255) canvas.saveLayerAlpha(0, 0, fullWidth, fullHeight, opacity);
            if (shadowRadius > 0) {
                // With w 300 and h 600 the unit is 5, so shadowRadius 4 blurs 20 pixels and
                // shadowX 2 shifts the shadow 10 pixels.
                float unit = Math.min(w, h) / 60f;
                Paint blur = new Paint();
                blur.setMaskFilter(new BlurMaskFilter(shadowRadius * unit, BlurMaskFilter.Blur.NORMAL));
                int[] offset = new int[2];
                // extractAlpha grows the mask by the blur and reports where its top left lies
                // relative to the art; adding that offset aligns the shadow before the shift is
                // applied.
                Bitmap shadow = art.extractAlpha(blur, offset);
                Paint shadowPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
                shadowPaint.setColor(shadowColor);
                canvas.drawBitmap(shadow, offset[0] + shadowX * unit, offset[1] + shadowY * unit, shadowPaint);
            }
            canvas.drawBitmap(art, 0, 0, null);
            if (opacity < 255) canvas.restore();
        }
        picture.endRecording();
        return picture;
    }

    // pixelsPerUnit only goes for text outside transforms; transformed text scales its outline too
    private SVG outline(float strokePx, float pixelsPerUnit) {
        if (strokePx <= 0 || outlineSvg == null) return null;
        try {
            // The placeholders are replaced as text, so the outline copy is parsed again on every
            // render; a parse failure only drops the stroke.
            return SVG.getFromString(outlineSvg.replace(SvgRenderer.STROKE_WIDTH, String.valueOf(strokePx))
                    .replace(SvgRenderer.TEXT_STROKE_WIDTH, String.valueOf(strokePx / pixelsPerUnit)));
        } catch (com.caverock.androidsvg.SVGParseException e) {
            return null;
        }
    }

    /**
     * Paints the texture into the shapes drawn before it. Tile mode 0 repeats it and any other
     * mirrors it; it is laid out over textureWidth x textureHeight, scaled by 0.5 / (textureScale
     * / 10 + 0.5) as TextObject scales its texture, so larger values give smaller tiles.
     */
    private Paint texturePaint() {
        Shader.TileMode mode = tileMode == 0 ? Shader.TileMode.REPEAT : Shader.TileMode.MIRROR;
        BitmapShader shader = new BitmapShader(texture, mode, mode);
        // textureScale 10 gives 0.5 / 1.5 = 1/3, 0 gives 1, and anything at or below -4.5 reaches
        // the 0.05 floor and gives 10.
        float scale = 0.5f / Math.max(0.05f, textureScale / 10f + 0.5f);
        // the canvas is in the SVG's units here
        float boxWidth = textureWidth > 0 ? textureWidth : svgWidth;
        float boxHeight = textureHeight > 0 ? textureHeight : svgHeight;
        Matrix matrix = new Matrix();
        // Dividing by the box undoes the stretch: svgWidth 100 and a 200-wide box at scale 1 give
        // a texel 0.5 SVG units wide, which at w 200 is one pixel, so at w equal to the box a
        // texel covers scale pixels.
        matrix.setScale(scale * svgWidth / boxWidth, scale * svgHeight / boxHeight);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        // SRC_IN keeps the texture only where the layer already holds the shapes, and takes their
        // alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        return paint;
    }
}
