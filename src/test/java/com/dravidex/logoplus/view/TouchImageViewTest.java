/*
 * Drives TouchImageView under Robolectric with hand-built MotionEvents and checks its zoom and
 * offset against values worked out by hand. The setup fits a 200 x 100 bitmap into a 400 x 400
 * layout, and each test starts from that fitted state. The assertions show two zoom readings:
 * zoomScale is relative to the fit, while getCurrentZoom is absolute, so a pinch of 2 over the
 * fitted 2 reads 4.
 */
package com.dravidex.logoplus.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    TouchImageView view;

    @Before
    public void fitA200By100ImageInA400ByView() {
        view = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // The fitted values asserted next hold only once both the bitmap and this 400 x 400 layout
        // are in place.
        view.layout(0, 0, 400, 400);
        // Fitted at scale 2, the 400 x 200 image is centred: its top-left at (0, 100).
        assertZoomAndOffset(2, 0, 100);
    }

    @Test
    public void pinchZoomsAroundTheFingersAndPanModeDrags() {
        // Fingers 100 apart around (200, 200) spread to 200 apart: twice the zoom, and the bitmap
        // pixel under (200, 200), which is (100, 50), stays there.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 200));
        // Pointer index 1 goes into the action's index bits, so this event reports the second
        // finger going down.
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 250, 200));
        // Both fingers move outward by 50, so their midpoint stays at (200, 200) while their
        // spread goes from 100 to 200.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 200, 300, 200));
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 300, 200));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, 100, 200));
        assertEquals(2, view.zoomScale, 1e-4);
        // At zoom 4 the pixel (100, 50) sits 400 right and 200 down from the offset, so keeping it
        // at (200, 200) needs the offset (-200, 0).
        assertZoomAndOffset(4, 200 - 100 * 4, 200 - 50 * 4);

        // One finger drags by (50, 20); the 400-high image fills the view's height, so it stays
        // at y 0.
        view.setPan(true);
        drag(200, 200, 250, 220);
        // x moves from -200 by the drag's 50 to -150.
        assertZoomAndOffset(4, -150, 0);

        view.resetZoom();
        assertZoomAndOffset(2, 0, 100);
    }

    @Test
    public void withPanOffOneFingerDoesNotMoveTheImage() {
        // setZoom is relative to the fit: 3 over the fitted 2 gives the 6 asserted below.
        view.setZoom(3);
        PointF before = view.getTransForm();
        view.setPan(false);
        drag(200, 200, 300, 300);
        assertZoomAndOffset(6, before.x, before.y);
    }

    void drag(float fromX, float fromY, float toX, float toY) {
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, fromX, fromY));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, toX, toY));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, toX, toY));
    }

    void assertZoomAndOffset(float zoom, float x, float y) {
        assertEquals(zoom, view.getCurrentZoom(), 1e-4);
        PointF offset = view.getTransForm();
        assertEquals(x, offset.x, 1e-3);
        assertEquals(y, offset.y, 1e-3);
    }

    /**
     * Builds an event from x, y pairs, one pointer per pair with its index as id; an odd trailing
     * value is dropped by the integer division.
     */
    static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
