/*
 * Holds one movable design object on the editor canvas: its rendered content bitmap, its placement
 * (centre position, uniform scale, per-axis scale factors, skew, flips, rotation and 3D rotation
 * and depth), and its effect settings for shadow, stroke and texture. drawSelectionFrame paints
 * the content and then the selection outline and handles, and drawObject3d stacks emboss layers
 * built by createEmbossBitmap into an extrusion. The content, shadow and glow bitmaps act as
 * caches that the stroke setters clear, and createEmbossBitmap sets outlineOffset, which the 3D
 * pass then reads. Static editor state (zoomScale, exportingBitmap, multipleSelectionActive,
 * maxWidth) gates both drawing and the size of the hit areas. objectType picks subclass paths: 2
 * and 3 cast this object to TextObject and ShapeObject, and 4 takes outline-merging branches.
 */
package com.dravidex.logoplus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import java.util.Random;

import jp.co.cyberagent.android.gpuimage.d.c0;

@SuppressLint({"ViewConstructor"})
public class ImageObject extends RelativeLayout {
    // applyCamera overwrites this matrix from a Camera on every call, so it holds nothing between
    // calls.
    public Matrix matrix;
    public float pivotAngle;
    // Point that applyCamera's camera transform is centred on.
    public PointF pivot;
    // Type 4 is also handled: for it the outline bitmap is merged under the content in
    // createEmbossBitmap and drawObject3d.
    public int objectType = 1;  //2 = text, 3 = shape
    public String label = "";
    public String description = "";
    public int flag = 0;
    public boolean showOverlay = false;
    // Handle images painted by drawSelectionFrame. topHandle is drawn only while showOverlay is
    // set and the bitmap is not recycled.
    public Bitmap topHandle = null;
    public Bitmap topLeftHandle = null;
    public Bitmap topRightHandle = null;
    public Bitmap bottomRightHandle = null;
    public Bitmap bottomLeftHandle = null;
    public Bitmap bottomMidHandle = null;
    public Bitmap rightMidHandle = null;

    // Centre of the object in editor coordinates; every hit test measures half extents around this
    // point.
    protected Point position = new Point();
    // Degrees. getRotation folds values above 180 into the negative range, and drawObject3d turns
    // the camera by its negative about Z.
    protected float rotation = 0.0F;
    protected float scale = 1.0F;

    // scaleX/scaleY keep the last accepted per-axis scale and scaleFactorX/Y that scale divided by
    // baseScaleX/Y. For example baseScaleX 2 and setWidthScale(3) give a factor of 1.5, so a width
    // of 100 reports a current width of 150.
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public float baseScaleX = 1.0F;
    public float baseScaleY = 1.0F;
    public float scaleFactorX = 1.0F;
    public float scaleFactorY = 1.0F;
    public float skewX = 0.0F;
    public float skewY = 0.0F;

    protected boolean selected = false;
    protected boolean flipVertical = false;
    protected boolean flipHorizontal = false;
    // Copied once from the activity's panelPadding in the constructor. It sets the handle size and
    // the minimum hit extent.
    protected final int handleSize;

    // Rendered object image. It is null after any stroke setter runs; getObjectWidth/Height then
    // return 0 and drawObject3d draws nothing.
    protected Bitmap contentBitmap = null;
    // Cached emboss image that every extrusion layer reuses. drawObject3d builds it only when it
    // is null.
    public Bitmap shadowBitmap = null;
    public Bitmap glowBitmap = null;
    public Bitmap outlineBitmap = null;
    public Canvas canvas = new Canvas();

    int color = -7829368;
    public float strokeOffset = 0.0F;
    public boolean visible = false;

    float ratio = 1.0F;
    public int width = 0;
    public int height = 0;
    public int padding = 0;
    public int spacing = 0;
    public float shadowRadius = 0.0F;
    public int shadowX = 0;
    public int shadowY = 0;
    public int shadowColor = Color.BLACK;
    // Alpha from 0 to 255 applied to the extrusion paint.
    public int opacity = 255;
    public int strokeWidth = 0;
    public int strokeColor = Color.BLACK;
    public boolean strokeOnly = false;
    public Bitmap thumbnail = null;

    //Texture
    public int textureScale = 0;
    public int textureTileMode = 0;
    // 0 means no texture; createEmbossBitmap then fills with the flat color unless another rule
    // forces the shader.
    public Integer textureDrawable = 0;
    public String customTextureDrawable = "";
    public int textureOffset = 0;
    public Bitmap customTexture = null;
    public Integer textureBlendDrawable = 0;
    public String customTextureBlendDrawable = "";
    public int textureFilterAdjuster = 50;
    public String textureFilterType = "";
    FilterTools.FilterAdjuster filterAdjuster;
    c0 textureFilter = null;

    //3D-Settings
    public int rotation3dX = 0;
    public int rotation3dY = 0;
    public int depthSize3d = 0;

    // Recomputed at the start of each createEmbossBitmap call, so an earlier result never carries
    // over.
    boolean useShader = true;

    protected Point tempPoint = new Point();
    Context context;
    Random random = new Random();
    int randomSeed = this.random.nextInt(10000);
    // The product is computed in int arithmetic, so it can wrap before Math.abs runs, and only
    // then is it widened to long. The result serves as the design id in setSelected and as the
    // prefix of the texture cache keys.
    public long drawableId = Math.abs((int)System.currentTimeMillis() * this.randomSeed);
    // Shared and changed in place by drawSelectionFrame, so color, style and stroke width left by
    // one branch carry into the next draw.
    Paint paint = new Paint();

    public ImageObject(Context context) {
        super(context);
        this.context = context;
        this.rotation = 0.0F;
        this.scale = 1.0F;
        this.selected = false;
        // panelPadding is read once here, so later changes to it do not resize handles of existing
        // objects.
        this.handleSize = DraviDexActivity.panelPadding;
    }

    // Light direction for angle 90: x = -cos 90° ≈ 0, y = sin 90° = 1, z = 0.5, so the light comes
    // along +y with a forward tilt. The other arguments are ambient 0.85, specular 4.5 and blur
    // radius 10.
    private EmbossMaskFilter getCurr3DEmbossEffect() {
        double angle = 90.0D;
        float xInc = (float)(-1.0D * Math.cos(Math.toRadians(angle)));
        float yInc = (float)Math.sin(Math.toRadians(angle));
        float zInc = 0.5F;
        float[] direction = new float[]{xInc, yInc, zInc};
        EmbossMaskFilter embossFilter = new EmbossMaskFilter(direction, 0.85F, 4.5F, 10.0F);
        return embossFilter;
    }

    static void setResizeMode(boolean isResizeObject) {}

    // Scales shadowRadius by the object width over 60 and truncates. For example radius 3 and
    // width 120 give 6 px. A stroked object with an outline bitmap uses the outline's wider width.
    // A radius of 0 or less gives 0.
    public int getShadowRadiusPx() {
        float rad = 0.0F;
        if (this.shadowRadius > 0.0F) {
            int width = this.width;
            if (this.strokeWidth > 0 && this.outlineBitmap != null)
                width = this.outlineBitmap.getWidth();
            rad = this.shadowRadius * width / 60.0F;
        }
        return (int)rad;
    }

    public int dpToPx(int dp) {
        Resources r = this.context.getResources();
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP; the float result is truncated toward zero.
        return (int)TypedValue.applyDimension(1, dp, r.getDisplayMetrics());
    }

    // Returns the total shadow-plus-stroke padding for both sides, so callers halve it to offset
    // the draw origin. Only shapes (type 3) get a nonzero value. Example for width 300,
    // shadowRadius 3, shadowX 2, shadowY 1, horizontal: scaleFactor 2, correctedWidth 300 − 30 =
    // 270, shadowScale 3·270/30 = 27, padding 27 + 270/60·2 = 36, return 72.
    public int getShadowPadding(boolean horizontal) {
        float translatePadding = 0.0F;
        if (this.objectType == 3) {
            if (this.shadowRadius > 0.0F) {
                int scaleFactor = 1;
                // Both branches together make scaleFactor the larger of shadowX and shadowY.
                if (this.shadowX >= this.shadowY) {
                    scaleFactor = this.shadowX;
                } else if (this.shadowX < this.shadowY) {
                    scaleFactor = this.shadowY;
                }
                float basePaddingX = 0.0F;
                float basePaddingY = 0.0F;
                // Small radii add a base margin of one thirtieth of the size, using integer
                // division.
                if (this.shadowRadius <= 1.0F) {
                    basePaddingX = (this.width / 30);
                    basePaddingY = (this.height / 30);
                }
                float correctedWidth = this.width - this.width * this.shadowRadius / 30.0F;
                float correctedHeight = this.height - this.height * this.shadowRadius / 30.0F;
                if (horizontal) {
                    float shadowScale = this.shadowRadius * correctedWidth / 30.0F;
                    translatePadding = shadowScale + correctedWidth / 60.0F * scaleFactor + basePaddingX;
                } else {
                    float shadowScale = this.shadowRadius * correctedHeight / 30.0F;
                    translatePadding = shadowScale + correctedHeight / 60.0F * scaleFactor + basePaddingY;
                }
            }
            if (this.strokeWidth > 0) {
                float strokePadding;
                if (horizontal) {
                    // The two factors cancel to strokeWidth·width/2000 whenever strokeOffset ≠
                    // width; for example stroke 20 on width 300 adds 3. The vertical form scales
                    // the offset by height/width first.
                    strokePadding = this.strokeWidth * (this.width - this.strokeOffset) / 2000.0F * (this.width / (this.width - this.strokeOffset));
                } else {
                    strokePadding = this.strokeWidth * (this.height - this.height * this.strokeOffset / this.width) / 2000.0F * (this.height / (this.height - this.strokeOffset * this.height / this.width));
                }
                translatePadding += strokePadding;
            }
        }
        return (int)(translatePadding * 2.0F);
    }

    // Returns a new bitmap the size of the source (or of the merged outline) with the emboss mask
    // filter applied. The fill is either a repeating shader of the source pixels or the flat
    // color. It also sets outlineOffset and, for a single-hex-color shape, this.color, which later
    // calls read.
    public Bitmap createEmbossBitmap(Bitmap original, boolean showOnlyShadow) {
        Bitmap shadowKey = original;
        int originalWidth = original.getWidth();
        int originalHeight = original.getHeight();
        if (this.objectType == 4 && this.strokeWidth > 0 && this.outlineBitmap != null) {
            // For example stroke 30 on width 400 gives an offset of 2; drawObject3d later shifts
            // by the same amount.
            this.outlineOffset = (int)(this.strokeWidth * this.width / 6000.0F);
            Bitmap newBitmap = Bitmap.createBitmap((int)this.outlineBitmap.getWidth(), (int)this.outlineBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas tempCanvas = new Canvas(newBitmap);
            tempCanvas.drawBitmap(this.outlineBitmap, 0.0F, 0.0F, this.paint);
            // Content is drawn over the outline shifted by outlineOffset, so the merged image
            // matches the outline bitmap's size.
            tempCanvas.drawBitmap(original, (float)this.outlineOffset, (float)this.outlineOffset, this.paint);
            tempCanvas.save();
            originalWidth = newBitmap.getWidth();
            originalHeight = newBitmap.getHeight();
            shadowKey = newBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        Bitmap shadowBitmap = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);

        // Alpha-only copy, used only by the pre-28 draw branch below.
        Bitmap extractAlpha = shadowKey.extractAlpha(new Paint(Paint.ANTI_ALIAS_FLAG), (int[])null);
        Canvas shadowCanvas = new Canvas(shadowBitmap);
        Paint shadowPaint = new Paint();
        MaskFilter embossEffect = getCurr3DEmbossEffect();
        shadowPaint.setMaskFilter(embossEffect);
        shadowPaint.setDither(true);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setFilterBitmap(true);

        if (this.textureDrawable.intValue() == 0) {
            this.useShader = false;
        } else {
            this.useShader = true;
        }

        // Type 4 always uses its own pixels as the fill.
        if (this.objectType == 4) {
            this.useShader = true;
        }

        // A shape keeps the flat fill only with exactly one color that starts with '#' and no
        // stroke; that color is parsed into this.color.
        if (this.objectType == 3) {
            ShapeObject shapeObject = (ShapeObject) this;
            shapeObject.getColorsFromSvg();
            if (shapeObject.getColors().size() == 1) {
                String shapeColor = (String) shapeObject.getColors().iterator().next();
                if (!shapeColor.startsWith("#")) {
                    this.useShader = true;
                } else {
                    this.color = Color.parseColor(shapeColor);
                }
            } else {
                this.useShader = true;
            }
            if (shapeObject.getStrokeWidth() > 0) {
                this.useShader = true;
            }
        }

        // Text switches to the shader when it has a stroke or a non-empty gradient name.
        if (this.objectType == 2) {
            TextObject textObject = (TextObject) this;
            if (textObject.getStrokeWidth() > 0) {
                this.useShader = true;
            }
            if (!textObject.getGradient().equals("")) {
                this.useShader = true;
            }
        }

        if (this.useShader) {
            Shader.TileMode tileMode = Shader.TileMode.REPEAT;
            // The shader repeats the source at the same size it is drawn, so each pixel is shaded
            // from its own color rather than one flat tone.
            Shader shader = new BitmapShader(shadowKey, tileMode, tileMode);
            shadowPaint.setShader(shader);
        } else {
            shadowPaint.setColor(this.color);
        }

        // Below API 28 the alpha mask is drawn and colored by the paint; from 28 on the source
        // bitmap itself is drawn through the filtered paint.
        if (Build.VERSION.SDK_INT < 28)
        {
            shadowCanvas.drawBitmap(extractAlpha, new Rect(0, 0, originalWidth, originalHeight), new Rect(0, 0, originalWidth, originalHeight), shadowPaint);
        } else {
            shadowCanvas.drawBitmap(shadowKey, new Rect(0, 0, originalWidth, originalHeight), new Rect(0, 0, originalWidth, originalHeight), shadowPaint);
        }

        return shadowBitmap;
    }

    public void translateBy(int deltaX, int deltaY) {
        this.position.x += deltaX;
        this.position.y += deltaY;
    }

    // Set by createEmbossBitmap for stroked type-4 objects; it stays 0 until that runs.
    int outlineOffset;

    @SuppressLint("WrongConstant")
    public void drawSelectionFrame(Canvas canvas, int saveFlags, int restoreCount) {
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);

        try {
            Matrix matrix = new Matrix();
            int x = this.flipHorizontal ? -1 : 1;
            int y = this.flipVertical ? -1 : 1;
            // Mirroring with scale −1 puts the image at negative coordinates. The translate by the
            // object width brings it back, less half the padding. For example width 200 and
            // padding 40 flipped map x to −x + 180; unflipped x maps to x − 20.
            matrix.setScale(x, y);
            matrix.postTranslate(this.flipHorizontal ? (getObjectWidth() - getShadowPadding(true) / 2) : (0 - getShadowPadding(true) / 2), this.flipVertical ? (getObjectHeight() - getShadowPadding(false) / 2) : (0 - getShadowPadding(false) / 2));
            matrix.postSkew(this.skewX, this.skewY);
            if (this.contentBitmap != null)
                canvas.drawBitmap(this.contentBitmap, matrix, this.paint);
            // Pops the transforms pushed before this call, so the frame below is drawn unskewed
            // and scaled only by this.scale.
            canvas.restoreToCount(restoreCount);
            canvas.scale(this.scale, this.scale);

            // Frame size is the current width and height including per-axis scale factors, before
            // the uniform scale applied above.
            Rect bounds = new Rect(0, 0, (int)getSvgCurrentWidth(), (int)getSvgCurrentHeight());
            // Three cases follow, each drawn only while exportingBitmap is true: a plain outline
            // in multi-selection, a dashed outline for a skewed unselected object, and outline
            // plus handles for a single selection.
            if (this.selected && LogoEditor.multipleSelectionActive && DraviDexActivity.exportingBitmap) {
                this.paint.setARGB(255, 18, 18, 136);
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setStrokeWidth(1.0F);
                canvas.drawRect(bounds, this.paint);
            }

            if ((this.skewX != 0.0F || this.skewY != 0.0F) && !this.selected && DraviDexActivity.exportingBitmap && !LogoEditor.multipleSelectionActive) {
                this.paint.setARGB(255, 18, 18, 136);
                this.paint.setStyle(Paint.Style.STROKE);
                // Dash 3 on, 15 off. The effect is cleared right after, so later strokes on the
                // shared paint stay solid.
                this.paint.setPathEffect(new DashPathEffect(new float[]{3.0F, 15.0F}, 0.0F));
                canvas.drawRect(bounds, this.paint);
                this.paint.setPathEffect(null);
            }

            if (this.selected && DraviDexActivity.exportingBitmap && !LogoEditor.multipleSelectionActive) {
                this.paint.setARGB(255, 18, 18, 136);
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setStrokeWidth(1.0F);
                canvas.drawRect(bounds, this.paint);

                this.paint.setARGB(255, 0, 0, 0);
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setStrokeWidth(2.0F);

                // Dividing by scale times zoom keeps handles a constant size on screen. For
                // example handleSize 40 at scale 2 and zoom 1 gives 20 canvas units, which the
                // scale of 2 renders as 40 px.
                int handleOffset = (int)(this.handleSize * (1.0D / (this.scale * DraviDexActivity.zoomScale)));
                Rect topRectTarget = new Rect();
                // Corner handles sit outside the frame, touching its corner.
                topRectTarget.set(bounds.left - handleOffset, bounds.top - handleOffset, bounds.left, bounds.top);
                Rect scrTopLeft = new Rect(0, 0, this.topLeftHandle.getWidth(), this.topLeftHandle.getHeight());
                canvas.drawBitmap(this.topLeftHandle, scrTopLeft, topRectTarget, this.paint);

                topRectTarget.set(bounds.right, bounds.top - handleOffset, bounds.right + handleOffset, bounds.top);
                scrTopLeft = new Rect(0, 0, this.topRightHandle.getWidth(), this.topRightHandle.getHeight());
                canvas.drawBitmap(this.topRightHandle, scrTopLeft, topRectTarget, this.paint);

                topRectTarget.set(bounds.right, bounds.bottom, bounds.right + handleOffset, bounds.bottom + handleOffset);
                scrTopLeft = new Rect(0, 0, this.bottomRightHandle.getWidth(), this.bottomRightHandle.getHeight());
                canvas.drawBitmap(this.bottomRightHandle, scrTopLeft, topRectTarget, this.paint);

                // Shapes also get edge handles, a quarter handle off the bottom and right edges.
                // These match the zones in isOverBottomHandle and isOverRightHandle.
                if (this.objectType == 3) {
                    topRectTarget.set(bounds.right / 2 - handleOffset / 2, bounds.bottom + handleOffset / 4, bounds.right / 2 + handleOffset / 2, bounds.bottom + handleOffset + handleOffset / 4);
                    scrTopLeft = new Rect(0, 0, this.bottomMidHandle.getWidth(), this.bottomMidHandle.getHeight());
                    canvas.drawBitmap(this.bottomMidHandle, scrTopLeft, topRectTarget, this.paint);

                    topRectTarget.set(bounds.right + handleOffset / 4, bounds.bottom / 2 - handleOffset / 2, bounds.right + handleOffset + handleOffset / 4, bounds.bottom / 2 + handleOffset / 2);
                    scrTopLeft = new Rect(0, 0, this.rightMidHandle.getWidth(), this.rightMidHandle.getHeight());
                    canvas.drawBitmap(this.rightMidHandle, scrTopLeft, topRectTarget, this.paint);
                }
            }

            if (this.showOverlay && this.topHandle != null && !this.topHandle.isRecycled() && DraviDexActivity.exportingBitmap) {
                // Overlay sits inside the top-right corner at two thirds of the handle size, with
                // the same zoom compensation.
                Rect overlayTarget = new Rect(bounds.right - (int)((this.handleSize / 1.5D) * (1.0D / (this.scale * DraviDexActivity.zoomScale))), bounds.top, bounds.right, bounds.top + (int)((this.handleSize / 1.5D) * (1.0D / (this.scale * DraviDexActivity.zoomScale))));
                Rect overlayScr = new Rect(0, 0, this.topHandle.getWidth(), this.topHandle.getHeight());
                canvas.drawBitmap(this.topHandle, overlayScr, overlayTarget, this.paint);
            }

            canvas.restoreToCount(saveFlags);
        } catch (Exception e) {
            Log.d("DraviDex", e.toString());
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
    }

    // preTranslate moves the pivot to the origin before the camera rotation and postTranslate
    // moves it back, so the rotation turns around the pivot.
    void applyCamera(Canvas canvas, Camera camera) {
        camera.getMatrix(this.matrix);
        this.matrix.preTranslate(-this.pivot.x, -this.pivot.y);
        this.matrix.postTranslate(this.pivot.x, this.pivot.y);
        canvas.concat(this.matrix);
    }

    // Builds the extrusion by redrawing the cached emboss bitmap once per depth unit, each layer
    // one unit nearer in camera z. The canvas must arrive with a pending save, because it is
    // restored before the loop. It leaves one new save open for the caller, also when a cancelled
    // draw stops the loop early.
    public void drawObject3d(Canvas canvas, Camera camera, float width3d, float height3d) {
        // Returns before touching the canvas, so no save is opened on this path.
        if (this.contentBitmap == null)
            return;
        if (!DraviDexApplication.isDrawingCancelled()) {
            int width = this.contentBitmap.getWidth();
            int height = this.contentBitmap.getHeight();

            // The emboss bitmap for a stroked type 4 has the outline's size, so the layers use it.
            if (this.objectType == 4 && this.strokeWidth > 0 && this.outlineBitmap != null) {
                width = this.outlineBitmap.getWidth();
                height = this.outlineBitmap.getHeight();
            }

            // Built once and reused until recycleBitmaps or a stroke setter clears it, so changes
            // to color or texture show only after it is cleared. Building it also sets
            // outlineOffset for the shift below.
            if (this.shadowBitmap == null) {
                this.shadowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas shadowCanvas = new Canvas();
                shadowCanvas.setBitmap(this.shadowBitmap);
                shadowCanvas.drawBitmap(createEmbossBitmap(this.contentBitmap, false), new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
            }
            float shadowHeightSize = 1.0F;
            // Depth in px, at least 1, times height over maxFontSize, using integer arithmetic.
            // For example 10 dp at density 2 gives 20 px; with height 200 and maxFontSize 400 that
            // is 10 layers. Text scales by its text size instead of the bitmap height.
            int padding3d = Math.max((int)shadowHeightSize, dpToPx(this.depthSize3d)) * height / DraviDexActivity.maxFontSize;
            if (this.objectType == 2) {
                TextObject obj = (TextObject)this;
                padding3d = (int)(Math.max((int)shadowHeightSize, dpToPx(this.depthSize3d)) * obj.getTextSize() / DraviDexActivity.maxFontSize);
            }

            Camera layerCamera = new Camera();
            layerCamera.rotateY(this.rotation3dY);
            layerCamera.rotateX(this.rotation3dX);
            layerCamera.rotateZ(-this.rotation);
            // Starts padding3d units deep; the loop steps −1 before each draw. With 10 layers they
            // land at z 9, 8 … 0, so the last one sits at the face's depth.
            layerCamera.translate(0.0F, 0.0F, padding3d);
            layerCamera.setLocation(0.0F, 0.0F, -width3d / height3d);

            shadowHeightSize = 1.0F;
            Paint shadowPaint = new Paint();
            shadowPaint.setAntiAlias(true);
            shadowPaint.setDither(true);
            shadowPaint.setFilterBitmap(true);
            shadowPaint.setAlpha(this.opacity);
            // SRC_ATOP keeps each layer's alpha and blends in 72/255 black, darkening the extruded
            // sides.
            shadowPaint.setColorFilter(new PorterDuffColorFilter(Color.argb(72, 0, 0, 0), PorterDuff.Mode.SRC_ATOP));
            // Divisor is 1, so there is one layer per pixel of depth. A padding3d of 0 draws no
            // layers but still opens the final save.
            int drawCounter = (int)Math.ceil((padding3d / shadowHeightSize));
            Rect rect = new Rect(0, 0, width, height);
            canvas.restore();

            for (int i = 0; i < drawCounter; i++) {
                if (DraviDexApplication.isDrawingCancelled())
                    break;
                // Each layer saves and restores, so only layerCamera's z carries from one
                // iteration to the next.
                canvas.save();
                canvas.scale(this.scale * this.scaleFactorX, this.scale * this.scaleFactorY);
                layerCamera.translate(0.0F, 0.0F, -1.0F);
                applyCamera(canvas, layerCamera);
                Matrix matrix = new Matrix();
                matrix.setScale(this.flipHorizontal ? -1 : 1, this.flipVertical ? -1 : 1);
                // Same flip and half-padding offset as drawSelectionFrame, so the layers line up
                // with the content.
                matrix.postTranslate(this.flipHorizontal ? (rect.right - getShadowPadding(true) / 2) : (0 - getShadowPadding(true) / 2), this.flipVertical ? (rect.bottom - getShadowPadding(false) / 2) : (0 - getShadowPadding(false) / 2));
                if (this.objectType == 4 && this.strokeWidth > 0)
                    matrix.postTranslate(-this.outlineOffset, -this.outlineOffset);
                matrix.postSkew(this.skewX, this.skewY);
                // The first, deepest layer draws the glow instead of the emboss when a shadow
                // radius is set; with no glowBitmap that layer is left empty.
                if (i == 0) {
                    if (this.shadowRadius > 0.0F) {
                        if (this.glowBitmap != null) {
                            if (this.objectType == 4) {
                                int save = canvas.save();
                                // Shadow offsets are percentages of the size, so width 400 with
                                // shadowX 5 shifts by 20 px; a flip mirrors the shift.
                                float shadowLeft = this.width * this.shadowX / 100.0F;
                                float shadowTop = this.height * this.shadowY / 100.0F;
                                if (this.flipHorizontal)
                                    shadowLeft = -shadowLeft;
                                if (this.flipVertical)
                                    shadowTop = -shadowTop;
                                canvas.translate(shadowLeft, shadowTop);
                                if (this.strokeWidth > 0)
                                    matrix.postTranslate(this.outlineOffset, this.outlineOffset);
                                if (this.strokeWidth > 0)
                                    canvas.translate(-(this.outlineBitmap.getWidth() - this.contentBitmap.getWidth()) / 2.0F, -(this.outlineBitmap.getHeight() - this.contentBitmap.getHeight()) / 2.0F);
                                canvas.concat(matrix);
                                // Glow is stretched over the content rectangle grown by the shadow
                                // radius in px on every side.
                                canvas.drawBitmap(this.glowBitmap, new Rect(0, 0, this.glowBitmap.getWidth(), this.glowBitmap.getHeight()), new RectF((-getShadowRadiusPx()), (-getShadowRadiusPx()), (width + getShadowRadiusPx()), (height + getShadowRadiusPx())), shadowPaint);
                                canvas.restoreToCount(save);
                            } else {
                                canvas.drawBitmap(this.glowBitmap, matrix, shadowPaint);
                            }
                        }
                    } else {
                        canvas.drawBitmap(this.shadowBitmap, matrix, shadowPaint);
                    }
                } else {
                    canvas.drawBitmap(this.shadowBitmap, matrix, shadowPaint);
                }
                canvas.restore();
            }
            // Leaves the canvas in the face's scaled, camera-transformed space for the caller.
            canvas.save();
            canvas.scale(this.scale * this.scaleFactorX, this.scale * this.scaleFactorY);
            applyCamera(canvas, camera);
        }
    }

    public boolean isScaleAllowed(float scale) {
        // handleSize/2 is integer division. With handleSize 40 both scaled sides must reach 20, so
        // a 100-px-wide object allows scale 0.2 and above.
        return (((float)this.width * scale) >= this.handleSize / 2 && ((float)this.height * scale) >= this.handleSize / 2);
    }

    // Axis-aligned, inclusive overlap test around position that ignores rotation and skew. Half
    // extents never fall below one scaled handle, so tiny objects still register.
    public boolean intersectsRect(int left, int top, int right, int bottom) {
        int w = (int)(getSvgCurrentWidth() / 2.0D * this.scale);
        int h = (int)(getSvgCurrentHeight() / 2.0D * this.scale);
        if (w < this.handleSize * this.scale)
            w = (int)(this.handleSize * this.scale);
        if (h < this.handleSize * this.scale)
            h = (int)(this.handleSize * this.scale);
        return (left <= this.position.x + w && right >= this.position.x - w && top <= this.position.y + h && bottom >= this.position.y - h);
    }

    public boolean isFlipHorizontal() {
        return this.flipHorizontal;
    }

    public boolean setHeightScale(float scale) {
        // Accepts when the scaled height stays at least 5 (with width ≥ 5), or when scale grows
        // past baseScaleY, and only while width is below 1.2 × maxWidth. For example height 100,
        // base 2 and scale 0.05 give 2.5 and are rejected.
        if ((this.width >= 5 && (this.height / this.baseScaleY * scale) >= 5.0F) || scale > this.baseScaleY) {
            if (this.width < DraviDexActivity.maxWidth * 1.2D) {
                this.scaleFactorY = scale / this.baseScaleY;
                this.scaleY = scale;
                return true;
            }
        }
        return false;
    }

    // Uses the same inclusive box as intersectsRect, with a minimum of one scaled handle each way;
    // rotation is ignored.
    public boolean containsPoint(int x, int y) {
        int w = (int)(getSvgCurrentWidth() / 2.0D * this.scale);
        int h = (int)(getSvgCurrentHeight() / 2.0D * this.scale);
        if (w < this.handleSize * this.scale)
            w = (int)(this.handleSize * this.scale);
        if (h < this.handleSize * this.scale)
            h = (int)(this.handleSize * this.scale);
        return (x >= this.position.x - w && x <= this.position.x + w && y >= this.position.y - h && y <= this.position.y + h);
    }

    public boolean isFlipVertical() {
        return this.flipVertical;
    }

    public boolean setScaleIfValid(float scale) {
        // Same test as isScaleAllowed; scale changes only when it passes.
        boolean result = (((float)this.width * scale) >= this.handleSize / 2 && ((float)this.height * scale) >= this.handleSize / 2);
        if (result)
            this.scale = scale;
        return result;
    }

    public boolean isOverRightHandle(int x, int y) {
        int w = (int)(getSvgCurrentWidth() / 2.0D * this.scale);
        // Zone lies just right of the right edge, 1.5 handles wide and one handle tall, centred on
        // position.y. Handle sizes divide by zoom only, while the edge also uses scale.
        return (x >= this.position.x + w && x <= this.position.x + w + this.handleSize * 1.5D / DraviDexActivity.zoomScale && y >= this.position.y - this.handleSize / DraviDexActivity.zoomScale / 2.0F && y <= this.position.y + this.handleSize / DraviDexActivity.zoomScale / 2.0F);
    }

    // Only the three cache bitmaps are recycled and nulled; the outline, thumbnail and handle
    // bitmaps are left alone.
    public void recycleBitmaps() {
        if (this.contentBitmap != null && !this.contentBitmap.isRecycled()) { this.contentBitmap.recycle(); this.contentBitmap = null; System.gc(); }
        if (this.shadowBitmap != null && !this.shadowBitmap.isRecycled()) { this.shadowBitmap.recycle(); this.shadowBitmap = null; System.gc(); }
        if (this.glowBitmap != null && !this.glowBitmap.isRecycled()) { this.glowBitmap.recycle(); this.glowBitmap = null; System.gc(); }
    }

    public boolean setWidthScale(float scale) {
        // Mirrors setHeightScale, but the upper bound tests the resulting width.
        if (((this.width / this.baseScaleX * scale) >= 5.0F && this.height >= 5) || scale > this.baseScaleX) {
            if (this.width / this.baseScaleX * scale < DraviDexActivity.maxWidth * 1.2D) {
                this.scaleFactorX = scale / this.baseScaleX;
                this.scaleX = scale;
                return true;
            }
        }
        return false;
    }

    public boolean isOverLeftHandle(int x, int y) {
        // The box grows by one zoomed handle on each side; the hit zone is the handle-sized square
        // at its top-left outer corner.
        int w = (int)((getSvgCurrentWidth() + this.handleSize / DraviDexActivity.zoomScale * 2.0F) / 2.0D * this.scale);
        int h = (int)((getSvgCurrentHeight() + this.handleSize / DraviDexActivity.zoomScale * 2.0F) / 2.0D * this.scale);
        return (x >= this.position.x - w && x <= this.position.x - w + this.handleSize / DraviDexActivity.zoomScale && y >= this.position.y - h && y <= this.position.y - h + this.handleSize / DraviDexActivity.zoomScale);
    }

    public boolean isOverTopRightHandle(int x, int y) {
        int w = (int)((getSvgCurrentWidth() + this.handleSize / DraviDexActivity.zoomScale * 2.0F) / 2.0D * this.scale);
        int h = (int)((getSvgCurrentHeight() + this.handleSize / DraviDexActivity.zoomScale * 2.0F) / 2.0D * this.scale);
        return (x <= this.position.x + w && x >= this.position.x + w - this.handleSize / DraviDexActivity.zoomScale && y >= this.position.y - h && y <= this.position.y - h + this.handleSize / DraviDexActivity.zoomScale);
    }

    public void clearTextureBlendCache() {
        // Keys are built by string concatenation from current field values, so this must run
        // before those fields change or the old entries stay. For example id 123 and blend 7 give
        // "textureBlend_1237".
        DraviDexActivity.designManager.remove("textureBlend_" + this.drawableId + this.textureBlendDrawable);
        DraviDexActivity.designManager.remove("textureBlend_" + this.drawableId + this.customTextureBlendDrawable + this.width);
    }

    public boolean isOverBottomRightHandle(int x, int y) {
        int w = (int)(getSvgCurrentWidth() / 2.0D * this.scale);
        int h = (int)(getSvgCurrentHeight() / 2.0D * this.scale);
        // Handle-sized square just outside the bottom-right corner, matching where
        // drawSelectionFrame paints that handle.
        return (x >= this.position.x + w && x <= this.position.x + w + this.handleSize / DraviDexActivity.zoomScale && y >= this.position.y + h && y <= this.position.y + h + this.handleSize / DraviDexActivity.zoomScale);
    }

    public void clearTextureCache() {
        // The three keys cover the built-in texture, the custom texture and the picture variants;
        // like the blend keys they use the current field values.
        DraviDexActivity.designManager.remove("texture_" + this.drawableId + this.textureFilterType + this.textureDrawable + this.textureBlendDrawable + this.customTextureBlendDrawable);
        DraviDexActivity.designManager.remove("texture_" + this.drawableId + this.textureFilterType + this.customTextureDrawable + this.textureBlendDrawable + this.customTextureBlendDrawable + this.width);
        DraviDexActivity.designManager.remove("picture_" + this.drawableId + this.textureFilterType + this.textureBlendDrawable + this.customTextureBlendDrawable + this.width);
    }

    public boolean isOverBottomHandle(int x, int y) {
        // Despite its name, w holds the half height; the zone is centred horizontally and starts a
        // quarter handle below the bottom edge.
        int w = (int)(getSvgCurrentHeight() / 2.0D * this.scale);
        return (x >= this.position.x - this.handleSize / DraviDexActivity.zoomScale / 2.0F && x <= this.position.x + this.handleSize / DraviDexActivity.zoomScale / 2.0F && y >= this.position.y + w + this.handleSize / DraviDexActivity.zoomScale / 4.0F && y <= this.position.y + w + this.handleSize * 1.5D / DraviDexActivity.zoomScale + this.handleSize / DraviDexActivity.zoomScale / 4.0F);
    }

    public Bitmap getContentBitmap() {
        return this.contentBitmap;
    }

    public int getDepthSize3d() {
        return this.depthSize3d;
    }

    public long getDrawableId() {
        return this.drawableId;
    }

    public int getObjectHeight() {
        return (this.contentBitmap != null) ? this.contentBitmap.getHeight() : 0;
    }

    public int getObjectWidth() {
        return (this.contentBitmap != null) ? this.contentBitmap.getWidth() : 0;
    }

    public int getObjectX() {
        return this.position.x;
    }

    public int getObjectY() {
        return this.position.y;
    }

    public Point getPosition() {
        return this.position;
    }

    @Override
    public float getRotation() {
        // Folds by writing back, so 270 becomes −90 and stays stored that way; values at or below
        // −180 are left as they are.
        if (this.rotation > 180.0F)
            this.rotation = -(360.0F - this.rotation);
        return this.rotation;
    }

    public int getRotation3dX() {
        return this.rotation3dX;
    }

    public int getRotation3dY() {
        return this.rotation3dY;
    }

    public float getScale() {
        return this.scale;
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }

    public boolean getStrokeOnly() {
        return this.strokeOnly;
    }

    public int getStrokeWidth() {
        return this.strokeWidth;
    }

    public float getSvgCurrentHeight() {
        return this.height * this.scaleFactorY;
    }

    public float getSvgCurrentWidth() {
        return this.width * this.scaleFactorX;
    }

    public int getTextureScale() {
        return this.textureScale;
    }

    public int getTextureTileMode() {
        return this.textureTileMode;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
    }

    public void setCameraDistanceFactor(float distance) {}

    public void setCustomTextureBlendDrawable(String customTextureBlendDrawable) {
        this.customTextureBlendDrawable = customTextureBlendDrawable;
    }

    public void setCustomTextureDrawable(String customTextureDrawable) {
        this.customTextureDrawable = customTextureDrawable;
    }

    public void setDepthSize3d(int depth) {
        this.depthSize3d = depth;
    }

    public void setFlipHorizontal(boolean flip) {
        this.flipHorizontal = flip;
    }

    public void setFlipVertical(boolean flip) {
        this.flipVertical = flip;
    }

    // Overloads View.setX(float) for int arguments, keeping position and the view's translation in
    // step; float callers bypass position.
    public void setX(int x) {
        this.position.x = x;
        super.setX(x);
    }

    public void setY(int y) {
        this.position.y = y;
        super.setY(y);
    }

    public void setOpacity(int value) {
        this.opacity = value;
    }

    public void setPosition(Point point) {
        // Stores the caller's Point itself, so translateBy and setX/setY change that same object.
        this.position = point;
    }

    @Override
    public void setRotation(float rotation) {
        // Only the field changes; the View's own rotation property is left untouched.
        this.rotation = rotation;
    }

    public void setRotation3dX(int rotation) {
        this.rotation3dX = rotation;
    }

    public void setRotation3dY(int rotation) {
        this.rotation3dY = rotation;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
        // Multi-selection clears both ids. Otherwise deselecting the current object moves its id
        // to lastSavedId, and selecting saves the previous current id before making this one
        // current.
        if (LogoEditor.multipleSelectionActive) {
            DraviDexActivity.lastSavedId = -1L;
            DraviDexActivity.currentDesignId = -1L;
        } else {
            if (!isSelected && DraviDexActivity.currentDesignId == this.drawableId) {
                DraviDexActivity.lastSavedId = DraviDexActivity.currentDesignId;
                DraviDexActivity.currentDesignId = -1L;
            }
            if (isSelected) {
                DraviDexActivity.lastSavedId = DraviDexActivity.currentDesignId;
                DraviDexActivity.currentDesignId = this.drawableId;
            }
        }
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setShadowX(int value) {
        this.shadowX = value;
    }

    public void setShadowY(int value) {
        this.shadowY = value;
    }

    public void setSkewX(float skewX) {
        this.skewX = skewX;
    }

    public void setSkewY(float skewY) {
        this.skewY = skewY;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        // Caches are dropped without recycling; drawObject3d draws nothing until contentBitmap is
        // set again.
        this.contentBitmap = null;
        this.shadowBitmap = null;
        this.glowBitmap = null;
    }

    public void setStrokeOnly(boolean drawStroke) {
        this.strokeOnly = drawStroke;
        this.contentBitmap = null;
        this.shadowBitmap = null;
        this.glowBitmap = null;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.contentBitmap = null;
        this.shadowBitmap = null;
        this.glowBitmap = null;
    }

    public void setTextureBlendDrawable(Integer textureBlendDrawable) {
        this.textureBlendDrawable = textureBlendDrawable;
    }

    public void setTextureDrawable(Integer textureDrawable) {
        this.textureDrawable = textureDrawable;
    }

    public void setTextureFilterAdjuster(int value) {
        this.textureFilterAdjuster = value;
    }

    public void setTextureFilterType(String textureFilterType) {
        this.textureFilterType = textureFilterType;
    }

    public void setTextureScale(int value) {
        this.textureScale = value;
    }

    public void setTextureTileMode(int value) {
        this.textureTileMode = value;
    }
}
