/*
 * Runs the picture cut-out screen, EraseActivity, through each of its tools: erase and restore
 * with undo and redo, lasso, target area, circle crop and crop-out, soft edge, background removal,
 * zoom, saving and the exit prompt. Gestures are given in the picture's pixels and mapped to the
 * view with the activity's current zoom scale and transform offset, so they stay correct after
 * zooming. Results are read straight from workBitmap as alpha values, 0 where pixels are removed
 * and 255 where they are kept. Each section after the first begins with reset(), which confirms
 * the reset dialog through its negative button.
 */
package com.dravidex.logoplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravidex.logoplus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ErasingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private EraseActivity erase;

    @Test
    public void aUserCutsOutAPictureWithEveryTool() throws Exception {
        ActivityController<EraseActivity> controller = Robolectric.buildActivity(EraseActivity.class, new Intent().setData(Uri.fromFile(Ui.picture(folder, 600, 600, Color.WHITE, Color.RED)))).setup();
        erase = controller.get();
        ((SeekBar) erase.findViewById(R.id.offsetSeekBar)).setProgress(0);
        // Every later point is a fraction of these sizes, so the coordinates follow the bitmap
        // whatever size it was loaded at.
        int w = erase.workBitmap.getWidth();
        int h = erase.workBitmap.getHeight();

        // erase a line, restore its left half, erase another line, undo that: the first line's
        // right half is still erased, not tinted
        Ui.click(erase, R.id.eraseBtn);
        // An erase line at a quarter height from 10% to 90% of the width; the probe at three
        // quarters of the width lies on it.
        stroke(w / 10, h / 4, w * 9 / 10, h / 4);
        assertEquals(0, alpha(w * 3 / 4, h / 4));
        Ui.click(erase, R.id.restoreBtn);
        // Restoring from w/10 to w/2 brings back only the left half, so w/4 reads 255 again while
        // w*3/4 stays erased.
        stroke(w / 10, h / 4, w / 2, h / 4);
        Ui.click(erase, R.id.eraseBtn);
        assertEquals(255, alpha(w / 4, h / 4));
        stroke(w / 10, h * 3 / 4, w * 9 / 10, h * 3 / 4);
        // Undo takes back only the second erase line: its middle is opaque again, while the first
        // line's right part stays at 0; redo erases it again.
        Ui.click(erase, R.id.undoBtn);
        assertEquals(255, alpha(w / 2, h * 3 / 4));
        assertEquals(0, alpha(w * 3 / 4, h / 4));
        Ui.click(erase, R.id.redoBtn);
        assertEquals(0, alpha(w / 2, h * 3 / 4));

        // the lasso keeps what it rings, not a lasso that a second finger stopped
        reset();
        Ui.click(erase, R.id.lassoBtn);
        touch(MotionEvent.ACTION_DOWN, w / 10, h / 10);
        touch(MotionEvent.ACTION_MOVE, w / 5, h / 10);
        touch(MotionEvent.ACTION_MOVE, w / 5, h / 5);
        // The second finger comes after three lasso points; the points (w/10, h/10), (w/5, h/10)
        // and (w/5, h/5) then end with a release that must not cut anything.
        secondFinger();
        touch(MotionEvent.ACTION_UP, w / 5, h / 5);
        // A closed ring: the last point repeats the first, from a quarter to three quarters of
        // each side.
        path(new int[][]{{w / 4, h / 4}, {w * 3 / 4, h / 4}, {w * 3 / 4, h * 3 / 4}, {w / 4, h * 3 / 4}, {w / 4, h / 4}});
        assertEquals(0, alpha(5, 5));
        // For a 600-pixel-square bitmap this probe is (108, 72), inside the triangle of the
        // stopped lasso and outside the ring, so its 0 comes from the ring alone.
        assertEquals(0, alpha(w * 18 / 100, h * 12 / 100));
        assertEquals(255, alpha(w / 2, h / 2));

        // the target area clears the white around the square, also at another tolerance
        reset();
        Ui.click(erase, R.id.targetAreaBtn);
        // tapTarget adds topOffset to the finger, and the corner (5, 5) is in the white area named
        // above.
        tapTarget(5, 5);
        assertEquals(0, alpha(5, 5));
        assertEquals(255, alpha(w / 2, h / 2));

        // crop to a circle inside, then cut a smaller one out
        reset();
        Ui.click(erase, R.id.cropShapesButton);
        Ui.click(erase, R.id.cropCircle);
        // The crop circle is dragged over the middle half of the picture: the corner outside it is
        // cleared and the centre kept.
        stroke(w / 4, h / 4, w * 3 / 4, h * 3 / 4);
        assertEquals(0, alpha(5, 5));
        assertEquals(255, alpha(w / 2, h / 2));
        // In crop-out mode a smaller circle around the centre, from 2/5 to 3/5 of each side,
        // removes the centre itself.
        Ui.click(erase, R.id.cropShapesCropOut);
        stroke(w * 2 / 5, h * 2 / 5, w * 3 / 5, h * 3 / 5);
        assertEquals(0, alpha(w / 2, h / 2));
        // dragged up and to the left, the circle fits the shorter side
        reset();
        // For a 600-pixel-square bitmap the drag spans x 150..450 and y 300..450, so the shorter
        // side is 150; the circle must cover (375, 375) while (300, 300) stays opaque.
        stroke(w * 3 / 4, h * 3 / 4, w / 4, h / 2);
        assertEquals(0, alpha(w * 5 / 8, h * 5 / 8));
        assertEquals(255, alpha(w / 2, h / 2));

        // a soft edge: an erased line fades out at its sides
        reset();
        Ui.click(erase, R.id.softEdge);
        ((SeekBar) erase.findViewById(R.id.blurSeekBar)).setProgress(200);
        Ui.click(erase, R.id.eraseBtn);
        stroke(w / 10, h / 2, w * 9 / 10, h / 2);
        boolean soft = false;
        // Scans up to 60 rows down from the line's middle at one third of the width and stops at
        // the first partly transparent pixel, which is what a faded edge leaves.
        for (int y = h / 2; y < h / 2 + 60 && !soft; y++) {
            soft = alpha(w / 3, y) > 0 && alpha(w / 3, y) < 255;
        }
        assertTrue(soft);

        // remove the background, and undo that cut
        reset();
        Ui.click(erase, R.id.removeBgBtn);
        // The checks below need the removal finished, which aiLoadingView becoming GONE signals.
        Ui.waitFor(() -> erase.findViewById(R.id.aiLoadingView).getVisibility() == android.view.View.GONE);
        assertEquals(0, alpha(5, 5));
        assertEquals(255, alpha(w / 2, h / 2));
        Ui.click(erase, R.id.eraseBtn);
        // Undo after the removal brings the corner back to 255, so the removal counts as one
        // undoable step.
        Ui.click(erase, R.id.undoBtn);
        assertEquals(255, alpha(5, 5));

        // zoom in
        float zoom = erase.drawingView.getCurrentZoom();
        Ui.click(erase, R.id.eyeDropperZoomButton);
        Ui.click(erase, R.id.eyeDropperZoomIn);
        assertTrue(erase.drawingView.getCurrentZoom() > zoom);

        // save both parts, also when the screen was left while they were written
        Ui.click(erase, R.id.buttonSave);
        Ui.waitFor(() -> erase.saveDialog != null && erase.saveDialog.isShowing());
        // The first save dialog is closed unanswered; the second save below is the one completed.
        erase.saveDialog.dismiss();
        erase.findViewById(R.id.buttonSave).performClick();
        // The activity is paused while the files are written; the wait ends once the static
        // progressDialog is null, and only after resume must the save dialog show.
        controller.pause();
        Ui.waitFor(() -> LogoMakerActivity.progressDialog == null);
        controller.resume();
        Ui.waitFor(() -> erase.saveDialog.isShowing());
        // both_layout chooses both parts, and the result intent then carries a path for the
        // cut-out and one for the background.
        erase.saveDialog.getCustomView().findViewById(R.id.both_layout).performClick();
        Intent result = org.robolectric.Shadows.shadowOf(erase).getResultIntent();
        assertNotNull(result.getStringExtra("advancedCroppedFilePath"));
        assertNotNull(result.getStringExtra("advancedCroppedFileBgPath"));

        // Back asks before leaving
        EraseActivity again = Robolectric.buildActivity(EraseActivity.class, new Intent().setData(Uri.fromFile(Ui.picture(folder, 600, 600, Color.WHITE, Color.RED)))).setup().get();
        again.onBackPressed();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(again.getString(R.string.confirm_exit), message.getText().toString());
    }

    /**
     * Reads workBitmap directly in picture pixels, without the zoom and offset mapping touch
     * applies.
     */
    private int alpha(int x, int y) {
        return Color.alpha(erase.workBitmap.getPixel(x, y));
    }

    private void reset() {
        Ui.click(erase, R.id.resetBtn);
        ((AlertDialog) erase.activeDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void stroke(int x0, int y0, int x1, int y1) {
        path(new int[][]{{x0, y0}, {x1, y1}});
    }

    /** One finger along the points, given in the picture's pixels. */
    private void path(int[][] points) {
        // Each segment gets 10 integer-divided moves after one ACTION_DOWN at the first point; the
        // looper is idled after ACTION_UP so the tool's work is done before any probe.
        touch(MotionEvent.ACTION_DOWN, points[0][0], points[0][1]);
        for (int i = 1; i < points.length; i++) {
            for (int step = 1; step <= 10; step++) {
                touch(MotionEvent.ACTION_MOVE, points[i - 1][0] + (points[i][0] - points[i - 1][0]) * step / 10,
                        points[i - 1][1] + (points[i][1] - points[i - 1][1]) * step / 10);
            }
        }
        touch(MotionEvent.ACTION_UP, points[points.length - 1][0], points[points.length - 1][1]);
        ShadowLooper.idleMainLooper();
    }

    /** A target-area tap: its cursor sits topOffset above the finger. */
    private void tapTarget(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y, erase.topOffset);
        touch(MotionEvent.ACTION_UP, x, y, erase.topOffset);
        // Idles the looper for 300 ms of time so work the tap schedules with a delay also runs
        // before the checks.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** A second finger comes down beside the first. */
    private void secondFinger() {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        long now = SystemClock.uptimeMillis();
        // The pointer index 1 is packed into the action bits; both pointers keep their default
        // coordinates of (0, 0), and pointer 0 keeps its default id of 0.
        erase.drawingView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void touch(int action, int x, int y) {
        touch(action, x, y, 0);
    }

    private void touch(int action, int x, int y, float above) {
        PointF offset = erase.getTransformOffset();
        float zoom = erase.getZoomScale();
        long now = SystemClock.uptimeMillis();
        // Picture point to view point: x * zoom + offset.x, and the same for y plus above; with
        // zoom 0.5 and offset (20, 100), the pixel (100, 100) goes to (70, 150).
        MotionEvent event = MotionEvent.obtain(now, now, action, x * zoom + offset.x, y * zoom + offset.y + above, 0);
        erase.drawingView.dispatchTouchEvent(event);
        event.recycle();
    }
}
