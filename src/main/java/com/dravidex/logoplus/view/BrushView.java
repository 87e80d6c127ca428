/*
 * Paints a red touch marker or a dragged outline shape over the image this view shows, as chosen
 * by two integer selectors. setMode picks the drawing branch in onDraw: 0 draws nothing extra, 5
 * and 15 draw the outline shape, and any other value draws the marker. In the shape branch,
 * setCropMode picks one of eleven shapes. The shape fills the rectangle from (downX, downY) to
 * (centerX, centerY) and is drawn only once hasShape is true. startPathAt and lineTo build
 * cropPath, which mode 3 strokes. Callers write the public fields directly; no setter here calls
 * invalidate.
 */
package com.dravidex.logoplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

public class BrushView extends AppCompatImageView {

    /**
     * Read only by onDraw. Values other than 0, 5 and 15 take the marker branch, where 1, 2 and 3
     * each add their own extra figure.
     */
    private int mode = 1;

    /**
     * Freehand path filled by startPathAt and lineTo, shifted up by yOffset, and stroked only in
     * mode 3.
     */
    public Path cropPath;

    /**
     * These two mode values send onDraw to the shape branch instead of the marker branch.
     */
    final int shapeModeA = 5;
    final int shapeModeB = 15;
    /**
     * Shape selector read in the shape branch: 1 is a square-clamped circle, 2 an oval, 3 to 11
     * the shapes in the switch. Values outside 1 to 11 leave shapePath empty.
     */
    private int cropMode = 1;

    /**
     * The shape branch draws nothing until this is true, even when mode is 5 or 15.
     */
    public boolean hasShape;

    public float crossHalfLength;
    public float centerX;
    public float centerY;
    public float circleRadius;
    /**
     * One corner of the shape rectangle; the opposite corner is (centerX, centerY), so the shape
     * stretches between them.
     */
    public float downX;
    public float downY;
    public final float yOffsetAlt;
    /**
     * Vertical shift applied to cropPath points and to the mode 1 and mode 3 figures. When it is
     * above zero, the dot at (centerX, centerY) is drawn in every marker mode.
     */
    public float yOffset;

    Path shapePath;
    RectF bounds;
    public float dotRadius;
    float[] starXs;
    float[] starYs;
    float[] diamondXs;
    float[] diamondYs;
    float[] pentagonXs;
    float[] pentagonYs;
    float[] hexagonXs;
    float[] hexagonYs;
    float[] octagonXs;
    float[] octagonYs;
    Paint paint;

    int alpha;
    int density;
    DisplayMetrics displayMetrics;

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        alpha = 200;
        displayMetrics = getResources().getDisplayMetrics();
        // The cast drops the fraction, so a density of 2.75 becomes 2, and every size below scales
        // by that whole number.
        density = (int) displayMetrics.density;
        // With a density of 3 this gives a center of (498, 600), a yOffset of 300 and a
        // circleRadius of 99 pixels.
        centerX = (density * 166);
        centerY = (density * 200);
        crossHalfLength = (density * 20);
        cropPath = new Path();
        yOffset = (density * 100);
        dotRadius = (density * 4);
        yOffsetAlt = (density * 66);
        circleRadius = (density * 33);
        downX = 0.0F;
        downY = 0.0F;
        hasShape = false;
        paint = new Paint();
        bounds = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        shapePath = new Path();
        // Each pair of arrays holds vertex coordinates in a unit box, matched by index, which
        // polygonPath scales to the dragged width and height.
        starXs = new float[]{0.5F, 0.61F, 1.0F, 0.7F, 0.8F, 0.5F, 0.2F, 0.3F, 0.0F, 0.39F};
        starYs = new float[]{0.0F, 0.38F, 0.38F, 0.61F, 1.0F, 0.76F, 1.0F, 0.61F, 0.38F, 0.38F};
        diamondXs = new float[]{0.5F, 1.0F, 0.5F, 0.0F};
        diamondYs = new float[]{0.0F, 0.5F, 1.0F, 0.5F};
        pentagonXs = new float[]{0.5F, 1.0F, 0.8F, 0.2F, 0.0F};
        pentagonYs = new float[]{0.0F, 0.38F, 1.0F, 1.0F, 0.38F};
        hexagonXs = new float[]{0.25F, 0.75F, 1.0F, 0.75F, 0.25F, 0.0F};
        hexagonYs = new float[]{0.0F, 0.0F, 0.5F, 1.0F, 1.0F, 0.5F};
        octagonXs = new float[]{0.3F, 0.7F, 1.0F, 1.0F, 0.7F, 0.3F, 0.0F, 0.0F};
        octagonYs = new float[]{0.0F, 0.0F, 0.3F, 0.7F, 1.0F, 1.0F, 0.7F, 0.3F};
    }

    /**
     * Applies the same upward shift as startPathAt, so the whole path sits yOffset above the
     * points the caller passes.
     */
    public void lineTo(float lastX, float lastY) {
        cropPath.lineTo(lastX, lastY - yOffset);
    }

    /**
     * Clears any earlier path, so each call begins a new stroke; lineTo only makes sense after
     * this.
     */
    public void startPathAt(float x, float y) {
        cropPath.reset();
        cropPath.moveTo(x, y - yOffset);
    }

    public int getCropMode() {
        return cropMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.restore();
        // Mode 0 goes to the final else; modes 5 and 15 go to the shape branch, and every other
        // mode goes to the marker branch.
        if (mode != 0) {
            if (mode != shapeModeA && mode != shapeModeB) {
                if (mode == 3) {
                    paint.reset();
                    paint.setColor(Color.argb(alpha, 255, 0, 0));
                    paint.setStrokeWidth(density * 3);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(cropPath, paint);
                }
                // Mode 2 always gets the opaque dot; other marker modes get it only while yOffset
                // is positive, which it is with the constructor's defaults.
                if (yOffset > 0.0F || mode == 2) {
                    paint.reset();
                    paint.setColor(Color.argb(255, 255, 0, 0));
                    paint.setAntiAlias(true);
                    canvas.drawCircle(centerX, centerY, dotRadius, paint);
                }
                // A translucent filled circle drawn yOffset above the dot, so with a density of 3
                // it sits 300 pixels higher.
                if (mode == 1) {
                    paint.reset();
                    paint.setColor(Color.argb(alpha, 255, 0, 0));
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(density * 3);
                    paint.setStyle(Paint.Style.FILL);

                    canvas.drawCircle(centerX, centerY - yOffset, circleRadius, paint);
                } else if (mode == 3) {
                    paint.reset();
                    paint.setColor(Color.argb(alpha, 255, 0, 0));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(density * 4);
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(density * 2);
                    float crossX = centerX;
                    float halfLength = crossHalfLength;
                    float crossY = centerY;
                    float offset = yOffset;
                    canvas.drawLine(crossX - halfLength, crossY - offset, crossX + halfLength, crossY - offset, paint);
                    float verticalX = centerX;
                    float verticalY = centerY;
                    canvas.drawLine(verticalX, verticalY - halfLength - offset, verticalX, verticalY + halfLength - offset, paint);
                } else if (mode == 2) {
                    paint.reset();
                    paint.setColor(Color.argb(alpha, 255, 0, 0));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(density * 4);
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(density * 2);
                    float crossX = centerX;
                    float halfLength = crossHalfLength;
                    float crossY = centerY;
                    float offset = yOffsetAlt;
                    canvas.drawLine(crossX - halfLength, crossY - offset, crossX + halfLength, crossY - offset, paint);
                    float verticalX = centerX;
                    float verticalY = centerY;
                    canvas.drawLine(verticalX, verticalY - halfLength - offset, verticalX, verticalY + halfLength - offset, paint);
                }

            } else if (hasShape) {
                paint.reset();
                paint.setColor(Color.argb(alpha, 0, 0, 0));
                paint.setStrokeWidth(density * 2);
                paint.setStyle(Paint.Style.STROKE);
                // RectF.set keeps the corners in the order given, so dragging up or left makes
                // width or height negative. The shapes built at the origin then mirror about
                // (downX, downY).
                bounds.set(this.downX, this.downY, centerX, centerY);
                shapePath.reset();
                float width = bounds.right - bounds.left;
                float height = bounds.bottom - bounds.top;
                int shape = cropMode;
                if (shape != 1) {
                    if (shape != 2) {
                        switch (shape) {
                            // Four cubic segments go from the bottom middle around the right lobe
                            // to a notch at 20% of the height, then around the left lobe back to
                            // the start. The result is symmetric about x = width/2.
                            case 3:

                                float halfWidth = width * 0.5F;
                                shapePath.moveTo(halfWidth, height);
                                float threeQuarterWidth = width * 0.75F;
                                float lowerY = 0.875F * height;
                                shapePath.cubicTo(threeQuarterWidth, lowerY, width * 1.3199999F, 0.0F, threeQuarterWidth, 0.0F);
                                float notchY = height * 0.1F;
                                shapePath.cubicTo(width * 0.625F, 0.0F, halfWidth, notchY, halfWidth, height * 0.2F);
                                float quarterWidth = width * 0.25F;
                                shapePath.cubicTo(halfWidth, notchY, 0.375F * width, 0.0F, quarterWidth, 0.0F);
                                shapePath.cubicTo(-0.32F * width, 0.0F, quarterWidth, lowerY, halfWidth, height);
                                shapePath.close();
                                break;
                            // Triangle with its apex at the top middle and its base along the
                            // bottom edge.
                            case 4:
                                shapePath.moveTo(0.5F * width, 0.0F);
                                shapePath.lineTo(width, height);
                                shapePath.lineTo(0.0F, height);
                                shapePath.close();
                                break;
                            // Right triangle with the right angle at the bottom-left corner.
                            case 5:
                                shapePath.moveTo(0.0F, 0.0F);
                                shapePath.lineTo(0.0F, height);
                                shapePath.lineTo(width, height);
                                shapePath.close();
                                break;
                            // polygonPath returns a new Path object, which replaces shapePath and
                            // is reused on later draws.
                            case 6:
                                shapePath = polygonPath(starXs, starYs, width, height);
                                break;
                            case 7:
                                shapePath = polygonPath(diamondXs, diamondYs, width, height);
                                break;
                            case 8:
                                shapePath = polygonPath(pentagonXs, pentagonYs, width, height);
                                break;
                            case 9:
                                shapePath = polygonPath(hexagonXs, hexagonYs, width, height);
                                break;
                            case 10:
                                shapePath = polygonPath(octagonXs, octagonYs, width, height);
                                break;
                            // Eight cubic segments trace a rounded, uneven outline. Some control
                            // points reach slightly outside the box, and the last segment ends
                            // back at the start point (x10, y80).
                            case 11:

                                float x10 = width * 0.1F;
                                float y80 = height * 0.8F;
                                shapePath.moveTo(x10, y80);
                                float y67 = height * 0.67F;
                                float y73 = 0.73F * height;
                                float x05 = width * 0.05F;
                                float y60 = 0.6F * height;
                                shapePath.cubicTo(x10, y73, x05, y67, 0.03F * width, y60);
                                float y47 = height * 0.47F;
                                float x02 = width * 0.02F;
                                shapePath.cubicTo(-0.02F * width, y47, x02, height * 0.3F, width * 0.08F, height * 0.21F);
                                float x23 = width * 0.23F;
                                shapePath.cubicTo(x23, height * 0.0F, width * 0.56F, -0.04F * height, width * 0.73F, height * 0.05F);
                                shapePath.cubicTo(width * 0.88F, height * 0.12F, width, 0.27F * height, width, y47);
                                shapePath.cubicTo(width, y67, width * 0.86F, height * 0.83F, width * 0.69F, height * 0.89F);
                                shapePath.cubicTo(width * 0.51F, height * 0.95F, width * 0.34F, height * 0.9F, x23, height * 0.92F);
                                shapePath.cubicTo(width * 0.14F, height * 0.93F, width * 0.09F, height * 0.97F, x02, height * 0.99F);
                                shapePath.cubicTo(width * 0.04F, height * 0.94F, x10, height * 0.86F, x10, y80);
                                break;
                        }
                    } else {
                        // The oval uses bounds directly in view coordinates, so it is left out of
                        // the offset step below.
                        shapePath.addOval(bounds, Path.Direction.CCW);
                    }
                } else {
                    // Circle: clamp the dragged rectangle to a square
                    float right = centerX;
                    float left = this.downX;
                    float dx = right - left;
                    float bottom = centerY;
                    float top = this.downY;
                    float dy = bottom - top;
                    // The longer side is cut to the shorter one, keeping each direction's sign.
                    // For a drag from (0, 0) to (100, 60), right becomes 60, which gives a circle
                    // centered at (30, 30) with radius 30.
                    if (Math.abs(dx) < Math.abs(dy)) {
                        bottom = top + Math.copySign(dx, dy);
                    } else if (Math.abs(dx) > Math.abs(dy)) {
                        right = left + Math.copySign(dy, dx);
                    }
                    float circleX = (right + left) / 2.0F;
                    float circleY = (bottom + top) / 2.0F;
                    float radius = Math.abs(left - right) / 2.0F;
                    shapePath.addCircle(circleX, circleY, radius, Path.Direction.CCW);
                }
                // Circle and oval are already in view coordinates; every other shape is moved from
                // the origin to the drag start corner.
                int shapeType = cropMode;
                // Shapes other than circle and oval are built at the origin
                if (shapeType != 1 && shapeType != 2) {
                    shapePath.offset(bounds.left, bounds.top);
                }
                canvas.drawPath(shapePath, paint);
            }
        } else {
            // Color 0 is fully transparent, so in mode 0 nothing beyond the image is painted.
            canvas.drawColor(0);
        }
    }

    /**
     * Public entry point that other classes can call for polygon outlines at any size.
     */
    public static Path polygonPath(float[] xs, float[] ys, float width, float height) {
        return buildPolygonPath(xs, ys, width, height);
    }

    // Builds a closed polygon from normalized vertex coordinates scaled to the given size
    private static Path buildPolygonPath(float[] xs, float[] ys, float width, float height) {
        Path path = new Path();
        // Extra entries in the longer array are ignored, so mismatched tables still pair up by
        // index.
        int count = Math.min(xs.length, ys.length);
        // With fewer than two vertices, an empty path is returned. Scaling the diamond table to
        // 100 by 60 gives (50,0), (100,30), (50,60), (0,30).
        if (count > 1) {
            for(int i = 0; i < count; ++i) {
                if (i == 0) {
                    path.moveTo(xs[i] * width, ys[i] * height);
                } else {
                    path.lineTo(xs[i] * width, ys[i] * height);
                }
            }

            path.close();
        }

        return path;
    }

    /**
     * Takes effect on the next onDraw; no redraw is requested here.
     */
    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }
}
