/*
 * Represents one picture layer of a logo design and keeps two bitmaps for it: previewBitmap, a
 * copy at the decoded size, and objectBitmap, the working bitmap rescaled from that copy and drawn
 * on the canvas. Pictures come from the file path held in tag, and non-PNG files are turned
 * upright by their EXIF orientation. Texture filters are applied onto objectBitmap, and the result
 * is stored in LogoMakerActivity.bitmapCache under a key built from uniqueId, the texture settings
 * and baseWidth. reload and resizeBitmap rebuild objectBitmap and clear paddedBitmap (the outline,
 * from createShadowBitmap) and shadowBitmap (the blurred shadow, from createStrokeBitmap), so
 * onDraw rebuilds both lazily on the next frame.
 */
package com.dravidex.logoplus.designobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravidex.logoplus.Utils;
import com.dravidex.logoplus.activity.LogoMakerActivity;

import java.io.IOException;

import app.filter.FilterFactory;
import imaging.BitmapFilter;

/**
 * The Class PictureObject
 * <p/>
 * This is an instance of designable object which are images / pictures which
 * will be added to the canvas. This is a subclass of ImageObject which has
 * ability to control effects and textures
 *
 * @see ImageObject
 */
public class PictureObject extends ImageObject {

    /**
     * Below are properties of PictureObject that are dynamic and has effect on
     * canvas
     */

    Matrix matrix = new Matrix();
    /**
     * Reused on every shadow draw in onDraw: srcRect covers the whole shadow bitmap and dstRect is
     * the area it is stretched onto.
     */
    Rect srcRect = new Rect();
    RectF dstRect = new RectF();

    /**
     * strokePaint strokes strokePath with a blur to form the shadow, strokePath holds one tiny
     * circle per visible source pixel, and the length of alphaPixels records the pixel count the
     * path was built for.
     */
    Paint strokePaint = new Paint();
    Path strokePath = new Path();
    int alphaPixels[];

    /**
     * Paints the alpha mask into the outline bitmap in createShadowBitmap; its colour is never
     * set, so only the mask's alpha matters.
     */
    Paint shadowPaint = new Paint();

    /**
     * Instantiates a new picture object.
     *
     * @param bitmap  the bitmap
     * @param x       The position - x of the logo object
     * @param y       The position - y of the logo object
     * @param rotate  rotations of the picture
     * @param scale   scales of the picture
     * @param tag     The associated tag / text holder
     * @param context the context
     */

    public PictureObject(Bitmap bitmap, int x, int y, float rotate, float scale, String tag, Context context) {
        // Sets appContext before any bitmap work, because the filter and density lookups used
        // later read it.
        super(context);
        appContext = context;

        // tag is the file path and must not be null. PNG files skip EXIF handling. For other files
        // a null bitmap leaves objectBitmap unset, and the setup below is skipped.
        if (tag.toLowerCase().endsWith(".png")) {
            objectBitmap = bitmap;
        } else {
            if (bitmap != null) {
                try {
                    // A missing orientation tag reads as 0, which rotateByExif treats like "no
                    // change" and returns the bitmap untouched; an IOException keeps the bitmap
                    // unrotated.
                    androidx.exifinterface.media.ExifInterface ex = new androidx.exifinterface.media.ExifInterface(Utils.resolveImagePath(tag));
                    int orientation = ex.getAttributeInt(androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION, 0);
                    // rotateByExif returns null when it runs out of memory, and then all of the
                    // size and cache setup below is skipped.
                    objectBitmap = rotateByExif(bitmap, orientation);
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    objectBitmap = bitmap;
                    e.printStackTrace();
                }
            }
        }

        this.position.x = x;
        this.position.y = y;

        this.rotation = rotate;
        this.scale = scale;

        this.tag = tag;

        if (objectBitmap != null) {
            // The full-size copy is the source for every later resizeBitmap call, so repeated
            // rescaling always starts from the decoded pixels rather than from an already scaled
            // bitmap.
            previewBitmap = objectBitmap.copy(Bitmap.Config.ARGB_8888, true);

            // The texture offsets take the decoded size, before any rescaling.
            textureOffsetX = objectBitmap.getWidth();
            textureOffsetY = objectBitmap.getHeight();

            // With freeAlways false, a picture larger than the display width on both axes is
            // shrunk and scale is raised to compensate; otherwise it is scaled to exactly
            // width×scale and scale becomes 1.
            resizeBitmap((int) (objectBitmap.getWidth() * this.scale), (int) (objectBitmap.getHeight() * this.scale),
                    false);

            // Read after the resize, so baseWidth and baseHeight describe the stored bitmap, not
            // the file.
            baseWidth = objectBitmap.getWidth();
            baseHeight = objectBitmap.getHeight();

            this.alignment = objectBitmap.getGenerationId();

            // Every cache key embeds baseWidth, so after a resize the same picture is stored under
            // a new key; a null textureFilterType simply adds the text "null" to the key.
            LogoMakerActivity.bitmapCache.put("picture_" + uniqueId + textureFilterType + textureBlendDrawable + customTextureBlendDrawable + baseWidth, objectBitmap);
        }

        zOrder = 4;
    }

    /**
     * Instantiates a new picture object with the given clone object
     *
     * @param clone           The clone object
     * @param context         the context
     * @param cloneWithSameId if this is true, the clone keeps the unique id of the
     *                        source object
     */

    public PictureObject(PictureObject clone, Context context, boolean cloneWithSameId) {

        super(context);
        appContext = context;

        // Otherwise uniqueId stays as set by super(context), so the clone's cache keys can differ
        // from the source's.
        if (cloneWithSameId == true) {
            this.uniqueId = clone.uniqueId;
        }

        this.position.x = clone.position.x;
        this.position.y = clone.position.y;

        this.rotation = clone.rotation;

        this.flipVertical = clone.flipVertical;
        this.flipHorizontal = clone.flipHorizontal;
        this.shadowRadius = clone.shadowRadius;

        this.shadowX = clone.shadowX;
        this.shadowY = clone.shadowY;
        shadowColor = clone.shadowColor;
        this.tag = clone.tag;
        this.note = clone.note;

        this.alignment = clone.alignment;
        this.opacity = clone.opacity;
        this.scale = clone.scale;

        // Both bitmaps are shared by reference with the original, so drawing into one object's
        // objectBitmap also changes the other. The shadow and outline bitmaps are not copied and
        // are rebuilt on the clone's first draw.
        this.objectBitmap = clone.objectBitmap;
        this.previewBitmap = clone.previewBitmap;

        strokeWidth = clone.strokeWidth;
        strokeColor = clone.strokeColor;
        strokeOnly = clone.strokeOnly;

        locked = clone.locked;

        rotation3dX = clone.rotation3dX;
        rotation3dY = clone.rotation3dY;
        depthSize3d = clone.depthSize3d;

        textureBlendDrawable = clone.textureBlendDrawable;
        customTextureBlendDrawable = clone.customTextureBlendDrawable;
        textureFilterAdjuster = clone.textureFilterAdjuster;
        textureFilterType = clone.textureFilterType;
        textureFilterOpacity = clone.textureFilterOpacity;

        skewX = clone.skewX;
        skewY = clone.skewY;
        textureOffsetX = clone.textureOffsetX;
        textureOffsetY = clone.textureOffsetY;

        this.baseWidth = clone.baseWidth;
        this.baseHeight = clone.baseHeight;
        this.widthRatio = clone.widthRatio;
        this.heightRatio = clone.heightRatio;
        this.widthRatioBase = clone.widthRatioBase;
        this.heightRatioBase = clone.heightRatioBase;

        // dirty and selected are copied as well, so a clone of a selected object starts selected.
        this.dirty = clone.dirty;
        this.selected = clone.selected;

        zOrder = 4;
    }

    /**
     * Reloads the picture from its file and rescales it to the current display size
     */
    public void loadBitmap() {

        // Decodes with ARGB_8888 and no dithering, the same options reload uses, so both produce
        // the same kind of bitmap.
        Bitmap temp = null;

        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inDither = false;
        bfOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // When the file is gone, temp stays null and the current objectBitmap and previewBitmap
        // are kept.
        if (Utils.isExistingFile(Utils.resolveImagePath(tag))) {
            temp = BitmapFactory.decodeFile(Utils.resolveImagePath(tag), bfOptions);
        }

        if (temp != null) {
            if (tag.toLowerCase().endsWith(".png")) {
                objectBitmap = temp;
            } else {
                try {
                    androidx.exifinterface.media.ExifInterface ex = new androidx.exifinterface.media.ExifInterface(Utils.resolveImagePath(tag));
                    int orientation = ex.getAttributeInt(androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION, 0);
                    objectBitmap = rotateByExif(temp, orientation);
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    objectBitmap = temp;
                    e.printStackTrace();
                }
            }
            // The preview copy is replaced only when a new decode succeeded.
            previewBitmap = objectBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        if (objectBitmap != null) {
            textureOffsetX = objectBitmap.getWidth();
            textureOffsetY = objectBitmap.getHeight();

            // Rescales scale so that the displayed width baseWidth×scale stays the same at the new
            // resolution; for example baseWidth 1000, scale 2 and a 4000-pixel-wide file give
            // scale 0.25×2 = 0.5, and 4000×0.5 = 2000 = 1000×2.
            this.scale = (baseWidth * 1.0f / objectBitmap.getWidth()) * this.scale;

            resizeBitmap((int) (objectBitmap.getWidth() * this.scale), (int) (objectBitmap.getHeight() * this.scale),
                    false);

            // The base size is taken after resizeBitmap, which may have shrunk the bitmap to fit
            // the display.
            baseWidth = objectBitmap.getWidth();
            baseHeight = objectBitmap.getHeight();

            LogoMakerActivity.bitmapCache.put("picture_" + uniqueId + textureFilterType + textureBlendDrawable + customTextureBlendDrawable + baseWidth, objectBitmap);

        }
    }

    /**
     * This is where we apply texture( custom color filter) to the bitmap
     */
    private void applyTexture() {
        try {
            // With no filter type selected, nothing happens and objectBitmap keeps any earlier
            // filtered pixels.
            if (textureFilterType != null) {

                // blendBitmap must be set beforehand by setTextureBlendDrawable for blend-type
                // filters to receive their overlay.
                textureFilter = FilterFactory.createFilter(appContext, textureFilterType, blendBitmap);

                if (textureFilter != null) {
                    // Rebuilds objectBitmap from previewBitmap first, so the filter is applied to
                    // unfiltered pixels instead of stacking on the last result; this also clears
                    // the cached shadow and outline.
                    reload(false, false);

                    BitmapFilter filter = new BitmapFilter();
                    filter.setFilter(textureFilter);

                    // The adjuster sets the filter's strength from textureFilterAdjuster before
                    // the filtered bitmap is produced.
                    listener = new FilterFactory.FilterAdjuster(textureFilter);
                    listener.setIntensity(textureFilterAdjuster);

                    filter.setImage(objectBitmap);

                    try {
                        outlinePaint.setAlpha(textureFilterOpacity);
                        // The filtered result is composited over the source at
                        // textureFilterOpacity (0–255). This requires objectBitmap to be mutable.
                        new Canvas(objectBitmap).drawBitmap(filter.getFilteredBitmap(), 0, 0, outlinePaint);
                    } catch (OutOfMemoryError e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                } else {
                    // Even when no filter can be made for the type, the reload removes the
                    // previous filter's pixels.
                    reload(false, false);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Drops the cached shadow bitmap so it is rebuilt on the next draw
     */
    private void recycleShadow() {
        // Nulling the field is what makes onDraw create a fresh shadow on the next frame.
        if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
            shadowBitmap.recycle();
            shadowBitmap = null;
        }
    }

    /**
     * This is to rotate bitmap base on EXIF properties (when rotate to picture
     * cause weird angles)
     *
     * @param source      the bitmap to transform
     * @param orientation the EXIF orientation value
     * @return the transformed bitmap, or null if there was not enough memory
     */
    public Bitmap rotateByExif(Bitmap source, int orientation) {
        // A local matrix, separate from the matrix field that onDraw uses.
        Matrix matrix = new Matrix();

        switch (orientation) {
            // Values 1 to 8 are the EXIF orientation codes; 0 (tag missing) and anything else fall
            // to the default and also return the source unchanged.
            case 1: // Nothing
                return source;

            case 2: // Horizontal Flip
                matrix.setScale(-1, 1);
                break;
            case 3: // Rotate 180
                matrix.setRotate(180);
                break;
            case 4: // Rotate 180 + Horizontal Flip
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case 5: // Rotate 90 CW + Horizontal Flip
                // The flip is post-applied, so it acts on the already rotated image.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case 6: // Rotate 90 CW
                matrix.setRotate(90);
                break;
            case 7: // Rotate 90 CCW + Horizontal Flip
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case 8: // Rotate 90 CCW
                matrix.setRotate(-90);
                break;
            default:
                return source;
        }

        Bitmap rotatedBitmap = null;

        try {
            // createBitmap applies the matrix and shifts the result so it starts at the origin;
            // for a 90° turn a 400×300 source gives a 300×400 bitmap.
            rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            // The source is recycled only on success, so callers must use only the returned
            // bitmap; on OutOfMemoryError null is returned and the source stays usable.
            source.recycle();
        } catch (OutOfMemoryError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return rotatedBitmap;
    }

    /**
     * This is to create the blurred shadow bitmap from the visible pixels of the source
     *
     * @param source the bitmap to create the shadow for
     * @return the shadow bitmap
     */
    public Bitmap createStrokeBitmap(Bitmap source) {

        // Marks the object changed, because a new shadow means the drawn look changes.
        dirty = true;

        // Fixed at 1, so the output is the source size plus getShadowExtent(true) on each axis.
        float shadowScaleSize = 1;

        Bitmap newBitmap = Bitmap.createBitmap(
                (int) (((source.getWidth() * shadowScaleSize) + getShadowExtent(true))),
                (int) (((source.getHeight() * shadowScaleSize) + getShadowExtent(true))), Bitmap.Config.ARGB_8888);
        Canvas shadowCanvas = new Canvas(newBitmap);
        // Shifts the drawing by half the extent so the blur has an equal margin on every side;
        // onDraw uses the same half-extent when placing the bitmap.
        shadowCanvas.translate(getShadowExtent(true) / 2, getShadowExtent(true) / 2);


        // Antialiasing is off so each pixel circle is stroked as-is, and the blur mask provides
        // the softening.
        strokePaint.setDither(false);
        strokePaint.setAntiAlias(false);

        strokePaint.setColor(shadowColor);
        strokePaint.setStyle(Paint.Style.STROKE);

        // BlurMaskFilter needs a radius above zero, so the blur is kept at 0.1 or more even when
        // the shadow extent is 0.
        strokePaint.setMaskFilter(
                new BlurMaskFilter(Math.max(0.1f, getShadowExtent(false) / 2), BlurMaskFilter.Blur.NORMAL));

        // the path of visible pixels is only rebuilt when the source size changes
        if (alphaPixels == null || alphaPixels.length != source.getWidth() * source.getHeight()) {
            // extractAlpha gives a mask holding only the alpha channel, read back as ints so
            // Color.alpha can test each pixel.
            Bitmap maskBitmap = source.extractAlpha();
            alphaPixels = new int[source.getWidth() * source.getHeight()];
            maskBitmap.getPixels(alphaPixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

            strokePath.reset();

            // Runs column by column, but the index width + height×sourceWidth is still row-major;
            // for a 100-pixel-wide source, pixel (3, 2) is entry 203.
            for (int width = 0; width < source.getWidth(); width++) {
                for (int height = 0; height < source.getHeight(); height++) {
                    int pixel = alphaPixels[width + (height * source.getWidth())];
                    int alpha = Color.alpha(pixel);

                    if (alpha != 0) {
                        // Each visible pixel adds a circle of radius 0.5 at its position, so a
                        // fully opaque 100×100 source adds 10000 circles.
                        strokePath.addCircle(width, height, 0.5f, Path.Direction.CW);
                    }
                }
            }

            strokePath.close();
        }

        shadowCanvas.drawPath(strokePath, strokePaint);
        return newBitmap;
    }

    /**
     * This is to create the outline bitmap: the source's alpha is dilated by the
     * stroke width and filled with the stroke color
     *
     * @param source          the bitmap to outline
     * @param shadowScaleSize the scale of the resulting bitmap
     * @return the outline bitmap
     */
    public Bitmap createShadowBitmap(Bitmap source, float shadowScaleSize) {

        // The outline margin is added on both sides, hence the factor 2.
        int padding = 2;

        dirty = true;

        // The stroke width is relative to the picture size: strokeWidth 30 with baseWidth 1000
        // gives 30000/6000 = 5 pixels per side; any product under 6000 gives 0.
        paddingOffset = (int) (((strokeWidth * baseWidth) / 6000f));

        Bitmap newBitmap = Bitmap.createBitmap(
                (int) (((source.getWidth() + paddingOffset * padding) * shadowScaleSize)),
                (int) (((source.getHeight() + paddingOffset * padding) * shadowScaleSize)), Bitmap.Config.ARGB_8888);
        // Only the alpha mask of the source is used, so the outline follows the silhouette and not
        // the colours.
        Bitmap copy = source.extractAlpha();

        Canvas sourceCanvas = new Canvas(newBitmap);

        sourceCanvas.save();

        shadowPaint.setDither(true);
        shadowPaint.setAntiAlias(true);

        // Insets the mask by the margin so the dilated outline has room on every side.
        sourceCanvas.translate(paddingOffset * shadowScaleSize, paddingOffset * shadowScaleSize);

        sourceCanvas.drawBitmap(copy, new Rect(0, 0, copy.getWidth(), copy.getHeight()),
                new Rect(0, 0, source.getWidth(), source.getHeight()), shadowPaint);

        int newWidth = newBitmap.getWidth();
        int newHeight = newBitmap.getHeight();
        int[] pixels = new int[newWidth * newHeight];
        newBitmap.getPixels(pixels, 0, newWidth, 0, 0, newWidth, newHeight);
        int here;
        int lookUp;
        // The growth radius in pixels is at least 1, so even a zero margin produces a one-pixel
        // outline.
        int maxLook = (int) Math.max(1, paddingOffset * shadowScaleSize);

        // vertical pass
        int minAlpha;
        // Takes, for each pixel, the largest alpha in a vertical window of ±maxLook and stores it
        // in the red channel; the alpha channel is left as-is, so later pixels still read the
        // original mask.
        for (int y = 0; y < newHeight; y++) {
            for (int x = 0; x < newWidth; x++) {
                here = (y * newWidth) + x;
                minAlpha = Color.alpha(pixels[here]);

                for (int yLook = Math.max(y - maxLook, 0), yLookMax = Math.min(y + maxLook,
                        newHeight - 1); yLook <= yLookMax; yLook++) {


                    lookUp = (yLook * newWidth) + x;

                    // Although named minAlpha, this holds the maximum, and the search stops early
                    // once full opacity is found.
                    minAlpha = Math.max(minAlpha, Color.alpha(pixels[lookUp]));
                    if (minAlpha == 255) {
                        break;
                    }
                }

                // Red holds the vertical result while alpha keeps the mask for the rows still to
                // be processed.
                pixels[here] = Color.argb(Color.alpha(pixels[here]), minAlpha, 255, 255);
            }
        }

        // horizontal pass
        for (int y = 0; y < newHeight; y++) {
            // Takes the largest red value in a horizontal window of ±maxLook and stores it in
            // green; together the two passes grow the silhouette by maxLook pixels in a square, so
            // with maxLook 5 an opaque pixel at (20, 20) fills 15–25 on both axes.
            for (int x = 0; x < newWidth; x++) {
                here = (y * newWidth) + x;
                minAlpha = Color.red(pixels[here]);

                for (int xLook = Math.max(x - maxLook, 0), xLookMax = Math.min(x + maxLook,
                        newWidth - 1); xLook <= xLookMax; xLook++) {
                    lookUp = (y * newWidth) + xLook;
                    minAlpha = Math.max(minAlpha, Color.red(pixels[lookUp]));
                    if (minAlpha == 255) {
                        break;
                    }
                }

                // Red is kept unchanged so pixels to the right still read the vertical result.
                pixels[here] = Color.argb(255, Color.red(pixels[here]), minAlpha, 255);
            }
        }

        int strokeRed = Color.red(strokeColor);
        int strokeGreen = Color.green(strokeColor);
        int strokeBlue = Color.blue(strokeColor);

        // The green channel becomes the final alpha, and every pixel takes the stroke colour,
        // giving a solid-colour silhouette.
        for (int i = 0; i < newWidth * newHeight; ++i) {
            int alpha = Color.green(pixels[i]);
            pixels[i] = Color.argb(alpha, strokeRed, strokeGreen, strokeBlue);
        }

        newBitmap.setPixels(pixels, 0, newWidth, 0, 0, newWidth, newHeight);

        return newBitmap;
    }

    /**
     * This is to handle top left clicked by user so we can trigger input data
     */
    @Override
    public boolean isOnTopLeftHandle(int x, int y) {
        // Works out to half the scaled object width plus one touch size in canvas units; for width
        // 200, scale 1.5, minTouchSize 60 and zoomScale 2 this is (200 + 40)/2 × 1.5 = 180, that
        // is 150 + 30.
        int mwidth = (int) ((getObjectWidth() + minTouchSize / LogoMakerActivity.zoomScale / scale * 2) / 2.0 * scale);
        int mheight = (int) ((getObjectHeight() + minTouchSize / LogoMakerActivity.zoomScale / scale * 2) / 2.0 * scale);

        int touchSize = minTouchSize;

        // The handle is a square of side minTouchSize/zoomScale reaching inward from the frame's
        // top-left corner; in the example above, x must lie between position.x − 180 and
        // position.x − 150.
        if (x >= position.x - mwidth && x <= position.x - mwidth + (touchSize / LogoMakerActivity.zoomScale) &&
                y >= position.y - mheight && y <= position.y - mheight + (touchSize / LogoMakerActivity.zoomScale)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * This is to handle top right clicked by user so we can increase scale of
     * the object
     */
    @Override
    public boolean isOnTopRightHandle(int x, int y) {
        // Uses the same frame half-size as the top-left handle.
        int mwidth = (int) ((getObjectWidth() + minTouchSize / LogoMakerActivity.zoomScale / scale * 2) / 2.0 * scale);
        int mheight = (int) ((getObjectHeight() + minTouchSize / LogoMakerActivity.zoomScale / scale * 2) / 2.0 * scale);

        int touchSize = minTouchSize;
        // Mirrors the top-left test: a square of the same side reaching inward from the top-right
        // corner.
        if (x <= position.x + mwidth && x >= position.x + mwidth - (touchSize / LogoMakerActivity.zoomScale) &&
                y >= position.y - mheight && y <= position.y - mheight + (touchSize / LogoMakerActivity.zoomScale)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * This is where all the drawings happen, this includes the dotted square
     * frame, handles and contents.
     */
    @Override
    public void onDraw(Canvas canvas) {

        // Two save counts are kept: one for the state before positioning and one before scaling,
        // and both are passed to super.drawObject.
        int baseSaveCount = canvas.save();

        // Moves the origin to the top-left of the scaled box centred on position, so later drawing
        // is in base-bitmap pixels.
        canvas.translate(
                position.x - baseWidth * scale * widthRatio / 2,
                position.y - baseHeight * scale * heightRatio / 2);

        int count = canvas.save();

        canvas.scale(scale * widthRatio, scale * heightRatio);

        // The same paint, with the object's opacity, draws both the shadow and the outline.
        paint.setAlpha(this.opacity);

        try {

            // The outline bitmap is built only when missing; changing strokeWidth alone does not
            // rebuild it.
            if (strokeWidth > 0 && paddedBitmap == null) {
                paddedBitmap = createShadowBitmap(objectBitmap, 1);
            }

            // When an outline exists, the shadow is made from it, so the shadow also covers the
            // stroke.
            if (shadowRadius > 0) {
                if (shadowBitmap == null) {
                    if (paddedBitmap != null) {
                        shadowBitmap = createStrokeBitmap(paddedBitmap);
                    } else {
                        shadowBitmap = createStrokeBitmap(objectBitmap);
                    }
                }
            }

            // The picture is drawn first, then the shadow and the outline on top of it.
            drawWithCamera(canvas);

            // this is where we draw the shadow
            if (shadowRadius > 0 && depthSize3d == 0) {

                int strokeCount = canvas.save();

                matrix.reset();
                // A flip mirrors around the origin, and the translation by the object width moves
                // the mirrored content back into the box, offset by half the shadow padding.
                matrix.setScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
                matrix.postTranslate((flipHorizontal ? this.getObjectWidth() - getShadowPadding(true) / 2f : 0 - getShadowPadding(true) / 2f),
                        (flipVertical ? this.getObjectHeight() - getShadowPadding(false) / 2f : 0 - getShadowPadding(false) / 2f));
                matrix.postSkew(skewX, skewY);

                canvas.concat(matrix);

                int width = objectBitmap.getWidth();
                int height = objectBitmap.getHeight();

                // The padded outline is larger than the picture by twice the margin, so the shift
                // of half the difference centres it; a 5-pixel margin gives a 10-pixel difference
                // and a shift of −5.
                if (strokeWidth > 0 && paddedBitmap != null) {
                    width = paddedBitmap.getWidth();
                    height = paddedBitmap.getHeight();
                    canvas.translate(-(paddedBitmap.getWidth() - objectBitmap.getWidth()) / 2f,
                            -(paddedBitmap.getHeight() - objectBitmap.getHeight()) / 2f);
                }

                // Shadow offsets are percentages of the base size: shadowX 10 with baseWidth 800
                // moves the shadow 80 pixels right.
                canvas.translate(baseWidth * shadowX / 100f,
                        baseHeight * shadowY / 100f);

                srcRect.set(0, 0, shadowBitmap.getWidth(), shadowBitmap.getHeight());
                // Widens the target by half the extent on each side, matching the margin
                // createStrokeBitmap added, so the blurred edge lands outside the silhouette.
                dstRect.set(
                        -getShadowExtent(true) / 2, -getShadowExtent(true) / 2,
                        width + getShadowExtent(true) / 2, height + getShadowExtent(true) / 2);
                canvas.drawBitmap(shadowBitmap, srcRect, dstRect, paint);

                canvas.restoreToCount(strokeCount);
            }

            // this is where we draw the stroke outline
            if (strokeWidth > 0) {
                int strokeCount = canvas.save();

                matrix.reset();
                matrix.setScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
                matrix.postTranslate((flipHorizontal ? this.getObjectWidth() - getShadowPadding(true) / 2f : 0 - getShadowPadding(true) / 2f),
                        (flipVertical ? this.getObjectHeight() - getShadowPadding(false) / 2f : 0 - getShadowPadding(false) / 2f));
                matrix.postSkew(skewX, skewY);

                canvas.concat(matrix);

                // Undoes the inset used when the outline was built, so its silhouette lines up
                // with the picture's.
                canvas.translate(-paddingOffset, -paddingOffset);

                canvas.drawBitmap(paddedBitmap, 0, 0, paint);
                canvas.restoreToCount(strokeCount);

            }
        } catch (Exception e) {
            // Any drawing error is recorded and skipped, and super.drawObject below is still
            // reached with both save counts.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        super.drawObject(canvas, baseSaveCount, count);
    }


    /**
     * Set opacity of the image
     *
     * @param alpha
     */
    @Override
    public void setOpacity(int alpha) {
        this.opacity = alpha;

        // Opacity is applied in onDraw, so asking for a redraw is enough; no bitmap is rebuilt.
        this.invalidate();
    }

    /**
     * Set shadow color
     *
     * @param color
     */
    @Override
    public void setShadowColor(int color) {
        shadowColor = color;
        // The colour is baked into the shadow bitmap, so the cached one is dropped and rebuilt on
        // the next draw.
        recycleShadow();
    }

    /**
     * Set shadow radius with given scale
     *
     * @param radius
     */
    @Override
    public void setShadowRadius(float radius) {
        // The cached shadowBitmap is not cleared, so a new radius appears once the shadow is
        // rebuilt, for example after reload.
        shadowRadius = radius;
    }

    /**
     * Offset Shadow-X image
     *
     * @param shadowX
     */
    @Override
    public void setShadowX(int shadowX) {
        // Read as a percentage of baseWidth each time onDraw runs, so no rebuild is needed.
        this.shadowX = shadowX;
    }

    /**
     * Offset Shadow-Y image
     *
     * @param shadowY
     */
    @Override
    public void setShadowY(int shadowY) {
        // Read as a percentage of baseHeight each time onDraw runs.
        this.shadowY = shadowY;
    }

    /**
     * Set color stroke
     *
     * @param color
     */
    @Override
    public void setStrokeColor(int color) {
        // The colour is baked into paddedBitmap when it is built, so the new colour shows once the
        // outline is rebuilt, for example after reload.
        strokeColor = color;
    }

    /**
     * Set color stroke to be just stroke or with image
     *
     * @param isStrokeOnly
     */
    @Override
    public void setStrokeOnly(boolean isStrokeOnly) {
        strokeOnly = isStrokeOnly;
    }

    /**
     * Set stroke width with given scale
     *
     * @param strokePix
     */
    @Override
    public void setStrokeWidth(int strokePix) {
        // paddedBitmap is rebuilt only when it is null, so the new width takes effect after reload
        // clears it.
        strokeWidth = strokePix;
    }

    /**
     * Blend drawable to be used by BLEND texture mode
     *
     * @param drawableId
     */
    @Override
    public void setTextureBlendDrawable(Integer drawableId) {
        try {
            // Only blend-type filters use a blend bitmap, so for any other filter type only the id
            // is stored.
            textureBlendDrawable = drawableId;
            if (textureFilterType != null) {
                if (textureFilterType.contains("BLEND")) {
                    // −1 means a custom image whose path is customTextureBlendDrawable; it is
                    // scaled to the picture's base size and cached under a key that includes
                    // baseWidth.
                    if (textureBlendDrawable == -1) {
                        blendBitmap = LogoMakerActivity.bitmapCache.get("textureBlend_" + uniqueId + customTextureBlendDrawable + baseWidth);

                        if (blendBitmap == null) {

                            blendBitmap = BitmapFactory.decodeFile(Utils.resolveImagePath(customTextureBlendDrawable), decodeOptions);

                            if (blendBitmap != null) {
                                blendBitmap = Bitmap.createScaledBitmap(blendBitmap, baseWidth, baseHeight, true);
                                LogoMakerActivity.bitmapCache.put("textureBlend_" + uniqueId + customTextureBlendDrawable + baseWidth, blendBitmap);
                            }
                        }
                    } else if (textureBlendDrawable == 0) {
                        // 0 means no blend image.
                        blendBitmap = null;
                    } else if (textureBlendDrawable > 0) {
                        // A positive value is a texture id loaded through Utils.loadTextureBitmap
                        // and cached without any size in the key.
                        blendBitmap = LogoMakerActivity.bitmapCache.get("textureBlend_" + uniqueId + textureBlendDrawable);


                        if (blendBitmap == null) {
                            blendBitmap = Utils.loadTextureBitmap(textureBlendDrawable, decodeOptions, appContext);
                            LogoMakerActivity.bitmapCache.put("textureBlend_" + uniqueId + textureBlendDrawable, blendBitmap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Set texture drawable
     *
     * @param drawableId
     */
    @Override
    public void setTextureDrawable(Integer drawableId) {


        // The key covers filter type, both blend settings and baseWidth, so going back to an
        // earlier combination reuses its stored bitmap instead of filtering again.
        if (LogoMakerActivity.bitmapCache.get("picture_" + uniqueId + textureFilterType + textureBlendDrawable + customTextureBlendDrawable + baseWidth) == null) {
            applyTexture();

            // After applyTexture, the filtered objectBitmap replaces any entry stored under this
            // key.
            LogoMakerActivity.bitmapCache.remove("picture_" + uniqueId + textureFilterType + textureBlendDrawable + customTextureBlendDrawable + baseWidth);
            LogoMakerActivity.bitmapCache.put("picture_" + uniqueId + textureFilterType + textureBlendDrawable + customTextureBlendDrawable + baseWidth, objectBitmap);
        } else {
            // On a cache hit, objectBitmap is swapped for the stored bitmap and no filtering runs.
            objectBitmap = LogoMakerActivity.bitmapCache.get("picture_" + uniqueId + textureFilterType + textureBlendDrawable + customTextureBlendDrawable + baseWidth);
        }
    }

    /**
     * Set scale of the image
     *
     * @param scale
     */
    @Override
    public boolean setScaleIfValid(float scale) {

        // Always returns true, whatever the superclass decides about the scale.
        invalidate();

        super.setScaleIfValid(scale);

        return true;
    }

    /**
     * Reload picture
     *
     * @return true, if successful
     */
    public boolean reload(boolean refreshTexture, boolean resized) {

        try {
            Bitmap temp = null;

            // Clearing these makes onDraw rebuild the effect, shadow and outline from the new
            // pixels.
            effectBitmap = null;

            shadowBitmap = null;
            paddedBitmap = null;

            // The file is read again only when no preview copy exists, so most reloads just
            // rescale the copy in memory.
            if (previewBitmap == null) {
                BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                bfOptions.inDither = false;
                bfOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

                if (Utils.isExistingFile(Utils.resolveImagePath(tag))) {
                    temp = BitmapFactory.decodeFile(Utils.resolveImagePath(tag), bfOptions);
                }

                // Returns false when the file is missing or cannot be decoded, before any state
                // beyond the cleared bitmaps has changed.
                if (temp == null) {
                    return false;
                }

                if (tag.toLowerCase().endsWith(".png")) {
                    objectBitmap = temp;
                } else {
                    try {
                        androidx.exifinterface.media.ExifInterface ex = new androidx.exifinterface.media.ExifInterface(Utils.resolveImagePath(tag));
                        int orientation = ex.getAttributeInt(androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION, 0);
                        objectBitmap = rotateByExif(temp, orientation);
                        // Also returns false when the EXIF rotation ran out of memory.
                        if (objectBitmap == null) {
                            return false;
                        }
                    } catch (IOException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        objectBitmap = temp;
                        e.printStackTrace();
                    }
                }
                previewBitmap = objectBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            // The resized flag becomes freeAlways: true skips shrinking to the display and scales
            // to exactly baseWidth×scale.
            resizeBitmap((int) (baseWidth * scale), (int) (baseHeight * scale), resized);

            if (objectBitmap != null) {
                baseWidth = objectBitmap.getWidth();
                baseHeight = objectBitmap.getHeight();
            }

            // Does the same blend and filter steps as applyTexture but without calling reload,
            // since the bitmap was just rebuilt.
            if (refreshTexture) {
                setTextureBlendDrawable(textureBlendDrawable);

                if (textureFilterType != null) {
                    textureFilter = FilterFactory.createFilter(appContext, textureFilterType, blendBitmap);

                    if (textureFilter != null) {

                        BitmapFilter filter = new BitmapFilter();
                        filter.setFilter(textureFilter);

                        listener = new FilterFactory.FilterAdjuster(textureFilter);
                        listener.setIntensity(textureFilterAdjuster);

                        filter.setImage(objectBitmap);

                        outlinePaint.setAlpha(textureFilterOpacity);
                        new Canvas(objectBitmap).drawBitmap(filter.getFilteredBitmap(), 0, 0, outlinePaint);
                    }
                }
            }

            if (objectBitmap != null) {
                this.alignment = objectBitmap.getGenerationId();
            }

            // Stored under the key built from the new baseWidth.
            LogoMakerActivity.bitmapCache.put("picture_" + uniqueId + textureFilterType + textureBlendDrawable + customTextureBlendDrawable + baseWidth, objectBitmap);

            return true;
        } catch (OutOfMemoryError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rescales the source bitmap from the preview copy; unless freeAlways is set,
     * a picture larger than the display width in both directions is shrunk to fit it
     */
    public void resizeBitmap(int newWidth, int newHeight, boolean freeAlways) {

        try {
            boolean resized = false;

            // Both sides are compared with the display width; shrinking happens only when both
            // exceed it and freeAlways is false.
            if (newWidth > (LogoMakerActivity.displayWidth) && newHeight > (LogoMakerActivity.displayWidth) && freeAlways == false) {
                // The larger ratio fits the shorter side to the display: with displayWidth 1080,
                // 4000×3000 gives max(0.27, 0.36) = 0.36, so 1440×1080 and scale 1/0.36 ≈ 2.78,
                // which keeps the shown width at 1440×2.78 ≈ 4000.
                float finalRatio = (float) Math.max(
                        (LogoMakerActivity.displayWidth * 1.0) / newWidth,
                        (LogoMakerActivity.displayWidth * 1.0) / newHeight);

                newWidth = (int) (newWidth * finalRatio);
                newHeight = (int) (newHeight * finalRatio);

                // Keeps the size positive for createScaledBitmap; a rounded-down size of 0 becomes
                // 10.
                if (newWidth <= 0) {
                    newWidth = 10;
                }
                if (newHeight <= 0) {
                    newHeight = 10;
                }

                Log.v("Picture Resizing", "Picture Resizing Actually");

                // Removes the entry under the current baseWidth; callers then update baseWidth,
                // and later puts use the new key.
                LogoMakerActivity.bitmapCache.remove("picture_" + uniqueId + textureFilterType + textureBlendDrawable + customTextureBlendDrawable + baseWidth);

                if (objectBitmap != null) {
                    // Always scales from previewBitmap, and only if an objectBitmap already
                    // exists.
                    objectBitmap = Bitmap.createScaledBitmap(previewBitmap, newWidth, newHeight, true);
                }

                resized = true;
                scale = 1 / finalRatio;

                if (objectBitmap != null) {
                    newWidth = objectBitmap.getWidth();
                    newHeight = objectBitmap.getHeight();
                }
            }

            // The requested size already includes the old scale, so the bitmap is made exactly
            // that size and scale returns to 1.
            if (resized == false || freeAlways == true) {

                if (newWidth <= 0) {
                    newWidth = 10;
                }
                if (newHeight <= 0) {
                    newHeight = 10;
                }

                LogoMakerActivity.bitmapCache.remove("picture_" + uniqueId + textureFilterType + textureBlendDrawable + customTextureBlendDrawable + baseWidth);

                if (objectBitmap != null) {
                    objectBitmap = Bitmap.createScaledBitmap(previewBitmap, newWidth, newHeight, true);
                }

                scale = 1;
            }
        } catch (OutOfMemoryError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Draw 3D effect on the design's canvas
     *
     * @param canvas
     */
    public void drawWithCamera(Canvas canvas) {

        transformMatrix.reset();

        // The 3D turn pivots around the middle of the base bitmap.
        pivot.set(baseWidth / 2f, baseHeight / 2f);

        // One Camera is created on first use and kept for later frames.
        if (tempCamera == null) {
            tempCamera = new Camera();
        }

        tempCamera.save();

        tempCamera.rotateY(rotation3dY);
        tempCamera.rotateX(rotation3dX);
        // The in-plane rotation is applied through the camera as well, with its sign flipped.
        tempCamera.rotateZ(-rotation);

        // The camera distance grows with the picture size: a 1000-pixel side at 480 dpi gives
        // −10000/480 ≈ −20.8, so large pictures are not overly distorted by perspective.
        float rotationMaxSize = Math.max(baseHeight, baseWidth) * 10;

        float densityDpi = appContext.getResources().getDisplayMetrics().densityDpi;
        tempCamera.setLocation(0, 0, -rotationMaxSize / densityDpi);

        // With a depth set, the extrusion path draws the picture; otherwise the camera matrix is
        // applied directly.
        if (depthSize3d > 0) {
            drawExtrusion(canvas, tempCamera, rotationMaxSize, densityDpi);
        } else {
            applyCameraMatrix(canvas, tempCamera);
        }

        // Restores the camera state saved above so the rotations do not build up across frames.
        tempCamera.restore();
        canvas.save();
    }


}
