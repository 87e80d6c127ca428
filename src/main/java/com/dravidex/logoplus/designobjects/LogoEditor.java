/*
 * Implements the design editing surface: a custom View that draws the background (colour or
 * gradient, an optional filtered texture, optional rounded corners), the design objects, a grid,
 * alignment guides and selection handles, and turns touch gestures into moves, resizes, rotations,
 * pinch zooms, canvas panning and box selection. All design data lives in the DesignState held in
 * state, whose items vector is read by drawing, hit testing and every gesture; undo and redo hold
 * DesignState snapshots built from it. onDraw scales by canvasScale and then translates by
 * canvasOffset, so touch code maps a view point back to the canvas by dividing by canvasScale and
 * subtracting the offset. drawObjects places the rotate handle and the selection bounds that later
 * touch tests read, so those tests follow the last drawn frame. renderToBitmap repeats the drawing
 * off screen at any scale for export and thumbnails.
 */
package com.dravidex.logoplus.designobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravidex.logoplus.DesignState;
import com.dravidex.logoplus.DraviDexApplication;
import com.dravidex.logoplus.R;
import com.dravidex.logoplus.Utils;
import com.dravidex.logoplus.activity.LogoMakerActivity;
import com.dravidex.logoplus.gradient.GradientBinder;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Vector;

import app.filter.FilterFactory;
import imaging.BitmapFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Object positions, canvasLimits, canvasOffset and grid sizes are all in canvas units; only
 * MotionEvent coordinates are in view pixels, and every touch handler converts them before
 * comparing.
 */
public class LogoEditor extends View {
    /**
     * Mirrors state.multipleSelectionMode. It is static, so all instances share it;
     * onDraw refreshes it every frame.
     */
    public static boolean multipleSelectionActive = false;
    /**
     * The two side-resize icons are drawn only for SvgLogoObject selections, below and to the
     * right of the selection box.
     */
    private final Bitmap resizeVerticalIcon;
    private final Bitmap resizeHorizontalIcon;
    /**
     * Gradient shader cached across frames; onDraw rebuilds it only when the gradient name in
     * state differs from bgGradient, and setBgGradient rebuilds it at once.
     */
    Shader bgShader;
    /**
     * undo and redo assign a new DesignState here, so a reference taken earlier through
     * getStateRef or getImageObjects points at the old state after either call.
     */
    public DesignState state = new DesignState();
    /**
     * Snapshot stacks capped at 40 entries by pushUndoState and undo; pushUndoState also empties
     * redoStack, so any new edit discards the redo history.
     */
    private final Vector undoStack = new Vector();
    private final Vector redoStack = new Vector();
    /**
     * Translation applied after scaling, so screen x = (canvas x + offset.x) * canvasScale; with
     * offset 100 and scale 0.5, canvas x 20 lands at view x 60. Panning edits this Point in place.
     */
    private Point canvasOffset = new Point(0, 0);
    /**
     * setCanvasSize always rebuilds this with origin 0,0, so right and bottom equal the canvas
     * width and height, which renderToBitmap and drawGrid rely on.
     */
    private Rect canvasLimits = new Rect(0, 0, 720, 1280);
    private float canvasScale = 1.0f;
    private int currentStrokeWidth = 3;
    /**
     * View coordinates where the current gesture began; rotation measures its angle from here, box
     * selection spans from here, and panning moves it to the latest point when no box can be
     * drawn.
     */
    private PointF touchStart;
    /**
     * Position of the previous event, written at the end of every handleTouch call including
     * ACTION_DOWN, so the first move delta is measured from the down point.
     */
    private final PointF lastTouch = new PointF(0.0f, 0.0f);
    /**
     * draggingObject covers both the corner resize and the SvgLogoObject side handles;
     * heightHandle and widthHandle tell which side handle, if any, is held.
     */
    private boolean draggingObject = false;
    private boolean rotatingObject = false;
    private boolean heightHandle = false;
    private boolean widthHandle = false;
    /**
     * Pinch start distance in canvas units; a value below 0.1 marks a new pinch. onTouchEvent sets
     * it to 0 on every single-pointer event, so lifting to one finger restarts the next pinch.
     */
    private float pinchStartDistance = 0.0f;
    private float pinchStartObjectScale = 0.0f;
    private float startRotation = 0.0f;
    private float startAngle = 0.0f;
    /**
     * Set once a move step exceeds 2 canvas units; a finger lift only counts as a tap while this
     * stays false.
     */
    private boolean movedSinceDown = false;
    private int currentFont = 12;
    /**
     * Raw screen position used by snap-to-grid moves; it is advanced as whole grid cells are
     * consumed, so leftover travel carries into the next move event.
     */
    private PointF rawTouchStart;
    public boolean dirty = false;
    public boolean saving = false;
    private boolean pinching = false;
    /**
     * onTouchEvent invalidates at most once for each distinct millisecond value stored here.
     */
    private long lastInvalidateTime = 0;
    public ScaleListener scaleListener = null;
    public ActionListener actionListener = null;
    public PropertyListener propertyListener = null;
    public RotationListener rotationListener = null;
    /**
     * Time of the previous tap; a second tap within 300 ms is handled as a double tap.
     */
    long lastTapTime = 0;
    /**
     * When true a pinch zooms the canvas view instead of scaling or rotating the selected objects.
     */
    public boolean zoomMode = false;
    public GPUImageFilter bgFilter = null;
    public FilterFactory.FilterAdjuster bgFilterAdjuster;
    /**
     * bgBlendBitmap is the image fed to a BLEND filter; bgTextureBitmap is the current, possibly
     * filtered, texture that createBgPaint wraps in a shader.
     */
    Bitmap bgBlendBitmap = null;
    Bitmap bgTextureBitmap = null;
    GradientBinder.GradientModel bgGradient;
    /**
     * Mutable, so applyBgTextureFilter can draw the filter result into decoded textures.
     */
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    Paint gridPaint = new Paint();
    /**
     * Scratch rectangles reused on each frame and each hit test; selectionBounds also carries the
     * last drawn selection box into rotation drags, which use its centre as the pivot.
     */
    RectF rotateHandleBounds = new RectF();
    RectF selectionBounds = new RectF();
    RectF handleRect = new RectF();
    Rect handleSrcRect = new Rect();
    Paint menuPaint = new Paint();
    private final Bitmap lockIcon;
    private final Bitmap menuIcon;
    private final Bitmap removeIcon;
    /**
     * Set only while drawing the rotate handle and read by isInRotateHandle, so it holds the
     * placement from the latest frame.
     */
    Matrix rotateHandleMatrix = new Matrix();
    private final Bitmap resizeIcon;
    private final Bitmap rotateIcon;
    Paint alignLinePaint = new Paint();
    /**
     * Dash pattern of 10 units drawn and 10 skipped, used for guide lines other than the canvas
     * centre lines and for the centre marks on the selection box.
     */
    DashPathEffect dashEffect = new DashPathEffect(new float[]{10.0f, 10.0f, 10.0f, 10.0f}, 0);
    Paint bgFilterPaint = new Paint();
    Paint gradientPaint = new Paint();
    Paint selectionPaint = new Paint();
    /**
     * Bounding box of a multi-selection, in canvas units, measured at pinch start from each
     * object's base size; the 20000 and -20000 starting values let the first object set all four
     * edges.
     */
    int selectionMinX = 20000;
    int selectionMinY = 20000;
    int selectionMaxX = -20000;
    int selectionMaxY = -20000;
    /**
     * Horizontal finger spread at pinch start; a sign change in the current spread shows the
     * fingers crossed, which the rotation step uses to add half a turn.
     */
    private float lastPinchDelta = 0.0f;
    private int gridCellSize = 20;
    /**
     * Snap-to-grid guide margin, kept at three quarters of the cell size; the default 20 gives 15,
     * and setGridCellSize updates both together.
     */
    private float aligningMargin = 20 * 3 / 4.0f;
    private boolean boxSelecting = false;
    /**
     * True during a one-finger move that drags neither a handle nor a rotation; drawGrid shows the
     * grid while it is set even when alwaysShowGrid is off.
     */
    public boolean movingCanvas = false;
    /**
     * Whether the dragged object sits within the guide margin of the canvas centre; drawObjects
     * then marks the selection box centre.
     */
    boolean centerYAligned = false;
    boolean centerXAligned = false;
    /**
     * Rubber-band rectangle in canvas units, drawn by onDraw only while boxSelecting.
     */
    private RectF selectionRect;
    /**
     * Guide lines rebuilt by computeAligningLines on each object move and cleared on finger lift.
     */
    private final Vector alignLines = new Vector();

    public LogoEditor(Context context, AttributeSet attrs) {
        // The view takes focus in touch mode, and the seven handle icons are decoded once here and
        // reused on every frame.
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Set before any texture decode, because applyBgTextureFilter draws into the decoded
        // texture through a Canvas, which needs a mutable bitmap.
        decodeOptions.inMutable = true;
        setBackgroundResource(R.drawable.background);
        lockIcon = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_lock, new BitmapFactory.Options());
        menuIcon = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_menu, new BitmapFactory.Options());
        removeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_remove, new BitmapFactory.Options());
        resizeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_resize, new BitmapFactory.Options());
        rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_rotate, new BitmapFactory.Options());
        resizeVerticalIcon = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_resize_vertical, new BitmapFactory.Options());
        resizeHorizontalIcon = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_resize_horizontal, new BitmapFactory.Options());
    }

    public static Path buildRoundedRectPath(float left, float top, float right, float bottom, float topRight, float topLeft, float bottomLeft, float bottomRight) {
        // Corner values are percentages of half the width and half the height, given in the order
        // top-right, top-left, bottom-left, bottom-right; with width 200, height 100 and topRight
        // 50 the top-right corner curve is 50 wide and 25 tall.
        Path path = new Path();
        float width = right - left;
        float height = bottom - top;
        // All four corners at 100 on a square give a full circle; a non-square rectangle with all
        // 100 falls through to four curves meeting at the edge midpoints, forming an ellipse-like
        // shape.
        if (topRight == 100.0f && topLeft == 100.0f && bottomLeft == 100.0f && bottomRight == 100.0f && width == height) {
            float halfWidth = width / 2.0f;
            path.addCircle(halfWidth, height / 2.0f, halfWidth, Path.Direction.CW);
        } else {
            float halfWidth = width / 2.0f;
            float topRightW = halfWidth * topRight / 100.0f;
            float halfHeight = height / 2.0f;
            float topRightH = topRight * halfHeight / 100.0f;
            float topLeftW = halfWidth * topLeft / 100.0f;
            float topLeftH = topLeft * halfHeight / 100.0f;
            float bottomLeftW = halfWidth * bottomLeft / 100.0f;
            float bottomLeftH = bottomLeft * halfHeight / 100.0f;
            float bottomRightW = halfWidth * bottomRight / 100.0f;
            float bottomRightH = halfHeight * bottomRight / 100.0f;
            // Straight runs left between corners; width 200 with topRight 50 (curve width 50) and
            // topLeft 0 leaves a 150-unit top edge.
            float topStraight = width - (topRightW + topLeftW);
            float rightStraight = height - (topRightH + bottomRightH);
            float bottomStraight = width - (bottomLeftW + bottomRightW);
            float leftStraight = height - (topLeftH + bottomLeftH);
            // Traced counter-clockwise starting at the right edge below the top-right corner
            path.moveTo(right, top + topRightH);
            // Each rQuadTo uses the rectangle's corner as its control point, so the curve bends
            // toward the corner and ends where the next straight edge starts.
            path.rQuadTo(0.0f, -topRightH, -topRightW, -topRightH);
            path.rLineTo(-topStraight, 0.0f);
            path.rQuadTo(-topLeftW, 0.0f, -topLeftW, topLeftH);
            path.rLineTo(0.0f, leftStraight);
            path.rQuadTo(0.0f, bottomLeftH, bottomLeftW, bottomLeftH);
            path.rLineTo(bottomStraight, 0.0f);
            path.rQuadTo(bottomRightW, 0.0f, bottomRightW, -bottomRightH);
            path.rLineTo(0.0f, -rightStraight);
        }
        // Closing joins the last straight run back to the start point on the right edge.
        path.close();
        return path;
    }

    private void computeAligningLines(ImageObject object) {
        // Edges of the moving object from its centre and unscaled width and height; the float
        // halves keep odd sizes exact, while other objects below use integer halves.
        float left = object.getObjectX() - (((float) object.getObjectWidth()) / 2.0f);
        float right = object.getObjectX() + (((float) object.getObjectWidth()) / 2.0f);
        float top = object.getObjectY() - (((float) object.getObjectHeight()) / 2.0f);
        float bottom = object.getObjectY() + (((float) object.getObjectHeight()) / 2.0f);
        float objectX = object.getObjectX();
        float objectY = object.getObjectY();
        // Canvas centre lines are type 3 (vertical) and type 2 (horizontal). With the default
        // margin of 10 and a 720-wide canvas, a centre x strictly between 350 and 370 counts as
        // aligned, so 355 adds the line and 370 does not.
        float canvasCenterX = ((float) getCanvasWidth()) / 2.0f;
        float canvasCenterY = ((float) getCanvasHeight()) / 2.0f;
        // Only the lines for the current move survive; with several selected objects handleTouch
        // calls this for each, so the last one's lines remain.
        alignLines.clear();
        if (canvasCenterX - getAligningLineMargin() >= objectX || canvasCenterX + getAligningLineMargin() <= objectX) {
            centerXAligned = false;
        } else {
            alignLines.add(new AligningLine((int) canvasCenterX, 0, (int) canvasCenterX, getCanvasHeight(), 3));
            centerXAligned = true;
        }
        if (canvasCenterY - getAligningLineMargin() >= objectY || canvasCenterY + getAligningLineMargin() <= objectY) {
            centerYAligned = false;
        } else {
            alignLines.add(new AligningLine(0, (int) canvasCenterY, getCanvasWidth(), (int) canvasCenterY, 2));
            centerYAligned = true;
        }
        Iterator it = state.items.iterator();
        while (it.hasNext()) {
            ImageObject other = (ImageObject) it.next();
            // Selected objects are skipped so a group being moved never aligns to its own members.
            if (!other.isSelected()) {
                int otherLeft = other.getObjectX() - (other.getObjectWidth() / 2);
                int otherRight = other.getObjectX() + (other.getObjectWidth() / 2);
                int otherTop = other.getObjectY() - (other.getObjectHeight() / 2);
                int otherBottom = other.getObjectY() + (other.getObjectHeight() / 2);
                int otherCenterX = other.getObjectX();
                int otherCenterY = other.getObjectY();
                float otherTopF = (float) otherTop;
                // Matching top edges add a horizontal line at the other object's top, spanning
                // from the leftmost to the rightmost edge of the two objects.
                if (otherTopF - getAligningLineMargin() < top && otherTopF + getAligningLineMargin() > top) {
                    alignLines.add(new AligningLine(Integer.valueOf((int) (((float) otherLeft) < left ? (float) otherLeft : left)), Integer.valueOf(otherTop), Integer.valueOf((int) (((float) otherRight) > right ? (float) otherRight : right)), Integer.valueOf(otherTop), 0));
                }
                // Matching left edges add a vertical line at the other object's left, spanning
                // from the higher top to the lower bottom of the two.
                if (((float) otherLeft) - getAligningLineMargin() < left && ((float) otherLeft) + getAligningLineMargin() > left) {
                    alignLines.add(new AligningLine(Integer.valueOf(otherLeft), Integer.valueOf((int) (otherTopF < top ? otherTopF : top)), Integer.valueOf(otherLeft), Integer.valueOf((int) (((float) otherBottom) > bottom ? (float) otherBottom : bottom)), 1));
                }
                // Matching centres on x add a vertical line through the other object's centre;
                // only lines and flags are produced, and no position is changed.
                if (((float) otherCenterX) - getAligningLineMargin() < objectX && ((float) otherCenterX) + getAligningLineMargin() > objectX) {
                    alignLines.add(new AligningLine(Integer.valueOf(otherCenterX), Integer.valueOf((int) (otherTopF < top ? otherTopF : top)), Integer.valueOf(otherCenterX), Integer.valueOf((int) (((float) otherBottom) > bottom ? (float) otherBottom : bottom)), 1));
                }
                // Matching centres on y add a horizontal line through the other object's centre
                // across both objects' width.
                if (((float) otherCenterY) - getAligningLineMargin() < objectY && ((float) otherCenterY) + getAligningLineMargin() > objectY) {
                    alignLines.add(new AligningLine(Integer.valueOf((int) (((float) otherLeft) < left ? (float) otherLeft : left)), Integer.valueOf(otherCenterY), Integer.valueOf((int) (((float) otherRight) > right ? (float) otherRight : right)), Integer.valueOf(otherCenterY), 0));
                }
            }
        }
    }

    private void drawAligningLines(Canvas canvas) {
        // Guides are hidden during multi-selection even if lines remain from an earlier move.
        if (alignLines != null && !multipleSelectionActive) {
            Iterator it = alignLines.iterator();
            while (it.hasNext()) {
                AligningLine aligningLine = (AligningLine) it.next();
                alignLinePaint.setColor(AligningLine.getColor(aligningLine));
                // Dividing by canvasScale keeps the stroke at 3 screen pixels at any zoom, since
                // the canvas is already scaled.
                alignLinePaint.setStrokeWidth(3.0f / canvasScale);
                alignLinePaint.setStyle(Paint.Style.STROKE);
                // Canvas centre lines (types 2 and 3) are solid; lines to other objects are
                // dashed.
                if (aligningLine.type == 2 || aligningLine.type == 3) {
                    alignLinePaint.setPathEffect(null);
                } else {
                    alignLinePaint.setPathEffect(dashEffect);
                }
                try {
                    // Each line is drawn inside its own try, so one failing line is recorded and
                    // the rest still draw.
                    if (AligningLine.getStartX(aligningLine) != null && AligningLine.getStartY(aligningLine) != null && AligningLine.getEndX(aligningLine) != null && AligningLine.getEndY(aligningLine) != null) {
                        canvas.drawLine(AligningLine.getStartX(aligningLine).intValue(), AligningLine.getStartY(aligningLine).intValue(), AligningLine.getEndX(aligningLine).intValue(), AligningLine.getEndY(aligningLine).intValue(), alignLinePaint);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Draws the background texture at render scale d, which is 1.0 on screen.
     * state.bgTextureDrawable -1 means a custom image file at state.bgCustomTextureDrawable, a
     * value above 0 a built-in texture, and 0 no texture.
     * Loaded textures are filtered by applyBgTextureFilter and cached in bitmapCache. The key is
     * built from the filter, texture, blend settings and d, so each scale has its own entry.
     */
    private void drawBackgroundTexture(Canvas canvas, double d) {
        if (state.bgTextureDrawable == -1) {
            // The cache key is the concatenation of filter type, image path, blend id, custom
            // blend path and d, so a change to any of them or to the render scale loads and
            // filters a fresh texture.
            bgTextureBitmap = LogoMakerActivity.bitmapCache.get("textureBG_" + state.bgTextureFilterType + state.bgCustomTextureDrawable + state.bgTextureBlendDrawable + state.bgCustomTextureBlendDrawable + d);
            if (bgTextureBitmap == null) {
                bgTextureBitmap = BitmapFactory.decodeFile(Utils.resolveImagePath(state.bgCustomTextureDrawable), decodeOptions);
                Bitmap bitmap = bgTextureBitmap;
                if (bitmap != null) {
                    // A custom image is always stretched to the canvas size times d, so it covers
                    // the canvas once rather than tiling.
                    bgTextureBitmap = Bitmap.createScaledBitmap(bitmap, (int) (getCanvasWidth() * d), (int) (d * getCanvasHeight()), true);
                    // Filtering happens before caching, so later frames reuse the filtered pixels
                    // without running the filter again.
                    applyBgTextureFilter();
                    LogoMakerActivity.bitmapCache.put("textureBG_" + state.bgTextureFilterType + state.bgCustomTextureDrawable + state.bgTextureBlendDrawable + state.bgCustomTextureBlendDrawable + d, bgTextureBitmap);
                }
            }
            // A file that is missing or cannot be decoded leaves the background without a texture.
            if (bgTextureBitmap != null) {
                // The rectangle covers the canvas size times d and is painted with the texture
                // shader built by createBgPaint.
                canvas.drawRect(new Rect(0, 0, (int) (((float) canvasLimits.width()) * d), (int) (((float) canvasLimits.height()) * d)), createBgPaint(1.0d));
            }
        } else if (state.bgTextureDrawable > 0) {
            bgTextureBitmap = LogoMakerActivity.bitmapCache.get("textureBG_" + state.bgTextureFilterType + state.bgTextureDrawable + state.bgTextureBlendDrawable + state.bgCustomTextureBlendDrawable + d);
            if (bgTextureBitmap == null) {
                // A built-in texture is stretched to the canvas only for a BLEND filter with a
                // custom blend image (-1), which applyBgTextureFilter also scales to the canvas
                // size. Otherwise it keeps its own size and is tiled.
                if (!getBgTextureFilterType().contains("BLEND") || getBgTextureBlendDrawable() != -1) {
                    bgTextureBitmap = Utils.loadTextureBitmap(state.bgTextureDrawable, decodeOptions, getContext());
                } else {
                    bgTextureBitmap = Bitmap.createScaledBitmap(Utils.loadTextureBitmap(state.bgTextureDrawable, decodeOptions, getContext()), (int) (getCanvasWidth() * d), (int) (d * getCanvasHeight()), true);
                }
                // The texture is filtered in place before it is stored under the scale-specific
                // key, as in the custom branch.
                applyBgTextureFilter();
                LogoMakerActivity.bitmapCache.put("textureBG_" + state.bgTextureFilterType + state.bgTextureDrawable + state.bgTextureBlendDrawable + state.bgCustomTextureBlendDrawable + d, bgTextureBitmap);
            }
            // The shader tiles or mirrors the texture across the rectangle; createBgPaint receives
            // d so larger exports can scale built-in textures up.
            canvas.drawRect(new Rect(0, 0, (int) (((float) canvasLimits.width()) * d), (int) (((float) canvasLimits.height()) * d)), createBgPaint(d));
        } else {
            // A texture id of 0 drops the field so no stale texture is shown.
            bgTextureBitmap = null;
        }
    }

    private void drawGrid(Canvas canvas) {
        // onDraw calls this only when state.showGrid is on; here it is further limited to when the
        // grid is forced visible or the canvas is being dragged.
        if (Utils.alwaysShowGrid || movingCanvas) {
            gridPaint.setColor(Utils.gridColor);
            gridPaint.setStrokeWidth(1.0f / canvasScale);
            gridPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            // One line per cell plus one for the far edge: a 1280-high canvas with 20-unit cells
            // gets 65 horizontal lines, at 0, 20, ... 1280.
            for (int i = 0; i < (canvasLimits.bottom / gridCellSize) + 1; i++) {
                Rect rect = canvasLimits;
                canvas.drawLine(rect.left, rect.top + (i * gridCellSize), rect.right, rect.top + (i * gridCellSize), gridPaint);
            }
            for (int i = 0; i < (canvasLimits.right / gridCellSize) + 1; i++) {
                Rect rect = canvasLimits;
                canvas.drawLine(rect.left + (i * gridCellSize), rect.top, rect.left + (i * gridCellSize), canvasLimits.bottom, gridPaint);
            }
            // Every fifth line is drawn thicker in a second color
            gridPaint.setColor(Utils.largeGridColor);
            // Major lines every five cells; with 20-unit cells a 1280-high canvas gets 13 of them,
            // at 0, 100, ... 1200.
            gridPaint.setStrokeWidth(2.0f / canvasScale);
            for (int i = 0; i < (canvasLimits.bottom / (gridCellSize * 5)) + 1; i++) {
                Rect rect = canvasLimits;
                canvas.drawLine(rect.left, rect.top + (i * gridCellSize * 5), rect.right, rect.top + (i * gridCellSize * 5), gridPaint);
            }
            for (int i = 0; i < (canvasLimits.right / (gridCellSize * 5)) + 1; i++) {
                Rect rect = canvasLimits;
                canvas.drawLine(rect.left + (i * gridCellSize * 5), rect.top, rect.left + (i * gridCellSize * 5), canvasLimits.bottom, gridPaint);
            }
        }
    }

    /**
     * Draws every object in list order, so later items sit on top, then the handles of the last
     * selected object in the list. Handles appear only while Utils.showHandles is true, which
     * renderToBitmap clears, and not in multi-selection. One object failing to draw is recorded
     * and the rest still draw. The list changing under the loop ends this frame's object drawing,
     * and a hidden activity ends the method.
     */
    private void drawObjects(Canvas canvas) {
        // Holds the last selected item met in the loop, which is the one given handles.
        ImageObject imageObject = null;
        try {
            Iterator it = state.items.iterator();
            while (it.hasNext()) {
                ImageObject item = (ImageObject) it.next();
                // Drawing stops at once when the application reports the activity hidden, leaving
                // the rest of the frame undrawn.
                if (DraviDexApplication.isActivityHidden()) {
                    return;
                }
                if (item != null) {
                    if (item.isSelected()) {
                        imageObject = item;
                    }
                    try {
                        item.draw(canvas);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().setCustomKey("Canvas Size", getCanvasWidth() + " : " + getCanvasHeight());
            FirebaseCrashlytics.getInstance().setCustomKey("Canvas Zoom", canvasScale + "");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (imageObject != null && Utils.showHandles && !multipleSelectionActive) {
            // The object's menu size is mapped through its boundsMatrix into canvas coordinates;
            // the result also serves rotation drags as their pivot.
            selectionBounds.set(0.0f, 0.0f, imageObject.getWidthForMenu(), imageObject.getHeightForMenu());
            imageObject.boundsMatrix.mapRect(selectionBounds);
            menuPaint.setARGB(255, 18, 18, 136);
            menuPaint.setStyle(Paint.Style.STROKE);
            // A 1-pixel outline, then 3-pixel centre marks, both divided by canvasScale to stay
            // constant on screen.
            menuPaint.setStrokeWidth(1.0f / canvasScale);
            canvas.drawRect(selectionBounds, menuPaint);
            menuPaint.setStrokeWidth(3.0f / canvasScale);
            // The centre marks appear only while the object is within the canvas-centre margin and
            // grid snapping is not in effect; a white solid line under a black dashed one keeps
            // the mark visible on any background.
            if (centerYAligned && (!Utils.snapToGrid || !isDrawGrid())) {
                menuPaint.setARGB(255, 255, 255, 255);
                RectF rectF = selectionBounds;
                canvas.drawLine(rectF.left, rectF.top + ((rectF.bottom - rectF.top) / 2.0f), rectF.right, rectF.top + ((rectF.bottom - rectF.top) / 2.0f), menuPaint);
                menuPaint.setARGB(255, 0, 0, 0);
                menuPaint.setPathEffect(dashEffect);
                canvas.drawLine(rectF.left, rectF.top + ((rectF.bottom - rectF.top) / 2.0f), rectF.right, rectF.top + ((rectF.bottom - rectF.top) / 2.0f), menuPaint);
            }
            if (centerXAligned && (!Utils.snapToGrid || !isDrawGrid())) {
                menuPaint.setARGB(255, 255, 255, 255);
                menuPaint.setPathEffect(null);
                RectF rectF = selectionBounds;
                canvas.drawLine(rectF.left + ((rectF.right - rectF.left) / 2.0f), rectF.top, rectF.left + ((rectF.right - rectF.left) / 2.0f), rectF.bottom, menuPaint);
                menuPaint.setARGB(255, 0, 0, 0);
                menuPaint.setPathEffect(dashEffect);
                canvas.drawLine(rectF.left + ((rectF.right - rectF.left) / 2.0f), rectF.top, rectF.left + ((rectF.right - rectF.left) / 2.0f), rectF.bottom, menuPaint);
            }
            // The dash effect and colour are reset so the icons below draw without them at alpha
            // 180.
            menuPaint.setPathEffect(null);
            menuPaint.setARGB(255, 0, 0, 0);
            menuPaint.setStyle(Paint.Style.FILL);
            menuPaint.setAlpha(180);
            // Icon size in canvas units so icons keep a fixed screen size; a handlePadding of 60
            // at scale 0.5 gives 120 canvas units.
            int handleSize = (int) (LogoMakerActivity.handlePadding / canvasScale);
            handleSrcRect.set(0, 0, menuIcon.getWidth(), menuIcon.getHeight());
            // The menu icon sits outside the top-left corner, the remove icon outside the
            // top-right and the resize icon outside the bottom-right.
            handleRect.set(selectionBounds.left - handleSize, selectionBounds.top - handleSize, selectionBounds.left, selectionBounds.top);
            canvas.drawBitmap(menuIcon, handleSrcRect, handleRect, menuPaint);
            handleSrcRect.set(0, 0, removeIcon.getWidth(), removeIcon.getHeight());
            handleRect.set(selectionBounds.right, selectionBounds.top - handleSize, selectionBounds.right + handleSize, selectionBounds.top);
            canvas.drawBitmap(removeIcon, handleSrcRect, handleRect, menuPaint);
            handleSrcRect.set(0, 0, resizeIcon.getWidth(), resizeIcon.getHeight());
            handleRect.set(selectionBounds.right, selectionBounds.bottom, selectionBounds.right + handleSize, selectionBounds.bottom + handleSize);
            canvas.drawBitmap(resizeIcon, handleSrcRect, handleRect, menuPaint);
            if (Utils.showRotateButton) {
                rotateHandleMatrix.reset();
                // For text, textShift moves the rotate handle and its pivot right by half the extra
                // width of the text block over its base width, at the object's scale.
                int textShift = imageObject instanceof TextObject ? (int) ((((TextObject) imageObject).textBlockWidth - ((TextObject) imageObject).baseWidth) / 2.0f * ((TextObject) imageObject).scale * ((TextObject) imageObject).widthRatio) : 0;
                float size = handleSize;
                // offsetX and offsetY reach from the object's centre past its scaled half size by
                // one handle size, placing the icon outside the bottom-left corner before
                // rotation.
                float offsetX = imageObject.getWidthForMenu() * imageObject.scale * imageObject.widthFactor / 2.0f + size - textShift;
                float offsetY = imageObject.getHeightForMenu() * imageObject.scale * imageObject.heightFactor / 2.0f + size;
                // The icon width alone sets both scale factors, so the icon becomes size units
                // wide.
                rotateHandleMatrix.setScale(size / rotateIcon.getWidth(), size / rotateIcon.getWidth());
                rotateHandleMatrix.postTranslate(imageObject.position.x - offsetX, (imageObject.position.y + offsetY) - size);
                // Rotating about the object's centre, shifted by textShift for text, keeps the
                // handle at the same corner as the object turns.
                rotateHandleMatrix.postRotate(imageObject.rotation, imageObject.position.x + textShift, imageObject.position.y);
                // Move the rotate handle away when it would overlap the menu or remove handle
                if (isInRotateHandle((int) handleRect.left, (int) handleRect.bottom, imageObject) || isInRotateHandle((int) handleRect.right, (int) handleRect.top, imageObject)) {
                    // The shift is two thirds of the handle size on each axis; with size 60 that
                    // is 40 units right and 40 down.
                    rotateHandleMatrix.postTranslate(size / 1.5f, size / 1.5f);
                }
                canvas.drawBitmap(rotateIcon, rotateHandleMatrix, menuPaint);
            }
            if (imageObject instanceof SvgLogoObject) {
                handleSrcRect.set(0, 0, resizeVerticalIcon.getWidth(), resizeVerticalIcon.getHeight());
                // The vertical resize icon is centred under the box, a quarter handle below its
                // bottom edge; the horizontal one is centred on the right edge, a quarter handle
                // to the right.
                handleRect.set((selectionBounds.left + ((selectionBounds.right - selectionBounds.left) / 2.0f)) - (handleSize / 2.0f), selectionBounds.bottom + (handleSize / 4.0f), (selectionBounds.left + ((selectionBounds.right - selectionBounds.left) / 2.0f)) + (handleSize / 2.0f), selectionBounds.bottom + handleSize + (handleSize / 4.0f));
                canvas.drawBitmap(resizeVerticalIcon, handleSrcRect, handleRect, menuPaint);
                handleSrcRect.set(0, 0, resizeHorizontalIcon.getWidth(), resizeHorizontalIcon.getHeight());
                handleRect.set(selectionBounds.right + (handleSize / 4.0f), (selectionBounds.top + ((selectionBounds.bottom - selectionBounds.top) / 2.0f)) - (handleSize / 2.0f), selectionBounds.right + handleSize + (handleSize / 4.0f), selectionBounds.top + ((selectionBounds.bottom - selectionBounds.top) / 2.0f) + (handleSize / 2.0f));
                canvas.drawBitmap(resizeHorizontalIcon, handleSrcRect, handleRect, menuPaint);
            }
            // The lock icon is drawn last, so returning here skips only it.
            if (!imageObject.locked || lockIcon == null || lockIcon.isRecycled() || !Utils.showHandles) {
                return;
            }
            // The lock shrinks with both the object scale and the zoom: handlePadding 60 with
            // object scale 2 and zoom 1 gives 60 / 1.5 / 2 = 20 units.
            int lockSize = (int) (LogoMakerActivity.handlePadding / 1.5d * (1.0d / (imageObject.scale * canvasScale)));
            handleSrcRect.set(0, 0, lockIcon.getWidth(), lockIcon.getHeight());
            handleRect.set(selectionBounds.right - lockSize, selectionBounds.top, selectionBounds.right, lockSize + selectionBounds.top);
            canvas.drawBitmap(lockIcon, handleSrcRect, handleRect, menuPaint);
        }
    }

    private void drawScaledObjects(Canvas canvas, double d) {
        try {
            // Each object is copied, scaled by d, drawn and its bitmaps recycled, so the live
            // objects keep their size; objects of other classes are not drawn. One exception ends
            // the loop for all remaining objects.
            Iterator it = state.items.iterator();
            while (it.hasNext()) {
                ImageObject imageObject = (ImageObject) it.next();
                if (DraviDexApplication.isActivityHidden()) {
                    return;
                }
                if (imageObject != null) {
                    if (imageObject instanceof TextObject) {
                        TextObject textObject = (TextObject) imageObject;
                        TextObject scaledText = new TextObject(textObject, getContext(), true);
                        // Text grows by font size: size 30 at d 2 becomes 60, and the position
                        // doubles with it.
                        scaledText.setTextSize((float) (scaledText.getTextSize() * d));
                        scaledText.setX((int) (scaledText.getObjectX() * d));
                        scaledText.setY((int) (scaledText.getObjectY() * d));
                        scaledText.opacityScale = (float) d;
                        scaledText.draw(canvas);
                        scaledText.recycleBitmaps();
                    } else if (imageObject instanceof SvgLogoObject) {
                        SvgLogoObject svgLogoObject = (SvgLogoObject) imageObject;
                        SvgLogoObject scaledLogo = new SvgLogoObject(svgLogoObject, getContext(), true);
                        scaledLogo.opacityScale = (float) d;
                        // SVG logos are refitted to their base width times d instead of being
                        // scaled by a matrix.
                        scaledLogo.fitToWidth((int) (scaledLogo.baseWidth * d));
                        scaledLogo.setX((int) (scaledLogo.getObjectX() * d));
                        scaledLogo.setY((int) (scaledLogo.getObjectY() * d));
                        scaledLogo.draw(canvas);
                        scaledLogo.recycleBitmaps();
                    } else if (imageObject instanceof PictureObject) {
                        PictureObject pictureObject = (PictureObject) imageObject;
                        PictureObject scaledPicture = new PictureObject(pictureObject, getContext(), true);
                        float renderScale = (float) d;
                        // Pictures multiply their scale by d and reload at that scale before their
                        // position is scaled.
                        scaledPicture.scale = scaledPicture.getScale() * renderScale;
                        scaledPicture.opacityScale = renderScale * scaledPicture.getScale();
                        scaledPicture.reload(true, true);
                        scaledPicture.setX((int) (scaledPicture.getObjectX() * d));
                        scaledPicture.setY((int) (scaledPicture.getObjectY() * d));
                        scaledPicture.draw(canvas);
                        scaledPicture.recycleBitmaps();
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private Paint createBgPaint(double d) {
        BitmapShader bitmapShader;
        Paint paint = new Paint();
        // Tile mode 0 repeats the texture; any other value mirrors alternate tiles.
        if (getBgTextureTileMode() == 0) {
            bitmapShader = new BitmapShader(bgTextureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        } else {
            bitmapShader = new BitmapShader(bgTextureBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        }
        // The texture scale setting s maps to a zoom factor: negative s gives 10 / (10 - s), so
        // -10 gives 0.5; positive s gives (s + 10) / 10, so 10 gives 2; zero gives 1.
        float bgTextureScale = getBgTextureScale() < 0 ? ((-1.0f) * 10.0f) / ((float) (getBgTextureScale() - 10)) : getBgTextureScale() > 0 ? (getBgTextureScale() + 10) / 10.0f : 1.0f;
        // For a built-in, non-BLEND texture rendered above scale 1 the factor becomes -10 / (s -
        // 10d): s 0 at d 2 gives 0.5, so the texture draws twice as large to match the bigger
        // output.
        if (d > 1.0d && getBgTextureDrawable() > 1 && !getBgTextureFilterType().contains("BLEND")) {
            bgTextureScale = ((-1.0f) * 10.0f) / ((float) (getBgTextureScale() + ((int) (-10.0d * d))));
        }
        // The shader matrix uses the inverse, so factor 2 draws the texture at half size and 0.5
        // at double size.
        float shaderScale = 1.0f / bgTextureScale;
        Matrix matrix = new Matrix();
        matrix.setScale(shaderScale, shaderScale);
        bitmapShader.setLocalMatrix(matrix);
        paint.setShader(bitmapShader);
        // The paint carries the background opacity, so the texture fades together with the
        // background colour.
        paint.setAlpha(getBgOpacity());
        return paint;
    }

    private void handleZoomGesture(MotionEvent motionEvent) {
        pinching = true;
        // Only the first two pointers count; further fingers are ignored.
        float x = motionEvent.getX(0);
        float x2 = motionEvent.getX(1);
        float y = motionEvent.getY(0);
        float y2 = motionEvent.getY(1);
        float dx = x2 - x;
        float dy = y2 - y;
        // Distance is divided by canvasScale so the pinch ratio is measured in canvas units.
        float distance = ((float) Math.sqrt((dx * dx) + (dy * dy))) / canvasScale;
        // The atan of the slope gives the finger line's angle between -90 and 90 degrees.
        float degrees = (float) Math.toDegrees(Math.atan(dy / dx));
        // The first two-finger event only records starting values; objects change from the next
        // event on.
        if (this.pinchStartDistance < 0.1f) {
            this.pinchStartDistance = distance;
            this.selectionMinX = 20000;
            this.selectionMinY = 20000;
            this.selectionMaxX = -20000;
            this.selectionMaxY = -20000;
            Iterator it = this.state.items.iterator();
            while (it.hasNext()) {
                ImageObject imageObject = (ImageObject) it.next();
                if (imageObject.isSelected() && !imageObject.locked) {
                    // Single selection records the scale, rotation, angle and spread of the first
                    // selected unlocked object, then stops.
                    if (!getMultipleSelectionMode()) {
                        this.pinchStartObjectScale = imageObject.getScale();
                        this.startRotation = imageObject.getRotation();
                        this.startAngle = degrees;
                        this.lastPinchDelta = dx;
                        break;
                    }
                    // In multi-selection each object stores its own starting scale and centre, and
                    // the group's bounding box is grown from base sizes; pinchStartObjectScale
                    // ends up holding the last object's scale.
                    this.pinchStartObjectScale = imageObject.getScale();
                    imageObject.baseScale = imageObject.getScale();
                    imageObject.anchorPoint.set(imageObject.getObjectX(), imageObject.getObjectY());
                    if (this.selectionMinX > imageObject.getObjectX() - (imageObject.baseWidth / 2)) {
                        this.selectionMinX = imageObject.getObjectX() - (imageObject.baseWidth / 2);
                    }
                    if (this.selectionMinY > imageObject.getObjectY() - (imageObject.baseHeight / 2)) {
                        this.selectionMinY = imageObject.getObjectY() - (imageObject.baseHeight / 2);
                    }
                    if (this.selectionMaxX < imageObject.getObjectX() + (imageObject.baseWidth / 2)) {
                        this.selectionMaxX = imageObject.getObjectX() + (imageObject.baseWidth / 2);
                    }
                    if (this.selectionMaxY < imageObject.getObjectY() + (imageObject.baseHeight / 2)) {
                        this.selectionMaxY = imageObject.getObjectY() + (imageObject.baseHeight / 2);
                    }
                }
            }
        } else {
            // Ratio of current to starting spread; fingers that start 200 apart and are now 300
            // apart give 1.5.
            float ratio = distance / this.pinchStartDistance;
            if (this.zoomMode) {
                // The ratio multiplies the current canvas scale on each event, and the result is
                // used only while strictly between 0.25 and 3.
                float newScale = canvasScale * ratio;
                if (newScale < 3.0f && newScale > 0.25f) {
                    setCanvasScale(newScale);
                    float offsetX = getCanvasOffset().x;
                    float offsetY = getCanvasOffset().y;
                    float canvasWidth = ((float) getCanvasWidth()) * newScale;
                    float canvasHeight = ((float) getCanvasHeight()) * newScale;
                    // An axis smaller than the view is re-centred; a 720-wide canvas at scale 0.5
                    // is 360 pixels wide on a 1080 display, giving offset (1080 - 360) / 2 / 0.5 =
                    // 720. An axis wider than the view keeps its offset.
                    if (canvasWidth < LogoMakerActivity.displayWidth) {
                        offsetX = (int) ((((float) LogoMakerActivity.displayWidth) - canvasWidth) / 2.0f / newScale);
                    }
                    if (canvasHeight < LogoMakerActivity.editorHeight) {
                        offsetY = (int) ((((float) LogoMakerActivity.editorHeight) - canvasHeight) / 2.0f / newScale);
                    }
                    setCanvasOffset(new Point((int) offsetX, (int) offsetY));
                    if (this.scaleListener != null) {
                        this.scaleListener.onScaleChanged(newScale);
                    }
                }
            } else if (getMultipleSelectionMode()) {
                // A group may grow only while its box times the ratio stays within 1.5 times the
                // canvas on both axes; shrinking is always allowed.
                if ((this.selectionMaxX - this.selectionMinX) * ratio <= getCanvasWidth() * 1.5d && (this.selectionMaxY - this.selectionMinY) * ratio <= getCanvasHeight() * 1.5d || ratio < 1.0f) {
                    Iterator it = this.state.items.iterator();
                    boolean allLargeEnough = true;
                    while (it.hasNext()) {
                        ImageObject item = (ImageObject) it.next();
                        // If any selected object would become too small, no object in the group
                        // changes on this event.
                        if (item.isSelected() && !item.isLargeEnough(item.baseScale * ratio)) {
                            allLargeEnough = false;
                        }
                    }
                    if (allLargeEnough) {
                        Iterator items = this.state.items.iterator();
                        while (items.hasNext()) {
                            ImageObject item = (ImageObject) items.next();
                            float newScale = this.pinchStartObjectScale * ratio;
                            if (item.isSelected() && newScale < 10.0f && newScale > 0.1f && !item.locked && (this.selectionMaxX - this.selectionMinX <= getCanvasWidth() && this.selectionMaxY - this.selectionMinY <= getCanvasHeight() || ratio < 1.0f)) {
                                item.setScaleIfValid(item.baseScale * ratio);
                                // Scale each object's position relative to the top-left of the selection
                                item.setX((int) ((item.anchorPoint.x - item.baseWidth / 2 - this.selectionMinX) * ratio + this.selectionMinX + item.baseWidth / 2 * ratio));
                                item.setY((int) ((item.anchorPoint.y - item.baseHeight / 2 - this.selectionMinY) * ratio + this.selectionMinY + item.baseHeight / 2 * ratio));
                            }
                        }
                    }
                }
            } else {
                // Without multi-selection only the first selected unlocked object is scaled and
                // rotated, and only while its new scale stays strictly between 0.1 and 10.
                Iterator it = this.state.items.iterator();
                while (it.hasNext()) {
                    ImageObject item = (ImageObject) it.next();
                    float newScale = this.pinchStartObjectScale * ratio;
                    float rotationDelta = degrees - this.startAngle;
                    if (item.isSelected() && newScale < 10.0f && newScale > 0.1f && !item.locked) {
                        float round = (float) Math.round(this.startRotation + rotationDelta);
                        // atan only covers half a turn, so add 180 degrees when the fingers crossed over
                        float rotation = ((dx < 0.0f && this.lastPinchDelta > 0.0f) || (dx > 0.0f && this.lastPinchDelta < 0.0f)) && Math.abs(item.getRotation() - round) > 2.0d ? round + 180.0f : round;
                        item.setScaleIfValid(newScale);
                        // The remainder keeps the angle between -360 and 360 degrees.
                        item.setRotation(rotation % 360.0f);
                        break;
                    }
                }
            }
        }
        // A pinch never triggers the long-press action.
        super.cancelLongPress();
    }

    private void handleTouch(MotionEvent motionEvent) {
        // ACTION_DOWN clears all gesture flags, then decides which handle, if any, the finger
        // landed on.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            movedSinceDown = false;
            draggingObject = false;
            widthHandle = false;
            heightHandle = false;
            rotatingObject = false;
            if (!getMultipleSelectionMode()) {
                ImageObject selected = getSelected();
                if (selected != null) {
                    // A snapshot is taken on every down with an object selected, before knowing
                    // whether the gesture changes anything, so taps also add undo entries.
                    pushUndoState();
                    // Touch points are mapped to canvas units: view x 300 at scale 0.5 with offset
                    // 100 gives 300 / 0.5 - 100 = 500. The bottom-right handle wins, then rotate,
                    // then the SvgLogoObject bottom and right handles.
                    if (selected.isOnBottomRightHandle((int) ((motionEvent.getX() / canvasScale) - ((float) canvasOffset.x)), (int) ((motionEvent.getY() / canvasScale) - ((float) canvasOffset.y)))) {
                        draggingObject = true;
                    } else if (Utils.showRotateButton && isInRotateHandle((int) ((motionEvent.getX() / canvasScale) - ((float) canvasOffset.x)), (int) ((motionEvent.getY() / canvasScale) - ((float) canvasOffset.y)), selected)) {
                        rotatingObject = true;
                        startRotation = selected.getRotation();
                    } else {
                        if ((selected instanceof SvgLogoObject) && selected.isOnBottomHandle((int) ((motionEvent.getX() / canvasScale) - ((float) canvasOffset.x)), (int) ((motionEvent.getY() / canvasScale) - ((float) canvasOffset.y)))) {
                            draggingObject = true;
                            heightHandle = true;
                        } else if ((selected instanceof SvgLogoObject) && selected.isOnRightHandle((int) ((motionEvent.getX() / canvasScale) - ((float) canvasOffset.x)), (int) ((motionEvent.getY() / canvasScale) - ((float) canvasOffset.y)))) {
                            draggingObject = true;
                            widthHandle = true;
                        }
                    }
                }
            }
            rawTouchStart = new PointF(motionEvent.getRawX(), motionEvent.getRawY());
            touchStart = new PointF(motionEvent.getX(), motionEvent.getY());
            boxSelecting = false;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && !movedSinceDown && !draggingObject && !rotatingObject && !pinching && !boxSelecting) {
            ImageObject selected = getSelected();
            // A single-selection tap on the top-left handle reports action 20, and on the
            // top-right handle action 18; other taps run the selection below.
            if (selected == null || !selected.isOnTopLeftHandle((int) ((motionEvent.getX() / canvasScale) - ((float) canvasOffset.x)), (int) ((motionEvent.getY() / canvasScale) - ((float) canvasOffset.y))) || getMultipleSelectionMode()) {
                if (selected == null || !selected.isOnTopRightHandle((int) ((motionEvent.getX() / canvasScale) - ((float) canvasOffset.x)), (int) ((motionEvent.getY() / canvasScale) - ((float) canvasOffset.y))) || getMultipleSelectionMode()) {
                    draggingObject = false;
                    heightHandle = false;
                    widthHandle = false;
                    rotatingObject = false;
                    // Select the topmost object under the finger
                    int size = state.items.size() - 1;
                    long id;
                    while (true) {
                        if (size < 0) {
                            id = -1L;
                            size = -1;
                            break;
                        }
                        ImageObject imageObject = (ImageObject) state.items.elementAt(size);
                        if (imageObject.containsPoint((int) ((motionEvent.getX() / canvasScale) - ((float) canvasOffset.x)), (int) ((motionEvent.getY() / canvasScale) - ((float) canvasOffset.y)))) {
                            imageObject.setSelected(true);
                            id = imageObject.uniqueId;
                            break;
                        }
                        size--;
                    }
                    // Every other selected object is cleared; when nothing was hit, size is -1, so
                    // every object ends up unselected.
                    for (int i = 0; i < state.items.size(); i++) {
                        ImageObject item = (ImageObject) state.items.elementAt(i);
                        if (item.isSelected() && i != size) {
                            item.setSelected(!item.isSelected());
                        }
                    }
                    // Double tap handling
                    boolean isValid = false;
                    // A second tap within 300 ms on empty canvas reports action 10 and suppresses
                    // action 0; on the same object as previousSelectedId it reports 19 for text
                    // and 20 otherwise.
                    if (System.currentTimeMillis() - lastTapTime <= 300) {
                        selected = getSelected();
                        if (selected == null) {
                            actionListener.onAction(10);
                            isValid = true;
                        } else if (LogoMakerActivity.previousSelectedId == id) {
                            if (selected instanceof TextObject) {
                                actionListener.onAction(19);
                            } else {
                                actionListener.onAction(20);
                            }
                        }
                    }
                    lastTapTime = System.currentTimeMillis();
                    // Action 0 is reported when the activity's previous and last selected ids
                    // differ or the tap hit nothing, unless the empty-canvas double tap already
                    // fired.
                    if ((LogoMakerActivity.previousSelectedId != LogoMakerActivity.lastSelectedId || size == -1) && !isValid) {
                        actionListener.onAction(0);
                    }
                } else {
                    actionListener.onAction(18);
                }
            } else {
                actionListener.onAction(20);
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && !pinching) {
            float handleRatio = 1.0f;
            if (!draggingObject && !rotatingObject) {
                movingCanvas = true;
                // The step since the last event in canvas units, truncated to whole units; a
                // 1.5-pixel step at scale 1 counts as 1.
                int dx = (int) ((motionEvent.getX() - lastTouch.x) / canvasScale);
                int dy = (int) ((motionEvent.getY() - lastTouch.y) / canvasScale);
                // Only a step of more than 2 canvas units in any direction marks the gesture as
                // moved.
                if (Math.abs(dx) > 2 || Math.abs(dy) > 2) {
                    movedSinceDown = true;
                }
                boolean movedObject = false;
                // While a box selection is in progress the selected objects stay put and the box
                // keeps growing.
                if (!boxSelecting) {
                    Iterator it = state.items.iterator();
                    while (it.hasNext()) {
                        ImageObject imageObject = (ImageObject) it.next();
                        if (imageObject.isSelected() && !imageObject.locked) {
                            computeAligningLines(imageObject);
                            // Grid moves apply only to a single selection with the grid shown;
                            // multi-selections and hidden grids move freely below.
                            if (!getMultipleSelectionMode() && isDrawGrid()) {
                                if (Utils.snapToGrid) {
                                    // Move in whole grid cells and keep the object's edge on the grid
                                    float max = Math.max(canvasScale, 1.0f);
                                    // Finger travel since rawTouchStart, divided by the zoom when
                                    // it is above 1.
                                    float rawY = (motionEvent.getRawY() - rawTouchStart.y) / gridCellSize * gridCellSize / max;
                                    float rawX = (motionEvent.getRawX() - rawTouchStart.x) / gridCellSize * gridCellSize / max;
                                    // Once travel reaches a cell the object jumps by whole cells
                                    // and its left edge is snapped: with cell 20, centre 107,
                                    // width 50 and travel 25, the pre-snap left edge 102 leaves
                                    // remainder 2, so the centre moves to 125 and the left edge to
                                    // 100.
                                    if (Math.abs(rawX) >= gridCellSize) {
                                        int remainderX = (imageObject.getObjectX() + ((int) (rawX / gridCellSize)) * gridCellSize - imageObject.getObjectWidth() / 2) % gridCellSize;
                                        imageObject.setX(imageObject.getObjectX() + ((int) (rawX / gridCellSize)) * gridCellSize - remainderX);
                                        rawTouchStart.x = motionEvent.getRawX() - (rawX - remainderX) % gridCellSize;
                                    }
                                    if (Math.abs(rawY) >= gridCellSize) {
                                        int remainderY = (imageObject.getObjectY() + ((int) (rawY / gridCellSize)) * gridCellSize - imageObject.getObjectHeight() / 2) % gridCellSize;
                                        imageObject.setY(imageObject.getObjectY() + ((int) (rawY / gridCellSize)) * gridCellSize - remainderY);
                                        rawTouchStart.y = motionEvent.getRawY() - (rawY - remainderY) % gridCellSize;
                                    }
                                } else {
                                    // With the grid shown but snapping off, the object follows the
                                    // finger step directly.
                                    imageObject.moveBy(dx, dy);
                                }
                            } else {
                                Point position = imageObject.getPosition();
                                // A single object moves only while its centre stays inside the
                                // canvas widened by half its scaled size minus handlePadding;
                                // width 100, scale 1 and padding 40 on a 720 canvas allow centres
                                // from -10 to 730. Multi-selections move without this limit.
                                if ((position.x + dx >= canvasLimits.left - imageObject.getObjectWidth() * imageObject.scale / 2.0f + LogoMakerActivity.handlePadding && position.x + dx <= canvasLimits.right + imageObject.getObjectWidth() * imageObject.scale / 2.0f - LogoMakerActivity.handlePadding && position.y + dy >= canvasLimits.top - imageObject.getObjectHeight() * imageObject.scale / 2.0f + LogoMakerActivity.handlePadding && position.y + dy <= canvasLimits.bottom + imageObject.getObjectHeight() * imageObject.scale / 2.0f - LogoMakerActivity.handlePadding) || getMultipleSelectionMode()) {
                                    imageObject.moveBy(dx, dy);
                                }
                            }
                            movedObject = true;
                        }
                    }
                }
                if (!movedObject) {
                    boolean panned = false;
                    // Panning right is allowed while the offset stays below the canvas left edge,
                    // and panning left while the canvas x at the view's right edge stays inside
                    // the canvas; the same rule applies vertically.
                    if (canvasOffset.x + dx < canvasLimits.left && dx > 0 || -(canvasOffset.x + dx) + getWidth() / canvasScale <= canvasLimits.right && dx < 0) {
                        canvasOffset.x += dx;
                        panned = true;
                    }
                    if (canvasOffset.y + dy < canvasLimits.top && dy > 0 || -(canvasOffset.y + dy) + getHeight() / canvasScale <= canvasLimits.bottom && dy < 0) {
                        canvasOffset.y += dy;
                        panned = true;
                    }
                    // When neither axis can pan and the whole scaled canvas fits in the editor
                    // area, the drag becomes a selection box; otherwise the box start follows the
                    // finger.
                    if (!panned && Math.floor(getCanvasWidth() * canvasScale) <= LogoMakerActivity.displayWidth && Math.floor(getCanvasHeight() * canvasScale) <= LogoMakerActivity.editorHeight) {
                        // Rubber-band selection between the start point and the current point
                        int boxLeft = (int) (touchStart.x / canvasScale - canvasOffset.x);
                        int boxTop = (int) (touchStart.y / canvasScale - canvasOffset.y);
                        int boxRight = (int) (motionEvent.getX() / canvasScale - canvasOffset.x);
                        int boxBottom = (int) (motionEvent.getY() / canvasScale - canvasOffset.y);
                        if (boxRight < boxLeft) {
                            int swap = boxLeft;
                            boxLeft = boxRight;
                            boxRight = swap;
                        }
                        if (boxBottom < boxTop) {
                            int swap = boxTop;
                            boxTop = boxBottom;
                            boxBottom = swap;
                        }
                        // A box must exceed 5 canvas units on both sides before it selects
                        // anything.
                        if (boxRight - boxLeft > 5 && boxBottom - boxTop > 5) {
                            setMultipleSelectionMode(true);
                            boxSelecting = true;
                            selectionRect = new RectF(boxLeft, boxTop, boxRight, boxBottom);
                            boolean anyHit = false;
                            // Objects intersecting the box are selected and all others cleared;
                            // multi-selection stays on only if at least one object was hit.
                            for (int index = state.items.size() - 1; index >= 0; index--) {
                                ImageObject item = (ImageObject) state.items.elementAt(index);
                                if (item.intersects(boxLeft, boxTop, boxRight, boxBottom)) {
                                    item.setSelected(true);
                                    anyHit = true;
                                } else {
                                    item.setSelected(false);
                                }
                            }
                            setMultipleSelectionMode(anyHit);
                        }
                        // Action 11 is reported on every such move, whether or not the box was
                        // large enough.
                        actionListener.onAction(11);
                    } else {
                        touchStart = new PointF(motionEvent.getX(), motionEvent.getY());
                    }
                }
                cancelLongPress();
            } else if (draggingObject) {
                cancelLongPress();
                ImageObject selected = getSelected();
                if (selected != null && !selected.locked) {
                    if (widthHandle) {
                        handleRatio = selected.widthRatio;
                    } else if (heightHandle) {
                        handleRatio = selected.heightRatio;
                    }
                    // The step uses whichever axis moved more, keeping its sign, so dragging right
                    // or down enlarges and left or up shrinks.
                    double step = (motionEvent.getX() - lastTouch.x) / canvasScale;
                    if (Math.abs(step) < Math.abs(motionEvent.getY() - lastTouch.y) / canvasScale) {
                        step = (motionEvent.getY() - lastTouch.y) / canvasScale;
                    }
                    // Half the diagonal of the unscaled object times its scale is the reference
                    // length the step is compared against.
                    double halfDiagonal = Math.sqrt((selected.getObjectWidth() * selected.getObjectWidth()) + (selected.getObjectHeight() * selected.getObjectHeight())) / 2.0d * selected.getScale();
                    double ratio = handleRatio;
                    double reference = halfDiagonal * ratio;
                    // The new value grows by step / reference; a 60 x 80 object at scale 1 has a
                    // half diagonal of 50, so a step of 10 gives (10 + 50) / 50 = 1.2. Side
                    // handles apply the same rule to widthRatio or heightRatio.
                    double newScale = (1 * step + reference) / reference * selected.getScale() * ratio;
                    if (step != 0.0d) {
                        if (widthHandle) {
                            selected.setWidthRatio((float) newScale);
                        } else if (heightHandle) {
                            selected.setHeightRatio((float) newScale);
                        } else {
                            selected.setScaleIfValid((float) newScale);
                        }
                    }
                }
            } else {
                cancelLongPress();
                ImageObject selected = getSelected();
                if (selected != null && !selected.locked) {
                    // The pivot is the centre of the selection box from the last drawn frame.
                    float centerX = selectionBounds.left + ((selectionBounds.right - selectionBounds.left) / 2.0f);
                    float centerY = selectionBounds.top + ((selectionBounds.bottom - selectionBounds.top) / 2.0f);
                    double angleBetween = selected.angleBetween(touchStart.x / canvasScale - canvasOffset.x, touchStart.y / canvasScale - canvasOffset.y, motionEvent.getX() / canvasScale - canvasOffset.x, motionEvent.getY() / canvasScale - canvasOffset.y, centerX, centerY);
                    // The angle swept since touchStart is subtracted from the rotation at
                    // touch-down, then wrapped into -180 to 180: 170 minus -30 gives 200, stored
                    // as -160.
                    float rotation = startRotation - ((float) angleBetween);
                    if (rotation > 180.0f) {
                        rotation += -360.0f;
                    }
                    if (rotation < -180.0f) {
                        rotation += 360.0f;
                    }
                    selected.setRotation(rotation);
                    // rotationListener must be set, since it is called on each rotation step.
                    rotationListener.onRotationChanged((int) rotation);
                }
            }
        }
        // The flags are cleared before committing. aspectChanged tells the commit whether a side
        // handle changed the aspect ratio.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && draggingObject) {
            // A corner drag passes false and a side-handle drag passes true, so only side drags
            // fold the width and height ratios into the scale.
            boolean aspectChanged = heightHandle || widthHandle;
            draggingObject = false;
            heightHandle = false;
            widthHandle = false;
            commitSelectionTransform(aspectChanged);
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && pinching) {
            // Ending a pinch commits the new scales without any aspect change.
            pinching = false;
            commitSelectionTransform(false);
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Guides, centre marks, box selection and the canvas-drag grid all end with the finger
            // lift.
            alignLines.clear();
            centerYAligned = false;
            centerXAligned = false;
            boxSelecting = false;
            movingCanvas = false;
            if (getMultipleSelectionMode()) {
                int count = 0;
                Iterator it = state.items.iterator();
                while (it.hasNext()) {
                    if (((ImageObject) it.next()).isSelected()) {
                        count++;
                    }
                }
                // A multi-selection that ended with one or no object selected drops back to single
                // mode and reports action 0; otherwise a snapshot is pushed and action 12
                // reported.
                if (count <= 1) {
                    setMultipleSelectionMode(false);
                    actionListener.onAction(0);
                } else {
                    pushUndoState();
                    actionListener.onAction(12);
                }
            }
        }
        // Recorded for every action so the next move step is measured from here.
        lastTouch.x = motionEvent.getX();
        lastTouch.y = motionEvent.getY();
    }

    /**
     * Turns the temporary gesture scale into the object's real size, leaving SvgLogoObject and
     * TextObject at scale 1. A PictureObject keeps its scale and is reloaded. aspectChanged is
     * true after a side-handle drag. Stops after the first selected unlocked object unless
     * multi-selection is on.
     */
    private void commitSelectionTransform(boolean aspectChanged) {
        // Each selected, unlocked object is committed in list order, and the loop returns after
        // the first one unless multi-selection is on.
        Iterator it = state.items.iterator();
        while (it.hasNext()) {
            ImageObject imageObject = (ImageObject) it.next();
            if (imageObject.isSelected() && !imageObject.locked) {
                if (imageObject instanceof SvgLogoObject) {
                    SvgLogoObject svgLogoObject = (SvgLogoObject) imageObject;
                    // The factors are reset to 1 so the committed size comes only from scale and
                    // the width and height ratios.
                    svgLogoObject.widthFactor = 1.0f;
                    svgLogoObject.heightFactor = 1.0f;
                    if (aspectChanged) {
                        float widthRatio = svgLogoObject.widthRatio;
                        float heightRatio = svgLogoObject.heightRatio;
                        // The larger ratio becomes the scale and the other is stored relative to
                        // it: widthRatio 1.5 and heightRatio 1 give scale 1.5, heightRatio about
                        // 0.667 and widthRatio 1.
                        if (widthRatio >= heightRatio) {
                            svgLogoObject.scale = widthRatio;
                            svgLogoObject.heightRatio = heightRatio / widthRatio;
                            svgLogoObject.widthRatio = 1.0f;
                        } else {
                            svgLogoObject.scale = heightRatio;
                            svgLogoObject.widthRatio = widthRatio / heightRatio;
                            svgLogoObject.heightRatio = 1.0f;
                        }
                    }
                    // The visible width without shadow padding is refitted as the logo's real
                    // width, after which scale returns to 1.
                    float objectWidth = (svgLogoObject.getObjectWidth() - svgLogoObject.getShadowPadding(true)) * svgLogoObject.getScale();
                    svgLogoObject.fitToWidth(objectWidth);
                    svgLogoObject.scale = 1.0f;
                    // Reports the width relative to minSliderWidth, divided by the widthRatioBase
                    // from before this commit, together with the rotation; the base values are
                    // then updated to the new ratios.
                    propertyListener.onPropertiesChanged((int) (((objectWidth + (svgLogoObject.getShadowPadding(true) / svgLogoObject.getScale())) - ((float) LogoMakerActivity.minSliderWidth)) / svgLogoObject.widthRatioBase), (int) svgLogoObject.getRotation(), 0);
                    svgLogoObject.widthRatioBase = svgLogoObject.widthRatio;
                    svgLogoObject.heightRatioBase = svgLogoObject.heightRatio;
                } else if (imageObject instanceof TextObject) {
                    TextObject textObject = (TextObject) imageObject;
                    float scale = textObject.getScale();
                    textObject.scale = 1.0f;
                    // The scale is folded into the font size: size 20 at scale 1.5 becomes 30, and
                    // the text size reported is 30 - 8 = 22.
                    textObject.setTextSize(textObject.getTextSize() * scale);
                    // Textures are re-applied and the text rebuilt so its bitmaps match the new
                    // font size.
                    textObject.setTextureBlendDrawable(textObject.textureBlendDrawable);
                    textObject.setTextureDrawable(textObject.textureDrawable);
                    textObject.rebuild();
                    propertyListener.onPropertiesChanged(textObject.getObjectWidth() - LogoMakerActivity.minSliderWidth, (int) textObject.getRotation(), (int) (textObject.getTextSize() - 8.0f));
                } else if (imageObject instanceof PictureObject) {
                    PictureObject pictureObject = (PictureObject) imageObject;
                    // A picture keeps its scale; its scaled width minus minSliderWidth is
                    // reported, and the picture is reloaded at that scale.
                    propertyListener.onPropertiesChanged((int) ((pictureObject.baseWidth * pictureObject.scale) - ((float) LogoMakerActivity.minSliderWidth)), (int) pictureObject.getRotation(), 0);
                    pictureObject.reload(true, false);
                }
                if (!getMultipleSelectionMode()) {
                    return;
                }
            }
        }
    }

    /**
     * Loads the blend image and applies the background filter onto bgTextureBitmap in place, so
     * the cached texture is the filtered one. In state.bgTextureBlendDrawable, -1 is a custom file
     * at state.bgCustomTextureBlendDrawable, a value above 0 is a built-in texture, and anything
     * else means none. A blend image is loaded only for filter types containing BLEND.
     */
    private void applyBgTextureFilter() {
        try {
            // Blend images are cached under their own keys, separate from the texture keys.
            if (state.bgTextureFilterType != null && state.bgTextureFilterType.contains("BLEND")) {
                if (state.bgTextureBlendDrawable.intValue() == -1) {
                    bgBlendBitmap = LogoMakerActivity.bitmapCache.get("textureBgBlend_" + getBgCustomTextureBlendDrawable());
                    if (bgBlendBitmap == null) {
                        bgBlendBitmap = BitmapFactory.decodeFile(Utils.resolveImagePath(getBgCustomTextureBlendDrawable()));
                        if (bgBlendBitmap != null) {
                            // Stale blend entries for the current ids are dropped before the newly
                            // decoded image is cached.
                            clearBlendTextures();
                            // A custom blend image is scaled to the canvas size at scale 1,
                            // whatever scale the texture is being rendered at.
                            bgBlendBitmap = Bitmap.createScaledBitmap(bgBlendBitmap, getCanvasWidth(), getCanvasHeight(), true);
                            LogoMakerActivity.bitmapCache.put("textureBgBlend_" + getBgCustomTextureBlendDrawable(), bgBlendBitmap);
                        }
                    }
                } else if (state.bgTextureBlendDrawable.intValue() > 0) {
                    bgBlendBitmap = LogoMakerActivity.bitmapCache.get("textureBgBlend_" + getBgTextureBlendDrawable());
                    if (bgBlendBitmap == null) {
                        clearBlendTextures();
                        bgBlendBitmap = Utils.loadTextureBitmap(state.bgTextureBlendDrawable, decodeOptions, getContext());
                        LogoMakerActivity.bitmapCache.put("textureBgBlend_" + getBgTextureBlendDrawable(), bgBlendBitmap);
                    }
                } else {
                    clearBlendTextures();
                    bgBlendBitmap = null;
                }
            }
            // A filter is built for any non-null filter type; when FilterFactory returns null the
            // texture stays unfiltered.
            if (getBgTextureFilterType() != null) {
                bgFilter = FilterFactory.createFilter(getContext(), getBgTextureFilterType(), bgBlendBitmap);
                if (bgFilter != null) {
                    // Removes the scale-1 texture entries for the current settings, so the
                    // filtered bitmap the caller caches next replaces them.
                    clearBgTextures();
                    BitmapFilter bitmapFilter = new BitmapFilter();
                    bitmapFilter.setFilter(bgFilter);
                    bgFilterAdjuster = new FilterFactory.FilterAdjuster(bgFilter);
                    // The intensity comes from state.bgTextureFilterAdjuster, which clearCanvas
                    // resets to 50.
                    bgFilterAdjuster.setIntensity(getBgTextureFilterAdjuster());
                    bitmapFilter.setImage(bgTextureBitmap);
                    bgFilterPaint.setAlpha(getBgTextureFilterOpacity());
                    // The filtered result is drawn over the original at the filter opacity, so a
                    // partial opacity mixes filtered and unfiltered pixels.
                    new Canvas(bgTextureBitmap).drawBitmap(bitmapFilter.getFilteredBitmap(), 0.0f, 0.0f, bgFilterPaint);
                }
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory drops the filter and adjuster, leaving the texture unfiltered
            // rather than failing the frame.
            FirebaseCrashlytics.getInstance().recordException(e);
            bgFilter = null;
            bgFilterAdjuster = null;
            e.printStackTrace();
        }
    }

    /**
     * Resets the background fields, clears every object and all undo and redo history, and empties
     * the session cache. Utils.showHandles is set so handles draw again. spacing holds the
     * filter intensity (getBgTextureFilterAdjuster) and is reset to 50.
     */
    public void clearCanvas() {
        Utils.showHandles = true;
        // clearObjects recycles the bitmaps of the current objects and of every undo and redo
        // snapshot before emptying them.
        clearObjects();
        state.bgColor = -1;
        state.bgTextureDrawable = 0;
        state.bgCustomTextureDrawable = "";
        state.bgTextureScale = 0;
        state.bgTextureTileMode = 0;
        state.bgTextureBlendDrawable = 0;
        state.bgCustomTextureBlendDrawable = "";
        state.bgTextureFilterAdjuster = 50;
        state.bgTextureFilterType = "";
        state.bgGradient = "";
        bgFilter = null;
        state.bgBorderRadiusTopLeft = 0;
        state.bgBorderRadiusTopRight = 0;
        state.bgBorderRadiusBottomLeft = 0;
        state.bgBorderRadiusBottomRight = 0;
        state.multipleSelectionMode = false;
        bgBlendBitmap = null;
        bgTextureBitmap = null;
        // Action 21 reports the reset; actionListener must be set before this is called.
        actionListener.onAction(21);
        LogoMakerActivity.previousSelectedId = -1;
        if (LogoMakerActivity.bitmapCache != null) {
            LogoMakerActivity.bitmapCache.clear();
        }
        System.gc();
    }

    public float getAligningLineMargin() {
        // With snapping on the guide margin is three quarters of a cell (15 for 20-unit cells);
        // with it off it is half a cell (10).
        if (Utils.snapToGrid) {
            return aligningMargin;
        }
        return gridCellSize * 0.5f;
    }

    public int getBgBorderRadiusBottomLeft() {
        return state.bgBorderRadiusBottomLeft;
    }

    public int getBgBorderRadiusBottomRight() {
        return state.bgBorderRadiusBottomRight;
    }

    public int getBgBorderRadiusTopLeft() {
        return state.bgBorderRadiusTopLeft;
    }

    public int getBgBorderRadiusTopRight() {
        return state.bgBorderRadiusTopRight;
    }

    public int getBgColor() {
        return state.bgColor;
    }

    public String getBgCustomTextureBlendDrawable() {
        return state.bgCustomTextureBlendDrawable;
    }

    public String getBgCustomTextureDrawable() {
        return state.bgCustomTextureDrawable;
    }

    public String getBgGradient() {
        return state.bgGradient;
    }

    public int getBgOpacity() {
        return state.bgOpacity;
    }

    public int getBgTextureBlendDrawable() {
        return state.bgTextureBlendDrawable;
    }

    public int getBgTextureDrawable() {
        return state.bgTextureDrawable;
    }

    public int getBgTextureFilterAdjuster() {
        return state.bgTextureFilterAdjuster;
    }

    public int getBgTextureFilterOpacity() {
        return state.bgTextureFilterOpacity;
    }

    public String getBgTextureFilterType() {
        return state.bgTextureFilterType;
    }

    public int getBgTextureScale() {
        return state.bgTextureScale;
    }

    public int getBgTextureTileMode() {
        return state.bgTextureTileMode;
    }

    public int getCanvasHeight() {
        // Canvas width and height come from canvasLimits, which setCanvasSize keeps equal to
        // state.canvasWidth and state.canvasHeight.
        return canvasLimits.height();
    }

    public Rect getCanvasLimits() {
        return canvasLimits;
    }

    public Point getCanvasOffset() {
        // Returns the live Point that panning edits in place.
        return canvasOffset;
    }

    public float getCanvasScale() {
        return canvasScale;
    }

    public int getCanvasWidth() {
        return canvasLimits.width();
    }

    public int getCurrentColor() {
        return state.currentColor;
    }

    public int getCurrentFont() {
        return currentFont;
    }

    public int getCurrentStrokeWidth() {
        return currentStrokeWidth;
    }

    public int getGridCellSize() {
        return gridCellSize;
    }

    public Vector<ImageObject> getImageObjects() {
        // Returns the live items vector of the current state, which undo and redo replace.
        return state.items;
    }

    /**
     * state.multipleSelectionMode is separate from each object's locked flag.
     */
    public boolean getMultipleSelectionMode() {
        return state.multipleSelectionMode;
    }

    /**
     * Returns the first selected object in list order, or null. drawObjects puts handles on the
     * last one.
     */
    public ImageObject getSelected() {
        Iterator it = state.items.iterator();
        while (it.hasNext()) {
            ImageObject imageObject = (ImageObject) it.next();
            if (imageObject.isSelected()) {
                return imageObject;
            }
        }
        return null;
    }

    public DesignState getStateRef() {
        return state;
    }

    public Bitmap getThumbBitmap() {
        // Renders at a fifth of canvas size, then scales to a fifth of the display width, or of
        // the display height in pixels when the display is wider than the editor is tall.
        int thumbHeight;
        Bitmap renderToBitmap = renderToBitmap(0, 0.2d);
        int thumbWidth = LogoMakerActivity.displayWidth / 5;
        if (LogoMakerActivity.displayWidth > LogoMakerActivity.editorHeight) {
            thumbWidth = getContext().getResources().getDisplayMetrics().heightPixels / 5;
        }
        if (getCanvasWidth() > getCanvasHeight()) {
            // Height keeps the canvas aspect ratio: a 720 x 1280 canvas with a 216-wide thumbnail
            // gives 1280 * 216 / 720 = 384.
            thumbHeight = (getCanvasHeight() * thumbWidth) / getCanvasWidth();
        } else if (getCanvasWidth() < getCanvasHeight()) {
            thumbHeight = (getCanvasHeight() * thumbWidth) / getCanvasWidth();
        } else {
            thumbHeight = thumbWidth;
        }
        if (renderToBitmap != null) {
            Bitmap createScaledBitmap = Bitmap.createScaledBitmap(renderToBitmap, thumbWidth, thumbHeight, true);
            // The intermediate render is recycled once the thumbnail is made; null is returned
            // when rendering failed.
            renderToBitmap.recycle();
            return createScaledBitmap;
        }
        return null;
    }

    /**
     * Renders the design to a new bitmap of the canvas size times d; 720x1280 at 0.2 gives
     * 144x256. Handles are hidden by clearing Utils.showHandles, which is set to true afterwards
     * whatever it was before. A nonzero format with background colour -1 at full opacity gives a
     * transparent background. Returns null on any exception or error, including running out of
     * memory.
     */
    public Bitmap renderToBitmap(int format, double d) {
        Utils.showHandles = false;
        try {
            // right and bottom equal width and height because canvasLimits starts at 0,0.
            int width = (int) (((double) canvasLimits.right) * d);
            int height = (int) (((double) canvasLimits.bottom) * d);
            Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            // Colour and gradient are painted only when there is no texture or the background is
            // fully opaque, matching onDraw.
            if (state.bgTextureDrawable == 0 || getBgOpacity() == 255) {
                if (state.bgGradient.equals("")) {
                    // Format 0 always paints the background colour; other formats leave the bitmap
                    // transparent for colour -1 at full opacity.
                    if (format == 0) {
                        canvas.drawColor(Color.argb(getBgOpacity(), Color.red(state.bgColor), Color.green(state.bgColor), Color.blue(state.bgColor)));
                    } else if (state.bgColor == -1 && getBgOpacity() == 255) {
                        canvas.drawColor(Color.TRANSPARENT);
                    } else {
                        canvas.drawColor(Color.argb(getBgOpacity(), Color.red(state.bgColor), Color.green(state.bgColor), Color.blue(state.bgColor)));
                    }
                } else {
                    GradientBinder.GradientModel gradientModel = new GradientBinder.GradientModel(state.bgGradient);
                    Paint paint = new Paint();
                    // The gradient shader is built for the scaled output rectangle, not taken from
                    // the on-screen cache.
                    paint.setShader(gradientModel.createShaderInRect(new Rect(0, 0, (int) (((float) canvasLimits.width()) * d), (int) (((float) canvasLimits.height()) * d))));
                    paint.setAlpha(getBgOpacity());
                    canvas.drawPaint(paint);
                }
            }
            drawBackgroundTexture(canvas, d);
            // At scale 1 the live objects are drawn directly, without handles since showHandles is
            // false; any other scale draws scaled copies.
            if (d == 1.0d) {
                drawObjects(canvas);
            } else {
                drawScaledObjects(canvas, d);
            }
            if (state.bgBorderRadiusTopLeft != 0 || state.bgBorderRadiusTopRight != 0 || state.bgBorderRadiusBottomLeft != 0 || state.bgBorderRadiusBottomRight != 0) {
                // Cut the rounded corners out of the rendered bitmap
                Bitmap cornerMask = Bitmap.createBitmap((int) (((double) canvasLimits.right) * d), (int) (((double) canvasLimits.bottom) * d), Bitmap.Config.ARGB_8888);
                Canvas maskCanvas = new Canvas(cornerMask);
                Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                maskCanvas.drawPath(buildRoundedRectPath(((float) canvasLimits.left) * ((float) d), ((float) canvasLimits.top) * ((float) d), ((float) canvasLimits.right) * ((float) d), ((float) canvasLimits.bottom) * ((float) d), state.bgBorderRadiusTopRight, state.bgBorderRadiusTopLeft, state.bgBorderRadiusBottomLeft, state.bgBorderRadiusBottomRight), maskPaint);
                // XOR with a full rectangle leaves opaque pixels only outside the rounded shape,
                // and DST_OUT then erases those corner pixels from the rendered bitmap.
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
                maskCanvas.drawRect(0.0f, 0.0f, ((float) canvasLimits.right) * ((float) d), ((float) canvasLimits.bottom) * ((float) d), maskPaint);
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                canvas.drawBitmap(cornerMask, 0.0f, 0.0f, maskPaint);
            }
            Utils.showHandles = true;
            return createBitmap;
        } catch (Exception | Error e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Utils.showHandles = true;
            return null;
        }
    }

    public boolean isDrawGrid() {
        // The grid setting lives in state, so undo and redo restore it too.
        return state.showGrid;
    }

    /**
     * Tests against the rotate handle as last placed by drawObjects. rotateHandleMatrix is set
     * only there, so the test follows the most recent frame.
     */
    public boolean isInRotateHandle(int x, int y, ImageObject imageObject) {
        // The icon's bounds are mapped through the handle matrix, so the test uses the
        // axis-aligned box around the rotated icon.
        rotateHandleBounds.set(0.0f, 0.0f, rotateIcon.getWidth(), rotateIcon.getHeight());
        rotateHandleMatrix.mapRect(rotateHandleBounds);
        return imageObject != null && ((float) x) >= rotateHandleBounds.left && ((float) x) <= rotateHandleBounds.right && ((float) y) >= rotateHandleBounds.top && ((float) y) <= rotateHandleBounds.bottom;
    }

    public boolean undo() {
        // The current state goes onto the redo stack and the newest undo snapshot becomes a new
        // current state; redo keeps at most 40 entries and action 1 is reported.
        int size = undoStack.size() - 1;
        if (size >= 0) {
            redoStack.add(new DesignState(state, getContext()));
            state = new DesignState((DesignState) undoStack.get(size), getContext());
            undoStack.removeElementAt(size);
            if (redoStack.size() > 40) {
                redoStack.removeElementAt(0);
            }
            actionListener.onAction(1);
            invalidate();
            return true;
        }
        // The view is redrawn even when there was nothing to undo.
        invalidate();
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The static flag is refreshed from state on each frame, so a state replaced by undo or
        // redo is reflected.
        multipleSelectionActive = getMultipleSelectionMode();
        int save = canvas.save();
        // Scaling before translating puts canvasOffset in canvas units.
        canvas.scale(canvasScale, canvasScale);
        canvas.translate((float) canvasOffset.x, (float) canvasOffset.y);
        // Square corners clip to the canvas rectangle; any nonzero corner clips to the rounded
        // path, so objects are cut by the same corners as the background.
        if (state.bgBorderRadiusTopLeft == 0 && state.bgBorderRadiusTopRight == 0 && state.bgBorderRadiusBottomLeft == 0 && state.bgBorderRadiusBottomRight == 0) {
            canvas.clipRect(canvasLimits);
        } else {
            canvas.clipPath(buildRoundedRectPath((float) canvasLimits.left, (float) canvasLimits.top, (float) canvasLimits.right, (float) canvasLimits.bottom, state.bgBorderRadiusTopRight, state.bgBorderRadiusTopLeft, state.bgBorderRadiusBottomLeft, state.bgBorderRadiusBottomRight));
        }
        if (state.bgTextureDrawable == 0 || getBgOpacity() == 255) {
            if (state.bgGradient.equals("")) {
                canvas.drawColor(Color.argb(getBgOpacity(), Color.red(state.bgColor), Color.green(state.bgColor), Color.blue(state.bgColor)));
            } else {
                // The gradient shader is rebuilt only when missing or when state names a different
                // gradient.
                if (bgGradient == null || bgShader == null || !bgGradient.name.equals(state.bgGradient)) {
                    bgGradient = new GradientBinder.GradientModel(state.bgGradient);
                    bgShader = bgGradient.createShaderInRect(canvasLimits);
                    gradientPaint.setShader(bgShader);
                }
                gradientPaint.setAlpha(getBgOpacity());
                canvas.drawPaint(gradientPaint);
            }
        }
        // Applying the size stored in state on each frame lets undo, redo or loaded designs change
        // the canvas; setCanvasSize returns at once when the size is unchanged.
        setCanvasSize(state.canvasWidth, state.canvasHeight, false);
        try {
            drawBackgroundTexture(canvas, 1.0d);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // Utils.gridOnBackground puts the grid under the objects; otherwise it is drawn over them.
        if (state.showGrid && Utils.gridOnBackground) {
            drawGrid(canvas);
        }
        drawObjects(canvas);
        if (state.showGrid && !Utils.gridOnBackground) {
            drawGrid(canvas);
        }
        drawAligningLines(canvas);
        if (boxSelecting && selectionRect != null) {
            // The box is drawn as a faint blue fill followed by a black outline kept 2 pixels wide
            // on screen.
            selectionPaint.setColor(Color.BLUE);
            selectionPaint.setAlpha(20);
            selectionPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(selectionRect, selectionPaint);
            selectionPaint.setStrokeWidth(2.0f / canvasScale);
            selectionPaint.setColor(Color.BLACK);
            selectionPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(selectionRect, selectionPaint);
        }
        // Restoring removes the scale, translation and clip so the view's own drawing is not
        // affected.
        canvas.restoreToCount(save);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // One finger goes to handleTouch and resets the pinch start, so the next two-finger touch
        // begins a new pinch; two or more fingers go to the pinch handler.
        if (motionEvent.getPointerCount() == 1) {
            pinchStartDistance = 0.0f;
            handleTouch(motionEvent);
        } else {
            handleZoomGesture(motionEvent);
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Redraws happen at most once for each millisecond value, skipping repeats within the same
        // millisecond.
        if (lastInvalidateTime != currentTimeMillis) {
            invalidate();
            lastInvalidateTime = currentTimeMillis;
        }
        super.onTouchEvent(motionEvent);
        // Every event is consumed, and the base View still sees it for its own long-press and
        // click handling.
        return true;
    }

    public void addObject(ImageObject imageObject) {
        // Appends on top of the drawing order, without pushing an undo state or selecting the
        // object.
        state.items.add(imageObject);
    }

    public void pushUndoState() {
        undoStack.add(new DesignState(state, getContext()));
        redoStack.clear();
        if (undoStack.size() > 40) {
            undoStack.removeElementAt(0);
        }
    }

    public void removeObject(ImageObject imageObject) {
        // A snapshot is pushed even when the object is null or absent; only an object found by
        // identity is removed, followed by action 0.
        pushUndoState();
        if (imageObject != null) {
            Iterator it = state.items.iterator();
            while (it.hasNext()) {
                if (((ImageObject) it.next()) == imageObject) {
                    state.items.remove(imageObject);
                    actionListener.onAction(0);
                    return;
                }
            }
        }
    }

    public void clearBlendTextures() {
        // Both the built-in and the custom blend keys are removed, whichever one is in use.
        LogoMakerActivity.bitmapCache.remove("textureBgBlend_" + getBgTextureBlendDrawable());
        LogoMakerActivity.bitmapCache.remove("textureBgBlend_" + getBgCustomTextureBlendDrawable());
    }

    public void setBgBorderRadiusBottomLeft(int radius) {
        state.bgBorderRadiusBottomLeft = radius;
    }

    public void setBgBorderRadiusBottomRight(int radius) {
        state.bgBorderRadiusBottomRight = radius;
    }

    public void setBgBorderRadiusTopLeft(int radius) {
        state.bgBorderRadiusTopLeft = radius;
    }

    public void setBgBorderRadiusTopRight(int radius) {
        state.bgBorderRadiusTopRight = radius;
    }

    public void setBgColor(int color) {
        state.bgColor = color;
    }

    public void setBgCustomTextureBlendDrawable(String path) {
        state.bgCustomTextureBlendDrawable = path;
    }

    public void setBgCustomTextureDrawable(String path) {
        state.bgCustomTextureDrawable = path;
    }

    public void setBgGradient(String name) {
        state.bgGradient = name;
        // The gradient model and shader are rebuilt at once for the current canvas limits, so
        // onDraw's name check finds them current.
        bgGradient = new GradientBinder.GradientModel(name);
        bgShader = bgGradient.createShaderInRect(canvasLimits);
        gradientPaint.setShader(bgShader);
    }

    public void setBgOpacity(int opacity) {
        state.bgOpacity = opacity;
    }

    public void setBgTextureBlendDrawable(int texture) {
        state.bgTextureBlendDrawable = texture;
    }

    public void setBgTextureDrawable(int texture) {
        state.bgTextureDrawable = texture;
        // Choosing a texture clears the gradient; setting 0 leaves the gradient as it was.
        if (texture != 0) {
            state.bgGradient = "";
        }
    }

    public void setBgTextureFilterAdjuster(int adjuster) {
        state.bgTextureFilterAdjuster = adjuster;
    }

    public void setBgTextureFilterOpacity(int opacity) {
        state.bgTextureFilterOpacity = opacity;
    }

    public void setBgTextureFilterType(String filterType) {
        state.bgTextureFilterType = filterType;
    }

    public void setBgTextureScale(int scale) {
        state.bgTextureScale = scale;
    }

    public void setBgTextureTileMode(int tileMode) {
        state.bgTextureTileMode = tileMode;
    }

    public void setCanvasOffset(Point point) {
        canvasOffset = point;
    }

    public void setCanvasScale(float scale) {
        canvasScale = scale;
        // The activity's static zoomScale is kept equal to the view's scale.
        LogoMakerActivity.zoomScale = scale;
    }

    public void setCurrentColor(int color) {
        state.currentColor = color;
    }

    public void setCurrentFont(int font) {
        currentFont = font;
    }

    public void setCurrentStrokeWidth(int strokeWidth) {
        currentStrokeWidth = strokeWidth;
    }

    public void setDrawGrid(boolean show) {
        state.showGrid = show;
    }

    public void setMultipleSelectionMode(boolean enabled) {
        state.multipleSelectionMode = enabled;
        // The static flag is set as well, so drawing sees the change before the next onDraw
        // refresh.
        multipleSelectionActive = enabled;
    }

    public void clearBgTextures() {
        // Only the scale-1 entries are removed; textures cached for other render scales stay in
        // the cache.
        LogoMakerActivity.bitmapCache.remove("textureBG_" + state.bgTextureFilterType + state.bgCustomTextureDrawable + state.bgTextureBlendDrawable + state.bgCustomTextureBlendDrawable + 1.0d);
        LogoMakerActivity.bitmapCache.remove("textureBG_" + state.bgTextureFilterType + state.bgTextureDrawable + state.bgTextureBlendDrawable + state.bgCustomTextureBlendDrawable + 1.0d);
    }

    public void clearObjects() {
        // Each recycle runs in its own try, so a failing object is recorded and the rest are still
        // recycled.
        Iterator it = getImageObjects().iterator();
        while (it.hasNext()) {
            ImageObject imageObject = (ImageObject) it.next();
            try {
                imageObject.recycleBitmaps();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        state.items.clear();
        Iterator redoStates = redoStack.iterator();
        while (redoStates.hasNext()) {
            Iterator items = ((DesignState) redoStates.next()).items.iterator();
            while (items.hasNext()) {
                ImageObject imageObject = (ImageObject) items.next();
                try {
                    imageObject.recycleBitmaps();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }
        redoStack.clear();
        Iterator undoStates = undoStack.iterator();
        while (undoStates.hasNext()) {
            Iterator items = ((DesignState) undoStates.next()).items.iterator();
            while (items.hasNext()) {
                ImageObject imageObject = (ImageObject) items.next();
                try {
                    imageObject.recycleBitmaps();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }
        undoStack.clear();
    }

    /**
     * Fits the canvas into the editor area and centres it. A canvas that fits is shown at scale 1,
     * or enlarged when it is smaller in both directions. A larger one is shrunk by width and then
     * by height. Offsets are in canvas units because onDraw translates after scaling. Nothing
     * happens unless the size changed or force is true, so onDraw can call this every frame.
     */
    public void setCanvasSize(int width, int height, boolean force) {
        // The size is only applied when it differs or force is true.
        if (canvasLimits.width() != width || canvasLimits.height() != height || force) {
            // onDraw passes state.canvasWidth and state.canvasHeight back in every frame, so
            // changing those fields resizes the canvas.
            state.canvasWidth = width;
            state.canvasHeight = height;
            LogoMakerActivity.canvasWidth = width;
            LogoMakerActivity.canvasHeight = height;
            float w = ((float) width) * 1.0f;
            float h = ((float) height) * 1.0f;
            int offsetY = 0;
            // First the canvas is centred at scale 1 on any axis smaller than the editor area.
            int offsetX = width < LogoMakerActivity.displayWidth ? (int) ((((float) LogoMakerActivity.displayWidth) - w) / 2.0f) : 0;
            if (height < LogoMakerActivity.editorHeight) {
                offsetY = (int) ((((float) LogoMakerActivity.editorHeight) - h) / 2.0f);
            }
            setCanvasOffset(new Point(offsetX, offsetY));
            canvasLimits = new Rect(0, 0, width, height);
            if (width <= LogoMakerActivity.displayWidth && height <= LogoMakerActivity.editorHeight) {
                canvasScale = 1.0f;
            }
            // A canvas smaller on both axes is enlarged to fit: on a 1080 x 1500 area a 720 x 1280
            // canvas gets scale 1500 / 1280 = 1.171875 and offsets of 100 and 0 canvas units.
            if (width < LogoMakerActivity.displayWidth && height < LogoMakerActivity.editorHeight) {
                canvasScale = Math.min(((float) LogoMakerActivity.displayWidth) / w, ((float) LogoMakerActivity.editorHeight) / h);
                int enlargedX = (int) (((((float) LogoMakerActivity.displayWidth) - (canvasScale * w)) / 2.0f) / canvasScale);
                int enlargedY = (int) (((((float) LogoMakerActivity.editorHeight) - (canvasScale * h)) / 2.0f) / canvasScale);
                setCanvasOffset(new Point(enlargedX, enlargedY));
            }
            // Too wide shrinks to the display width, and too tall lowers the scale further when
            // height needs more: a 2000 x 1000 canvas on 1080 x 1500 gets 0.54, with offsets 0 and
            // (1500 - 540) / 2 / 0.54 = 888.
            if (width > LogoMakerActivity.displayWidth) {
                canvasScale = ((float) LogoMakerActivity.displayWidth) / w;
            }
            if (height > LogoMakerActivity.editorHeight && ((float) LogoMakerActivity.editorHeight) / h < canvasScale) {
                canvasScale = ((float) LogoMakerActivity.editorHeight) / h;
            }
            if (canvasScale < 1.0f) {
                int shrunkX = (int) (((LogoMakerActivity.displayWidth - ((int) (w * canvasScale))) / 2) / canvasScale);
                int shrunkY = (int) (((LogoMakerActivity.editorHeight - ((int) (canvasScale * h))) / 2) / canvasScale);
                setCanvasOffset(new Point(shrunkX, shrunkY));
            }
            LogoMakerActivity.zoomScale = canvasScale;
            // Action 7 reports the new size, and the view redraws.
            actionListener.onAction(7);
            invalidate();
        }
    }

    public boolean redo() {
        int size = redoStack.size() - 1;
        if (size >= 0) {
            // The current state goes onto the undo stack and the newest redo snapshot becomes a
            // new current state, followed by action 1.
            undoStack.add(new DesignState(state, getContext()));
            state = new DesignState((DesignState) redoStack.get(size), getContext());
            redoStack.removeElementAt(size);
            actionListener.onAction(1);
            invalidate();
            return true;
        }
        return false;
    }

    public void setGridCellSize(int cellSize) {
        gridCellSize = cellSize;
        // The snap guide margin follows the cell size at three quarters; a 40-unit cell gives 30.
        aligningMargin = (cellSize * 3) / 4.0f;
    }

    /**
     * Called with each new canvas scale during a pinch in zoomMode.
     */
    public interface ScaleListener {
        void onScaleChanged(float scale);
    }

    /**
     * Receives the integer action codes this view reports after taps, selections, undo, redo,
     * resizes and clearing.
     */
    public interface ActionListener {
        void onAction(int action);
    }

    /**
     * Receives width relative to minSliderWidth, rotation in whole degrees, and text size minus 8
     * for text objects or 0 for others.
     */
    public interface PropertyListener {
        void onPropertiesChanged(int width, int rotation, int textSize);
    }

    /**
     * Receives the rotation, truncated to whole degrees, on each step of a rotate-handle drag.
     */
    public interface RotationListener {
        void onRotationChanged(int rotation);
    }

    /**
     * One guide segment in canvas units; type 0 marks horizontal lines to other objects, 1
     * vertical lines to other objects, 2 the canvas's horizontal centre and 3 its vertical centre.
     */
    private static class AligningLine {
        private final Integer startX;
        private final Integer startY;
        private final Integer endX;
        private final Integer endY;
        private final Integer color;
        public final int type;

        public AligningLine(Integer startX, Integer startY, Integer endX, Integer endY, Integer type) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
            // The type indexes a four-entry colour table, so only types 0 to 3 are valid.
            color = new Integer[]{Color.parseColor("#02EC98"), Color.parseColor("#4078c0"), Color.parseColor("#e840e2"), Color.parseColor("#9140e8")}[type.intValue()];
            this.type = type;
        }

        /**
         * Static accessors read the boxed fields; drawAligningLines checks the four coordinates
         * for null before drawing.
         */
        static Integer getColor(AligningLine aligningLine) {
            return aligningLine.color;
        }

        static Integer getStartX(AligningLine aligningLine) {
            return aligningLine.startX;
        }

        static Integer getEndX(AligningLine aligningLine) {
            return aligningLine.endX;
        }

        static Integer getStartY(AligningLine aligningLine) {
            return aligningLine.startY;
        }

        static Integer getEndY(AligningLine aligningLine) {
            return aligningLine.endY;
        }
    }
}
