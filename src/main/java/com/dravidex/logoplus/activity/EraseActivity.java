/*
 * Lets the user cut a subject out of the image in the launching intent's data URI, and returns
 * cache-file paths for the kept foreground and the removed background. The decoded picture is
 * fitted to the screen as backgroundBitmap, copied to originalBitmap as the base for replay, and
 * drawn into workBitmap, which drawCanvas edits and drawingView shows. DrawTouchListener turns
 * each gesture into bitmap pixels using the view's zoom and offset, then applies the current tool:
 * erase or restore brush, lasso, color flood fill, crop shapes, or an AI background removal that
 * runs on a background executor. Each finished edit becomes one entry in five parallel history
 * lists, which undo, redo and redrawHistory must keep aligned. After 20 entries, the oldest is
 * drawn permanently into originalBitmap. Saving rebuilds the result at the source's size, writes
 * two PNG files on a background thread, and offers a dialog to choose which paths go back to the
 * caller.
 */
package com.dravidex.logoplus.activity;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import account.BitmapCache;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.dravidex.logoplus.DraviDexApplication;
import com.dravidex.logoplus.R;
import com.dravidex.logoplus.Utils;
import com.dravidex.logoplus.view.BrushView;
import com.dravidex.logoplus.view.TouchImageView;

import dialog2.CustomDialog;
import loading.LoadingDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.Executors;
import removal.BackgroundRemovalListener;
import removal.BackgroundRemover;
import support.GlideApp;
import tasks.BackgroundTask;

/**
 * Implements BackgroundRemovalListener so the remover started by enterRemoveBgMode reports its
 * mask back through onBackgroundRemoved.
 */
@SuppressLint("NonConstantResourceId")
public class EraseActivity extends AppCompatActivity implements BackgroundRemovalListener {

    private void onRestoreClick(View ignoredView) {
        enterRestoreMode();
    }

    private void onTargetAreaClick(View ignoredView) {
        enterTargetAreaMode();
    }

    /**
     * Shows only the soft-edge slider row. A slider still at 0 is moved to defaultBlurProgress,
     * which fires BlurSeekListener, so the first opening starts at a radius of 350 / 10 = 35
     * screen units.
     */
    private void onBlurSizeClick(View ignoredView) {
        cropShapesContainer.setVisibility(View.GONE);
        widthContainer.setVisibility(View.GONE);
        thresholdContainer.setVisibility(View.GONE);
        blurSizeContainer.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        if (blurSeekBar.getProgress() == 0) {
            blurSeekBar.setProgress(defaultBlurProgress);
        }
    }

    /**
     * When leaving restore mode, currentMode is set to the crop mode before beginModeSwitch. The
     * replay that beginModeSwitch posts adds the restore tint back whenever currentMode still has
     * the restore value, and this order prevents that.
     */
    private void onCropShapesModeClick(View ignoredView) {
        widthContainer.setVisibility(View.GONE);
        thresholdContainer.setVisibility(View.GONE);
        cropShapesContainer.setVisibility(View.VISIBLE);
        blurSizeContainer.setVisibility(View.GONE);
        if (currentMode == MODE_RESTORE) {
            currentMode = cropInOutMode;
            beginModeSwitch();
        }
        updateToolButtons(cropInOutMode);
        brushView.setMode(cropInOutMode);
        currentMode = cropInOutMode;
        brushView.invalidate();
    }

    LinearLayout widthContainer;
    View cropShapesContainer;
    LinearLayout thresholdContainer;
    LinearLayout blurSizeContainer;
    /**
     * Shows workBitmap and owns zoom and pan. Every screen-to-bitmap conversion subtracts its
     * translation and divides by its zoom.
     */
    TouchImageView drawingView;
    /**
     * Overlay fed with the cursor position and radius, the lasso outline and the crop drag
     * corners; it also holds the chosen crop shape number read by applyCropShape.
     */
    BrushView brushView;
    LinearLayout cropShapesButton;
    ImageButton undoButton;
    ImageButton redoButton;
    ImageButton resetButton;
    RelativeLayout imageContainer;
    private RelativeLayout aiLoadingView;
    /**
     * Holds the snapshot taken after each history entry outside restore mode, under that entry's
     * EditStep key. With it, redrawHistory can show the newest state without replaying the list.
     */
    BitmapCache bitmapCache;

    /**
     * While the zoom panel is open, eyeDropperActive makes DrawTouchListener hand every touch to
     * drawingView for pan and zoom, and brushView gets mode 0. Closing the panel puts back
     * brushMode, the value updateToolButtons stored for the current tool.
     */
    private void toggleEyeDropper(View ignoredView) {
        if ((findViewById(R.id.eyeDropperZoomButtons)).getVisibility() == View.GONE) {
            (findViewById(R.id.eyeDropperZoomButtons)).setVisibility(View.VISIBLE);
            drawingView.setPan(true);
            eyeDropperActive = true;
            brushView.setMode(0);
            brushView.invalidate();
        } else {
            (findViewById(R.id.eyeDropperZoomButtons)).setVisibility(View.GONE);
            drawingView.setPan(false);
            eyeDropperActive = false;
            brushView.setMode(brushMode);
            brushView.invalidate();
        }
    }

    /**
     * Zoom steps by 0.2 from drawingView's current scale, e.g. 1.0 to 1.2. brushWidth and
     * blurValue are rescaled only when the next stroke starts or a slider moves.
     */
    private void onZoomInClick(View ignoredView) {
        drawingView.setZoom(drawingView.zoomScale + 0.2F);
    }

    private void onZoomOutClick(View ignoredView) {
        drawingView.setZoom(drawingView.zoomScale - 0.2F);
    }

    /**
     * Zoom is reset only while no touch is in progress (touchState 0). The panel then closes the
     * same way toggleEyeDropper closes it.
     */
    private void onEyeDropperFitClick(View ignoredView) {
        if (touchState == 0) {
            drawingView.resetZoom();
        }
        (findViewById(R.id.eyeDropperZoomButtons)).setVisibility(View.GONE);
        drawingView.setPan(false);
        eyeDropperActive = false;
        brushView.setMode(brushMode);
        brushView.invalidate();
    }

    private void onBgButtonClick(View ignoredView) {
        if (findViewById(R.id.bgButtons).getVisibility() == View.VISIBLE) {
            (findViewById(R.id.bgButtons)).setVisibility(View.GONE);
        } else {
            (findViewById(R.id.bgButtons)).setVisibility(View.VISIBLE);
        }
    }

    private void onBackClick(View ignoredView) {
        showExitDialog();
    }

    private void onResetClick(View ignoredView) {
        showResetDialog();
    }

    /**
     * Scanline flood fill. Each polled point is widened into a horizontal run, scanning west from
     * the point and east from the next column. Every pixel in the run that colorsSimilar matches
     * to targetColor is set to replaceColor, recorded in currentPoints, and has its matching
     * neighbours above and below queued. Every pixel is compared with the seed color, not with its
     * neighbour, so with threshold 25 a gradient stops where any channel is more than 25 away from
     * the seed. With the transparent replaceColor that runFillTask passes, filled pixels never
     * match again, which is what ends the loop.
     */
    private void floodFillRegion(Bitmap clickedBitmap, Point node, int targetColor, int replaceColor) {
        // A transparent seed leaves nothing to remove. Clearing fillPending keeps runFillTask from
        // saving an empty history entry.
        if (targetColor == Color.TRANSPARENT) {
            fillPending = false;
            return;
        }
        // FIFO of points still to widen into runs. A point can be queued more than once by
        // different runs.
        Queue<Point> queue = new LinkedList<>();
        queue.add(node);
        while (queue.size() > 0) {
            node = queue.poll();
            // The re-check skips points that an earlier run has already filled since they were
            // queued.
            if (node != null && colorsSimilar(clickedBitmap.getPixel(node.x, node.y), targetColor)) {
                // east starts one column to the right of node, so the seed column is filled only
                // by the westward scan.
                Point east = new Point(node.x + 1, node.y);
                while (node.x > 0 && colorsSimilar(clickedBitmap.getPixel(node.x, node.y), targetColor)) {
                    clickedBitmap.setPixel(node.x, node.y, replaceColor);
                    currentPoints.add(new Point(node.x, node.y));
                    if (node.y > 0 && colorsSimilar(clickedBitmap.getPixel(node.x, node.y - 1), targetColor)) {
                        queue.add(new Point(node.x, node.y - 1));
                    }
                    if (node.y < clickedBitmap.getHeight() - 1 && colorsSimilar(clickedBitmap.getPixel(node.x, node.y + 1), targetColor)) {
                        queue.add(new Point(node.x, node.y + 1));
                    }
                    node.x--;
                }
                while (east.x < clickedBitmap.getWidth() - 1 && colorsSimilar(clickedBitmap.getPixel(east.x, east.y), targetColor)) {
                    clickedBitmap.setPixel(east.x, east.y, replaceColor);
                    currentPoints.add(new Point(east.x, east.y));
                    if (east.y > 0 && colorsSimilar(clickedBitmap.getPixel(east.x, east.y - 1), targetColor)) {
                        queue.add(new Point(east.x, east.y - 1));
                    }
                    if (east.y < clickedBitmap.getHeight() - 1 && colorsSimilar(clickedBitmap.getPixel(east.x, east.y + 1), targetColor)) {
                        queue.add(new Point(east.x, east.y + 1));
                    }
                    east.x++;
                }
            }
        }
    }

    /**
     * Moves the newest entry of each of the five history lists to the matching redo list, always
     * at the same index so the lists stay aligned, then rebuilds the picture with redrawHistory.
     * The progress bar and touch block cleared at the end were set by startUndo before it posted
     * this call.
     */
    private void undo() {
        fillPending = false;
        int pathCount = strokePaths.size();
        if (pathCount == 0) {
            return;
        }
        // Removing the only remaining entry leaves nothing more to undo.
        if (pathCount == 1) {
            undoButton.setEnabled(false);
        }
        redoPoints.add(undoPointsList.remove(pathCount - 1));
        redoPaths.add(strokePaths.remove(pathCount - 1));
        redoSteps.add(undoSteps.remove(pathCount - 1));
        redoWidths.add(strokeWidths.remove(pathCount - 1));
        redoBlurs.add(strokeBlurs.remove(pathCount - 1));
        if (!redoButton.isEnabled()) {
            redoButton.setEnabled(true);
        }
        // With false as the second argument, the cached snapshot of the new newest entry is drawn
        // when available, instead of a full replay.
        redrawHistory(false, false);
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Forced replay from originalBitmap (true skips the cache) repaints workBitmap without the
     * restore tint. Every caller changes currentMode before this posted call runs, so
     * redrawHistory does not lay the tint over again.
     */
    private void completeModeSwitch() {
        redrawHistory(false, true);
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Turns the edit just applied to workBitmap into one history entry. Its EditStep, brushWidth,
     * blurValue, currentPath and currentPoints are appended at the same index. currentPath and
     * currentPoints are then replaced with new objects, so the next edit does not change the
     * stored ones.
     */
    private void saveUndoState() {
        // At maxHistorySize (20) entries, commitOldestStep first draws the oldest entry into
        // originalBitmap, reading index 0, and only then is index 0 removed from every list.
        // Replaying the remaining entries from originalBitmap gives the same picture as before.
        if (strokePaths.size() >= maxHistorySize) {
            commitOldestStep();
            undoPointsList.remove(0);
            strokePaths.remove(0);
            undoSteps.remove(0);
            strokeWidths.remove(0);
            strokeBlurs.remove(0);
        }
        // The first entry makes undo available, and any new edit ends the redo chain.
        if (strokePaths.size() == 0) {
            undoButton.setEnabled(true);
            redoButton.setEnabled(false);
        }
        // A full copy of the current result is cached under a key built from its generation id.
        // redrawHistory draws this snapshot instead of replaying every step, as long as it is
        // still in the cache. In restore mode the picture shows the tinted backdrop, which the
        // result must not keep, so that step is replayed instead.
        Bitmap bmap = workBitmap.copy(workBitmap.getConfig(), true);
        String key = "key_" + bmap.getGenerationId();
        if (currentMode != MODE_RESTORE) {
            bitmapCache.put(key, bmap);
        }
        // Target-area and select entries are both stored as MODE_WAND, because both are replayed
        // by clearing their recorded pixels.
        if (currentMode == MODE_ERASE) {
            undoSteps.add(new EditStep(MODE_ERASE, key));
        } else if (currentMode == MODE_RESTORE) {
            undoSteps.add(new EditStep(MODE_RESTORE, key));
        } else if (currentMode == MODE_TARGET_AREA || currentMode == MODE_SELECT) {
            undoSteps.add(new EditStep(MODE_WAND, key));
        } else if (currentMode == MODE_LASSO) {
            undoSteps.add(new EditStep(MODE_LASSO, key));
        } else if (currentMode == MODE_CROP_IN) {
            undoSteps.add(new EditStep(MODE_CROP_IN, key));
        } else if (currentMode == MODE_CROP_OUT) {
            undoSteps.add(new EditStep(MODE_CROP_OUT, key));
        } else if (currentMode == MODE_REMOVE_BG) {
            undoSteps.add(new EditStep(MODE_REMOVE_BG, key));
        }
        // brushWidth and blurValue were set in bitmap pixels for the zoom at which the stroke
        // started.
        strokeWidths.add(brushWidth);
        strokeBlurs.add(blurValue);
        strokePaths.add(currentPath);
        currentPath = new Path();
        undoPointsList.add(currentPoints);
        currentPoints = new Vector<>();
    }

    /**
     * Adds one move point to currentPath in bitmap pixels. The touch is first shifted up by
     * brushOffset to match the cursor drawn above the finger, then the view offset and zoom are
     * removed. Example: zoom 2, offset (100, 50), brushOffset 250 and a touch at (300, 600) give
     * ((300 - 100) / 2, (600 - 250 - 50) / 2) = (100, 150).
     */
    private void extendStroke(Bitmap sourceBmp, float rawX, float rawY) {
        // strokeStepCount counts moves up to strokeStepLimit (20). Reaching the limit sets
        // strokeLimitReached, and after that a second finger no longer cancels the stroke.
        if (strokeStepCount < strokeStepLimit) {
            strokeStepCount++;
            if (strokeStepCount == strokeStepLimit) {
                strokeLimitReached = true;
            }
        }
        float scale = getZoomScale();
        rawY -= brushOffset;
        PointF tv = getTransformOffset();
        int pixelX = (int) ((float) ((rawX - tv.x) / (double) scale));
        int pixelY = (int) ((float) ((rawY - tv.y) / (double) scale));
        // strokeMoved is set once any point lands inside the bitmap. Release only records the
        // stroke when it is set, so a stroke drawn wholly outside the image leaves no history
        // entry.
        if (!strokeMoved) {
            if (pixelX > 0 && pixelX < sourceBmp.getWidth() && pixelY > 0 && pixelY < sourceBmp.getHeight()) {
                strokeMoved = true;
            }
        }
        currentPath.lineTo(pixelX, pixelY);
    }

    /**
     * Applies the dragged crop shape to workBitmap. The shape is filled as a mask on the cleared
     * canvas, optionally softened by blurValue. A copy of the previous picture is then drawn over
     * it, with SRC_IN to keep only the inside (crop-in) or SRC_OUT to keep only the outside. The
     * drag runs from brushView.downX/downY, where the finger went down, to centerX/centerY, the
     * last cursor position set by updateBrushCursor. Both corners are converted to bitmap pixels.
     */
    private void applyCropShape() {
        Bitmap imageCopy = workBitmap.copy(workBitmap.getConfig(), true);
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        float scale = getZoomScale();
        PointF tv = getTransformOffset();
        float left = (brushView.downX - tv.x) / scale;
        float top = (brushView.downY - tv.y) / scale;
        float right = (brushView.centerX - tv.x) / scale;
        float bottom = (brushView.centerY - tv.y) / scale;
        // RectF keeps the corners as given. For a drag up or to the left, width and height are
        // negative, and the shapes built below from (0, 0) extend from the start corner in that
        // direction.
        RectF rect = new RectF(left, top, right, bottom);
        float width = rect.right - rect.left;
        float height = rect.bottom - rect.top;
        switch (brushView.getCropMode()) {
            case 1:
                // Circle
                if (Math.abs(right - left) < Math.abs(bottom - top)) {
                    bottom = top + Math.copySign(right - left, bottom - top);
                } else if (Math.abs(right - left) > Math.abs(bottom - top)) {
                    right = left + Math.copySign(bottom - top, right - left);
                }
                float cx = (left + right) / 2;
                float cy = (top + bottom) / 2;
                float radius = Math.abs(left - right) / 2;
                currentPath.addCircle(cx, cy, radius, Path.Direction.CCW);
                break;
            case 2:
                // Oval
                currentPath.addOval(rect, Path.Direction.CCW);
                break;
            case 3:
                // Heart
                currentPath.moveTo(width * 0.5f, height);
                currentPath.cubicTo(width * 0.75f, height * 0.875f, width * 1.32f, 0, width * 0.75f, 0);
                currentPath.cubicTo(width * 0.625f, 0, width * 0.5f, height * 0.1f, width * 0.5f, height * 0.2f);
                currentPath.cubicTo(width * 0.5f, height * 0.1f, width * 0.375f, 0, width * 0.25f, 0);
                currentPath.cubicTo(width * -0.32f, 0, width * 0.25f, height * 0.875f, width * 0.5f, height);
                currentPath.close();
                break;
            case 4:
                // Triangle
                currentPath.moveTo(width * 0.5f, 0);
                currentPath.lineTo(width, height);
                currentPath.lineTo(0, height);
                currentPath.close();
                break;
            case 5:
                // Right triangle
                currentPath.moveTo(0, 0);
                currentPath.lineTo(0, height);
                currentPath.lineTo(width, height);
                currentPath.close();
                break;
            case 6:
                // Star
                float[] x = {0.5f, 0.61f, 1, 0.70f, 0.80f, 0.50f, 0.20f, 0.30f, 0, 0.39f};
                float[] y = {0, 0.38f, 0.38f, 0.61f, 1, 0.76f, 1, 0.61f, 0.38f, 0.38f};
                currentPath = BrushView.polygonPath(x, y, width, height);
                break;
            case 7:
                // Rhomb
                x = new float[]{0.5f, 1, 0.5f, 0};
                y = new float[]{0, 0.5f, 1, 0.5f};
                currentPath = BrushView.polygonPath(x, y, width, height);
                break;
            case 8:
                // Pentagon
                x = new float[]{0.5f, 1, 0.8f, 0.2f, 0};
                y = new float[]{0, 0.38f, 1, 1, 0.38f};
                currentPath = BrushView.polygonPath(x, y, width, height);
                break;
            case 9:
                // Hexagon
                x = new float[]{0.25f, 0.75f, 1, 0.75f, 0.25f, 0};
                y = new float[]{0, 0, 0.5f, 1, 1, 0.5f};
                currentPath = BrushView.polygonPath(x, y, width, height);
                break;
            case 10:
                // Octagon
                x = new float[]{0.3f, 0.7f, 1, 1, 0.7f, 0.3f, 0, 0};
                y = new float[]{0, 0, 0.3f, 0.7f, 1, 1, 0.7f, 0.3f};
                currentPath = BrushView.polygonPath(x, y, width, height);
                break;
            case 11:
                // Bubble
                currentPath.moveTo(width * 0.1f, height * 0.8f);
                currentPath.cubicTo(width * 0.1f, height * 0.73f, width * 0.05f, height * 0.67f, width * 0.03f, height * 0.6f);
                currentPath.cubicTo(width * -0.02f, height * 0.47f, width * 0.02f, height * 0.3f, width * 0.08f, height * 0.21f);
                currentPath.cubicTo(width * 0.23f, height * 0, width * 0.56f, height * -0.04f, width * 0.73f, height * 0.05f);
                currentPath.cubicTo(width * 0.88f, height * 0.12f, width, height * 0.27f, width, height * 0.47f);
                currentPath.cubicTo(width, height * 0.67f, width * 0.86f, height * 0.83f, width * 0.69f, height * 0.89f);
                currentPath.cubicTo(width * 0.51f, height * 0.95f, width * 0.34f, height * 0.9f, width * 0.23f, height * 0.92f);
                currentPath.cubicTo(width * 0.14f, height * 0.93f, width * 0.09f, height * 0.97f, width * 0.02f, height * 0.99f);
                currentPath.cubicTo(width * 0.04f, height * 0.94f, width * 0.1f, height * 0.86f, width * 0.1f, height * 0.8f);
                break;
        }
        // circle and oval are already placed in image coordinates
        if (brushView.getCropMode() != 1 && brushView.getCropMode() != 2) {
            currentPath.offset(rect.left, rect.top);
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        try {
            // The blur acts on the mask only, so the edge of the kept area fades over a blur of
            // radius blurValue instead of cutting sharply.
            if (blurValue > 0) {
                paint.setMaskFilter(new BlurMaskFilter(blurValue, BlurMaskFilter.Blur.NORMAL));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        drawCanvas.drawPath(currentPath, paint);

        paint = new Paint();
        paint.setAntiAlias(true);
        if (currentMode == MODE_CROP_IN) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }
        // drawCanvas now holds only the mask. SRC_IN keeps picture pixels where the mask is
        // opaque, and SRC_OUT keeps them where it is empty.
        drawCanvas.drawBitmap(imageCopy, 0f, 0f, paint);
        drawingView.invalidate();
        // No history entry is saved here; the touch listener calls saveUndoState right after this
        // returns.
        undoButton.setEnabled(true);
    }

    /**
     * Builds resultBitmap, the kept foreground. When the picture was shrunk for editing, only
     * workBitmap's transparency is reused. A white rectangle at full source size has the scaled-up
     * workBitmap cut out of it with DST_OUT, which gives a mask that is opaque where pixels were
     * removed. That mask is then cut out of a full copy of sourceBitmap. A work pixel with alpha
     * 255 gives mask alpha 0 and keeps its source pixel; alpha 0 gives mask alpha 255 and removes
     * it.
     */
    private void prepareResultBitmap() {
        if (backgroundComposed) {
            Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            Canvas resultCanvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setColor(Color.argb(255, 255, 255, 255));
            Rect mySrcRect = new Rect(0, 0, workBitmap.getWidth(), workBitmap.getHeight());
            Rect myDestRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            resultCanvas.drawRect(myDestRect, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            resultCanvas.drawBitmap(workBitmap, mySrcRect, myDestRect, paint);

            resultBitmap = null;
            resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            Canvas outputCanvas = new Canvas(resultBitmap);
            outputCanvas.drawBitmap(sourceBitmap, 0, 0, null);

            Paint maskPaint = new Paint();
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            outputCanvas.drawBitmap(result, 0, 0, maskPaint);
            // The intermediate mask is recycled once it has been applied.
            if (!result.isRecycled()) {
                result.recycle();
            }
        } else {
            resultBitmap = null;
            resultBitmap = workBitmap.copy(workBitmap.getConfig(), true);
        }
    }

    /**
     * Starts a target-area fill at the tapped pixel. The tap is shifted by the fixed topOffset,
     * not by brushOffset as brush strokes are. A tap outside the bitmap leaves fillPending false
     * and starts nothing.
     */
    private void beginFloodFill(float rawX, float rawY) {
        fillPending = false;
        float scale = getZoomScale();
        rawY -= topOffset;
        PointF tv = getTransformOffset();
        int x = (int) (float) ((rawX - tv.x) / (double) scale);
        int y = (int) (float) ((rawY - tv.y) / (double) scale);
        if (x >= 0 && x < workBitmap.getWidth() && y >= 0 && y < workBitmap.getHeight()) {
            fillPending = true;
            seedX = x;
            seedY = y;
            // seedPending false tells runFillTask that this is a new fill, not a re-run that must
            // first revert the previous one.
            seedPending = false;
            startFillWorker();
        }
    }

    /**
     * Begins currentPath at the touch point, converted the same way as in extendStroke. Pending
     * redo entries are dropped because a new edit ends the redo chain. brushWidth and blurValue
     * are fixed here for the whole stroke by dividing the slider values by the zoom, e.g. width 70
     * at zoom 2 gives 35 bitmap pixels, so the brush covers the same screen size at any zoom.
     */
    private void startStroke(float rawX, float rawY) {
        float scale = getZoomScale();
        rawY -= brushOffset;
        if (redoPaths.size() > 0) {
            clearRedoHistory();
        }
        PointF tv = getTransformOffset();
        int px = (int) (float) ((rawX - tv.x) / (double) scale);
        int py = (int) (float) ((rawY - tv.y) / (double) scale);
        currentPath.moveTo(px, py);
        if (currentMode == MODE_LASSO) {
            lastStrokeX = px;
            lastStrokeY = py;
        }
        brushWidth = brushWidthDp / scale;
        blurValue = blurRadiusDp / scale;
    }

    /**
     * Blocks touches and the threshold slider, shows the progress bar, and runs runFillTask on the
     * main thread 100 ms later. onFillFinished undoes all of this after the fill.
     */
    private void startFillWorker() {
        thresholdContainer.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        thresholdSeekBar.setEnabled(false);
        (new Handler(Looper.getMainLooper())).postDelayed(() -> {
            runFillTask();
        }, 100);
    }

    /**
     * Applies a finished lasso. The path is filled as a mask (a new Paint defaults to fill style,
     * which closes the path), optionally blurred. The previous picture is then drawn over it with
     * SRC_IN, so only pixels inside the loop remain.
     */
    private void redrawPathSoft() {
        Bitmap sourceBmp = workBitmap.copy(workBitmap.getConfig(), true);
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint aa = new Paint();
        try {
            if (blurValue > 0) {
                aa.setMaskFilter(new BlurMaskFilter(blurValue, BlurMaskFilter.Blur.NORMAL));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        aa.setAntiAlias(true);
        drawCanvas.drawPath(currentPath, aa);

        // The blur must shape only the mask edge, not the bitmap drawn next.
        aa.setMaskFilter(null);
        aa.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        drawCanvas.drawBitmap(sourceBmp, 0, 0, aa);
        drawingView.invalidate();
    }

    /**
     * Clears every pixel in the whole bitmap whose color is within colorThreshold of the tapped
     * pixel, connected or not, through replaceColor, which records them in currentPoints. A
     * transparent tap returns before anything changes. Otherwise fillPending lets the threshold
     * slider redo the selection.
     */
    private void magicWandSelect(float rawX, float rawY) {
        fillPending = false;
        float scale = getZoomScale();
        rawY -= topOffset;
        PointF tv = getTransformOffset();
        int x = (int) (float) ((rawX - tv.x) / (double) scale);
        int y = (int) (float) ((rawY - tv.y) / (double) scale);
        if (x < 0 || x > workBitmap.getWidth() || y < 0 || y > workBitmap.getHeight()) {
            return;
        }
        int pixel = workBitmap.getPixel(x, y);
        if (pixel == Color.TRANSPARENT) {
            return;
        }
        seedX = x;
        seedY = y;
        int targetColor = workBitmap.getPixel(x, y);
        int replaceColor = Color.TRANSPARENT;
        replaceColor(workBitmap, targetColor, replaceColor);
        if (currentPoints.size() != 0) {
            fillPending = true;
            if (redoPaths.size() > 0) {
                clearRedoHistory();
            }
            saveUndoState();
        }
    }

    /**
     * Returns a new ARGB_8888 copy of original with mask's alpha cut out (DST_OUT). Mask alpha 255
     * removes a pixel, 0 keeps it, and about 128 leaves roughly half its alpha. prepareSaveFiles
     * uses this to keep the source pixels the foreground does not cover. A null mask or an empty
     * original gives null.
     */
    private Bitmap subtractMask(Bitmap original, Bitmap mask) {
        if (mask == null) return null;
        int width = original.getWidth();
        int height = original.getHeight();
        if (width <= 0 || height <= 0) return null;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(original, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        return result;
    }

    /**
     * Returns a new ARGB_8888 copy of original scaled by mask's alpha (DST_IN). Mask alpha 255
     * keeps a pixel, 0 clears it, and partial values fade it, which is how a blurred mask gives
     * soft edges. A null mask or an empty original gives null.
     */
    private Bitmap intersectMask(Bitmap original, Bitmap mask) {
        if (mask == null) return null;
        int width = original.getWidth();
        int height = original.getHeight();
        if (width <= 0 || height <= 0) return null;

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // only pixels where both are opaque stay in the result
        canvas.drawBitmap(original, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, paint);

        paint.setXfermode(null);
        return result;
    }

    /**
     * Applies the finished brush stroke to workBitmap. Erase strokes a transparent color with SRC,
     * which writes zero alpha along the path instead of blending over it. Restore strokes with a
     * repeating shader over backgroundBitmap, which paints the unedited pixels back at the same
     * positions. Both use round joins and caps and the blur fixed when the stroke started.
     */
    private void drawCurrentStroke() {
        Paint paint = new Paint();
        try {
            if (blurValue > 0) {
                paint.setMaskFilter(new BlurMaskFilter(blurValue, BlurMaskFilter.Blur.NORMAL));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (currentMode == MODE_ERASE) {
            paint.setStrokeWidth(brushWidth);
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else if (currentMode == MODE_RESTORE) {
            paint.setStrokeWidth(brushWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            Shader shader = new BitmapShader(backgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setColor(Color.WHITE);
            paint.setShader(shader);
        }
        drawCanvas.drawPath(currentPath, paint);
        drawingView.invalidate();
    }

    /**
     * The threshold row is shown again only in target-area mode. In other modes it stays as
     * startFillWorker left it.
     */
    private void onFillFinished() {
        progressBar.setVisibility(View.INVISIBLE);
        if (currentMode == MODE_TARGET_AREA) {
            thresholdContainer.setVisibility(View.VISIBLE);
        }
        thresholdSeekBar.setEnabled(true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Runs on the main thread after startFillWorker's delay. For a re-run after the threshold
     * changed (seedPending), revertWandStep first puts back the pixels of the previous fill, and
     * the fill restarts from the same seed at the new colorThreshold. A history entry is saved
     * only while fillPending is still set; floodFillRegion clears it for a transparent seed.
     */
    private void runFillTask() {
        if (seedPending) {
            try {
                revertWandStep();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the row is checked here; beginFloodFill already bounded both coordinates before
        // setting the seed.
        if (seedY < workBitmap.getHeight()) {
            try {
                floodFillRegion(workBitmap, new Point(seedX, seedY), workBitmap.getPixel(seedX, seedY), Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fillPending) {
            saveUndoState();
            clearRedoHistory();
            undoButton.setEnabled(true);
            redoButton.setEnabled(false);
        }
        (new Handler(Looper.getMainLooper())).postDelayed(() -> {
            onFillFinished();
        }, 100);

    }

    private void onExitConfirmed(DialogInterface ignoredDi, int ignoredId) {
        ignoredDi.dismiss();
        finish();
    }

    private static void cancelExitDialog(DialogInterface ignoredDi, int ignoredId) {
        ignoredDi.cancel();
    }

    /**
     * Called from onDestroy on its own executor. Any exception from cancel is printed and dropped.
     */
    private void cancelAiTask() {
        try {
            if (aiTask != null) {
                aiTask.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While the AI overlay is shown, the window ignores every touch through FLAG_NOT_TOUCHABLE.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            aiLoadingView.setVisibility(View.VISIBLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            aiLoadingView.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        setLoadingVisible(false);
    }

    /**
     * Runs on a background executor; recording the result as a step and hiding the loading view
     * are posted to the main thread.
     */
    private void onAiBitmapReady(Bitmap bmp) {
        try {
            // compositeBackground fills currentPoints, which the saveUndoState posted next stores
            // with the new entry. If compositeBackground throws, the exception is printed and the
            // entry is still saved.
            compositeBackground(bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BackgroundTask.runOnMainThread(this::saveUndoState);
        BackgroundTask.runOnMainThread(this::hideLoading);
    }

    /**
     * Returns the smallest sub-bitmap holding every pixel that is not exactly Color.TRANSPARENT.
     * Four scans find it: first column from the left, first row from the top, last column from the
     * right and last row from the bottom, each starting at the bounds found before. For a 10 × 10
     * bitmap whose only visible pixel is (3, 4), all four scans stop there and the result is 1 ×
     * 1. A fully transparent bitmap leaves right and bottom at width and height, so createBitmap
     * throws and the catch returns the input unchanged.
     */
    static Bitmap cropTransparentEdges(Bitmap bmp) {
        try {
            int left = 0;
            int top = 0;
            int right = bmp.getWidth();
            int bottom = bmp.getHeight();
            int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
            bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
            for (int x = 0; x < bmp.getWidth(); x++) {
                boolean found = false;
                for (int y = 0; y < bmp.getHeight(); y++) {
                    // Only the exact value 0 counts as empty. A pixel with zero alpha but non-zero
                    // color bits stays inside the bounds.
                    if (pixels[x + y * bmp.getWidth()] != Color.TRANSPARENT) {
                        left = x;
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
            for (int y = 0; y < bmp.getHeight(); y++) {
                boolean found = false;
                for (int x = left; x < bmp.getWidth(); x++) {
                    if (pixels[x + y * bmp.getWidth()] != Color.TRANSPARENT) {
                        top = y;
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
            for (int x = bmp.getWidth() - 1; x >= left; x--) {
                boolean found = false;
                for (int y = bmp.getHeight() - 1; y >= top; y--) {
                    if (pixels[x + y * bmp.getWidth()] != Color.TRANSPARENT) {
                        right = x;
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
            for (int y = bmp.getHeight() - 1; y >= top; y--) {
                boolean found = false;
                for (int x = bmp.getWidth() - 1; x >= left; x--) {
                    if (pixels[x + y * bmp.getWidth()] != Color.TRANSPARENT) {
                        bottom = y;
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
            // One is added because right and bottom are inclusive pixel indices.
            return Bitmap.createBitmap(bmp, left, top, right - left + 1, bottom - top + 1);
        } catch (Exception e) {
            e.printStackTrace();
            return bmp;
        }
    }

    /**
     * A null result from the remover unblocks the screen and falls back to the plain eraser.
     */
    private void onAiFailed() {
        setLoadingVisible(false);
        enterEraseMode();
    }

    /**
     * Receives every touch on drawingView and always returns true, consuming each event.
     * touchState is 0 when idle, MODE_ERASE_ALT (1) while a one-finger edit is in progress, and 5
     * after a gesture handed to drawingView for pan or zoom. startUndo, startRedo and startSave
     * only act while it is 0.
     */
    class DrawTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            // A second finger within the first 20 moves cancels the stroke in progress. Erase and
            // restore strokes are dropped by redrawing history, and a lasso and its outline are cleared.
            // After 20 moves, extra fingers no longer cancel it.
            if (eyeDropperActive || (motionEvent.getPointerCount() != 1 && !strokeLimitReached)) {
                if (strokeStepCount > 0) {
                    if (currentMode == MODE_ERASE || currentMode == MODE_RESTORE) {
                        redrawHistory(false, false);
                        currentPath.reset();
                    } else if (currentMode == MODE_LASSO) {
                        currentPath.reset();
                        brushView.cropPath.reset();
                        brushView.invalidate();
                    }
                    strokeStepCount = 0;
                }
                // Handing the event to drawingView lets the gesture pan or zoom the image instead
                // of editing it.
                drawingView.onTouchEvent(motionEvent);
                touchState = 5;
            } else {
                if (action == MotionEvent.ACTION_DOWN) {
                    strokeMoved = false;
                    drawingView.onTouchEvent(motionEvent);
                    // touchState 1 marks a one-finger edit, so the move and release branches below
                    // process it.
                    touchState = MODE_ERASE_ALT;
                    strokeStepCount = 0;
                    strokeLimitReached = false;
                    // MODE_REPAINT equals MODE_RESTORE (both 2), so this branch covers erase,
                    // restore and lasso. The software layer and brush preview last until the
                    // release branch clears them.
                    if (currentMode == MODE_ERASE || currentMode == MODE_REPAINT || currentMode == MODE_LASSO) {
                        startStroke(motionEvent.getX(), motionEvent.getY());
                        drawingView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        drawingView.startBrushPreview(brushWidth, blurValue, currentMode, backgroundBitmap);
                    }
                    if (currentMode == MODE_LASSO) {
                        brushView.startPathAt(motionEvent.getX(), motionEvent.getY());
                    }
                    // Crop records only the start corner here; the shape is built on release from
                    // this corner and the last cursor position. Counting the down event as one
                    // step lets the release branch apply a crop even when the finger never moved.
                    if (currentMode == MODE_CROP_IN || currentMode == MODE_CROP_OUT) {
                        brushView.hasShape = true;
                        brushView.downX = motionEvent.getX();
                        brushView.downY = motionEvent.getY();
                        if (redoPaths.size() > 0) {
                            clearRedoHistory();
                        }
                        if (strokeStepCount < strokeStepLimit) {
                            strokeStepCount++;
                            if (strokeStepCount == strokeStepLimit) {
                                strokeLimitReached = true;
                            }
                        }
                    }
                    updateBrushCursor(motionEvent.getX(), motionEvent.getY());
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (touchState == MODE_ERASE_ALT) {
                        if (currentMode == MODE_LASSO) {
                            brushView.lineTo(motionEvent.getX(), motionEvent.getY());
                        }
                        updateBrushCursor(motionEvent.getX(), motionEvent.getY());
                        // Erase and restore only preview the path while moving; workBitmap changes
                        // on release. The lasso path grows without a preview, while brushView
                        // draws its outline.
                        if (currentMode == MODE_ERASE || currentMode == MODE_REPAINT || currentMode == MODE_LASSO) {
                            extendStroke(workBitmap, motionEvent.getX(), motionEvent.getY());
                            if (currentMode != MODE_LASSO) {
                                drawingView.setPreviewPath(currentPath, true);
                                drawingView.invalidate();
                            }
                        }
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                    // Only a gesture that began as a one-finger edit is applied. After a cancelled
                    // or panned gesture, touchState is 5 and the release changes nothing.
                    if (touchState == MODE_ERASE_ALT) {
                        int cm = currentMode;
                        if (cm == MODE_TARGET_AREA) {
                            // Each new target-area tap restarts at threshold 25 and moves the
                            // slider to match.
                            colorThreshold = 25;
                            thresholdSeekBar.setProgress(colorThreshold);
                            beginFloodFill(motionEvent.getX(), motionEvent.getY());
                        } else if (cm == MODE_SELECT) {
                            try {
                                magicWandSelect(motionEvent.getX(), motionEvent.getY());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ((cm == MODE_ERASE || cm == MODE_REPAINT || cm == MODE_LASSO || cm == MODE_CROP_IN || cm == MODE_CROP_OUT) && strokeStepCount > 0) {
                            if (cm == MODE_LASSO) {
                                brushView.cropPath.reset();
                                brushView.invalidate();
                                // A lasso whose points all fell outside the bitmap leaves
                                // workBitmap as it was and saves nothing.
                                if (strokeMoved) {
                                    redrawPathSoft();
                                }
                            }
                            // Crop saves its own entry here. strokeMoved stays false for crop
                            // gestures because extendStroke is never called for them, so the save
                            // below does not repeat the entry.
                            if (currentMode == MODE_CROP_IN || currentMode == MODE_CROP_OUT) {
                                brushView.hasShape = false;
                                applyCropShape();
                                brushView.invalidate();
                                saveUndoState();
                            }
                            drawingView.setPreviewPath(null, false);
                            drawingView.setLayerType(View.LAYER_TYPE_NONE, null);
                            // A lasso was already applied by redrawPathSoft, so only erase and
                            // restore strokes are drawn here before the entry is saved.
                            if (strokeMoved) {
                                if (currentMode == MODE_ERASE || currentMode == MODE_RESTORE) {
                                    drawCurrentStroke();
                                }
                                saveUndoState();
                            }
                        }
                    }
                    // Counters and touchState reset on every release, including the lifting of any
                    // extra finger.
                    strokeLimitReached = false;
                    strokeStepCount = 0;
                    touchState = 0;
                }
            }
            // Release always ends the gesture, including after the pan branch above.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                touchState = 0;
            }
            return true;
        }
    }

    class BrushWidthListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The slider's 0..150 gives a width of 20..170 screen units, and brushWidth divides
            // that by the zoom. Example: progress 50 at zoom 2 gives 70 / 2 = 35 bitmap pixels and
            // a cursor radius of 35 screen units.
            brushWidthDp = progress + 20;
            float scale = getZoomScale();
            brushWidth = (brushWidthDp / scale);
            updateBrushRadius();
        }
    }

    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // brushOffset (slider 0..350, start 250) is how far above the finger the brush point
            // sits. adjustBrushOffset moves the drawn cursor by the change.
            brushOffset = progress;
            adjustBrushOffset();
        }
    }

    class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The threshold is applied only when the finger leaves the slider, and only to a fill
            // still pending from the last tap. Target area reverts the previous fill and re-runs
            // it from the same seed. Select clears the pixels matching the new threshold over the
            // current picture without saving another entry.
            if (currentMode == MODE_SELECT || currentMode == MODE_TARGET_AREA) {
                colorThreshold = seekBar.getProgress();
                if (!fillPending) {
                    return;
                }
                if (currentMode == MODE_TARGET_AREA) {
                    seedPending = true;
                    startFillWorker();
                } else if (currentMode == MODE_SELECT) {
                    try {
                        replaceColor(workBitmap, workBitmap.getPixel(seedX, seedY), Color.TRANSPARENT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    }

    class BlurSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The slider's 0..500 maps to a radius of 0..50 screen units, and blurValue divides
            // that by the zoom. Example: progress 350 at zoom 1.5 gives 35 / 1.5 ≈ 23.3 bitmap
            // pixels. The soft-edge button stays highlighted while the radius is above 0.
            blurRadiusDp = progress / 10f;
            float scale = getZoomScale();
            blurValue = (blurRadiusDp / scale);
            if (progress > 0) {
                findViewById(R.id.softEdge).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.color_blur_not_zero));
            } else {
                findViewById(R.id.softEdge).setBackgroundResource(R.drawable.eraser_bottom_button);
            }
        }
    }

    /**
     * One history entry's kind and the key of the snapshot taken after it; that snapshot is cached
     * only for entries made outside restore mode. The same entry's path, points, width and blur
     * sit at the same index in the parallel lists.
     */
    public static class EditStep {
        String key;
        int type;

        public EditStep(int type, String key) {
            this.type = type;
            this.key = key;
        }
    }

    private void onUndoClick(View ignoredView) {
        startUndo();
    }

    private void onRedoClick(View ignoredView) {
        startRedo();
    }

    private void onSaveButtonClick(View ignoredView) {
        startSave();
    }

    private void onLassoClick(View ignoredView) {
        enterLassoMode();
    }

    private void onEraseClick(View ignoredView) {
        enterEraseMode();
    }

    private void onRemoveBgClick(View ignoredView) {
        enterRemoveBgMode();
    }

    /**
     * Mode values. Some names share a value: MODE_ERASE and MODE_ERASE_ALT are both 1, and
     * MODE_RESTORE and MODE_REPAINT are both 2, so a test against one name also matches the other.
     * MODE_WAND (6) is used only as the EditStep type of fill and select entries.
     */
    final int MODE_RESTORE = 2;
    final int MODE_ERASE = 1;
    final int MODE_ERASE_ALT = 1;
    final int MODE_LASSO = 7;
    final int MODE_SELECT = 3;
    final int MODE_NONE = 0;
    final int MODE_REPAINT = 2;
    final int MODE_WAND = 6;
    final int MODE_TARGET_AREA = 4;
    final int MODE_CROP_IN = 5;
    final int MODE_CROP_OUT = 15;
    /**
     * Crop mode used by the crop-shapes tool, switched by onCropShapeModeChange; starts as
     * crop-in.
     */
    public int cropInOutMode = MODE_CROP_IN;
    final int MODE_REMOVE_BG = 16;
    /**
     * Blur slider position set when the soft-edge panel opens at 0, i.e. a radius of 350 / 10 =
     * 35.
     */
    final int defaultBlurProgress = 350;
    /**
     * Brush width in screen units, kept at slider progress + 20 by BrushWidthListener.
     */
    float brushWidthDp = 70;
    final int maxBrushProgress = 150;
    int currentMode = MODE_ERASE;
    /**
     * Number of move events after which extra fingers stop cancelling a stroke.
     */
    int strokeStepLimit = 20;
    final int maxThresholdProgress = 50;
    final float minBrushWidth = 20;
    int touchState = 0;
    int brushOffset = 250;
    /**
     * Per-channel color distance that colorsSimilar allows. The slider covers 0..50, and each
     * target-area tap resets it to 25.
     */
    int colorThreshold = 50;
    int maxHistorySize = 20;
    /**
     * blurRadiusDp is the slider radius in screen units; blurValue is that radius divided by the
     * zoom, in bitmap pixels, and is stored with each entry.
     */
    float blurRadiusDp = 0;
    float blurValue = 0;
    /**
     * brushView mode restored when the eye-dropper panel closes, set per tool by
     * updateToolButtons.
     */
    int brushMode = 1;
    /**
     * The fitted picture as loaded; nothing draws into it. Restore strokes, resets and
     * revertWandStep copy pixels back from it.
     */
    Bitmap backgroundBitmap;
    LinearLayout currentBgButton;
    LinearLayout lassoButton;
    LinearLayout eraseButton;
    LinearLayout removeBgButton;
    LinearLayout restoreButton;
    LinearLayout targetAreaButton;
    LinearLayout softEdgeButton;
    LinearLayout bottomBar;
    private ProgressBar progressBar;
    Point screenSize;
    SeekBar offsetSeekBar = null;
    SeekBar widthSeekBar = null;
    SeekBar thresholdSeekBar = null;
    SeekBar blurSeekBar;
    /**
     * History as parallel lists indexed together. strokeWidths, strokeBlurs, strokePaths,
     * undoSteps and undoPointsList hold one entry's width, blur, path, EditStep and changed
     * pixels, and the redo lists mirror them. Every add and remove touches all five at the same
     * index.
     */
    Vector strokeWidths = new Vector<>();
    Vector strokeBlurs = new Vector<>();
    Vector redoWidths = new Vector<>();
    Vector redoBlurs = new Vector<>();
    Vector redoSteps = new Vector<>();
    /**
     * Pixels changed by the fill, select or AI edit in progress. saveUndoState hands the vector to
     * history and starts a new one.
     */
    Vector<Point> currentPoints;
    ArrayList strokePaths = new ArrayList<>();
    Vector undoSteps = new Vector<>();
    ArrayList undoPointsList = new ArrayList<>();
    private final ArrayList redoPaths = new ArrayList<>();
    ArrayList redoPoints = new ArrayList<>();
    ImageButton backButton;
    ImageButton saveButton;
    /**
     * Paint shared by blurAlphaMask across calls.
     */
    Paint blurPaint = new Paint();
    /**
     * Path of the edit in progress, in bitmap pixels; saveUndoState hands it to history as well.
     */
    Path currentPath;
    /**
     * Decoded input at full size, used again when saving.
     */
    Bitmap sourceBitmap;
    /**
     * The edited picture shown in drawingView; drawCanvas draws into it.
     */
    Bitmap workBitmap;
    Canvas drawCanvas;
    /**
     * Fixed shift subtracted from fill and select taps: 66 times the integer display density.
     */
    public float topOffset;
    float brushWidth;
    int density;
    int seedX;
    int seedY;
    int strokeStepCount;
    int screenHeight;
    int screenWidth;
    int lastStrokeX;
    int lastStrokeY;
    /**
     * Base that redrawHistory replays onto. It holds the fitted picture plus every entry that
     * commitOldestStep has dropped from history.
     */
    Bitmap originalBitmap;
    /**
     * True when the picture was shrunk for editing, so saving must rebuild the result at
     * sourceBitmap's size.
     */
    boolean backgroundComposed;
    public boolean eyeDropperActive = false;
    boolean strokeMoved;
    boolean strokeLimitReached;
    /**
     * True after a fill or select that the threshold slider may still redo. Undo, redo, a reset, a
     * new tap and some mode changes clear it.
     */
    boolean fillPending;
    /**
     * Asks runFillTask to revert the previous fill before filling again.
     */
    boolean seedPending;
    /**
     * The running background remover, kept so onDestroy can cancel it.
     */
    BackgroundRemover aiTask;

    /**
     * Places brushView's cursor at the touch, in screen coordinates, with a radius of half
     * brushWidthDp (e.g. 35 for width 70), and passes it the current brushOffset.
     */
    public void updateBrushCursor(float x, float y) {
        brushView.yOffset = brushOffset;
        brushView.centerX = x;
        brushView.centerY = y;
        brushView.circleRadius = (brushWidthDp / 2);
        brushView.invalidate();
    }

    /**
     * Moves the cursor by the offset change alone, e.g. going from 250 to 300 shifts centerY down
     * by 50, so the cursor follows the slider without a new touch.
     */
    public void adjustBrushOffset() {
        float offset = brushOffset - brushView.yOffset;
        brushView.centerY += offset;
        brushView.yOffset = brushOffset;
        brushView.invalidate();
    }

    public void updateBrushRadius() {
        brushView.circleRadius = (brushWidthDp / 2);
        brushView.invalidate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utils.themeMode == 1) {
            setTheme(R.style.DarkTheme);
        }
        setContentView(R.layout.activity_erase);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        DraviDexApplication.markActivityVisible();
        DraviDexApplication.setActivityDestroyed(false);
        brushView = (BrushView) findViewById(R.id.brushContainingView);
        widthContainer = (LinearLayout) findViewById(R.id.widthcontainer);
        cropShapesContainer = findViewById(R.id.cropShapesContainer);
        cropShapesContainer.setVisibility(View.GONE);
        thresholdContainer = (LinearLayout) findViewById(R.id.thresholdcontainer);
        thresholdContainer.setVisibility(View.GONE);
        drawingView = findViewById(R.id.drawingImageView);
        undoButton = (ImageButton) findViewById(R.id.undoBtn);
        redoButton = (ImageButton) findViewById(R.id.redoBtn);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        aiLoadingView = (RelativeLayout) findViewById(R.id.aiLoadingView);
        aiLoadingView.setVisibility(View.GONE);

        currentPath = new Path();
        currentPoints = new Vector<Point>();
        bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
        imageContainer = (RelativeLayout) findViewById(R.id.imageViewContainer);
        backButton = (ImageButton) findViewById(R.id.backBtn);
        resetButton = (ImageButton) findViewById(R.id.resetBtn);
        saveButton = (ImageButton) findViewById(R.id.buttonSave);
        lassoButton = (LinearLayout) findViewById(R.id.lassoBtn);
        eraseButton = (LinearLayout) findViewById(R.id.eraseBtn);
        removeBgButton = (LinearLayout) findViewById(R.id.removeBgBtn);
        restoreButton = (LinearLayout) findViewById(R.id.restoreBtn);
        targetAreaButton = (LinearLayout) findViewById(R.id.targetAreaBtn);
        softEdgeButton = (LinearLayout) findViewById(R.id.softEdge);
        offsetSeekBar = (SeekBar) findViewById(R.id.offsetSeekBar);
        widthSeekBar = (SeekBar) findViewById(R.id.widthSeekBar);
        thresholdSeekBar = (SeekBar) findViewById(R.id.thresholdSeekBar);
        cropShapesButton = (LinearLayout) findViewById(R.id.cropShapesButton);
        blurSizeContainer = (LinearLayout) findViewById(R.id.blurSizeContainer);
        blurSeekBar = findViewById(R.id.blurSeekBar);
        // The blur slider is configured before its listener is attached, so this initial 0 leaves
        // blurRadiusDp and blurValue at 0.
        blurSeekBar.setMax(500);
        blurSeekBar.setProgress(0);
        currentBgButton = (LinearLayout) findViewById(R.id.currentBgButton);
        bitmapCache = new BitmapCache();

        // Screen size must be known before initBitmaps fits the picture to it.
        initScreenMetrics();
        bindListeners();

        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            try {
                // The stream is closed by try-with-resources before the EXIF step opens the file
                // again.
                try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
                    sourceBitmap = BitmapFactory.decodeStream(in);
                }
                // EXIF orientation is read only when the URI path does not contain .png. A missing
                // tag gives 0, which rotateBitmap returns unrotated.
                if (!intent.getData().getPath().toLowerCase().contains(".png")) {
                    int orientation = (new ExifInterface(Utils.resolveImagePath(intent.getData().getPath()))).getAttributeInt("Orientation", 0);
                    // rotateBitmap returns null when memory runs out; the null check below then
                    // reports the error.
                    sourceBitmap = rotateBitmap(sourceBitmap, orientation);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError outOfMemoryError) {
                Utils.showToast(this, getResources().getString(R.string.out_of_memory_error), Toast.LENGTH_LONG);
                outOfMemoryError.printStackTrace();
            }
        }
        if (sourceBitmap != null) {
            try {
                initBitmaps();
            } catch (OutOfMemoryError outOfMemoryError) {
                Utils.showToast(this, getResources().getString(R.string.out_of_memory_error), Toast.LENGTH_LONG);
                outOfMemoryError.printStackTrace();
            }
        } else {
            Utils.showToast(this, getResources().getString(R.string.out_of_memory_error), Toast.LENGTH_LONG);
        }
        updateBrushCursor(this.screenSize.x / 2, this.screenSize.y / 2);
        drawingView.setOnTouchListener(new DrawTouchListener());
        // Each slider gets its maximum and starting position before its listener is attached, so
        // these calls do not reach the listeners. Width progress 50 matches the starting
        // brushWidthDp of 70.
        widthSeekBar.setMax(150);
        widthSeekBar.setProgress((int) (brushWidthDp - 20));
        widthSeekBar.setOnSeekBarChangeListener(new BrushWidthListener());
        offsetSeekBar.setMax(350);
        offsetSeekBar.setProgress(brushOffset);
        offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekListener());
        // colorThreshold keeps its field value 50 until a target-area tap or a slider release sets
        // it.
        thresholdSeekBar.setMax(50);
        thresholdSeekBar.setProgress(25);
        thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdSeekListener());
        blurSeekBar.setOnSeekBarChangeListener(new BlurSeekListener());
        // load the interstitial ad here
        loadInterstitialAd();
    }

    /**
     * Switches between cropping in and out, highlights the chosen toggle, and makes the crop tool
     * the current mode at once.
     */
    public void onCropShapeModeChange(View changeView) {
        if (changeView.getId() == R.id.cropShapesCropOut) {
            findViewById(R.id.cropShapesCropOut).setBackgroundResource(R.drawable.eraser_toggle_btn_selected);
            findViewById(R.id.cropShapesCropIn).setBackgroundResource(R.drawable.eraser_toggle_btn);
            cropInOutMode = MODE_CROP_OUT;
        } else {
            findViewById(R.id.cropShapesCropOut).setBackgroundResource(R.drawable.eraser_toggle_btn);
            findViewById(R.id.cropShapesCropIn).setBackgroundResource(R.drawable.eraser_toggle_btn_selected);
            cropInOutMode = MODE_CROP_IN;
        }
        updateToolButtons(cropInOutMode);
        brushView.setMode(cropInOutMode);
        currentMode = cropInOutMode;
        brushView.invalidate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DraviDexApplication.setActivityDestroyed(true);
        Utils.dismissDialog(saveDialog);
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
        // Cancelling the AI task runs on a new single-thread executor rather than on the main
        // thread.
        Executors.newSingleThreadExecutor().execute(this::cancelAiTask);
    }

    @Override
    public void onPause() {
        super.onPause();
        DraviDexApplication.markActivityHidden();
    }

    @Override
    public void onResume() {
        super.onResume();
        DraviDexApplication.markActivityVisible();
        DraviDexApplication.setActivityDestroyed(false);
        // A save that finished while the screen was paused shows its dialog now; see onPreMain.
        if (savePending) {
            savePending = false;
            showSaveDialog();
        }
    }


    /**
     * Shows progress and blocks touches, then posts completeModeSwitch to the main looper. The
     * replay therefore runs after the calling click handler returns, when the caller's later
     * changes to currentMode and tool state are already made.
     */
    public void beginModeSwitch() {
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        (new Handler(
                Looper.getMainLooper())).postDelayed(() -> {
            completeModeSwitch();
        }, 0);
    }

    /**
     * Returns a new black ARGB_8888 bitmap whose alpha is bmp's alpha, blurred with the given
     * radius, for use as a soft-edged mask. A radius of 0 or less copies the alpha unblurred.
     * Because blurPaint is shared, its mask filter is set or cleared on every call.
     */
    public Bitmap blurAlphaMask(Bitmap bmp, float radius) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Bitmap blurredBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap alphaMask = bmp.extractAlpha();
        Canvas canvas = new Canvas(blurredBmp);
        canvas.save();
        blurPaint.setDither(true);
        blurPaint.setAntiAlias(true);
        blurPaint.setColor(Color.BLACK);
        try {
            if (radius > 0) {
                blurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
            } else {
                blurPaint.setMaskFilter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.drawBitmap(alphaMask, new Rect(0, 0, width, height), new Rect(0, 0, width, height), blurPaint);
        return blurredBmp;
    }

    /**
     * Draws history entry 0 permanently into originalBitmap with the same per-type drawing that
     * redrawHistory uses. The entry can then be dropped while replay still gives the same picture.
     * It must run before saveUndoState removes index 0, since it reads that index from all five
     * lists.
     */
    public void commitOldestStep() {
        Canvas tempCanvas = new Canvas(originalBitmap);
        int oldest = 0;
        float currentbrushWidth = (float) strokeWidths.get(oldest);
        float currentblurValue = (float) strokeBlurs.get(oldest);
        int currentStepMode = ((EditStep) undoSteps.get(oldest)).type;
        Paint paint = new Paint();
        try {
            if (currentblurValue > 0) {
                paint.setMaskFilter(new BlurMaskFilter(currentblurValue, BlurMaskFilter.Blur.NORMAL));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (currentStepMode == MODE_ERASE) {
            paint.setStrokeWidth(currentbrushWidth);
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            tempCanvas.drawPath((Path) strokePaths.get(oldest), paint);
        } else if (currentStepMode == MODE_RESTORE) {
            paint.setStrokeWidth(currentbrushWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            Shader shader = new BitmapShader(backgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setColor(Color.WHITE);
            paint.setShader(shader);
            tempCanvas.drawPath((Path) strokePaths.get(oldest), paint);
        } else if (currentStepMode == MODE_LASSO) {
            Bitmap imageCopy = originalBitmap.copy(originalBitmap.getConfig(), true);
            tempCanvas = new Canvas(originalBitmap);
            tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            paint = new Paint();
            paint.setAntiAlias(true);
            try {
                if (currentblurValue > 0) {
                    paint.setMaskFilter(new BlurMaskFilter(currentblurValue, BlurMaskFilter.Blur.NORMAL));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            tempCanvas.drawPath((Path) strokePaths.get(oldest), paint);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            tempCanvas.drawBitmap(imageCopy, 0f, 0f, paint);
        } else if (currentStepMode == MODE_WAND) {
            Vector<Point> t = (Vector<Point>) undoPointsList.get(oldest);
            for (int i = 0; i < t.size(); i++) {
                Point p = t.get(i);
                originalBitmap.setPixel(p.x, p.y, Color.TRANSPARENT);
            }
        } else if (currentStepMode == MODE_CROP_IN) {
            Bitmap imageCopy = originalBitmap.copy(originalBitmap.getConfig(), true);
            tempCanvas = new Canvas(originalBitmap);
            tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            paint = new Paint();
            paint.setAntiAlias(true);
            try {
                if (currentblurValue > 0) {
                    paint.setMaskFilter(new BlurMaskFilter(currentblurValue, BlurMaskFilter.Blur.NORMAL));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            tempCanvas.drawPath((Path) strokePaths.get(oldest), paint);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            tempCanvas.drawBitmap(imageCopy, 0f, 0f, paint);
        } else if (currentStepMode == MODE_CROP_OUT) {
            Bitmap imageCopy = originalBitmap.copy(originalBitmap.getConfig(), true);
            tempCanvas = new Canvas(originalBitmap);
            tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            paint = new Paint();
            paint.setAntiAlias(true);
            try {
                if (currentblurValue > 0) {
                    paint.setMaskFilter(new BlurMaskFilter(currentblurValue, BlurMaskFilter.Blur.NORMAL));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            tempCanvas.drawPath((Path) strokePaths.get(oldest), paint);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            tempCanvas.drawBitmap(imageCopy, 0f, 0f, paint);
        } else if (currentStepMode == MODE_REMOVE_BG) {
            Bitmap imageCopy = originalBitmap.copy(originalBitmap.getConfig(), true);
            Bitmap src = originalBitmap.copy(originalBitmap.getConfig(), true);
            tempCanvas = new Canvas(originalBitmap);
            tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Vector<Point> t = (Vector<Point>) undoPointsList.get(oldest);
            for (int i = 0; i < t.size(); i++) {
                Point p = t.get(i);
                imageCopy.setPixel(p.x, p.y, Color.TRANSPARENT);
            }
            Bitmap cutMask = imageCopy;
            if (currentblurValue > 0) {
                Bitmap blurredMask = blurAlphaMask(imageCopy, currentblurValue);
                cutMask = blurredMask;
            }
            Bitmap intersectedBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas intersectedCanvas = new Canvas(intersectedBitmap);
            Bitmap keepWhereVisible = intersectMask(src, cutMask);
            intersectedCanvas.drawBitmap(keepWhereVisible, 0f, 0f, null);
            tempCanvas.drawBitmap(intersectedBitmap, 0f, 0f, null);
        }
    }

    /**
     * brushView gets MODE_SELECT (3) while currentMode becomes MODE_LASSO. As in the other tools,
     * leaving restore mode sets currentMode first so the posted replay drops the tint.
     */
    public void enterLassoMode() {
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.GONE);
        cropShapesContainer.setVisibility(View.GONE);
        blurSizeContainer.setVisibility(View.GONE);
        if (currentMode == MODE_RESTORE) {
            currentMode = MODE_LASSO;
            beginModeSwitch();
        }
        drawingView.setPan(false);
        eyeDropperActive = false;
        currentMode = MODE_LASSO;
        updateToolButtons(MODE_LASSO);
        brushView.setMode(MODE_SELECT);
        brushView.invalidate();
    }

    /**
     * Shows what the restore brush can bring back. workBitmap is repainted as backgroundBitmap,
     * then a green tint with alpha 150 of 255, then the current picture on top. Erased areas show
     * the tinted original, while fully kept areas look unchanged. The tint stays in workBitmap
     * until a mode switch replays history without it.
     */
    public void enterRestoreMode() {
        if (currentMode != MODE_RESTORE && backgroundBitmap != null) {
            // Immutable copy of the current picture, drawn back over the tint.
            Bitmap bmap = workBitmap.copy(workBitmap.getConfig(), false);
            try {
                drawCanvas.drawBitmap(backgroundBitmap, 0f, 0f, null);
                drawCanvas.drawColor(Color.argb(150, 0, 255, 20));
                drawCanvas.drawBitmap(bmap, 0f, 0f, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.GONE);
        cropShapesContainer.setVisibility(View.GONE);
        blurSizeContainer.setVisibility(View.GONE);
        drawingView.setPan(false);
        eyeDropperActive = false;
        currentMode = MODE_RESTORE;
        updateToolButtons(MODE_RESTORE);
        brushView.setMode(MODE_ERASE_ALT);
        brushView.invalidate();
    }


    /**
     * The interstitial ad. Can be null.
     */
    public InterstitialAd interstitialAd = null;

    @Override
    public void onBackgroundRemoved(Bitmap bmp) {
        if (bmp != null) {
            // The mask is applied on a new single-thread executor; a null result means failure and
            // is handled on the UI thread.
            BackgroundTask.runInBackground(() -> onAiBitmapReady(bmp), Executors.newSingleThreadExecutor());
        } else {
            runOnUiThread(this::onAiFailed);
        }
    }


    /**
     * Loads an interstitialAd with the configured ad unit ID in our strings.xml file.
     */
    public void loadInterstitialAd() {
        try {
            // Nothing is loaded when either purchase flag in LogoMakerActivity is set or an ad is
            // already held.
            if (!LogoMakerActivity.noAdsPurchased && !LogoMakerActivity.premiumIconsPurchased && interstitialAd == null) {
                AdRequest adRequest = null;
                // personalizedAdsMode 1 adds the AdMob extra npa=1, which requests
                // non-personalized ads.
                if (LogoMakerActivity.personalizedAdsMode == 1) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                } else {
                    adRequest = new AdRequest.Builder().build();
                }
                InterstitialAd.load(this, getString(R.string.adMob_interstitial), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Set the reference to null so the ad is not shown a second time.
                                interstitialAd = null;
                                loadInterstitialAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    CustomDialog saveDialog;

    AlertDialog activeDialog;
    public Bitmap resultBitmap;

    /**
     * The labels are swapped relative to the button roles: the positive button shows "no" and only
     * cancels, the negative shows "yes" and resets.
     */
    public void showResetDialog() {
        activeDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.reset)
                .setMessage(R.string.sure_to_restart_erasing)
                .setPositiveButton(R.string.no, (dialog, which) -> cancelResetDialog(dialog, which))
                .setNegativeButton(R.string.yes, (dialog, which) -> onResetConfirmed(dialog, which))
                .show();
    }

    private static void cancelResetDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Starts over from the fitted picture. History is cleared, backgroundBitmap is drawn into
     * workBitmap, and originalBitmap is replaced by a fresh copy of it, which discards entries
     * that commitOldestStep had drawn in.
     */
    private void onResetConfirmed(DialogInterface ignoredDialog, int ignoredWhich) {
        clearAllHistory();
        drawCanvas.drawBitmap(backgroundBitmap, 0f, 0f, null);
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        originalBitmap = backgroundBitmap.copy(backgroundBitmap.getConfig(), true);
        drawingView.invalidate();
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        fillPending = false;
    }

    /**
     * Back asks before leaving, as the back button does.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * The dialog cannot be cancelled, so only "yes" (finish) or "no" closes it.
     */
    public void showExitDialog() {
        activeDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(R.string.confirm_exit)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, which) -> onExitConfirmed(dialog, which))
                .setNegativeButton(R.string.no, (dialog, which) -> cancelExitDialog(dialog, which))
                .show();
    }

    public void clearRedoHistory() {
        redoButton.setEnabled(false);
        redoPoints.clear();
        redoPaths.clear();
        redoWidths.clear();
        redoBlurs.clear();
        redoSteps.clear();
    }

    /**
     * Empties all ten history lists and disables both buttons; bitmapCache is not touched.
     */
    public void clearAllHistory() {
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        undoPointsList.clear();
        redoPoints.clear();
        strokePaths.clear();
        strokeWidths.clear();
        strokeBlurs.clear();
        undoSteps.clear();
        redoPaths.clear();
        redoWidths.clear();
        redoBlurs.clear();
        redoSteps.clear();
    }

    /**
     * Leaving restore mode sets currentMode before beginModeSwitch, so the posted replay removes
     * the tint.
     */
    public void enterEraseMode() {
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.GONE);
        cropShapesContainer.setVisibility(View.GONE);
        blurSizeContainer.setVisibility(View.GONE);
        if (currentMode == MODE_RESTORE) {
            currentMode = MODE_ERASE;
            beginModeSwitch();
        }
        drawingView.setPan(false);
        eyeDropperActive = false;
        currentMode = MODE_ERASE;
        updateToolButtons(MODE_ERASE);
        brushView.setMode(MODE_ERASE_ALT);
        brushView.invalidate();
    }

    /**
     * Highlights the tool's button and stores in brushMode the brushView mode to restore after the
     * eye-dropper panel. For lasso, erase, target area and restore, it matches what the enter
     * methods pass to brushView. Every call also closes the eye-dropper panel and turns panning
     * off, and background removal hides the bottom bar.
     */
    public void updateToolButtons(int mode) {
        lassoButton.setBackgroundResource(R.drawable.eraser_bottom_button);
        eraseButton.setBackgroundResource(R.drawable.eraser_bottom_button);
        targetAreaButton.setBackgroundResource(R.drawable.eraser_bottom_button);
        restoreButton.setBackgroundResource(R.drawable.eraser_bottom_button);
        cropShapesButton.setBackgroundResource(R.drawable.eraser_bottom_button);
        bottomBar.setVisibility(View.VISIBLE);
        if (mode == MODE_LASSO) {
            lassoButton.setBackgroundResource(R.drawable.eraser_bottom_button_selected);
            brushMode = 3;
        } else if (mode == MODE_ERASE) {
            eraseButton.setBackgroundResource(R.drawable.eraser_bottom_button_selected);
            brushMode = 1;
        } else if (mode == MODE_TARGET_AREA) {
            targetAreaButton.setBackgroundResource(R.drawable.eraser_bottom_button_selected);
            brushMode = 2;
        } else if (mode == MODE_RESTORE) {
            restoreButton.setBackgroundResource(R.drawable.eraser_bottom_button_selected);
            brushMode = 1;
        } else if (mode == MODE_CROP_IN || mode == MODE_CROP_OUT) {
            cropShapesButton.setBackgroundResource(R.drawable.eraser_bottom_button_selected);
            brushMode = 0;
        } else if (mode == MODE_REMOVE_BG) {
            brushMode = 0;
            bottomBar.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.eyeDropperZoomButtons).setVisibility(View.GONE);
        drawingView.setPan(false);
        eyeDropperActive = false;
    }

    /**
     * eyeDropperActive = true sends touches to pan and zoom, and the loading view blocks input
     * until the AI task ends.
     */
    public void enterRemoveBgMode() {
        updateToolButtons(MODE_REMOVE_BG);
        brushView.setMode(MODE_NONE);
        brushView.invalidate();
        fillPending = false;
        // Leaving restore mode replays history at once, not through beginModeSwitch, so the
        // remover started below reads workBitmap without the tint.
        if (currentMode == MODE_RESTORE) {
            currentMode = MODE_REMOVE_BG;
            redrawHistory(false, true);
        }
        drawingView.setPan(true);
        eyeDropperActive = true;
        currentMode = MODE_REMOVE_BG;
        setLoadingVisible(true);
        // The remover runs on its own executor and reports through onBackgroundRemoved.
        BackgroundTask.runInBackground(this::startAiTask, Executors.newSingleThreadExecutor());
    }

    /**
     * The task is kept in aiTask so onDestroy can cancel it. This activity fills both constructor
     * arguments and, as a BackgroundRemovalListener, receives the result.
     */
    private void startAiTask() {
        aiTask = new BackgroundRemover(this, this);
        try {
            aiTask.process(workBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enterTargetAreaMode() {
        // A pending fill from an earlier visit is dropped unless the tool is already active, so
        // the threshold slider cannot re-run a stale fill.
        if (currentMode != MODE_TARGET_AREA) {
            fillPending = false;
        }
        widthContainer.setVisibility(View.GONE);
        thresholdContainer.setVisibility(View.VISIBLE);
        cropShapesContainer.setVisibility(View.GONE);
        blurSizeContainer.setVisibility(View.GONE);
        if (currentMode == MODE_RESTORE) {
            currentMode = MODE_TARGET_AREA;
            redrawHistory(false, true);
        }
        brushView.setMode(MODE_REPAINT);
        currentMode = MODE_TARGET_AREA;
        updateToolButtons(MODE_TARGET_AREA);
        drawingView.setPan(false);
        eyeDropperActive = false;
        brushView.invalidate();
    }

    /**
     * Changes only the backdrop views behind the image; workBitmap and the saved files stay as
     * they are.
     */
    public void chooseBgPattern(View selectedView) {
        switch (selectedView.getId()) {
            case R.id.bgTransparent:
                (findViewById(R.id.currentBgImageView)).setBackgroundResource(R.drawable.pattern);
                imageContainer.setBackgroundResource(R.drawable.pattern);
                break;
            case R.id.bgBlack:
                (findViewById(R.id.currentBgImageView)).setBackgroundColor(Color.BLACK);
                imageContainer.setBackgroundColor(Color.BLACK);
                break;
            case R.id.bgWhite:
                (findViewById(R.id.currentBgImageView)).setBackgroundColor(Color.WHITE);
                imageContainer.setBackgroundColor(Color.WHITE);
                break;
        }
    }

    /**
     * Fits the image to the screen while keeping its aspect ratio: landscape images to
     * screenWidth, portrait and square ones to screenHeight. The image is only ever shrunk. For
     * example, 4000 × 3000 on a 1080-wide screen becomes 1080 × 810 and backgroundComposed is set.
     * If the fit would enlarge either side, or memory runs out, sourceBitmap itself is returned.
     */
    public Bitmap scaleSourceToScreen() {
        if (sourceBitmap == null) {
            Utils.showToast(this, getResources().getString(R.string.out_of_memory_error), Toast.LENGTH_LONG);
            return null;
        }
        float bitmapWidth = sourceBitmap.getWidth();
        float bitmapHeight = sourceBitmap.getHeight();
        float scaledWidth;
        float scaledHeight;
        if (bitmapWidth > bitmapHeight) {
            scaledWidth = screenWidth;
            scaledHeight = scaledWidth * bitmapHeight / bitmapWidth;
        } else {
            scaledHeight = screenHeight;
            scaledWidth = scaledHeight * bitmapWidth / bitmapHeight;
        }
        if (!(scaledWidth > bitmapWidth || scaledHeight > bitmapHeight)) {
            Bitmap scaledBitmap = null;
            try {
                scaledBitmap = Bitmap.createBitmap((int) scaledWidth, (int) scaledHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError outOfMemoryError) {
                Utils.showToast(this, getResources().getString(R.string.out_of_memory_error), Toast.LENGTH_LONG);
                outOfMemoryError.printStackTrace();
                return sourceBitmap;
            }
            Canvas canvas = new Canvas(scaledBitmap);
            float scaleRatio = scaledWidth / bitmapWidth;
            Matrix matrix = new Matrix();
            // Both sides shrink by the same ratio, so this vertical shift is 0 up to float
            // rounding.
            matrix.postTranslate(0, ((float) (scaledHeight - (bitmapHeight * scaleRatio))) / 2);
            matrix.preScale(scaleRatio, scaleRatio);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(sourceBitmap, matrix, paint);
            backgroundComposed = true;
            return scaledBitmap;
        }
        return sourceBitmap;
    }

    /**
     * Sets up the three working bitmaps from sourceBitmap. backgroundBitmap is the fitted picture,
     * possibly sourceBitmap itself. originalBitmap is a mutable ARGB_8888 copy used as the replay
     * base. workBitmap starts blank, is filled with originalBitmap and is shown. Old background
     * and work bitmaps are recycled first; history is cleared and the eraser selected.
     */
    public void initBitmaps() {
        backgroundComposed = false;
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (workBitmap != null) {
            workBitmap.recycle();
            workBitmap = null;
        }
        drawCanvas = null;
        backgroundBitmap = scaleSourceToScreen();
        originalBitmap = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
        workBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(workBitmap);
        drawCanvas.drawBitmap(originalBitmap, 0f, 0f, null);
        drawingView.setImageBitmap(this.workBitmap);
        clearAllHistory();
        enterEraseMode();
    }

    /**
     * Applies an EXIF orientation with a matrix. The flip and transpose cases combine a rotation
     * with a horizontal mirror, e.g. TRANSPOSE rotates by 90 and then mirrors. On success the
     * source is recycled and the new bitmap returned. NORMAL and unknown values return the source
     * as is, and running out of memory returns null.
     */
    public Bitmap rotateBitmap(Bitmap source, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return source;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            default:
                return source;
        }
        try {
            Bitmap bmRotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            source.recycle();
            return bmRotated;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Translation of the image on screen in drawingView. Every touch conversion computes (screen -
     * offset) / zoom.
     */
    public PointF getTransformOffset() {
        return drawingView.getTransForm();
    }

    /**
     * Applies the AI mask to workBitmap. The current picture is copied, the mask optionally
     * softened by blurValue, the canvas cleared, and BackgroundRemover.applyMask's result drawn
     * back. A null mask or a missing workBitmap changes nothing.
     */
    private void compositeBackground(Bitmap mask) {
        if (mask != null) {
            if (workBitmap != null) {
                Bitmap snapshot = workBitmap.copy(workBitmap.getConfig(), true);
                Bitmap softMask = blurValue > 0 ? blurAlphaMask(mask, blurValue) : mask;
                drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                drawCanvas.drawBitmap(BackgroundRemover.applyMask(snapshot, softMask), 0f, 0f, null);
                // The cut is kept as a step of its own: the pixels that the mask removes.
                int[] alphas = new int[mask.getWidth() * mask.getHeight()];
                mask.getPixels(alphas, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
                for (int i = 0; i < alphas.length; i++) {
                    if (Color.alpha(alphas[i]) == 0) {
                        // Index i maps to (i % width, i / width): in a 100-wide mask, index 250 is
                        // pixel (50, 2). Only fully transparent mask pixels are recorded, not
                        // partly transparent ones.
                        currentPoints.add(new Point(i % mask.getWidth(), i / mask.getWidth()));
                    }
                }
            }
        }
    }

    public void bindListeners() {
        backButton.setOnClickListener(view -> onBackClick(view));
        resetButton.setOnClickListener(view -> onResetClick(view));
        undoButton.setOnClickListener(view -> onUndoClick(view));
        redoButton.setOnClickListener(view -> onRedoClick(view));
        saveButton.setOnClickListener(view -> onSaveButtonClick(view));
        lassoButton.setOnClickListener(view -> onLassoClick(view));
        eraseButton.setOnClickListener(view -> onEraseClick(view));
        removeBgButton.setOnClickListener(view -> onRemoveBgClick(view));
        restoreButton.setOnClickListener(view -> onRestoreClick(view));
        targetAreaButton.setOnClickListener(view -> onTargetAreaClick(view));
        softEdgeButton.setOnClickListener(view -> onBlurSizeClick(view));
        cropShapesButton.setOnClickListener(view -> onCropShapesModeClick(view));
        ((ImageButton) findViewById(R.id.eyeDropperZoomButton)).setOnClickListener(view -> toggleEyeDropper(view));
        findViewById(R.id.eyeDropperZoomIn).setOnClickListener(view -> onZoomInClick(view));
        findViewById(R.id.eyeDropperZoomOut).setOnClickListener(view -> onZoomOutClick(view));
        findViewById(R.id.eyeDropperFitToScreen).setOnClickListener(view -> onEyeDropperFitClick(view));
        currentBgButton.setOnClickListener(view -> onBgButtonClick(view));
    }

    public void initScreenMetrics() {
        screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Density is truncated to an int, so a density of 2.75 gives 2 and a topOffset of 132.
        density = (int) getResources().getDisplayMetrics().density;
        topOffset = density * 66;
        Rect _screenFrame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(_screenFrame);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
    }

    /**
     * Ignored while a touch is in progress. The undo is posted to the main looper after the
     * progress bar is shown and touches are blocked, and undo clears both after redrawing.
     */
    public void startUndo() {
        if (touchState == 0) {
            progressBar.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            (new Handler(
                    Looper.getMainLooper())).postDelayed(() -> {
                undo();
            }, 0);
        }
    }

    /**
     * Treats two colors as similar when each of red, green and blue differs by at most
     * colorThreshold. Alpha is not compared, and an exact 0 (Color.TRANSPARENT) on either side
     * never matches, which keeps fills from revisiting cleared pixels. With threshold 25, (200,
     * 100, 50) and (220, 90, 70) differ by 20, 10 and 20 and match.
     */
    public boolean colorsSimilar(int c1, int c2) {
        if (c1 == Color.TRANSPARENT || c2 == Color.TRANSPARENT) {
            return false;
        }
        if (c1 == c2) {
            return true;
        }
        int red_diff = Math.abs(Color.red(c1) - Color.red(c2));
        int green_diff = Math.abs(Color.green(c1) - Color.green(c2));
        int blue_diff = Math.abs(Color.blue(c1) - Color.blue(c2));
        return red_diff <= colorThreshold && green_diff <= colorThreshold && blue_diff <= colorThreshold;
    }

    /**
     * Global rather than connected: every pixel of dst similar to clickedColor is replaced and
     * added to currentPoints, scanning column by column.
     */
    public void replaceColor(Bitmap dst, int clickedColor, int replaceColor) {
        for (int i = 0; i < dst.getWidth(); i++) {
            for (int j = 0; j < dst.getHeight(); j++) {
                if (colorsSimilar(dst.getPixel(i, j), clickedColor)) {
                    dst.setPixel(i, j, replaceColor);
                    currentPoints.add(new Point(i, j));
                }
            }
        }
        drawingView.invalidate();
    }

    /**
     * Rebuilds workBitmap from history. If the newest entry's snapshot is still in bitmapCache and
     * downscale is false, that snapshot is drawn directly. Otherwise originalBitmap is drawn and
     * every entry is replayed in order with its own width, blur and type. In that case, unless
     * useCurrentPath is set, the restore tint is laid over again in restore mode and drawingView
     * is invalidated.
     */
    public void redrawHistory(boolean useCurrentPath, boolean downscale) {

        if (undoSteps.size() > 0 && bitmapCache.get((((EditStep) undoSteps.lastElement()).key)) != null && !downscale) {
            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawCanvas.drawBitmap(bitmapCache.get(((EditStep) this.undoSteps.lastElement()).key), 0, 0, null);
        } else {
            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawCanvas.drawBitmap(originalBitmap, 0, 0, null);
            int p = 0;
            while (p < strokePaths.size()) {
                float currentbrushWidth = (float) strokeWidths.get(p);
                float currentblurValue = (float) strokeBlurs.get(p);
                int currentStepMode = ((EditStep) undoSteps.get(p)).type;
                Paint paint = new Paint();
                try {
                    if (currentblurValue > 0) {
                        paint.setMaskFilter(new BlurMaskFilter(currentblurValue, BlurMaskFilter.Blur.NORMAL));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (currentStepMode == MODE_ERASE) {
                    paint.setStrokeWidth(currentbrushWidth);
                    paint.setColor(Color.TRANSPARENT);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    drawCanvas.drawPath((Path) strokePaths.get(p), paint);
                } else if (currentStepMode == MODE_RESTORE) {
                    paint.setStrokeWidth(currentbrushWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    Shader shader = new BitmapShader(backgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    paint.setColor(Color.WHITE);
                    paint.setShader(shader);
                    drawCanvas.drawPath((Path) strokePaths.get(p), paint);
                } else if (currentStepMode == MODE_LASSO) {
                    // Lasso and crop entries composite onto a copy of the picture so far, because
                    // the path only marks which area to keep.
                    Bitmap imageCopy = workBitmap.copy(workBitmap.getConfig(), true);
                    Canvas tempCanvas = new Canvas(workBitmap);
                    tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    paint = new Paint();
                    try {
                        if (currentblurValue > 0) {
                            paint.setMaskFilter(new BlurMaskFilter(currentblurValue, BlurMaskFilter.Blur.NORMAL));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tempCanvas.drawPath((Path) strokePaths.get(p), paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    tempCanvas.drawBitmap(imageCopy, 0f, 0f, paint);
                } else if (currentStepMode == MODE_CROP_IN) {
                    Bitmap imageCopy = workBitmap.copy(workBitmap.getConfig(), true);
                    Canvas tempCanvas = new Canvas(workBitmap);
                    tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    paint = new Paint();
                    try {
                        if (currentblurValue > 0) {
                            paint.setMaskFilter(new BlurMaskFilter(currentblurValue, BlurMaskFilter.Blur.NORMAL));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tempCanvas.drawPath((Path) strokePaths.get(p), paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    tempCanvas.drawBitmap(imageCopy, 0f, 0f, paint);
                } else if (currentStepMode == MODE_CROP_OUT) {
                    Bitmap imageCopy = workBitmap.copy(workBitmap.getConfig(), true);
                    Canvas tempCanvas = new Canvas(workBitmap);
                    tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    paint = new Paint();
                    paint.setAntiAlias(true);
                    try {
                        if (currentblurValue > 0) {
                            paint.setMaskFilter(new BlurMaskFilter(currentblurValue, BlurMaskFilter.Blur.NORMAL));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tempCanvas.drawPath((Path) strokePaths.get(p), paint);
                    paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                    tempCanvas.drawBitmap(imageCopy, 0f, 0f, paint);
                } else if (currentStepMode == MODE_WAND) {
                    Vector<Point> points = (Vector<Point>) undoPointsList.get(p);
                    for (int i = 0; i < points.size(); i++) {
                        Point point = points.get(i);
                        workBitmap.setPixel(point.x, point.y, Color.TRANSPARENT);
                    }
                } else if (currentStepMode == MODE_REMOVE_BG) {
                    Bitmap imageCopy = workBitmap.copy(workBitmap.getConfig(), true);
                    Bitmap src = workBitmap.copy(workBitmap.getConfig(), true);
                    drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    Vector<Point> points = (Vector<Point>) undoPointsList.get(p);
                    for (int i = 0; i < points.size(); i++) {
                        Point point = points.get(i);
                        imageCopy.setPixel(point.x, point.y, Color.TRANSPARENT);
                    }
                    Bitmap cutMask = imageCopy;
                    if (currentblurValue > 0) {
                        Bitmap blurredMask = blurAlphaMask(imageCopy, currentblurValue);
                        cutMask = blurredMask;
                    }
                    Bitmap intersectedBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas intersectedCanvas = new Canvas(intersectedBitmap);
                    Bitmap keepWhereVisible = intersectMask(src, cutMask);
                    intersectedCanvas.drawBitmap(keepWhereVisible, 0f, 0f, null);
                    drawCanvas.drawBitmap(intersectedBitmap, 0f, 0f, null);
                }
                p++;
            }
            // useCurrentPath true, as used when saving, leaves the tint off and the view
            // untouched, so the caller can build the result from the plain picture first.
            if (!useCurrentPath) {
                if (this.currentMode == MODE_REPAINT) {
                    Bitmap bmap = workBitmap.copy(workBitmap.getConfig(), false);
                    drawCanvas.drawBitmap(backgroundBitmap, 0f, 0f, null);
                    drawCanvas.drawColor(Color.argb(150, 0, 255, 20));
                    drawCanvas.drawBitmap(bmap, 0f, 0f, null);
                }
                drawingView.invalidate();
            }
        }
    }

    /**
     * Highlights the chosen shape and passes its number to brushView; the numbers 1 to 11 are the
     * cases that applyCropShape builds.
     */
    public void chooseCropShape(View selectedView) {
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
        (findViewById(selectedView.getId())).setBackgroundResource(R.drawable.eraser_bottom_button_selected);
        switch (selectedView.getId()) {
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
        }
    }

    /**
     * The dialog is shown only while the visibility flag is set, which onResume sets and onPause
     * clears, and the flag is checked again just before showing. Each option returns the chosen
     * cache file paths in the result intent.
     */
    public void showSaveDialog() {
        if (!(isFinishing()) && DraviDexApplication.canShowDialogs()) {
            LogoMakerActivity.openingOtherApp = true;
            Intent intent = new Intent();
            saveDialog = new CustomDialog.Builder(this)
                    .customView(R.layout.erase_save_dialog, true)
                    .negativeText(getResources().getString(R.string.later))
                    .build();
            View dialogView = saveDialog.getCustomView();

            ImageView foregroundPreview = (ImageView) dialogView.findViewById(R.id.preview_foreground);
            // Previews load the two files written by prepareSaveFiles, so both file fields must be
            // set before this runs.
            GlideApp.with(getApplicationContext()).load(new File(savedForegroundFile.getAbsolutePath())).into(foregroundPreview);

            ImageView backgroundPreview = (ImageView) dialogView.findViewById(R.id.preview_background);
            GlideApp.with(getApplicationContext()).load(new File(savedBackgroundFile.getAbsolutePath())).into(backgroundPreview);

            ImageView bothForegroundPreview = (ImageView) dialogView.findViewById(R.id.preview_both_foreground);
            GlideApp.with(getApplicationContext()).load(new File(savedForegroundFile.getAbsolutePath())).into(bothForegroundPreview);

            ImageView bothBackgroundPreview = (ImageView) dialogView.findViewById(R.id.preview_both_background);
            GlideApp.with(getApplicationContext()).load(new File(savedBackgroundFile.getAbsolutePath())).into(bothBackgroundPreview);

            // All three options share one result intent, and each handler finishes the activity.
            dialogView.findViewById(R.id.foreground_layout).setOnClickListener(view -> onSaveForegroundClick(intent, view));
            dialogView.findViewById(R.id.background_layout).setOnClickListener(view -> onSaveBackgroundClick(intent, view));
            dialogView.findViewById(R.id.both_layout).setOnClickListener(view -> onSaveBothClick(intent, view));
            if (!(isFinishing()) && DraviDexApplication.canShowDialogs()) {
                saveDialog.show();
            }
        }
    }

    // Restores the pixels of the last target-area fill from the background bitmap and drops that step
    public void revertWandStep() {
        // Acts only when the newest entry is a fill or select entry. Its pixels come back from
        // backgroundBitmap, and the entry is removed from all five lists.
        int idx = strokePaths.size() - 1;
        if (((EditStep) undoSteps.get(idx)).type == MODE_WAND) {
            Vector<Point> points = (Vector<Point>) undoPointsList.get(idx);
            for (int i = 0; i < points.size(); i++) {
                Point p = points.get(i);
                workBitmap.setPixel(p.x, p.y, backgroundBitmap.getPixel(p.x, p.y));
            }
            undoPointsList.remove(idx);
            strokePaths.remove(idx);
            undoSteps.remove(idx);
            strokeWidths.remove(idx);
            strokeBlurs.remove(idx);
        }
    }

    private void onSaveForegroundClick(Intent intent, View ignoredView) {
        // The result is set only when the file exists; otherwise the activity finishes with the
        // default result, RESULT_CANCELED.
        if (savedForegroundFile != null && savedForegroundFile.exists()) {
            intent.putExtra("advancedCroppedFilePath", savedForegroundFile.getAbsolutePath());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void onSaveBackgroundClick(Intent intent, View ignoredView) {
        if (savedBackgroundFile != null && savedBackgroundFile.exists()) {
            intent.putExtra("advancedCroppedFileBgPath", savedBackgroundFile.getAbsolutePath());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void onSaveBothClick(Intent intent, View ignoredView) {
        // Both paths are returned only when both files exist.
        if (savedForegroundFile != null && savedBackgroundFile != null && savedForegroundFile.exists() && savedBackgroundFile.exists()) {
            intent.putExtra("advancedCroppedFilePath", savedForegroundFile.getAbsolutePath());
            intent.putExtra("advancedCroppedFileBgPath", savedBackgroundFile.getAbsolutePath());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void onPreMain() {
        // Runs on the main thread after the files are written; the loading dialog from startSave
        // is closed first.
        if (!(isFinishing())) {
            Utils.dismissLoadingDialog(LogoMakerActivity.progressDialog);
        }
        // While the screen is paused the save dialog waits for onResume.
        savePending = !DraviDexApplication.canShowDialogs();
        showSaveDialog();
    }

    /**
     * Set when the save finished while dialogs could not be shown; onResume clears it and shows
     * the dialog.
     */
    boolean savePending;

    /**
     * Cache files written by prepareSaveFiles and offered by showSaveDialog.
     */
    File savedForegroundFile = null;
    File savedBackgroundFile = null;

    /**
     * Runs on a background executor. In restore mode, history is first replayed without the tint
     * so resultBitmap holds only the edited picture, and the tint is then drawn back for display.
     * The foreground file is resultBitmap cropped to its visible bounds; the background file is
     * sourceBitmap with resultBitmap cut out. Both are PNGs at quality 100 in the cache directory,
     * named by the current time in seconds, the second with an _bg suffix.
     */
    private void prepareSaveFiles() {
        if (currentMode == MODE_REPAINT) {
            redrawHistory(true, true);
            prepareResultBitmap();
            Bitmap bmap = workBitmap.copy(workBitmap.getConfig(), false);
            drawCanvas.drawBitmap(backgroundBitmap, 0f, 0f, null);
            drawCanvas.drawColor(Color.argb(150, 0, 255, 20));
            drawCanvas.drawBitmap(bmap, 0f, 0f, null);
        } else {
            prepareResultBitmap();
        }
        savedForegroundFile = new File(getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() / 1000);
        try (FileOutputStream fos = new FileOutputStream(savedForegroundFile)) {
            Bitmap cropped_resultBitmap = cropTransparentEdges(resultBitmap);
            cropped_resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        savedBackgroundFile = new File(getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() / 1000 + "_bg");
        try (FileOutputStream fos = new FileOutputStream(savedBackgroundFile)) {
            Bitmap mask = resultBitmap.copy(resultBitmap.getConfig(), true);
            // resultBitmap has sourceBitmap's size in both branches of prepareResultBitmap, so the
            // cut lines up pixel for pixel.
            Bitmap src = sourceBitmap.copy(sourceBitmap.getConfig(), true);
            Bitmap outSquare = subtractMask(src, mask);
            outSquare.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The dialog is shown from the main thread.
        BackgroundTask.runOnMainThread(this::onPreMain);
    }

    /**
     * Mirrors startUndo: ignored during a touch, with the redo posted after progress is shown and
     * touches are blocked.
     */
    public void startRedo() {
        if (touchState == 0) {
            progressBar.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            (new Handler(
                    Looper.getMainLooper())).postDelayed(() -> {
                redo();
            }, 0);
        }
    }

    /**
     * Moves the newest redo entry of each list back to the end of the matching history list, at
     * the same index in all five, and rebuilds the picture. Moving the last one disables the redo
     * button.
     */
    private void redo() {
        fillPending = false;
        int pathCount = redoPaths.size();
        if (pathCount == 0) {
            return;
        }
        if (pathCount == 1) {
            redoButton.setEnabled(false);
        }
        undoPointsList.add(redoPoints.remove(pathCount - 1));
        strokePaths.add(redoPaths.remove(pathCount - 1));
        undoSteps.add(redoSteps.remove(pathCount - 1));
        strokeWidths.add(redoWidths.remove(pathCount - 1));
        strokeBlurs.add(redoBlurs.remove(pathCount - 1));
        if (!undoButton.isEnabled()) {
            undoButton.setEnabled(true);
        }
        redrawHistory(false, false);
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * The progress dialog cannot be cancelled. onPreMain dismisses it after the files are written
     * on a background thread, and shows the save dialog then or at onResume.
     */
    public void startSave() {
        if (touchState == 0) {
            LogoMakerActivity.progressDialog = new LoadingDialog(this);
            LogoMakerActivity.progressDialog.setMessage(getResources().getString(R.string.please_wait));
            // show dialog
            if (!(isFinishing())) {
                LogoMakerActivity.progressDialog.show();
            }
            // make cancelable
            LogoMakerActivity.progressDialog.setCancelable(false);
            // prepareSaveFiles reads and redraws the bitmaps on a new single-thread executor.
            BackgroundTask.runInBackground(this::prepareSaveFiles, Executors.newSingleThreadExecutor());
        }
    }

    /**
     * Current zoom of drawingView; screen distances are divided by it to get bitmap pixels.
     */
    public float getZoomScale() {
        return drawingView.getCurrentZoom();
    }
}
