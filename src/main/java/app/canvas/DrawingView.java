/*
 * Implements a touch-driven drawing layer. On finger-down, the current pen settings are copied
 * into a new Stroke appended to drawings; moves reshape that stroke's path, and finger-up closes
 * it. onDraw replays every stroke in order through one shared Paint, after applying canvasScale
 * and canvasOffset, inside a clip built from canvasLimits and the clip fields. In pan mode the
 * same touch stream instead drags canvasOffset with one finger or changes canvasScale with two,
 * reporting through EditorListener. Setter calls restyle only strokes started afterwards, because
 * startPath copies the settings at that moment.
 */
package app.canvas;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.dravidex.logoplus.Utils;
import com.dravidex.logoplus.activity.LogoMakerActivity;
import com.dravidex.logoplus.designobjects.LogoEditor;
import com.dravidex.logoplus.gradient.GradientBinder;

import java.util.LinkedList;

public class DrawingView extends View implements View.OnTouchListener {
    /**
     * Bounds of the movement threshold. setSmoothness maps 0..100 linearly from 0.1 up to
     * MAX_DISTANCE, while MIN_DISTANCE is the default and the value resetSettings restores.
     */
    private static final float MIN_DISTANCE = Utils.dpToPx(3);
    private static final float MAX_DISTANCE = Utils.dpToPx(12);
    /**
     * One Paint is reused for every stroke, so onDraw rewrites each property it uses per stroke to
     * keep one stroke's settings from carrying into the next.
     */
    private final Paint strokePaint;
    /**
     * Strokes in creation order, which is also drawing order. The last entry is the one the touch
     * handlers extend and finish, and the one undo removes.
     */
    private final LinkedList<Stroke> drawings = new LinkedList<>();
    /**
     * An empty string means no gradient. Stroke builds a gradient model only for a non-empty
     * value, and a null here would throw in Stroke's constructor.
     */
    public String gradient = "";
    public int color;
    public boolean panMode = false;
    public boolean filled;
    /**
     * When all four clip fields are zero, onDraw clips to the plain canvasLimits rectangle. Any
     * nonzero value switches to the path from LogoEditor.buildRoundedRectPath.
     */
    public int clipShape = 0;
    public int clipSizeA = 0;
    public int clipSizeB = 0;
    public int clipSizeC = 0;
    PorterDuffXfermode eraserMode;
    Paint highlightPaint;
    Paint outlinePaint;
    RectF pathBounds = new RectF();
    float canvasScale = 1;
    boolean touching = false;
    float touchX;
    float touchY;
    float startX;
    float startY;
    /**
     * Set by every finishPath and cleared only when onDraw sends the state-2 notification.
     */
    boolean pendingNotify;
    EditorListener editorListener;
    /**
     * Minimum per-axis movement, in canvas units, before extendPath accepts a new point.
     */
    private float threshold = MIN_DISTANCE;
    private PenType penType = PenType.default_pen;
    private ShapeType drawType = ShapeType.free_draw;
    private StrokeType strokeType = StrokeType.round;
    private boolean dashed;
    private boolean neon;
    private int blurRadius;
    private int strokeWidth;
    /**
     * Pan offset in canvas units, applied after scaling. Panning mutates this Point in place, so
     * an instance passed to setCanvasOffset is changed too.
     */
    private Point canvasOffset = new Point(0, 0);
    /**
     * Drawable area in canvas coordinates; anything outside it is clipped away in onDraw.
     */
    private Rect canvasLimits = new Rect(0, 0, 720, 1280);
    /**
     * Last accepted point. extendPath uses it for the threshold test and as the quadratic control
     * point, and pan mode uses it as the drag anchor.
     */
    private float lastX;
    private float lastY;
    /**
     * Reference finger spacing for pinch zoom; a value below 0.1 counts as unset.
     */
    private float previousDistance = 0;
    private boolean pinching = false;

    public DrawingView(Context context, int color, int penWidth) {
        super(context);

        // Software rendering is requested so the per-stroke BlurMaskFilter is drawn, which
        // hardware acceleration does not support on older platform versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        setFocusable(true);
        setFocusableInTouchMode(true);

        this.color = color;
        this.strokeWidth = penWidth;

        // The view is its own touch listener; onTouch returns true so it keeps receiving the whole
        // gesture.
        this.setOnTouchListener(this);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(color);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(penWidth);

        // These two paints draw only the eraser cursor circle in onDraw.
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.argb(180, 255, 255, 255));

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.argb(128, 0, 0, 0));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3);

        // CLEAR transfer mode makes eraser strokes wipe pixels already drawn on this view's layer
        // instead of painting a color.
        eraserMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    private Stroke getCurrDrawing() {
        if (drawings == null || drawings.isEmpty()) {
            return null;
        }
        return drawings.getLast();
    }

    private Path getCurrPath() {
        if (drawings == null || drawings.isEmpty()) {
            return null;
        }
        return drawings.getLast().getPath();
    }

    // set beginning of curve/line/shape
    private void startPath(float x, float y) {
        // Every current setting is copied into the Stroke now, so later setter calls never restyle
        // existing strokes. extendPath still reads the view's own drawType, not the stroke's.
        Stroke currDrawing = new Stroke(blurRadius, color, dashed, filled, neon, new Path(), strokeWidth, penType, gradient, drawType, strokeType);
        drawings.add(currDrawing);
        if (getCurrPath() == null) {
            return;
        }
        getCurrPath().reset();
        getCurrPath().moveTo(x, y);
        // startX/startY anchor every shape built in extendPath, while lastX/lastY advance with
        // each accepted point.
        lastX = x;
        lastY = y;
        startX = x;
        startY = y;
    }

    private void extendPath(float currX, float currY) {
        if (getCurrPath() == null) {
            return;
        }
        // Points closer than threshold on both axes are dropped and lastX/lastY keep their old
        // value, so slow moves accumulate until one axis reaches it. With a threshold of 3, a move
        // from (10,10) to (12,11) is ignored, while one to (13,11) is accepted.
        float dx = Math.abs(currX - lastX);
        float dy = Math.abs(currY - lastY);
        if (dx >= threshold || dy >= threshold) {
            float extent = 0;
            // Free drawing appends to the existing path. Every other shape is rebuilt from
            // scratch, between the start point and the current finger, on each accepted move.
            if (drawType != ShapeType.free_draw) {
                getCurrPath().reset();
            }
            // This rectangle is not sorted, so w and h are negative when dragging left or up.
            // Shapes built at the origin and then offset by bounds.left/top therefore come out
            // mirrored into the drag direction. For a start of (100,100) and a finger at (40,160),
            // w is -60, so the triangle apex lands at x 70.
            RectF bounds = new RectF(startX, startY, currX, currY);
            float w = bounds.right - bounds.left;
            float h = bounds.bottom - bounds.top;
            switch (drawType) {
                case free_draw:
                    // The previous point serves as the control point and the midpoint as the end,
                    // which smooths the polyline. The path stays half a segment behind the finger
                    // until finishPath adds the last point.
                    getCurrPath().quadTo(lastX, lastY, (lastX + currX) / 2, (lastY + currY) / 2);
                    break;
                case straight_line:
                    getCurrPath().moveTo(startX, startY);
                    getCurrPath().lineTo(currX, currY);
                    break;
                case square:
                    // These are the per-axis drag extents, and the square side is the smaller
                    // one. For example, a drag of (80,50) gives side 50.
                    extent = Math.abs(currX - startX);
                    float extentY = Math.abs(currY - startY);
                    if (extent < extentY) {
                        extent = Math.abs(extent);
                    } else if (extent > extentY) {
                        extent = Math.abs(extentY);
                    }
                    RectF rect;
                    // The square grows from the start point toward the drag quadrant. If the
                    // finger is level with the start on either axis, the unsorted bounds rectangle
                    // is used instead.
                    if (currX < startX && currY < startY) {
                        rect = new RectF(startX - extent, startY - extent, startX, startY);
                    } else if (currX > startX && currY < startY) {
                        rect = new RectF(startX, startY - extent, startX + extent, startY);
                    } else if (currX > startX && currY > startY) {
                        rect = new RectF(startX, startY, startX + extent, startY + extent);
                    } else if (currX < startX && currY > startY) {
                        rect = new RectF(startX - extent, startY, startX, startY + extent);
                    } else {
                        rect = bounds;
                    }
                    getCurrPath().addRect(rect, Path.Direction.CCW);
                    break;
                case rectangle:
                    // Sorting the corners per quadrant gives addRect a rectangle whose left is
                    // below its right and whose top is below its bottom.
                    if (currX < startX && currY < startY) {
                        bounds = new RectF(currX, currY, startX, startY);
                    } else if (currX > startX && currY < startY) {
                        bounds = new RectF(startX, currY, currX, startY);
                    } else if (currX > startX && currY > startY) {
                        bounds = new RectF(startX, startY, currX, currY);
                    } else if (currX < startX && currY > startY) {
                        bounds = new RectF(currX, startY, startX, currY);
                    }
                    getCurrPath().addRect(bounds, Path.Direction.CCW);
                    break;
                case circle:
                    // The radius is half the smaller drag extent, and the center sits one radius
                    // from the start toward the finger, so the circle fits a square cornered at
                    // the start. A drag from (0,0) to (80,50) gives radius 25 and center (25,25);
                    // if either axis is unchanged, the center stays at the start.
                    extent = Math.min(Math.abs(currX - startX), Math.abs(currY - startY)) / 2;
                    float cx = startX;
                    float cy = startY;
                    if (currX < startX && currY < startY) {
                        cx += -extent;
                        cy += -extent;
                    } else if (currX > startX && currY < startY) {
                        cx += extent;
                        cy += -extent;
                    } else if (currX > startX && currY > startY) {
                        cx += extent;
                        cy += extent;
                    } else if (currX < startX && currY > startY) {
                        cx += -extent;
                        cy += extent;
                    }
                    getCurrPath().addCircle(cx, cy, extent, Path.Direction.CCW);
                    break;
                case oval:
                    getCurrPath().addOval(bounds, Path.Direction.CCW);
                    break;
                case triangle:
                    getCurrPath().moveTo(w * 0.5f, 0);
                    getCurrPath().lineTo(w, h);
                    getCurrPath().lineTo(0, h);
                    getCurrPath().close();
                    getCurrPath().offset(bounds.left, bounds.top);
                    break;
                case right_triangle:
                    getCurrPath().moveTo(0, 0);
                    getCurrPath().lineTo(0, h);
                    getCurrPath().lineTo(w, h);
                    getCurrPath().close();
                    getCurrPath().offset(bounds.left, bounds.top);
                    break;
                case rhomb:
                    // For this and the following polygons, the arrays hold vertex fractions of the
                    // drag box. createPolygonPath scales them by w and h, and the result is then
                    // moved to the box corner.
                    getCurrPath().addPath(createPolygonPath(new float[]{0.5f, 1.0f, 0.5f, 0.0f}, new float[]{0.0f, 0.5f, 1.0f, 0.5f},
                            w, h));
                    getCurrPath().offset(bounds.left, bounds.top);
                    break;
                case pentagon:
                    getCurrPath().addPath(createPolygonPath(new float[]{0.500f, 1.000f, 0.800f, 0.200f, 0.000f}, new float[]{0.00f, 0.38f, 1.00f, 1.00f, 0.38f},
                            w, h));
                    getCurrPath().offset(bounds.left, bounds.top);
                    break;
                case hexagon:
                    getCurrPath().addPath(createPolygonPath(new float[]{0.25f, 0.75f, 1.00f, 0.75f, 0.25f, 0.00f}, new float[]{0.00f, 0.00f, 0.50f, 1.00f, 1.00f, 0.50f},
                            w, h));
                    getCurrPath().offset(bounds.left, bounds.top);
                    break;
                case octagon:
                    getCurrPath().addPath(createPolygonPath(new float[]{0.3f, 0.7f, 1, 1, 0.7f, 0.3f, 0, 0}, new float[]{0, 0, 0.3f, 0.7f, 1, 1, 0.7f, 0.3f},
                            w, h));
                    getCurrPath().offset(bounds.left, bounds.top);
                    break;
                case star:
                    getCurrPath().addPath(createPolygonPath(new float[]{0.500f, 0.610f, 1.000f, 0.700f, 0.800f, 0.500f, 0.200f, 0.300f, 0.000f, 0.390f},
                            new float[]{0.00f, 0.38f, 0.38f, 0.61f, 1.00f, 0.76f, 1.00f, 0.61f, 0.38f, 0.38f},
                            w, h));
                    getCurrPath().offset(bounds.left, bounds.top);
                    break;
                case heart:
                    // Control points are fractions of w and h, some outside 0..1, so the curves
                    // bulge beyond the drag box before the path is offset to its corner.
                    getCurrPath().moveTo(w * 0.5f, h);
                    getCurrPath().cubicTo(w * 0.75f, h * 0.875f, w * 1.3199999f, 0, w * 0.75f, 0);
                    getCurrPath().cubicTo(w * 0.625f, 0, w * 0.5f, h * 0.1f, w * 0.5f, h * 0.2f);
                    getCurrPath().cubicTo(w * 0.5f, h * 0.1f, w * 0.375f, 0, w * 0.25f, 0);
                    getCurrPath().cubicTo(w * (-0.32f), 0, w * 0.25f, h * 0.875f, w * 0.5f, h);
                    getCurrPath().close();
                    getCurrPath().offset(bounds.left, bounds.top);
                    break;
                case bubble:
                    getCurrPath().moveTo(w * 0.1f, h * 0.8f);
                    getCurrPath().cubicTo(w * 0.1f, h * 0.73f, w * 0.05f, h * 0.67f, w * 0.03f, h * 0.6f);
                    getCurrPath().cubicTo(w * (-0.02f), h * 0.47f, w * 0.02f, h * 0.3f, w * 0.08f, h * 0.21f);
                    getCurrPath().cubicTo(w * 0.23f, h * 0.0f, w * 0.56f, h * (-0.04f), w * 0.73f, h * 0.05f);
                    getCurrPath().cubicTo(w * 0.88f, h * 0.12f, w, h * 0.27f, w, h * 0.47f);
                    getCurrPath().cubicTo(w, h * 0.67f, w * 0.86f, h * 0.83f, w * 0.69f, h * 0.89f);
                    getCurrPath().cubicTo(w * 0.51f, h * 0.95f, w * 0.34f, h * 0.90f, w * 0.23f, h * 0.92f);
                    getCurrPath().cubicTo(w * 0.14f, h * 0.93f, w * 0.09f, h * 0.97f, w * 0.02f, h * 0.99f);
                    getCurrPath().cubicTo(w * 0.04f, h * 0.94f, w * 0.1f, h * 0.86f, w * 0.1f, h * 0.8f);
                    getCurrPath().offset(bounds.left, bounds.top);
                    break;
                case arrow:
                    // The head starts at the larger of w - h and half the width, and the shaft
                    // spans the middle half of the height. For w 200 and h 60, the head starts at
                    // x 140 and the shaft runs from y 15 to 45.
                    float arrowBottomSide = Math.max(w - h, w / 2f);
                    float lineWidth = h * 0.25f; // line part height

                    getCurrPath().moveTo(0, lineWidth);
                    getCurrPath().lineTo(arrowBottomSide, lineWidth);
                    getCurrPath().lineTo(arrowBottomSide, 0);
                    getCurrPath().lineTo(w, h * 0.5f);
                    getCurrPath().lineTo(arrowBottomSide, h);
                    getCurrPath().lineTo(arrowBottomSide, h - lineWidth);
                    getCurrPath().lineTo(0, h - lineWidth);
                    getCurrPath().close();
                    getCurrPath().offset(bounds.left, bounds.top);
                    break;
            }
            // Only accepted points become the new reference, so dropped moves don't reset the
            // threshold distance.
            lastX = currX;
            lastY = currY;
        }
    }

    // Polygon builder
    Path createPolygonPath(float[] pointsX, float[] pointsY, float width, float height) {
        // Each vertex is pointsX[i]*width, pointsY[i]*height. Extra entries in the longer array
        // are ignored, and fewer than two points give an empty path. For width 100 and height 50,
        // the vertex (0.5, 1.0) lands at (50, 50).
        Path pathMain = new Path();
        int amount = Math.min(pointsX.length, pointsY.length);
        if (amount <= 1) {
            return pathMain;
        }
        for (int i = 0; i < amount; i++) {
            float x = pointsX[i];
            float y = pointsY[i];
            if (i == 0) {
                pathMain.moveTo(x * width, y * height);
            } else {
                pathMain.lineTo(x * width, y * height);
            }
        }
        pathMain.close();
        return pathMain;
    }

    private void finishPath() {
        if (getCurrPath() != null) {
            switch (drawType) {
                case free_draw:
                case straight_line:
                    // Adds a segment to the last accepted point, completing the free-draw curve
                    // that quadTo left at a midpoint.
                    getCurrPath().lineTo(lastX, lastY);
                    break;
            }
        }
        if (getCurrDrawing() != null) {
            // Closing clears the stroke's open flag, which onDraw reads to switch filled free
            // drawing to a solid fill and to decide gradient handling. pendingNotify asks onDraw
            // to report a newly finished gradient stroke once.
            getCurrDrawing().close();
        }
        pendingNotify = true;
    }

    public void clearDrawings() {
        // Repaints only when something was actually removed.
        if (!drawings.isEmpty()) {
            drawings.clear();
            invalidate();
        }
    }

    public boolean isEmpty() {
        return drawings.isEmpty();
    }

    public boolean hasDrawings() {
        // True only while strokes exist and the view is VISIBLE; an INVISIBLE or GONE view reports
        // none.
        return !isEmpty() && getVisibility() == VISIBLE;
    }

    /**
     * Only smoothness, pen, blur, fill, stroke style and shape go back to defaults; color,
     * gradient, stroke width, dashed and neon stay as they are.
     */
    public void resetSettings() {
        threshold = MIN_DISTANCE;
        penType = PenType.default_pen;
        blurRadius = 0;
        this.filled = false;
        strokeType = StrokeType.round;
        drawType = ShapeType.free_draw;
    }

    public float getCanvasScale() {
        return canvasScale;
    }

    public StrokeType getCurrStrokeType() {
        return strokeType;
    }

    public int getCurrStrokeWidth() {
        return strokeWidth;
    }

    public int getSmoothness() {
        // Inverse of setSmoothness, truncated to an int: a threshold of 0.1 reads as 0 and
        // MAX_DISTANCE as 100.
        return (int) (((threshold - 0.1f) / (MAX_DISTANCE - 0.1f)) * 100);
    }

    public Point getCanvasOffset() {
        return canvasOffset;
    }

    public void setClipParams(int clipShape, int clipSizeA, int clipSizeB, int clipSizeC) {
        this.clipShape = clipShape;
        this.clipSizeA = clipSizeA;
        this.clipSizeB = clipSizeB;
        this.clipSizeC = clipSizeC;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Scale, then translate: a canvas point p appears on screen at (p + offset) * scale, which
        // onTouch inverts.
        canvas.scale(canvasScale, canvasScale);
        canvas.translate(canvasOffset.x, canvasOffset.y);

        // apply clipping
        int shape = clipShape;
        boolean roundedClip = !(shape == 0 && clipSizeA == 0 && clipSizeB == 0 && clipSizeC == 0);
        if (roundedClip) {
            // The clip is set once before any stroke, so eraser strokes and the eraser cursor are
            // limited to the same area.
            Path clipPath = LogoEditor.buildRoundedRectPath(
                    canvasLimits.left, canvasLimits.top,
                    canvasLimits.right, canvasLimits.bottom,
                    clipSizeA, shape, clipSizeB, clipSizeC);
            canvas.clipPath(clipPath);
        } else {
            canvas.clipRect(canvasLimits);
        }

        int counter = 0;
        for (Stroke drawing : drawings) {
            // Every property is set per stroke because strokePaint is shared. The eraser's CLEAR
            // mode must be switched off again for normal strokes.
            strokePaint.setXfermode(drawing.penType == PenType.eraser ? eraserMode : null);

            strokePaint.setStyle(Paint.Style.STROKE);
            // Filled strokes begin as an 8-unit outline. Filled shapes and straight lines then get
            // the stroke's own width. Filled free drawing keeps the outline only while still open,
            // then becomes a plain fill.
            strokePaint.setStrokeWidth(drawing.isFill() ? 8 : drawing.getStrokeWidth());
            strokePaint.setColor(drawing.getColor());
            if (drawing.isFill() && drawing.drawType != ShapeType.straight_line) {
                if (drawing.drawType != ShapeType.free_draw) {
                    strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    strokePaint.setStrokeWidth(drawing.getStrokeWidth());
                } else {
                    if (!drawing.open) {
                        strokePaint.setStyle(Paint.Style.FILL);
                    }
                }
            }

            if (drawing.drawType == ShapeType.straight_line) {
                strokePaint.setStrokeWidth(drawing.getStrokeWidth());
            }

            if (drawing.strokeType == StrokeType.round) {
                strokePaint.setStrokeJoin(Paint.Join.ROUND);
                strokePaint.setStrokeCap(Paint.Cap.ROUND);
            } else {
                strokePaint.setStrokeJoin(Paint.Join.MITER);
                strokePaint.setStrokeCap(Paint.Cap.BUTT);
            }
            strokePaint.setMaskFilter(drawing.blurFilter);

            // A gradient applies when the stroke has one and either a LogoMakerActivity flag
            // allows it or the stroke is still open; otherwise the plain color is used. The shader
            // is rebuilt from the path's current bounds each frame, so it stretches with the
            // shape.
            if (!drawing.gradient.equals("") && (LogoMakerActivity.premiumIconsPurchased || LogoMakerActivity.resellerLicensePurchased || !LogoMakerActivity.adsEnabled || drawing.open)) {
                drawing.getPath().computeBounds(pathBounds, true);
                strokePaint.setShader(drawing.gradientShader.createShaderInRectF(pathBounds));
            } else strokePaint.setShader(null);
            counter++;
            // For a finished gradient stroke the flags don't allow, the listener gets state 2
            // once: only for the last stroke and only while pendingNotify is set, which is then
            // cleared.
            if (!drawing.gradient.equals("") && (!LogoMakerActivity.premiumIconsPurchased && !LogoMakerActivity.resellerLicensePurchased && LogoMakerActivity.adsEnabled && !drawing.open) && pendingNotify
                    && counter == drawings.size()) {
                editorListener.onEditorChanged(2);
                pendingNotify = false;
            }
            canvas.drawPath(drawing.getPath(), strokePaint);
            // The mask filter is cleared after each stroke so it doesn't leak into the next one.
            strokePaint.setMaskFilter(null);
            strokePaint.setPathEffect(null);

        }

        // The cursor is drawn only while a finger is down with the eraser pen selected. Its radius
        // is half the stroke width, drawn as an outline under a translucent white fill.
        if (touching && penType == PenType.eraser) {
            canvas.drawCircle(touchX, touchY, strokeWidth * 0.5f, outlinePaint);
            canvas.drawCircle(touchX, touchY, strokeWidth * 0.5f, highlightPaint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Converts screen coordinates to canvas units, the inverse of onDraw's transform. With
        // scale 2 and offset (10, 0), a touch at x 100 maps to 100 / 2 - 10 = 40.
        float x = event.getX() / canvasScale - canvasOffset.x;
        float y = event.getY() / canvasScale - canvasOffset.y;
        touchX = x;
        touchY = y;
        float pinchDistance;
        if (panMode) {
            // A single finger clears the pinch reference, so the next two-finger contact records a
            // new one.
            if (event.getPointerCount() == 1) previousDistance = 0;
            else {
                pinching = true;
                float x1 = event.getX(0);
                float x2 = event.getX(1);
                float y1 = event.getY(0);
                float y2 = event.getY(1);
                float pDistance = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
                pinchDistance = pDistance / canvasScale;

                // the first two-finger event stores the reference distance, later ones scale against it
                if (previousDistance < 0.1f) {
                    previousDistance = pinchDistance;
                } else {
                    float scale = pinchDistance / previousDistance;
                    // Zoom steps that would leave the 0.25..3 range are skipped. The offset is
                    // divided by the step so the canvas origin keeps its screen position. From
                    // scale 1, reference 200 and a spacing of 220, the step is 1.1 and an offset
                    // of 110 becomes 100; the origin stays at screen x 110.
                    if (canvasScale * scale < 3.0f && canvasScale * scale > 0.25f) {
                        int xOffsetPan = (int) (getCanvasOffset().x / scale);
                        int yOffsetPan = (int) (getCanvasOffset().y / scale);
                        setCanvasScale(canvasScale * scale);
                        setCanvasOffset(new Point(xOffsetPan, yOffsetPan));
                    }
                }
            }
        }
        // getAction is not masked, so secondary-pointer down and up events match no case here.
        // Two-finger moves still arrive as ACTION_MOVE.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!panMode) {
                    startPath(x, y);
                } else {
                    if (event.getPointerCount() == 1) {
                        if (!pinching) {
                            lastX = x;
                            lastY = y;
                        }
                    }
                    startX = x;
                    startY = y;
                }
                touching = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!panMode) {
                    extendPath(x, y);
                } else {
                    // dx is measured in canvas units against a fixed anchor. Because x already
                    // subtracts canvasOffset, each applied shift shrinks the next dx, so the
                    // offset follows the finger. At scale 1 with an anchor of 50, a finger at 60
                    // moves the offset to 10; the next event at 60 then maps to 50 and adds
                    // nothing.
                    int dx = (int) (x - lastX);
                    int dy = (int) (y - lastY);
                    // Panning stops from the first two-finger event until the gesture ends, and
                    // shifts are truncated to whole units.
                    if (event.getPointerCount() == 1 && !pinching) {
                        canvasOffset.x += dx;
                        canvasOffset.y += dy;
                    }
                    // Called without a null check on every pan move, so the listener must be set
                    // before pan mode is used. The same holds for the state-2 call in onDraw.
                    editorListener.onEditorChanged(1);
                }
                invalidate();

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!panMode) {
                    // Up and cancel both finish the stroke, so an interrupted gesture still keeps
                    // what was drawn.
                    finishPath();
                } else {
                    if (event.getPointerCount() == 1) {
                        if (!pinching) {
                            lastX = x;
                            lastY = y;
                        }
                    }
                    if (pinching) pinching = false;
                }
                touching = false;

                invalidate();
                break;
        }

        return true;
    }

    public void setCanvasScale(float canvasScale) {
        this.canvasScale = canvasScale;
    }

    public void setCurrBlur(int currentBlurValue) {
        blurRadius = currentBlurValue;
    }

    public void setCurrColor(int currColor) {
        // A solid color clears any gradient, while setCurrGradient leaves the color untouched.
        this.color = currColor;
        gradient = "";
    }

    public void setCurrDashed(boolean dashed) {
        this.dashed = dashed;
    }

    public void setCurrDrawingType(ShapeType type) {
        drawType = type;
    }

    public void setCurrFill(boolean fill) {
        this.filled = fill;
    }

    public void setCurrGradient(String gradient) {
        this.gradient = gradient;
    }

    public void setCurrNeon(boolean neon) {
        this.neon = neon;
    }

    public void setCurrPenType(PenType type) {
        this.penType = type;
    }

    public void setCurrStrokeType(StrokeType type) {
        strokeType = type;
    }

    public void setCurrStrokeWidth(int width) {
        this.strokeWidth = width;
    }

    public void setEditorPositionChangeListener(EditorListener editorListener) {
        this.editorListener = editorListener;
    }

    public void setSmoothness(int value) {
        // Maps 0..100 linearly onto 0.1..MAX_DISTANCE; higher values drop more points, giving
        // smoother free-hand curves.
        this.threshold = (MAX_DISTANCE - 0.1f) * value / 100 + 0.1f;
    }

    public void setCanvasLimits(Rect canvasLimits) {
        // The Rect is kept by reference, so later changes to it alter the clip at the next draw.
        this.canvasLimits = canvasLimits;
    }

    public void setCanvasOffset(Point canvasOffset) {
        this.canvasOffset = canvasOffset;
    }

    public void undo() {
        // Removes the newest stroke, the one startPath appended last, and repaints even when there
        // was nothing to undo.
        if (!drawings.isEmpty()) {
            drawings.removeLast();
        }
        invalidate();
    }

    /**
     * Selects how extendPath turns the drag from the start point to the current point into a path.
     * Only free_draw accumulates points; the others are rebuilt on each move.
     */
    public enum ShapeType {
        free_draw,
        straight_line,
        square,
        rectangle,
        circle,
        oval,
        triangle,
        right_triangle,
        rhomb,
        pentagon,
        hexagon,
        octagon,
        star,
        heart,
        bubble,
        arrow
    }

    public enum PenType {
        default_pen,
        eraser
    }

    public enum StrokeType {
        round,
        sharp
    }

    public interface EditorListener {
        /**
         * Receives 1 on each pan move and 2 when onDraw reports a finished gradient stroke.
         */
        void onEditorChanged(int state);
    }

    /**
     * Per-stroke settings snapshot. open stays true until finishPath calls close.
     */
    static class Stroke {
        public boolean open = true;
        public String gradient;
        MaskFilter blurFilter = null;
        int blurRadius;
        int color;
        boolean dashed;
        boolean fill;
        boolean neon;
        Path path;
        int strokeWidth;
        DrawingView.PenType penType;
        DrawingView.ShapeType drawType;
        DrawingView.StrokeType strokeType;
        GradientBinder.GradientModel gradientShader;

        /**
         * gradient must not be null; an empty string means none. The blur filter and gradient
         * model are built once here rather than on every frame.
         */
        public Stroke(int blurRadius, int color, boolean dashed, boolean fill, boolean neon, Path path, int strokeWidth, DrawingView.PenType penType, String gradient, DrawingView.ShapeType drawType, StrokeType strokeType) {
            this.blurRadius = blurRadius;
            this.color = color;
            this.dashed = dashed;
            this.fill = fill;
            this.neon = neon;
            this.path = path;
            this.strokeWidth = strokeWidth;
            this.penType = penType;
            this.gradient = gradient;
            this.drawType = drawType;
            this.strokeType = strokeType;

            if (blurRadius != 0) {
                this.blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
            }
            if (!gradient.equals("")) {
                this.gradientShader = new GradientBinder.GradientModel(gradient);
            }
        }

        public void close() {
            open = false;
        }

        public int getColor() {
            return color;
        }

        public Path getPath() {
            return path;
        }

        public int getStrokeWidth() {
            return strokeWidth;
        }

        public boolean isFill() {
            return fill;
        }
    }
}
