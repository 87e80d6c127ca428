/*
 * Tests gdEditor as a 300x300 view that draws a gradient and lets handles at its two points be
 * dragged. The tests cover dragging, clamping, ignored touches, the radial type, and gdBar keeping
 * the stop positions it loads. setUp measures and lays out the view, installs a Recorder to count
 * drag callbacks, and loads a red-to-blue linear gradient. The numbers show model coordinates in
 * hundredths of the side, so 50 is pixel 150. Pixel checks draw the whole view into a fresh bitmap
 * each time.
 */
package com.dravidex.logoplus.gradient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GdEditorTest {

    /**
     * Counts each drag callback so the tests can check how many starts, moves and ends happened.
     */
    static class Recorder implements SliderThumb.DragListener {
        int starts, moves, ends;

        @Override
        public void onDragStart(SliderThumb t) {
            starts++;
        }

        @Override
        public void onDragEnd() {
            ends++;
        }

        @Override
        public void onDragMove() {
            moves++;
        }
    }

    gdEditor editor;
    Recorder recorder;

    @Before
    public void setUp() {
        editor = new gdEditor(RuntimeEnvironment.getApplication(), null);
        // A 400x300 slot: the editor keeps itself square.
        editor.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // The editor takes the smaller side of the 400x300 slot and stays square.
        assertEquals(300, editor.getMeasuredWidth());
        assertEquals(300, editor.getMeasuredHeight());
        editor.layout(0, 0, 300, 300);
        recorder = new Recorder();
        editor.setTouchListener(recorder);
        // Two stops, red at 0 and blue at 1, so the midpoint mixes to about (127, 0, 128).
        editor.setGradient(new int[]{Color.RED, Color.BLUE}, new float[]{0f, 1f});
        // Left middle to right middle.
        editor.setTypeAndCoords(1, new int[]{0, 50, 100, 50});
    }

    /**
     * Returns whether the view handled the event; events are recycled once dispatched.
     */
    boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = editor.dispatchTouchEvent(e);
        e.recycle();
        return handled;
    }

    /**
     * A bitmap the size of the laid-out view, so any x and y from 0 to 299 are valid.
     */
    int pixel(int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        editor.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /**
     * Allows each channel to differ by up to 12 to absorb rounding in the gradient, but requires
     * full opacity.
     */
    static void assertNear(int expected, int actual) {
        String msg = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertTrue(msg, Math.abs(Color.red(expected) - Color.red(actual)) <= 12);
        assertTrue(msg, Math.abs(Color.green(expected) - Color.green(actual)) <= 12);
        assertTrue(msg, Math.abs(Color.blue(expected) - Color.blue(actual)) <= 12);
        assertEquals(msg, 255, Color.alpha(actual));
    }

    @Test
    public void dragMovesTheEndHandleAndReportsTheEnd() {
        assertNear(Color.RED, pixel(3, 20));
        assertNear(Color.BLUE, pixel(296, 20));
        assertNear(Color.rgb(127, 0, 128), pixel(150, 20));

        // Grab the end handle (300, 150) a little off its centre and pull it to (150, 75).
        assertTrue(touch(MotionEvent.ACTION_DOWN, 294, 153));
        assertEquals(1, recorder.starts);
        touch(MotionEvent.ACTION_MOVE, 200, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 75);
        assertEquals(0, recorder.ends);
        touch(MotionEvent.ACTION_UP, 150, 75);

        // The release at (150, 75) divided by 3 gives model (50, 25). The start point is
        // unchanged, and two moves were counted.
        assertArrayEquals(new int[]{0, 50, 50, 25}, editor.model.getCoords());
        assertEquals(1, editor.model.getType());
        assertEquals(2, recorder.moves);
        assertEquals(1, recorder.ends);
        // The gradient now runs from (0, 150) to (150, 75) and clamps on both sides.
        assertNear(Color.BLUE, pixel(250, 20));
        assertNear(Color.RED, pixel(3, 280));
    }

    @Test
    public void dragIsClampedToTheView() {
        // Grabs the start handle at (0, 150). Dragging to (-40, 400) is clamped to (0, 300), which
        // is model (0, 100).
        touch(MotionEvent.ACTION_DOWN, 2, 148);
        touch(MotionEvent.ACTION_MOVE, -40, 400);
        touch(MotionEvent.ACTION_UP, -40, 400);
        assertArrayEquals(new int[]{0, 100, 100, 50}, editor.model.getCoords());
        assertEquals(1, recorder.ends);
    }

    @Test
    public void touchAwayFromTheHandlesIsIgnored() {
        // A press far from both handles is not handled and starts no drag.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 150, 20));
        assertArrayEquals(new int[]{0, 50, 100, 50}, editor.model.getCoords());
        assertEquals(0, recorder.starts);
        assertEquals(0, recorder.ends);
    }

    @Test
    public void radialRunsFromTheCentreToTheSecondPoint() {
        // Red out to half the radius of 150, then to blue at the radius.
        editor.setGradient(new int[]{Color.RED, Color.RED, Color.BLUE}, new float[]{0f, 0.5f, 1f});
        // The centre is model (50, 50), pixel (150, 150); the second point (300, 150) gives a
        // radius of 150. Pixel (150, 90) is 60 away, or 0.4, which is still red. Pixel (150, 37)
        // is 113 away, about 0.75, halfway from red to blue. Pixel (3, 3) is about 208 away, past
        // the radius, so it is blue.
        editor.setTypeAndCoords(2, new int[]{50, 50, 100, 50});
        assertNear(Color.RED, pixel(150, 90));
        assertNear(Color.rgb(127, 0, 128), pixel(150, 37));
        assertNear(Color.BLUE, pixel(3, 3));
    }

    @Test
    public void theBarKeepsTheStopPositionsItLoads() {
        // The bar is given an activity and set as its content, so it is attached to a window
        // before the gradient loads.
        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        gdBar bar = new gdBar(screen, null);
        screen.setContentView(bar);
        bar.setEditor(editor);
        bar.setGradientAsync(new int[]{Color.RED, Color.GREEN, Color.BLUE}, new float[]{0f, 0.251f, 1f});
        ShadowLooper.idleMainLooper();
        // The load is expected to finish once the looper idles. A delta of 0 checks that 0.251 is
        // kept exactly, not rounded.
        assertArrayEquals(new float[]{0f, 0.251f, 1f}, bar.stopPositions, 0f);
    }
}
