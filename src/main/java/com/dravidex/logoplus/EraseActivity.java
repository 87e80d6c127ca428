/*
 * Lets the user cut away parts of an image passed in by URI, using an erase brush, a restore
 * brush, a lasso, shape crops and similar-colour fills, then writes the trimmed result as a PNG in
 * the cache directory and returns its path. onCreate decodes sourceBitmap, and loadImage builds a
 * screen-sized baseBitmap, an originalBitmap replay base and the editable workBitmap behind
 * drawCanvas. CanvasTouchListener maps touches to bitmap coordinates with the image view's zoom
 * and translation and routes them by toolMode. Each committed edit is pushed by saveState into
 * five parallel lists that must stay index-aligned; undo and redo move entries between these and
 * the redo lists, and redrawAll replays them over originalBitmap. On save, buildResultBitmap
 * carries the edits back to source resolution and cropToContent trims empty borders.
 */
package com.dravidex.logoplus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import async.tasks.runner.TaskRunner;

import com.dravidex.logoplus.view.BrushView;
import com.dravidex.logoplus.view.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.Executors;

public class EraseActivity extends AppCompatActivity {

    /**
     * Shape-crop direction last picked (5 keeps the inside of the shape, 15 keeps the outside);
     * set by onCropShapeModeChange and reused when the shapes panel is reopened.
     */
    public int lastCropMode = 5;
    ImageButton backButton, resetButton, saveButton, undoButton, redoButton;
    LinearLayout eraseButton, lassoButton, cropShapesButton, restoreButton, targetAreaButton, softEdgeButton, widthContainer,
            cropShapesContainer, thresholdContainer, currentBgButton, blurSizeContainer;
    BrushView brushView;
    TouchImageView imageView;
    /**
     * displayDensity is truncated to an int, so a density of 2.75 becomes 2 and gives a
     * toolbarOffsetY of 132 pixels.
     */
    int screenWidth, screenHeight, displayDensity;
    Point screenSize;
    RelativeLayout imageContainer;
    /**
     * baseBitmap is the unedited, screen-sized image that the restore brush and fill undo read
     * from; workBitmap is the edited image drawn through drawCanvas and shown in imageView.
     */
    Bitmap baseBitmap, workBitmap;
    /**
     * Filled by buildResultBitmap at sourceBitmap's resolution, then trimmed and compressed by
     * saveImage.
     */
    public Bitmap resultBitmap;
    /**
     * Canvas over workBitmap; loadImage recreates it whenever workBitmap is replaced, so nothing
     * else should keep an older instance.
     */
    Canvas drawCanvas;
    /**
     * Vertical shift subtracted from touch Y by the fill tools, which aim at the finger itself
     * rather than at the offset brush cursor.
     */
    public float toolbarOffsetY;
    /**
     * While true, CanvasTouchListener skips all editing and passes touches straight to imageView.
     */
    public boolean panMode;
    /**
     * brushWidth is in screen pixels; scaledBrushSize is the same width in bitmap pixels,
     * brushWidth / zoom, so a width of 70 at zoom 2 paints 35 bitmap pixels.
     */
    float brushWidth = 70, scaledBrushSize;
    /**
     * Path being built in bitmap coordinates; saveState stores this instance in history and
     * replaces it with a new Path.
     */
    Path currentPath;
    SeekBar offsetSeekBar;
    /**
     * scaledFromSource means baseBitmap is smaller than sourceBitmap; fillRequested means the last
     * fill hit an opaque pixel so the threshold slider may redo it; erasePending asks scheduleFill
     * to revert the previous fill first; strokeLimitReached and strokeInBounds track the current
     * stroke.
     */
    boolean scaledFromSource, fillRequested, erasePending, strokeLimitReached, strokeInBounds;
    // 1=erase, 2=restore, 3=color replace, 4=target area fill, 5=crop shape (inside), 6=recorded fill of modes 3 and 4, 7=lasso, 15=crop shape (outside)
    int toolMode = 1, fillX, fillY, strokeLimit = 20, strokeSteps;
    /**
     * touchState is 0 when idle, 1 during a single-finger edit and 5 after a multi-touch gesture;
     * undo, redo and save run only at 0. cursorOffset is how many pixels the brush point sits
     * above the finger.
     */
    int touchState = 0, cursorOffset = 250, threshold = 50, undoLimit = 10;
    /**
     * PNG written by saveImage; returnResult passes its path back only if it exists.
     */
    File savedFile;
    /**
     * sourceBitmap is the full-resolution decode. originalBitmap is the base that redrawAll
     * replays onto: a copy of baseBitmap with history entries pushed out by the undo limit baked
     * into it.
     */
    Bitmap sourceBitmap, originalBitmap;
    /**
     * Index i in paths, pointHistory, toolModes, strokeWidths and blurRadii together describes one
     * edit; any add or remove has to touch all five in the same order.
     */
    ArrayList<Path> paths = new ArrayList<>();
    private ArrayList<Path> redoPaths = new ArrayList<>();
    /**
     * For fill entries (mode 6) each Vector lists every pixel cleared, which is how fills are
     * replayed and reverted; other entries store whatever currentPoints held when they were saved.
     */
    ArrayList<Vector<Point>> pointHistory = new ArrayList<>(),  redoPoints = new ArrayList<>();
    Vector<Float> strokeWidths = new Vector<>(), redoStrokeWidths = new Vector<>(), blurRadii = new Vector<>(), redoBlurRadii = new Vector<>();
    Vector<Integer> toolModes = new Vector<>(), redoToolModes = new Vector<>();
    /**
     * Collects pixels cleared by floodFill and replaceColor until saveState moves it into
     * pointHistory.
     */
    Vector<Point> currentPoints;
    private ProgressBar progressBar;
    SeekBar widthSeekBar, thresholdSeekBar, blurSeekBar;
    AlertDialog exitDialog;
    /**
     * blurRadius is the slider progress divided by 10, from 0 to 15 screen pixels;
     * scaledBlurRadius is that value divided by the zoom at stroke start.
     */
    float blurRadius = 0, scaledBlurRadius = 0;
    /**
     * Cursor mode brought back when pan mode ends; updateToolButtons sets it for the selected
     * tool.
     */
    int defaultBrushMode = 1;


    /**
     * Commits currentPath and currentPoints as a new history entry with the active tool's mode,
     * brush size and blur. Only the record is stored here, so the edit must already be drawn on
     * workBitmap; redrawAll later replays it from this record.
     */
    private void saveState() {
        // remove oldest paths to keep number under max number (10)
        if (paths.size() >= undoLimit) {
            // apply oldest paths to original if over max number
            applyHistoryToOriginal();
            // Removal must follow applyHistoryToOriginal, which reads index 0 of each list.
            pointHistory.remove(0);
            paths.remove(0);
            toolModes.remove(0);
            strokeWidths.remove(0);
            blurRadii.remove(0);
        }

        // Committing into an empty history makes undo available and leaves nothing to redo.
        if (paths.size() == 0) {
            undoButton.setEnabled(true);
            redoButton.setEnabled(false);
        }
        if (toolMode == 1) {
            toolModes.add(1);
        } else if (toolMode == 2) {
            toolModes.add(2);
        } else if (toolMode == 4 || toolMode == 3) {
            // Colour replace (3) and target-area fill (4) are both recorded as 6, meaning replay
            // sets the listed pixels transparent instead of drawing a path.
            toolModes.add(6);
        } else if (toolMode == 7) {
            toolModes.add(7);
        } else if (toolMode == 5) {
            toolModes.add(5);
        } else if (toolMode == 15) {
            toolModes.add(15);
        }
        strokeWidths.add(scaledBrushSize);
        blurRadii.add(scaledBlurRadius);
        paths.add(currentPath);
        // New objects are needed because the stored Path and Vector are shared with history and
        // must not change with the next stroke.
        currentPath = new Path();
        pointHistory.add(currentPoints);
        currentPoints = new Vector<>();
    }

    /**
     * Turns the drag rectangle held by brushView, from the shape start to the cursor in screen
     * coordinates, into a shape path in bitmap coordinates. It draws the path as an alpha mask on
     * a cleared workBitmap and composites a saved copy through it: SRC_IN keeps the pixels inside
     * the shape for mode 5, SRC_OUT keeps those outside for mode 15.
     */
    private void applyCropShape() {
        // Get a copy of working bitmap; it's used in final step, switched PorterDuff mode
        Bitmap copy = workBitmap.copy(workBitmap.getConfig(), true);
        drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        float zoom = getZoom();
        PointF transform = getTransformPoint();

        // Convert rect dimensions and position to working bitmap coordinates
        float left = (brushView.shapeStartX - transform.x) / zoom;
        float top = (brushView.shapeStartY - transform.y) / zoom;
        float right = (brushView.cursorX - transform.x) / zoom;
        float bottom = (brushView.cursorY - transform.y) / zoom;
        RectF r = new RectF(left, top, right, bottom);
        // width and height are negative when the drag goes up or to the left; the shapes below
        // then come out mirrored.
        float width = r.right - r.left;
        float height = r.bottom - r.top;
        switch (brushView.getCropMode()) {
            case 1: // circle
                // Circle: the longer side is cut to the shorter while keeping its sign. Example:
                // left 0, right 100, top 0, bottom -60 gives right = 60, centre (30, -30) and
                // radius 30.
                float size = right - left, size2 = bottom - top;
                if (Math.abs(size) < Math.abs(size2)) bottom = top + Math.copySign(size, size2);
                else if (Math.abs(size) > Math.abs(size2)) right = left + Math.copySign(size2, size);
                float cx = (right + left) / 2, cy = (bottom + top) / 2, radius = Math.abs(left - (right)) / 2;
                currentPath.addCircle(cx, cy, radius, Path.Direction.CCW);
                break;
            case 2: // oval
                currentPath.addOval(r, Path.Direction.CCW);
                break;
            case 3: // heart
                // The heart is built in a local box from (0,0) to (width,height) and moved into
                // place after the switch; control points at 1.32 and -0.32 of the width push the
                // lobes past the box sides.
                currentPath.moveTo((width * .5f), (height));
                currentPath.cubicTo((width * .75f), (height * .875f), (width * 1.32f), (0), (width * .75f), (0));
                currentPath.cubicTo((width * .625f), (0), (width * .5f), (height * .1f), (width * .5f), (height * .2f));
                currentPath.cubicTo((width * .5f), (height * .1f), (width * .375f), (0), (width * .25f), (0));
                currentPath.cubicTo((width * -.32f), (0), (width * .25f), (height * .875f), (width * .5f), (height));
                currentPath.close();
                break;
            case 4: // triangle
                // Apex at the top centre, base along the bottom edge of the box.
                currentPath.moveTo(width * .5f, 0);
                currentPath.lineTo(width, height);
                currentPath.lineTo(0, height);
                currentPath.close();
                break;
            case 5: // right triangle
                currentPath.moveTo(0, 0);
                currentPath.lineTo(0, height);
                currentPath.lineTo(width, height);
                currentPath.close();
                break;
            case 6: // star
                // The two arrays hold matching x and y fractions of the box, one pair per vertex;
                // the star's ten pairs alternate between outer points and inner corners.
                currentPath = BrushView.createPolygon(new float[]{0.5f, 0.61f, 1f, 0.7f, 0.8f, 0.5f, 0.2f, 0.3f, 0, 0.39f}, new float[]{0, .38f, .38f, .61f, 1, .76f, 1, .61f, .38f, .38f}, width, height);
                break;
            case 7: // rhomb
                currentPath = BrushView.createPolygon(new float[]{0.5f, 1f, 0.5f, 0}, new float[]{0, 0.5f, 1f, 0.5f}, width, height);
                break;
            case 8: // pentagon
                currentPath = BrushView.createPolygon(new float[]{0.5f, 1f, 0.8f, 0.2f, 0}, new float[]{0, 0.38f, 1f, 1f, 0.38f}, width, height);
                break;
            case 9: // hexagon
                currentPath = BrushView.createPolygon(new float[]{0.25f, 0.75f, 1f, 0.75f, 0.25f, 0}, new float[]{0, 0, 0.5f, 1.0f, 1.0f, 0.5f}, width, height);
                break;
            case 10: // octagon
                currentPath = BrushView.createPolygon(new float[]{0.3f, 0.7f, 1f, 1f, 0.7f, 0.3f, 0, 0}, new float[]{0, 0, 0.3f, 0.7f, 1f, 1f, 0.7f, 0.3f}, width, height);
                break;
            case 11:  // speech bubble
                // The bubble outline runs around the box, and the last curves form the tail at the
                // lower left before returning to the start point.
                currentPath.moveTo((width * .1f), (height * .8f));
                currentPath.cubicTo((width * .1f), (height * .73f), (width * .05f), (height * .67f), (width * .03f), (height * .6f));
                currentPath.cubicTo((width * -.02f), (height * .47f), (width * .02f), (height * .3f), (width * .08f), (height * .21f));
                currentPath.cubicTo((width * .23f), (height * .0f), (width * .56f), (height * -.04f), (width * .73f), (height * .05f));
                currentPath.cubicTo((width * .88f), (height * 0.12f), (width * 1f), (height * .27f), (width * 1.f), (height * .47f));
                currentPath.cubicTo((width * 1f), (height * .67f), (width * .86f), (height * .83f), (width * .69f), (height * .89f));
                currentPath.cubicTo((width * .51f), (height * .95f), (width * .34f), (height * .90f), (width * .23f), (height * .92f));
                currentPath.cubicTo((width * .14f), (height * .93f), (width * .09f), (height * .97f), (width * .02f), (height * .99f));
                currentPath.cubicTo((width * .04f), (height * .94f), width * .1f, (height * .86f), width * .1f, (height * .8f));
                break;
            default:
                break;
        }
        // offset custom shape?
        if (brushView.getCropMode() != 1 && brushView.getCropMode() != 2)
            currentPath.offset(r.left, r.top);
        // Circle and oval were drawn at absolute coordinates; every other shape was built from the
        // origin and has been shifted by r.left and r.top.
        Paint p = new Paint();
        p.setAntiAlias(true);

        try {
            // A positive radius, already in bitmap pixels, blurs the mask so the cut edge fades
            // instead of ending sharply.
            if (scaledBlurRadius > 0) {
                p.setMaskFilter(new BlurMaskFilter(scaledBlurRadius, BlurMaskFilter.Blur.NORMAL));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new Paint draws in opaque black, so the path leaves a solid alpha mask on the cleared
        // bitmap.
        drawCanvas.drawPath(currentPath, p);
        Paint p2 = new Paint();
        p2.setAntiAlias(true);
        // actual cropping of shape
        if (toolMode == 5)
            p2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        else
            p2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // Pixels of the copy survive only where the mask allows, based on the mask's alpha and the
        // chosen mode.
        drawCanvas.drawBitmap(copy, 0, 0, p2);

        imageView.invalidate();
        // The shape crop has already changed workBitmap; the caller records it with saveState
        // right after this.
        undoButton.setEnabled(true);
    }

    /**
     * Runs a connected fill at (fillX, fillY) after a 100 ms delay so the progress bar appears
     * before the fill blocks the main thread, then waits another 100 ms before restoring the
     * controls.
     */
    private void scheduleFill() {
        thresholdContainer.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // Blocks touches on the window until the fill finishes, so no other edit can change the
        // bitmap or history meanwhile.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        thresholdSeekBar.setEnabled(false);
        // Run in a runnable to allow the UI to update
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                // Set by the threshold slider: the previous fill entry is reverted from baseBitmap
                // and dropped, so the new threshold replaces the old fill instead of adding to it.
                if (erasePending) {
                    try {
                        restoreFromOriginal(); // Clear before re-coloring
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // fillX and fillY come from a bounds check against the same bitmap, so this guards
                // against a bitmap replaced in between.
                if (fillY < workBitmap.getHeight()) {
                    try {
                        // The tapped pixel's colour is the reference for the whole fill, and every
                        // cleared pixel is appended to currentPoints.
                        floodFill(workBitmap, new Point(fillX, fillY),
                                workBitmap.getPixel(fillX, fillY), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // floodFill clears fillRequested when the tapped pixel was already transparent,
                // and then nothing is committed.
                if (fillRequested) {
                    saveState();
                    clearRedoHistory();
                    undoButton.setEnabled(true);
                    redoButton.setEnabled(false);
                }
                new Handler().postDelayed(new Runnable() {  //delay to update ui
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        // Only the target-area tool shows the threshold slider again.
                        if (toolMode == 4)
                            thresholdContainer.setVisibility(View.VISIBLE);
                        thresholdSeekBar.setEnabled(true);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }, 100);
            }
        }, 100);
    }


    /**
     * Applies the lasso: keeps only the part of workBitmap inside currentPath and clears the rest;
     * the touch listener commits it with saveState afterwards.
     */
    private void applyCropMask() {
        Bitmap bm = workBitmap.copy(workBitmap.getConfig(), true);  // to create mask, we need a copy of actual image
        // workBitmap is cleared so that the next draw builds a pure mask from the path alone.
        drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR); // make canvas transparent before masking (create a mask)
        Paint p = new Paint();
        // blur mask?
        try {
            if (scaledBlurRadius > 0) {
                p.setMaskFilter(new BlurMaskFilter(scaledBlurRadius, BlurMaskFilter.Blur.NORMAL));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        p.setAntiAlias(true);
        drawCanvas.drawPath(currentPath, p); // draw and blur mask on canvas
        // The blur must shape only the mask edge; leaving it on would also blur the image drawn
        // next.
        p.setMaskFilter(null); // draw original image without blur!
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        drawCanvas.drawBitmap(bm, 0, 0, p); // draw our actual image, only area inside mask will be automatically drawn on canvas
        imageView.invalidate();
    }

    /**
     * Commits a finished erase (mode 1) or restore (mode 2) stroke onto workBitmap with the same
     * paint settings redrawAll uses, so later replays match what the user saw.
     */
    private void drawBrushStroke() {

        Paint paint = new Paint();
        // blur mask?
        try {
            if (scaledBlurRadius > 0) {
                paint.setMaskFilter(new BlurMaskFilter(scaledBlurRadius, BlurMaskFilter.Blur.NORMAL));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (toolMode == 1) {
            paint.setStrokeWidth(scaledBrushSize);
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // A transparent colour with SRC writes alpha 0 along the stroke rather than blending,
            // which is what erases.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else if (toolMode == 2) {
            paint.setStrokeWidth(scaledBrushSize);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // The shader has no matrix and baseBitmap matches the canvas size, so each stroke
            // pixel takes the base pixel at the same position, putting original content back.
            BitmapShader myShader = new BitmapShader(baseBitmap, Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);
            paint.setColor(Color.WHITE);
            paint.setShader(myShader);
        }
        // Only modes 1 and 2 get configured above; the touch listener calls this for those modes
        // alone.
        drawCanvas.drawPath(currentPath, paint);
        imageView.invalidate();

    }

    /**
     * Builds resultBitmap. For a scaled-down edit the colours come from full-resolution
     * sourceBitmap and only the alpha of workBitmap, scaled up, is applied. Otherwise it is a
     * straight copy of workBitmap.
     */
    private void buildResultBitmap() { // final bitmap to be returned (when user hits "save")

        if (scaledFromSource) {
            // some bitmaps has been scaled! - apply changes to original size bitmap

            Bitmap step1 = Bitmap.createBitmap(
                    sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(),
                    sourceBitmap.getConfig());

            // step1 starts white and has workBitmap scaled up and cut out of it with DST_OUT, so
            // it ends opaque where the user erased and clear where the image was kept.
            Canvas c2 = new Canvas(step1);
            Paint p3 = new Paint();
            p3.setColor(Color.argb(255, 255, 255, 255));
            Rect r = new Rect(0, 0, workBitmap.getWidth(), workBitmap.getHeight());
            Rect r2 = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            // Fills the whole source-sized canvas with opaque white.
            c2.drawRect(r2, p3);
            // Cut the scaled up working bitmap out of the white canvas
            p3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // Drawing from r to r2 stretches the screen-sized work alpha to source resolution.
            c2.drawBitmap(workBitmap, r, r2, p3);
            resultBitmap = null;
            // Now set alpha of result bitmap to match the scaled up working bitmap alpha
            resultBitmap = Bitmap.createBitmap(
                    sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(),
                    sourceBitmap.getConfig());
            Canvas c3 = new Canvas(resultBitmap);
            // resultBitmap starts as the full-resolution source.
            c3.drawBitmap(sourceBitmap, 0, 0, null);
            Paint p4 = new Paint();
            p4.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // DST_OUT removes source pixels by step1's alpha. Work alpha 255 leaves step1 at 0 and
            // the pixel intact; work alpha 0 erases it; work alpha 128 leaves about 128.
            c3.drawBitmap(step1, 0, 0, p4);
            if (!step1.isRecycled()) {
                step1.recycle();
            }
        } else {
            // no bitmaps has been scaled!
            resultBitmap = null;
            // No scaling took place, so the edited bitmap already has the source size.
            resultBitmap = workBitmap.copy(workBitmap.getConfig(), true);

        }
    }
    // pixel analyzer methods, cropping

    static Bitmap cropToContent(final Bitmap bmp) {
        // Trims borders made of pixels whose ARGB value is exactly 0. Four scans find the first
        // column, first row, last column and last row holding any other value; content only in
        // columns 10 to 20 and rows 30 to 40 gives an 11 by 11 bitmap. A bitmap with no such
        // pixels leaves right and bottom past the edge, createBitmap throws, and the input is
        // returned unchanged.
        try {
            final int width = bmp.getWidth();
            final int height = bmp.getHeight();
            final int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
            bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

            int top = 0, right = width, bottom = height, left = 0;

            // Columns are scanned left to right, each from top to bottom, until any non-zero pixel
            // is found.
            loop:
            for (int x = 0; x < bmp.getWidth(); x++) {
                for (int y = 0; y < bmp.getHeight(); y++) {
                    if (pixels[x + (y * bmp.getWidth())] != 0) {
                        left = x;
                        break loop;
                    }
                }
            }

            // The top scan can start at column left because nothing lies to its left.
            loop:
            for (int y = 0; y < bmp.getHeight(); y++) {
                for (int x = left; x < bmp.getWidth(); x++) {
                    if (pixels[x + (y * bmp.getWidth())] != 0) {
                        top = y;
                        break loop;
                    }
                }
            }

            // Scanning back from the right edge only goes down to row top, as rows above it are
            // empty.
            loop:
            for (int x = width - 1; x >= left; x--) {
                for (int y = bmp.getHeight() - 1; y >= top; y--) {
                    if (pixels[x + (y * bmp.getWidth())] != 0) {
                        right = x;
                        break loop;
                    }
                }
            }

            loop:
            for (int y = height - 1; y >= top; y--) {
                for (int x = bmp.getWidth() - 1; x >= left; x--) {
                    if (pixels[x + (y * bmp.getWidth())] != 0) {
                        bottom = y;
                        break loop;
                    }
                }
            }

            // Width and height add 1 because right and bottom are inclusive pixel indices.
            return Bitmap.createBitmap(bmp, left, top, right - left + 1, bottom - top + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bmp;
    }

// flood fill to erase connected pixels of similar color

    private void floodFill(Bitmap bmp, Point pt, int targetColor, int replacementColor) {
        // Scanline flood fill that sets connected pixels similar to targetColor to
        // replacementColor and records each one in currentPoints. A transparent target is refused
        // because transparent never counts as similar, and fillRequested is cleared so the caller
        // commits nothing.
        if (targetColor == Color.TRANSPARENT) {
            fillRequested = false;
            return;
        }
        Queue<Point> q = new LinkedList<>();
        q.add(pt);
        // Cleared pixels become transparent, and colorsSimilar rejects transparent, so no pixel is
        // filled twice and the queue drains.
        while (q.size() > 0) {
            Point n = q.poll();
            // A queued seed may already have been cleared by another row's pass, so it is checked
            // again before use.
            if (!colorsSimilar(bmp.getPixel(n.x, n.y), targetColor))
                continue;

            // e walks left from the seed, w walks right from the pixel after it, so the seed
            // itself is handled by the left pass.
            Point w = new Point(n.x + 1, n.y), e = new Point(n.x, n.y);
            while ((e.x > 0) && colorsSimilar(bmp.getPixel(e.x, e.y), targetColor)) {
                bmp.setPixel(e.x, e.y, replacementColor);
                currentPoints.add(new Point(e.x, e.y));
                // Matching pixels above and below each cleared pixel become new seeds; every
                // comparison uses the original targetColor, so a gradual colour drift cannot carry
                // the fill beyond threshold.
                if ((e.y > 0) && colorsSimilar(bmp.getPixel(e.x, e.y - 1), targetColor))
                    q.add(new Point(e.x, e.y - 1));
                if ((e.y < bmp.getHeight() - 1)
                        && colorsSimilar(bmp.getPixel(e.x, e.y + 1), targetColor))
                    q.add(new Point(e.x, e.y + 1));
                e.x--;
            }
            while ((w.x < bmp.getWidth() - 1)
                    && colorsSimilar(bmp.getPixel(w.x, w.y), targetColor)) {
                bmp.setPixel(w.x, w.y, replacementColor);
                currentPoints.add(new Point(w.x, w.y));
                if ((w.y > 0) && colorsSimilar(bmp.getPixel(w.x, w.y - 1), targetColor))
                    q.add(new Point(w.x, w.y - 1));
                if ((w.y < bmp.getHeight() - 1)
                        && colorsSimilar(bmp.getPixel(w.x, w.y + 1), targetColor))
                    q.add(new Point(w.x, w.y + 1));
                w.x++;
            }
        }
    }

    /**
     * Extends currentPath to the touch point, mapped into bitmap coordinates with the brush point
     * cursorOffset pixels above the finger. It also counts up to strokeLimit (20) steps, after
     * which strokeLimitReached lets a second finger no longer cancel the stroke.
     */
    private void continueStroke(TouchImageView iv, Bitmap work, float touchX, float touchY) {
        if (strokeSteps < strokeLimit) {
            strokeSteps++;

            if (strokeSteps == strokeLimit)
                strokeLimitReached = true;

        }
        float zoom = getZoom();
        float logicalY = touchY - cursorOffset;
        // Get offset point on image in
        // case user is zoomed/panned in imageview
        PointF transform = getTransformPoint();
        // Example: touch (500, 900), cursorOffset 250, translation (100, 50), zoom 2 gives bitmap
        // (200, 300).
        int x = (int) ((touchX - transform.x) / zoom);
        int y = (int) ((logicalY - transform.y) / zoom);

        // The stroke counts as inside the image once any point lands strictly within the bitmap;
        // only then is it applied and saved on release.
        if (!strokeInBounds && x > 0 && x < work.getWidth() && y > 0 && y < work.getHeight()) {
            strokeInBounds = true;
        }
        // Only the path grows here; workBitmap changes when drawBrushStroke or applyCropMask runs
        // on release.
        currentPath.lineTo(x, y);
    }

    /**
     * Starts a target-area fill at the touched bitmap pixel, using toolbarOffsetY instead of the
     * cursor offset, and remembers the point so the threshold slider can redo the fill.
     */
    private void startFillAt(float touchX, float touchY) {
        fillRequested = false;
        float zoom = getZoom();
        // logical y = adjusted y - space for cursor offset if applied
        float logicalY = touchY - toolbarOffsetY;
        // Get offset point on image in
        // case user is zoomed/panned in imageview
        PointF transform = getTransformPoint();
        int x = (int) ((touchX - transform.x) / zoom);
        int y = (int) ((logicalY - transform.y) / zoom);

        // Bounds are inclusive at 0 here, unlike the stroke check in continueStroke.
        if ((x >= 0) && (x < workBitmap.getWidth()) && (y >= 0) && (y < workBitmap.getHeight())) { // only draw if touch is in image area
            fillRequested = true;
            fillX = x;
            fillY = y;
            // A fresh tap starts a new fill, so no earlier fill is reverted.
            erasePending = false; // a new fill has no previous fill to restore
            scheduleFill();
        }
    }

    /**
     * Starts currentPath at the mapped touch point and fixes brush size and blur in bitmap pixels
     * for the whole stroke, so zooming mid-stroke does not change the width.
     */
    private void beginStroke(TouchImageView iv, Bitmap work, float touchX, float touchY) {
        float zoom = getZoom();
        float logicalY = touchY - cursorOffset;
        // A new edit makes the redo entries invalid, so they are dropped.
        if (redoPaths.size() > 0) { // Clear all redo paths so we can't redo any more after a new draw action
            clearRedoHistory();
        }
        // Get offset point on image in case user is zoomed/panned in imageview
        PointF transform = getTransformPoint();
        int x = (int) ((touchX - transform.x) / zoom);
        int y = (int) ((logicalY - transform.y) / zoom);
        currentPath.moveTo(x, y);

        scaledBrushSize = brushWidth / zoom;
        scaledBlurRadius = blurRadius / zoom;
    }

    /**
     * Colour replace: clears every pixel in the whole bitmap whose colour is similar to the tapped
     * one, connected or not, and commits a fill entry only if at least one pixel changed.
     */
    private void tapFill(float touchX, float touchY) {
        fillRequested = false;
        float zoom = getZoom();
        // logical y = adjusted y - space for cursor offset if applied
        float logicalY = touchY - toolbarOffsetY;
        // Get offset point on image in
        // case user is zoomed/panned in imageview
        PointF transform = getTransformPoint();
        int x = (int) ((touchX - transform.x) / zoom);
        int y = (int) ((logicalY - transform.y) / zoom);

        if ((x >= 0) && (x < workBitmap.getWidth()) && (y >= 0) && (y < workBitmap.getHeight())) { // only draw if touch is in image area
            int targetColor = workBitmap.getPixel(x, y);
            // Tapping an already transparent pixel does nothing.
            if (targetColor != Color.TRANSPARENT) {
                fillX = x;
                fillY = y;
                replaceColor(workBitmap, workBitmap.getPixel(x, y), 0);

                if (currentPoints.size() != 0) {
                    fillRequested = true;
                    if (redoPaths.size() > 0) {
                        clearRedoHistory();
                    }
                    saveState();
                }
            }
        }
    }

    /**
     * Rebuilds all working bitmaps from sourceBitmap: baseBitmap at screen size, originalBitmap as
     * a mutable ARGB_8888 copy used as the replay base, and workBitmap as a copy drawn onto a new
     * canvas. History is cleared and the erase tool selected.
     */
    public void loadImage() {
        // Reset first because createScaledBitmap sets it only when it actually scales down.
        scaledFromSource = false;
        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        if (workBitmap != null) {
            workBitmap.recycle();
            workBitmap = null;
        }
        drawCanvas = null;
        baseBitmap = createScaledBitmap();
        originalBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // workBitmap is a new mutable bitmap so drawCanvas can draw into it.
        workBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Then create a canvas from it
        drawCanvas = new Canvas(workBitmap);
        // draw original bitmap onto the working bitmap
        drawCanvas.drawBitmap(originalBitmap, 0, 0, null);
        imageView.setImageBitmap(workBitmap);
        clearHistory();
        selectEraseTool();
    }

    /**
     * Connects the toolbar and tool buttons to their handlers; the panel buttons also switch which
     * settings container is visible.
     */
    public void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmReset();
            }
        });

        undoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                undo();
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                redo();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveImage();
            }
        });
        lassoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectLassoTool();
            }
        });
        eraseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectEraseTool();
            }
        });
        restoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectRestoreTool();
            }
        });
        targetAreaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectFillTool();
            }
        });
        softEdgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                widthContainer.setVisibility(View.GONE);
                thresholdContainer.setVisibility(View.GONE);
                cropShapesContainer.setVisibility(View.GONE);
                blurSizeContainer.setVisibility(View.VISIBLE);
                // Opening the soft-edge panel with blur at 0 jumps the slider to 150, which
                // BlurSeekListener turns into a blur radius of 15.
                if (blurSeekBar.getProgress() == 0)
                    blurSeekBar.setProgress(150);
            }
        });
        cropShapesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                widthContainer.setVisibility(View.GONE);
                thresholdContainer.setVisibility(View.GONE);
                cropShapesContainer.setVisibility(View.VISIBLE);
                blurSizeContainer.setVisibility(View.GONE);
                // Leaving restore mode: toolMode is changed before redrawAll so the replay leaves
                // out the green restore overlay.
                if (toolMode == 2) {
                    toolMode = lastCropMode;
                    redrawAll(false);
                }
                updateToolButtons(lastCropMode); // highlight button

                brushView.setMode(lastCropMode);
                toolMode = lastCropMode;
                brushView.invalidate();
            }
        });
        // zoom tool
        ImageButton eyeDropperZoomButton = findViewById(R.id.eyeDropperZoomButton);
        eyeDropperZoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles pan mode together with the zoom buttons; brushView mode 0 hides the
                // cursor while panning, and leaving pan mode restores defaultBrushMode.
                if (findViewById(R.id.eyeDropperZoomButtons).getVisibility() == View.GONE) {
                    findViewById(R.id.eyeDropperZoomButtons).setVisibility(View.VISIBLE);
                    imageView.setPan(true);
                    panMode = true;
                    brushView.setMode(0); // hide brush cursor

                    brushView.invalidate();
                } else {
                    findViewById(R.id.eyeDropperZoomButtons).setVisibility(View.GONE);
                    imageView.setPan(false);
                    panMode = false;
                    brushView.setMode(defaultBrushMode); // bring back brush cursor

                    brushView.invalidate();
                }
            }
        });
        findViewById(R.id.eyeDropperZoomIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press changes the zoom by 0.2.
                imageView.setZoom(imageView.zoomScale + .2f);
            }
        });
        findViewById(R.id.eyeDropperZoomOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView.setZoom(imageView.zoomScale - .2f);
            }
        });
        findViewById(R.id.eyeDropperFitToScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fitting to screen is skipped during a touch, but pan mode always ends.
                if (touchState == 0)
                    imageView.fitToScreen();
                findViewById(R.id.eyeDropperZoomButtons).setVisibility(View.GONE);
                imageView.setPan(false);
                panMode = false;
                brushView.setMode(defaultBrushMode); // bring back brush cursor

                brushView.invalidate();
            }
        });
        // background color choice
        currentBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shows or hides the background choices.
                if (findViewById(R.id.bgButtons).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.bgButtons).setVisibility(View.GONE);
                } else
                    findViewById(R.id.bgButtons).setVisibility(View.VISIBLE);


            }

        });
    }


    /**
     * Reads the display size in pixels for createScaledBitmap and the initial cursor position, and
     * sets toolbarOffsetY from the display density.
     */
    public void initScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        displayDensity = (int) displayMetrics.density;
        toolbarOffsetY = displayDensity * 66;
        Rect windowFrame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(windowFrame);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
    }

    /**
     * Builds the result on a single-thread executor, writes it cropped as PNG into the cache
     * directory under the current time in seconds, then dismisses the dialog and returns on the UI
     * thread. It runs only when no touch is in progress.
     */
    public void saveImage() {
        if (touchState == 0) {
            DraviDexActivity.progressDialog = new ProgressDialog(EraseActivity.this);
            DraviDexActivity.progressDialog.setMessage(getResources().getString(R.string.please_wait));
            if (!isFinishing()) {
                DraviDexActivity.progressDialog.show();
            }
            DraviDexActivity.progressDialog.setCancelable(false);
            TaskRunner.execute(new TaskRunner.BackgroundTask() {
                @Override
                public void doInBackground() {
                    // In restore mode workBitmap carries the green overlay, so it is replayed
                    // without it (segment true) before the result is built, then the overlay is
                    // redrawn for display.
                    if (toolMode == 2) {
                        // Make sure everything is updated and drawn on workbitmap
                        redrawAll(true);
                        buildResultBitmap();
                        // Save a copy of the workbitmap so we can get the erased area only
                        Bitmap copy = workBitmap.copy(workBitmap.getConfig(), false);
                        // Draw the original image
                        drawCanvas.drawBitmap(baseBitmap, 0, 0, null);
                        // apply semi transparent green so user can tell the eraser from the restore brush
                        drawCanvas.drawColor(Color.argb(150, 0, 255, 20));
                        // apply the erased area from the previous step
                        drawCanvas.drawBitmap(copy, 0, 0, null);

                    } else {
                        buildResultBitmap();
                    }
                    savedFile = new File(getCacheDir().getAbsolutePath()
                            + "/" + (System.currentTimeMillis() / 1000));

                    // PNG is lossless, so the 100 quality value has no effect. On a write error
                    // the partial file is deleted, so returnResult sends no path.
                    try (FileOutputStream out = new FileOutputStream(savedFile)){
                        cropToContent(resultBitmap).compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (IOException e) {
                        savedFile.delete();
                        e.printStackTrace();
                    }
                    TaskRunner.runOnUi(new TaskRunner.UiTask() {
                        @Override
                        public void onUiThread() {
                            DialogHelper.dismissDialog(DraviDexActivity.progressDialog);
                            returnResult();
                        }
                    });
                }
            }, Executors.newSingleThreadExecutor());
        }
    }

    /**
     * Switches to the target-area fill. fillRequested is cleared when coming from another tool so
     * a slider release cannot redo a fill from an earlier target.
     */
    public void selectFillTool() {
        if (toolMode != 4) {
            fillRequested = false;
        }
        widthContainer.setVisibility(View.GONE);
        thresholdContainer.setVisibility(View.VISIBLE);
        cropShapesContainer.setVisibility(View.GONE);
        blurSizeContainer.setVisibility(View.GONE);
        if (toolMode == 2) {
            toolMode = 4;
            redrawAll(false);
        }
        brushView.setMode(2); //  make round cursor
        // Mode 4 uses the round brush cursor (brushView mode 2) and shows the threshold panel.
        toolMode = 4;
        updateToolButtons(4);
        imageView.setPan(false);
        panMode = false;
        brushView.invalidate();

    }

    /**
     * Moves the newest entry of each of the five history lists onto the matching redo list, then
     * rebuilds workBitmap from originalBitmap; entries already baked in by saveState cannot be
     * undone.
     */
    public void undo() {
        if (touchState == 0) {
            fillRequested = false;
            int size = paths.size();
            if (size != 0) {
                // Removing the last remaining entry leaves nothing to undo.
                if (size == 1) {
                    undoButton.setEnabled(false);
                }
                redoPoints.add(pointHistory.remove(size - 1));
                redoPaths.add(paths.remove(size - 1));
                redoToolModes.add(toolModes.remove(size - 1));
                redoStrokeWidths.add(strokeWidths.remove(size - 1));
                redoBlurRadii.add(blurRadii.remove(size - 1));

                if (!redoButton.isEnabled()) {
                    redoButton.setEnabled(true);
                }
                redrawAll(false);
            }
        }
    }

    /**
     * Reverts the newest history entry if it is a fill (mode 6): each recorded pixel gets its
     * baseBitmap value back and the entry is dropped from all five lists. Entries of other modes
     * are left untouched.
     */
    public void restoreFromOriginal() {
        int i = paths.size() - 1;
        if (toolModes.get(i) == 6) {
            Vector<Point> points = pointHistory.get(i);
            // restore the filled pixels from the base bitmap
            for (int j = 0; j < points.size(); j++) {
                Point p = points.get(j);
                workBitmap.setPixel(p.x, p.y, baseBitmap.getPixel(p.x, p.y));
            }
            pointHistory.remove(i);
            paths.remove(i);
            toolModes.remove(i);
            strokeWidths.remove(i);
            blurRadii.remove(i);

        }
    }

    /**
     * Moves the cursor by the change in offset; going from 250 to 300 moves cursorY down by 50 so
     * the cursor follows the new setting.
     */
    public void updateCursorOffset() {
        float d = cursorOffset - brushView.offset;
        brushView.cursorY += d;
        brushView.offset = cursorOffset;
        brushView.invalidate();
    }

    public void updateBrushRadius() {
        // brushView takes a radius, half the brush width in screen pixels.
        brushView.radius = brushWidth / 2;
        brushView.invalidate();
    }

    public void updateBrushCursor(float x, float y) {
        brushView.offset = cursorOffset;
        brushView.cursorX = x;
        brushView.cursorY = y;
        brushView.radius = brushWidth / 2;
        brushView.invalidate();
    }

    /**
     * Visits every pixel, column by column, and sets those similar to fromColor to targetColor,
     * recording each in currentPoints; the cost grows with the full bitmap area regardless of
     * where the match is.
     */
    public void replaceColor(Bitmap workBitmap, int fromColor, int targetColor) {
        for (int x = 0; x < workBitmap.getWidth(); ++x) {
            for (int y = 0; y < workBitmap.getHeight(); ++y) {
                int color = workBitmap.getPixel(x, y);

                // compare
                if (colorsSimilar(color, fromColor)) {
                    workBitmap.setPixel(x, y, targetColor);
                    currentPoints.add(new Point(x, y));

                }
            }
        }
        imageView.invalidate();
    }

    /**
     * Rebuilds workBitmap from originalBitmap by replaying every history entry in order with its
     * stored mode, width and blur. With segment false it also redraws the restore overlay when the
     * restore tool is active and refreshes the view; saveImage passes true to get the plain edited
     * result.
     */
    public void redrawAll(boolean segment) { // for undo/redo void: reset and redraw all elements on the drawing canvas
        drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR); // make canvas transparent
        drawCanvas.drawBitmap(originalBitmap, 0, 0, null);

        // apply paths to canvas
        for (int i = 0; i < paths.size(); i++) {
            float strokeWidth = strokeWidths.get(i);
            float blurRadius = blurRadii.get(i);
            // This local toolMode hides the field inside the loop; the field is read again after
            // the loop for the overlay.
            int toolMode = toolModes.get(i);

            Paint paint = new Paint();
            // blur mask?
            try {
                if (blurRadius > 0) {
                    paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (toolMode == 1) {
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                drawCanvas.drawPath(paths.get(i), paint);
            } else if (toolMode == 2) {
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                BitmapShader myShader = new BitmapShader(baseBitmap, Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);
                paint.setColor(Color.WHITE);
                paint.setShader(myShader);
                drawCanvas.drawPath(paths.get(i), paint);
            } else if (toolMode == 7) { // lasso

                Bitmap bm = workBitmap.copy(workBitmap.getConfig(), true);
                // Each crop entry clears and masks workBitmap, so crops apply to everything
                // replayed before them.
                Canvas drawCanvas = new Canvas(workBitmap);
                drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR); // make sure canvas is transparent before you start!
                Paint p = new Paint();
                try {
                    if (blurRadius > 0) {
                        p.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                drawCanvas.drawPath(paths.get(i), p);
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                drawCanvas.drawBitmap(bm, 0, 0, p);
            } else if (toolMode == 6) {

                Vector<Point> points = pointHistory.get(i);
                // apply recorded fill
                for (int j = 0; j < points.size(); j++) {
                    Point p = points.get(j);
                    // Fill entries are replayed pixel by pixel from their recorded list.
                    workBitmap.setPixel(p.x, p.y, Color.TRANSPARENT);
                }
            } else if (toolMode == 5) { // crop shape (inside)
                Bitmap bm = workBitmap.copy(workBitmap.getConfig(), true);
                Canvas drawCanvas = new Canvas(workBitmap);
                drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                Paint p = new Paint();
                try {
                    if (blurRadius > 0) {
                        p.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                drawCanvas.drawPath(paths.get(i), p); // create shape mask
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                drawCanvas.drawBitmap(bm, 0, 0, p); // apply shape mask using SRC_IN mode on original bm
            } else if (toolMode == 15) { // crop shape (outside)
                Bitmap bm = workBitmap.copy(workBitmap.getConfig(), true);
                Canvas drawCanvas = new Canvas(workBitmap);
                drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                Paint p = new Paint();
                p.setAntiAlias(true);
                try {
                    if (blurRadius > 0) {
                        p.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                drawCanvas.drawPath(paths.get(i), p); // create shape mask
                p.setMaskFilter(null); // draw original image without blur!
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                drawCanvas.drawBitmap(bm, 0, 0, p); // apply shape mask using SRC_OUT mode on original bm
            }
        }
        // The overlay draws the base image, tints it green and puts the edited image on top, so
        // erased areas show as tinted original content the restore brush can bring back.
        if (!segment) {
            if (toolMode == 2) {
                Bitmap bmp = workBitmap.copy(workBitmap.getConfig(), false);
                drawCanvas.drawBitmap(baseBitmap, 0, 0, null);
                drawCanvas.drawColor(Color.argb(150, 0, 255, 20));
                drawCanvas.drawBitmap(bmp, 0, 0, null);
            }
            imageView.invalidate();
        }
    }

    /**
     * Used everywhere as bitmap coordinate = (screen coordinate - this point) / getZoom().
     */
    public PointF getTransformPoint() {
        return imageView.getTransForm();

    }

    public float getZoom() {
        return imageView.getCurrentZoom();

    }

    /**
     * Treats two colours as similar when each of red, green and blue differs by at most threshold.
     * Example with threshold 25: (200,100,50) and (220,90,60) differ by 20,10,10 and match; a red
     * difference of 30 does not. A fully transparent colour never matches, which is what stops
     * fills at erased pixels.
     */
    public boolean colorsSimilar(int color1, int color2) {
        if (color1 == Color.TRANSPARENT || color2 == Color.TRANSPARENT) {
            return false;
        }
        if (color1 == color2)
            return true;
        int deltaR = Math.abs(Color.red(color1) - Color.red(color2));
        int deltaG = Math.abs(Color.green(color1) - Color.green(color2));
        int deltaB = Math.abs(Color.blue(color1) - Color.blue(color2));
        if (deltaR > threshold || deltaG > threshold || deltaB > threshold) {
            return false;
        }
        return true;
    }

    /**
     * Changes only the preview background behind the image; the bitmaps are not touched.
     */
    public void chooseBgPattern(View v) {
        switch (v.getId()) {
            case R.id.bgTransparent:
                findViewById(R.id.currentBgImageView).setBackgroundResource(R.drawable.pattern);
                imageContainer.setBackgroundResource(R.drawable.pattern);
                break;
            case R.id.bgBlack:
                findViewById(R.id.currentBgImageView).setBackgroundResource(R.drawable.black_pattern);
                imageContainer.setBackgroundResource(R.drawable.black_pattern);
                break;
            case R.id.bgWhite:
                findViewById(R.id.currentBgImageView).setBackgroundResource(R.drawable.white_pattern);
                imageContainer.setBackgroundResource(R.drawable.white_pattern);
                break;
        }
    }

    /**
     * Highlights the chosen shape button and passes its crop mode to brushView; the numbers 1 to
     * 11 match the cases in applyCropShape.
     */
    public void chooseCropShape(View v) {
        // reset background of other shapes
        findViewById(R.id.cropCircle).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropOval).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropHeart).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropTriangle).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropRightTriangle).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropStar).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropRhomb).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropPentagon).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropHexagon).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropOctagon).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropBubble).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(v.getId()).setBackgroundResource(R.drawable.eraser_bottom_button_selected);

        switch (v.getId()) {
            case R.id.cropCircle:
                brushView.setCropMode(1);
                break;
            case R.id.cropOval:
                brushView.setCropMode(2);
                break;
            case R.id.cropHeart:
                brushView.setCropMode(3);
                break;
            case R.id.cropTriangle:
                brushView.setCropMode(4);
                break;
            case R.id.cropRightTriangle:
                brushView.setCropMode(5);
                break;
            case R.id.cropStar:
                brushView.setCropMode(6);
                break;
            case R.id.cropRhomb:
                brushView.setCropMode(7);
                break;
            case R.id.cropPentagon:
                brushView.setCropMode(8);
                break;
            case R.id.cropHexagon:
                brushView.setCropMode(9);
                break;
            case R.id.cropOctagon:
                brushView.setCropMode(10);
                break;
            case R.id.cropBubble:
                brushView.setCropMode(11);
                break;
        }
    }

    /**
     * Highlights the button for the given mode, picks the cursor shape used after panning, and
     * always leaves pan mode.
     */
    public void updateToolButtons(int toolMode) {
        lassoButton.setBackgroundResource(R.drawable.eraser_bottom_button);
        eraseButton.setBackgroundResource(R.drawable.eraser_bottom_button);
        targetAreaButton.setBackgroundResource(R.drawable.eraser_bottom_button);
        restoreButton.setBackgroundResource(R.drawable.eraser_bottom_button);
        cropShapesButton.setBackgroundResource(R.drawable.eraser_bottom_button);
        if (toolMode == 7) {
            lassoButton.setBackgroundResource(R.drawable.eraser_bottom_button_selected);
            defaultBrushMode = 3;
        } else if (toolMode == 1) {
            eraseButton.setBackgroundResource(R.drawable.eraser_bottom_button_selected);
            defaultBrushMode = 1;
        } else if (toolMode == 4) {
            targetAreaButton.setBackgroundResource(R.drawable.eraser_bottom_button_selected);
            defaultBrushMode = 2;
        } else if (toolMode == 2) {
            restoreButton.setBackgroundResource(R.drawable.eraser_bottom_button_selected);
            defaultBrushMode = 1;
        } else if (toolMode == 5 || toolMode == 15) {
            cropShapesButton.setBackgroundResource(R.drawable.eraser_bottom_button_selected);
            defaultBrushMode = 0;
        }
        findViewById(R.id.eyeDropperZoomButtons).setVisibility(View.GONE);
        imageView.setPan(false);
        panMode = false;
    }

    /**
     * Draws history entry 0 permanently into originalBitmap with the same paint rules as
     * redrawAll, so replays stay correct after saveState drops that entry. The loop runs once and
     * reads only index 0.
     */
    public void applyHistoryToOriginal() {
        // bake the oldest history entry into the original bitmap
        Canvas canvas = new Canvas(originalBitmap);
        // apply oldest path to original bitmap
        for (int i = 0; i < 1; i++) {
            float strokeWidth = strokeWidths.get(i);
            float blurRadius = blurRadii.get(i);
            int toolMode = toolModes.get(i);

            // path mode
            Paint paint = new Paint();
            // blur mask?
            try {
                if (blurRadius > 0) {
                    paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (toolMode == 1) {
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                canvas.drawPath(paths.get(i), paint);
            } else if (toolMode == 2) {
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                BitmapShader myShader = new BitmapShader(baseBitmap, Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);
                paint.setColor(Color.WHITE);
                paint.setShader(myShader);
                canvas.drawPath(paths.get(i), paint);
            } else if (toolMode == 7) { // lasso

                Bitmap bm = originalBitmap.copy(originalBitmap.getConfig(), true);
                // The crop modes clear originalBitmap and composite its own copy back through the
                // mask, as redrawAll does for workBitmap.
                Canvas drawCanvas = new Canvas(originalBitmap);
                drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR); // make sure canvas is transparent before you start!
                Paint p = new Paint();
                p.setAntiAlias(true);
                try {
                    if (blurRadius > 0) {
                        p.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                drawCanvas.drawPath(paths.get(i), p); // create shape mask
                p.setMaskFilter(null);
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                drawCanvas.drawBitmap(bm, 0, 0, p); // apply shape mask using SRC_IN mode on original bm
            } else if (toolMode == 6) {
                Vector<Point> points = pointHistory.get(i);
                // apply recorded fill
                for (int j = 0; j < points.size(); j++) {
                    Point p = points.get(j);
                    // Recorded fill pixels become transparent in the replay base itself.
                    originalBitmap.setPixel(p.x, p.y, Color.TRANSPARENT);
                }
            } else if (toolMode == 5) { // crop shape (inside)
                Bitmap bm = originalBitmap.copy(originalBitmap.getConfig(), true);
                Canvas drawCanvas = new Canvas(originalBitmap);
                drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                Paint p = new Paint();
                p.setAntiAlias(true);
                try {
                    if (blurRadius > 0) {
                        p.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                drawCanvas.drawPath(paths.get(i), p);
                p.setMaskFilter(null);
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                drawCanvas.drawBitmap(bm, 0, 0, p); // apply shape mask using SRC_IN mode on original bm
            } else if (toolMode == 15) { // crop shape (outside)
                Bitmap bm = originalBitmap.copy(originalBitmap.getConfig(), true);
                Canvas drawCanvas = new Canvas(originalBitmap);
                drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                Paint p = new Paint();
                p.setAntiAlias(true);
                try {
                    if (blurRadius > 0) {
                        p.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                drawCanvas.drawPath(paths.get(i), p); // create shape mask
                p.setMaskFilter(null);
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                drawCanvas.drawBitmap(bm, 0, 0, p); // apply shape mask using SRC_OUT mode on original bm
            }
        }
    }

    /**
     * Asks for confirmation before leaving; confirming finishes without calling setResult, so the
     * caller gets RESULT_CANCELED and no file path.
     */
    @Override
    public void onBackPressed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.a(R.string.confirm_exit);
        builder.a(false);
        builder.b(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });
        builder.a(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Kept in exitDialog so onDestroy can dismiss it if it is still showing.
        exitDialog = builder.c();
    }

    /**
     * Turns touches on imageView into edits. A single finger starts, extends and commits a stroke,
     * lasso or shape by toolMode, or triggers a fill on release. A second finger cancels an
     * unfinished stroke and hands the gesture to imageView.
     */
    class CanvasTouchListener implements View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            int id = event.getAction();

            // Editing continues with more than one pointer only after strokeLimitReached, i.e.
            // once the stroke has taken 20 steps.
            if (!panMode && (event.getPointerCount() == 1 || strokeLimitReached)) {
                if (id == MotionEvent.ACTION_DOWN) {
                    strokeInBounds = false;
                    imageView.onTouchEvent(event);
                    touchState = 1;
                    strokeSteps = 0;
                    strokeLimitReached = false;
                    if (toolMode == 1 || toolMode == 2 || toolMode == 7) {
                        beginStroke((TouchImageView) v, workBitmap, event.getX(), event.getY());
                        // The image view uses a software layer while the stroke preview is drawn
                        // and returns to no layer on release.
                        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        imageView.setBrush(scaledBrushSize, scaledBlurRadius, toolMode, baseBitmap);
                    }
                    // capture lasso start position
                    if (toolMode == 7)
                        brushView.startLasso(event.getX(), event.getY());

                    // crop shape tool
                    if (toolMode == 5 || toolMode == 15) {
                        brushView.shapeActive = true;
                        brushView.shapeStartX = event.getX();
                        brushView.shapeStartY = event.getY();
                        if (redoPaths.size() > 0) { // Clear all redo paths so we can't redo any more after a new draw action
                            clearRedoHistory();
                        }
                        // A shape press counts one step so it still commits on release without any
                        // movement.
                        if (strokeSteps < strokeLimit) {
                            strokeSteps++;
                            if (strokeSteps == strokeLimit)
                                strokeLimitReached = true;
                        }
                    }
                    updateBrushCursor(event.getX(), event.getY());

                } else if (id == MotionEvent.ACTION_MOVE) {

                    if (touchState == 1) {
                        // extend the lasso path
                        if (toolMode == 7)
                            brushView.moveLasso(event.getX(), event.getY());

                        updateBrushCursor(event.getX(), event.getY());
                        if (toolMode == 1 || toolMode == 2 || toolMode == 7) {
                            continueStroke((TouchImageView) v, workBitmap,
                                    event.getX(), event.getY());
                            // do not apply the lasso stroke over the image on every move
                            if (toolMode != 7) {
                                // apply the line (stroke)
                                imageView.setPreviewPath(
                                        currentPath, true);
                                imageView.invalidate();
                            }
                        }
                    }
                } else if (id == MotionEvent.ACTION_UP || id == MotionEvent.ACTION_POINTER_UP) {
                    if (touchState == 1) {
                        if (toolMode == 4) {
                            // Each target-area tap resets the tolerance to 25 and moves the slider
                            // to match before filling.
                            threshold = 25;
                            thresholdSeekBar.setProgress(threshold);
                            startFillAt(event.getX(), event.getY());

                        } else if (toolMode == 3) {
                            try {
                                tapFill(event.getX(), event.getY());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (toolMode == 1 || toolMode == 2 || toolMode == 7 || toolMode == 5 || toolMode == 15) {
                            // Stroke tools commit only if at least one step was taken since the
                            // press.
                            if (strokeSteps > 0) {
                                // crop image using lasso
                                if (toolMode == 7) {
                                    brushView.lassoPath.reset(); //clear transparent lasso
                                    brushView.invalidate();
                                    // A lasso drawn fully outside the image is discarded without
                                    // changing workBitmap.
                                    if (strokeInBounds)
                                        applyCropMask();
                                }
                                // show final shape area (not just over transparent cursor, etc)
                                if (toolMode == 5 || toolMode == 15) {
                                    brushView.shapeActive = false;
                                    // Shapes never call continueStroke, so strokeInBounds stays
                                    // false for them and they commit only through this saveState.
                                    applyCropShape();
                                    brushView.invalidate();
                                    saveState();
                                }
                                imageView.setPreviewPath(
                                        null, false);
                                imageView.setLayerType(View.LAYER_TYPE_NONE, null);
                                // only apply changes if user touched within image area, not outside
                                if (strokeInBounds) {
                                    // The lasso was already applied by applyCropMask, so only the
                                    // brush strokes are drawn here.
                                    if (toolMode == 1 || toolMode == 2) {
                                        // apply the actual erase/restore brush stroke changes onto workbitmap
                                        drawBrushStroke();
                                    }
                                    saveState();
                                }
                            }
                        }
                    }
                    // Reset on every release so the next press starts a new count.
                    strokeLimitReached = false;
                    strokeSteps = 0;
                    touchState = 0;

                }
            } else { // other finger touched screen. stop currently running operations
                // A stroke cut off by a second finger is thrown away: brush strokes were only
                // previewed, so redrawAll restores the committed image and the path is emptied.
                if (strokeSteps > 0) {
                    if (toolMode == 1 || toolMode == 2) {
                        redrawAll(false); //clear transparent brush line
                        currentPath.reset();
                    } else if (toolMode == 7) {
                        currentPath.reset();
                        brushView.lassoPath.reset(); //clear transparent lasso
                        brushView.invalidate();
                    }

                    strokeSteps = 0;
                }

                // Pass along multitouch event to image view
                imageView.onTouchEvent(event);
                // State 5 keeps undo, redo and save disabled until the gesture ends.
                touchState = 5;

            }
            // Any release returns to idle, whichever branch handled the event.
            if (id == MotionEvent.ACTION_UP || id == MotionEvent.ACTION_POINTER_UP) {
                touchState = 0;
            }
            return true;
        }
    }

    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Progress 0 to 350 becomes the brush point's distance above the finger in pixels.
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            cursorOffset = progress;
            updateCursorOffset();

        }
    }

    class WidthSeekListener implements SeekBar.OnSeekBarChangeListener {

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 to 150 gives widths 20 to 170; the default progress 50 gives the initial
            // width 70, and at zoom 2 that paints 35 bitmap pixels.
            brushWidth = progress + 20;
            scaledBrushSize = brushWidth / getZoom();
            updateBrushRadius();
        }
    }

    class BlurSeekListener implements SeekBar.OnSeekBarChangeListener {

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 to 150 gives blur radii 0 to 15; the soft-edge button shows a colour
            // while any blur is set.
            blurRadius = (progress / 10f);
            scaledBlurRadius = blurRadius / getZoom();
            if (progress > 0)
                findViewById(R.id.softEdge).setBackgroundColor(getResources().getColor(R.color.color_blur_not_zero));
            else
                findViewById(R.id.softEdge).setBackgroundResource(R.drawable.eraser_bottom_button);
        }
    }

    class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Runs on slider release. It redoes the last fill with the new tolerance only if that fill
         * cleared something: mode 4 reverts the previous fill first through erasePending; mode 3
         * runs replaceColor again on the same pixel.
         */
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (toolMode == 3 || toolMode == 4) {
                threshold = seekBar.getProgress();
                if (!fillRequested) {
                    return;
                }
                if (toolMode == 4) {
                    erasePending = true;
                    scheduleFill();
                } else if (toolMode == 3) {
                    try {
                        replaceColor(workBitmap, workBitmap.getPixel(fillX, fillY), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    }

    /**
     * The two toggle buttons pick whether shape crops keep the inside (5) or the outside (15), and
     * the choice becomes the active tool.
     */
    public void onCropShapeModeChange(View v) {
        int mode;
        if (v.getId() == R.id.cropShapesCropOut) {
            mode = 15;
            findViewById(R.id.cropShapesCropOut).setBackgroundResource(R.drawable.eraser_toggle_btn_selected);
            findViewById(R.id.cropShapesCropIn).setBackgroundResource(R.drawable.eraser_toggle_btn);
        } else {
            mode = 5;
            findViewById(R.id.cropShapesCropOut).setBackgroundResource(R.drawable.eraser_toggle_btn);
            findViewById(R.id.cropShapesCropIn).setBackgroundResource(R.drawable.eraser_toggle_btn_selected);
        }

        lastCropMode = mode;
        updateToolButtons(mode); // highlight button
        brushView.setMode(mode);
        toolMode = mode;
        brushView.invalidate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Prevents a dialog from staying attached to a destroyed activity.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    /**
     * Sets the theme before inflating the layout, binds views, decodes the image from the intent's
     * URI and loads it, then sets up the sliders. Decode and load failures show a message instead
     * of an image.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DraviDexActivity.currentTheme == 1)
            setTheme(R.style.DarkTheme);
        setContentView(R.layout.activity_erase);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        brushView = (BrushView) findViewById(R.id.brushContainingView);
        widthContainer = (LinearLayout) findViewById(R.id.widthcontainer);
        cropShapesContainer = (LinearLayout) findViewById(R.id.cropShapesContainer);
        cropShapesContainer.setVisibility(View.GONE);
        thresholdContainer = (LinearLayout) findViewById(R.id.thresholdcontainer);
        thresholdContainer.setVisibility(View.GONE);
        imageView = (TouchImageView) findViewById(R.id.drawingImageView);
        undoButton = (ImageButton) findViewById(R.id.undoBtn);
        redoButton = (ImageButton) findViewById(R.id.redoBtn);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        // currentPath and currentPoints must exist before the first touch or fill.
        currentPath = new Path();
        currentPoints = new Vector<>();
        LinearLayout  mainLayout = (LinearLayout) findViewById(R.id.mainLayOut);
        LinearLayout topMenu = (LinearLayout) findViewById(R.id.topBar);
        LinearLayout layOut1 = (LinearLayout) findViewById(R.id.bottomBar);
        LinearLayout layOut2 = (LinearLayout) findViewById(R.id.bottomBar1);

        imageContainer = (RelativeLayout) findViewById(R.id.imageViewContainer);
        backButton = (ImageButton) findViewById(R.id.backBtn);
        resetButton = (ImageButton) findViewById(R.id.resetBtn);
        saveButton = (ImageButton) findViewById(R.id.buttonSave);
        lassoButton = (LinearLayout) findViewById(R.id.lassoBtn);
        eraseButton = (LinearLayout) findViewById(R.id.eraseBtn);
        restoreButton = (LinearLayout) findViewById(R.id.restoreBtn);
        targetAreaButton = (LinearLayout) findViewById(R.id.targetAreaBtn);
        softEdgeButton = (LinearLayout) findViewById(R.id.softEdge);
        offsetSeekBar = (SeekBar) findViewById(R.id.offsetSeekBar);
        widthSeekBar = (SeekBar) findViewById(R.id.widthSeekBar);
        thresholdSeekBar = (SeekBar) findViewById(R.id.thresholdSeekBar);
        cropShapesButton = (LinearLayout) findViewById(R.id.cropShapesButton);
        blurSizeContainer = (LinearLayout) findViewById(R.id.blurSizeContainer);
        blurSeekBar = (SeekBar) findViewById(R.id.blurSeekBar);
        // The blur slider gets its listener only at the end, so this setProgress does not change
        // the blur.
        blurSeekBar.setMax(150);
        blurSeekBar.setProgress(0);
        currentBgButton = (LinearLayout) findViewById(R.id.currentBgButton);

        // Screen size must be known before loadImage, because createScaledBitmap fits the image to
        // it.
        initScreenSize();
        setupListeners();
        Intent i = getIntent();
        if (i != null) {
            Uri bitmapUri = i.getData();
            // Create a copy of the bitmap to work on
                if (bitmapUri != null) {
                    // Decoding can run out of memory on large images; that case shows a message
                    // and leaves sourceBitmap null.
                    try (InputStream in = getContentResolver().openInputStream(bitmapUri)) {
                        sourceBitmap = BitmapFactory.decodeStream(in);
                    } catch (OutOfMemoryError e) {
                        new DialogHelper().showMessage(this, getResources().getString(
                                R.string.out_of_memory_error), 1);
                        e.printStackTrace();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

        }
        if (sourceBitmap != null) {
            try {
                loadImage();
            } catch (OutOfMemoryError e) {
                new DialogHelper().showMessage(this, getResources().getString(
                        R.string.out_of_memory_error), 1);
                e.printStackTrace();

            }
        } else {
            new DialogHelper().showMessage(this, getResources().getString(
                    R.string.out_of_memory_error), 1);
        }

        // place the brush cursor in the center of the screen
        updateBrushCursor(screenSize.x / 2, screenSize.y / 2);
        imageView.setOnTouchListener(new CanvasTouchListener());
        widthSeekBar.setMax(150);
        // Set before the listener is attached, so brushWidth keeps 70; progress 50 matches width
        // 70 under the +20 mapping.
        widthSeekBar.setProgress((int) (brushWidth - 20));
        widthSeekBar.setOnSeekBarChangeListener(new WidthSeekListener());
        offsetSeekBar.setMax(350);
        offsetSeekBar.setProgress(cursorOffset);
        offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekListener());
        // The slider starts at 25 while the threshold field starts at 50; mode 4 sets both to 25
        // on each tap, and mode 3 uses the field until the slider is released.
        thresholdSeekBar.setMax(50);
        thresholdSeekBar.setProgress(25);
        thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdSeekListener());
        blurSeekBar.setOnSeekBarChangeListener(new BlurSeekListener());

    }

    /**
     * Selects the erase brush and shows the width panel. Leaving restore mode first replays
     * history with the new mode so the green overlay disappears.
     */
    public void selectEraseTool() {
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.GONE);
        cropShapesContainer.setVisibility(View.GONE);
        blurSizeContainer.setVisibility(View.GONE);
        if (toolMode == 2) {
            toolMode = 1;
            redrawAll(false);
        }
        imageView.setPan(false);
        panMode = false;
        toolMode = 1;
        updateToolButtons(1);
        brushView.setMode(1); //  make round cursor
        brushView.invalidate();
    }

    /**
     * Selects the lasso, which uses the square cursor (brushView mode 3) and the width panel.
     */
    public void selectLassoTool() {
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.GONE);
        cropShapesContainer.setVisibility(View.GONE);
        blurSizeContainer.setVisibility(View.GONE);
        if (toolMode == 2) {
            toolMode = 7;
            redrawAll(false);
        }
        imageView.setPan(false);
        panMode = false;
        toolMode = 7;
        updateToolButtons(7);
        brushView.setMode(3); // make square cursor
        brushView.invalidate();
    }

    /**
     * Selects the restore brush and draws the green overlay over workBitmap, but only when coming
     * from another tool, so overlays are not stacked; history is not changed.
     */
    public void selectRestoreTool() {
        if (toolMode != 2) { // make sure grid canvas has not already been drawn!
            if (baseBitmap != null) {
                Bitmap copy = workBitmap.copy(workBitmap.getConfig(), false);
                try {
                    drawCanvas.drawBitmap(baseBitmap, 0, 0, null);
                    drawCanvas.drawColor(Color.argb(150, 0, 255, 20));
                    drawCanvas.drawBitmap(copy, 0, 0, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.GONE);
        cropShapesContainer.setVisibility(View.GONE);
        blurSizeContainer.setVisibility(View.GONE);
        imageView.setPan(false);
        panMode = false;
        toolMode = 2;
        updateToolButtons(2);
        brushView.setMode(1);
        brushView.invalidate();
    }

    /**
     * Mirror of undo: moves the newest redo entry back onto each history list and replays; a new
     * edit clears these lists through clearRedoHistory.
     */
    public void redo() {
        if (touchState == 0) {
            fillRequested = false;
            int size = redoPaths.size();
            if (size != 0) {
                if (size == 1) {
                    redoButton.setEnabled(false);
                }
                pointHistory.add(redoPoints.remove(size - 1));
                paths.add(redoPaths.remove(size - 1));
                toolModes.add(redoToolModes.remove(size - 1));
                strokeWidths.add(redoStrokeWidths.remove(size - 1));
                blurRadii.add(redoBlurRadii.remove(size - 1));
                if (!undoButton.isEnabled()) {
                    undoButton.setEnabled(true);
                }
                redrawAll(false);
            }
        }
    }

    /**
     * Asks before discarding every edit. Confirming clears all history, draws baseBitmap over
     * workBitmap and rebuilds originalBitmap from baseBitmap, which also drops entries that were
     * baked in by the undo limit.
     */
    public void confirmReset() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.b(R.string.reset);
        builder.a(R.string.sure_to_restart_erasing);
        builder.b(R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });
        builder.a(R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                clearHistory();
                drawCanvas.drawBitmap(baseBitmap, 0, 0, null);
                if (originalBitmap != null) {
                    originalBitmap.recycle();
                    originalBitmap = null;
                }
                originalBitmap = baseBitmap.copy(baseBitmap.getConfig(), true);
                imageView.invalidate();
                undoButton.setEnabled(false);
                redoButton.setEnabled(false);
                fillRequested = false;
            }
        });
        exitDialog = builder.c();
    }

    /**
     * Clears all ten history and redo lists together so they stay aligned, and disables both
     * buttons.
     */
    public void clearHistory() {
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        pointHistory.clear();
        redoPoints.clear();
        paths.clear();
        strokeWidths.clear();
        blurRadii.clear();
        toolModes.clear();
        redoPaths.clear();
        redoStrokeWidths.clear();
        redoBlurRadii.clear();
        redoToolModes.clear();
    }

    /**
     * Drops only the redo lists; called whenever a new edit starts.
     */
    public void clearRedoHistory() {
        redoButton.setEnabled(false);
        redoPoints.clear();
        redoPaths.clear();
        redoStrokeWidths.clear();
        redoBlurRadii.clear();
        redoToolModes.clear();
    }

    /**
     * Fits sourceBitmap to the screen by its longer side. A 4000x3000 source on a 1080-wide screen
     * becomes 1080x810 with scale 0.27; if the fitted size would exceed the source on either side,
     * sourceBitmap itself is returned and scaledFromSource stays false.
     */
    public Bitmap createScaledBitmap() {
        if (sourceBitmap == null) {
            new DialogHelper().showMessage(this, getResources().getString(
                    R.string.out_of_memory_error), 1);
            return null;
        }

        float bw = sourceBitmap.getWidth();
        float bh = sourceBitmap.getHeight();
        float ratio = 1;
        if (bw > bh) { // determine ratio (w:h) and width and height for our resize
            ratio = (screenWidth * bh) / bw;
            bw = screenWidth;
            bh = ratio;
        } else {
            ratio = (screenHeight * bw) / bh;
            bh = screenHeight;
            bw = ratio;
        }
        if (bw > sourceBitmap.getWidth() || bh > sourceBitmap.getHeight()) { // no scale-up: return original sourcebitmap
            return sourceBitmap;
        }
        Bitmap scaled = null;
        try {
            scaled = Bitmap.createBitmap((int) bw, (int) bh, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            new DialogHelper().showMessage(this, getResources().getString(
                    R.string.out_of_memory_error), 1);
            e.printStackTrace();
        }
        // Create a canvas for the scaling operations
        Canvas scaleCanvas = new Canvas(scaled);
        float scale = bw / sourceBitmap.getWidth();
        // The vertical offset centres the image and is 0, up to rounding, because bh was derived
        // from the same ratio.
        float yTranslation = (bh - sourceBitmap.getHeight() * scale) / 2.0f;
        // Create a transformation matrix for the scaling
        Matrix transformation = new Matrix();
        transformation.postTranslate(0, yTranslation);
        // preScale after postTranslate means points are scaled first, then shifted.
        transformation.preScale(scale, scale);
        // Create a paint object for the drawing with bilinear sampling
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        // Finally draw the source bitmap to working bitmap, using matrix
        scaleCanvas.drawBitmap(sourceBitmap, transformation, paint);
        scaledFromSource = true;
        return scaled;
    }


    /**
     * Always reports RESULT_OK; the file path extra is present only when the save produced a file.
     */
    public void returnResult() {
        Intent intent = new Intent();

        if (savedFile != null && savedFile.exists()) {
            intent.putExtra("advancedCroppedFilePath", savedFile.getAbsolutePath());
        }

        setResult(RESULT_OK, intent);
        finish();
    }

}
