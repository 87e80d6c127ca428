/*
 * Exercises the logo editor canvas with synthetic gestures: dragging and tapping texts, resizing
 * and rotating by handles, rubber-band selection, locking, deleting with undo and redo, pinch zoom
 * and a grid setting, then pinch scaling of a picture alone and of a group. Every gesture ends in
 * LogoEditor.dispatchTouchEvent; drag converts its points with Ui.screenX/screenY before touch
 * sends them. The screen field is added to each raw point and then subtracted from the location,
 * so it shifts only the raw coordinates and is zero except around one rubber band.
 */
package com.dravidex.logoplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.StartApp;
import com.dravidex.logoplus.designobjects.ImageObject;
import com.dravidex.logoplus.designobjects.LogoEditor;
import com.dravidex.logoplus.designobjects.TextObject;
import com.dravidex.logoplus.gradient.MySeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BiPredicate;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LogoMakerActivity editor;
    private LogoEditor canvas;
    /**
     * Stays {0, 0} for every gesture except the one between the getLocationOnScreen call and the
     * reset to a new array, so only that rubber band carries a screen offset in its raw
     * coordinates.
     */
    private int[] screen = new int[2];

    @Test
    public void aUserEditsTwoObjectsOnTheCanvas() throws Exception {
        editor = (LogoMakerActivity) StartApp.startEditor();
        canvas = editor.logoEditor;
        TextObject first = Ui.addText(editor, "First");
        TextObject second = Ui.addText(editor, "Second");
        assertEquals(2, canvas.state.items.size());

        // a drag anywhere moves the selected text, here up and left; it is a drag, not a tap, so
        // the text stays selected
        int y = second.getObjectY();
        // The drag goes 300 units up and 100 left; the check only needs the text to rise by more
        // than 150, and starting away from the text shows the selected object moves wherever the
        // drag begins.
        drag(800, 900, 700, 600);
        assertTrue(second.getObjectY() < y - 150);
        assertTrue(second.isSelected());
        // Tapping at the first text's own centre must switch the selection rather than add to it,
        // as the two checks after it show.
        Ui.tap(editor, first.getObjectX(), first.getObjectY());
        assertTrue(first.isSelected());
        assertFalse(second.isSelected());

        // resize and rotate it by its handles
        float size = first.getTextSize();
        // find scans for the first point on the bottom-right handle; dragging it 80 units right
        // and down must enlarge the text size.
        Point resize = find(first::isOnBottomRightHandle);
        drag(resize.x, resize.y, resize.x + 80, resize.y + 80);
        assertTrue(first.getTextSize() > size);
        Point rotate = find((x, yy) -> canvas.isInRotateHandle(x, yy, first));
        drag(rotate.x, rotate.y, rotate.x + 150, rotate.y - 250);
        // With a delta of 1, this fails unless the rotation differs from 0 by more than 1.
        assertNotEquals(0f, first.getRotation(), 1f);

        // a rubber band from an empty corner groups both
        Ui.tap(editor, 5, 5);
        drag(5, 5, canvas.getCanvasWidth() - 5, canvas.getCanvasHeight() - 5);
        assertTrue(canvas.getMultipleSelectionMode());
        assertTrue(first.isSelected() && second.isSelected());
        // one that ends halfway between them picks the second alone, with the canvas below the
        // toolbar on the screen
        Ui.tap(editor, 5, 5);
        canvas.getLocationOnScreen(screen);
        // The band runs from the top down to the midpoint of the two texts' y values, so it
        // encloses only the text that is higher, which after the earlier upward drag is the
        // second.
        drag(5, 5, canvas.getCanvasWidth() - 5, (first.getObjectY() + second.getObjectY()) / 2);
        // A fresh zero array puts later gestures back to raw coordinates equal to the view
        // coordinates.
        screen = new int[2];
        assertTrue(second.isSelected() && !first.isSelected());

        // lock the first through its menu: it no longer moves
        Ui.tap(editor, first.getObjectX(), first.getObjectY());
        editor.findViewById(R.id.floatingActionButton).performClick();
        // Position 1 of the object menu is the row that sets locked, as the next assertion checks.
        chooseMenuItem(1);
        assertTrue(first.locked);
        int x = first.getObjectX();
        // A 200-unit horizontal drag starting on the locked text leaves its x exactly as before.
        drag(x, first.getObjectY(), x + 200, first.getObjectY());
        assertEquals(x, first.getObjectX());

        // delete the second with its remove handle, undo and redo that
        Ui.tap(editor, second.getObjectX(), second.getObjectY());
        Point remove = find(second::isOnTopRightHandle);
        Ui.tap(editor, remove.x, remove.y);
        assertFalse(canvas.state.items.contains(second));
        // Undo brings the removed text back to two items; redo removes it again, leaving one.
        editor.findViewById(R.id.undoButton).performClick();
        assertEquals(2, canvas.state.items.size());
        editor.findViewById(R.id.redoButton).performClick();
        assertEquals(1, canvas.state.items.size());

        // zoom mode: a pinch zooms the canvas
        float zoom = canvas.getCanvasScale();
        editor.findViewById(R.id.zoomButton).performClick();
        // pinch ends with the fingers 3 × 250 = 750 pixels apart after starting 100 apart, a
        // 7.5-fold spread, while the check only asks for more than 1.5 times the old scale.
        pinch(300, 400, 100, 250);
        assertTrue(canvas.getCanvasScale() > zoom * 1.5f);

        // a grid setting, read by the canvas
        editor.findViewById(R.id.gridButton).performClick();
        assertTrue(canvas.isDrawGrid());
        editor.findViewById(R.id.settingsButton).performClick();
        ((MySeekBar) editor.currentMenu.findViewById(R.id.gridCellSizeSeekBar)).setProgress(36);
        assertEquals(40, canvas.getGridCellSize());
    }

    @Test
    public void aPinchScalesAGroupAsOne() throws Exception {
        editor = (LogoMakerActivity) StartApp.startEditor();
        canvas = editor.logoEditor;
        // a picture pinched larger than the screen keeps a scale above 1
        Ui.click(editor, R.id.tab_pictures);
        Ui.click(editor, R.id.add_picture);
        // The add_picture click leaves a pending activity-for-result request, which is answered
        // with RESULT_OK and a file URI from the temporary folder.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Ui.picture(folder, 600, 600, Color.RED, Color.RED))));
        ShadowLooper.idleMainLooper();
        ImageObject picture = (ImageObject) canvas.state.items.lastElement();
        // The fingers go from 200 to 300 pixels apart, a ratio of 1.5; the picture's scale must
        // end above 1.1.
        pinch(300, 400, 200, 100);
        assertTrue(picture.getScale() > 1.1f);

        // grouped with a text below it, both move apart as the pinch grows, by its ratio
        TextObject text = Ui.addText(editor, "Text");
        // Drags the newly added, selected text 350 units down so it sits below the picture before
        // both are banded together.
        drag(500, 500, 500, 850);
        Ui.tap(editor, 5, 5);
        drag(5, 5, canvas.getCanvasWidth() - 5, canvas.getCanvasHeight() - 5);
        float gap = text.getObjectY() - picture.getObjectY();
        // The fingers go from 100 to 3 × 40 = 120 pixels apart, a ratio of 1.2, so the vertical
        // gap between the group's members must grow by that factor within 5%.
        pinch(300, 400, 100, 40);
        assertEquals(gap * 1.2f, text.getObjectY() - picture.getObjectY(), gap * 0.05f);
    }

    /**
     * Clicks the row at position in the current menu's list, with the id equal to the position,
     * and idles the main looper so the posted handling runs.
     */
    private void chooseMenuItem(int position) {
        editor.currentMenu.getListView().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** A point in canvas units where the test holds, near the selection. */
    private Point find(BiPredicate<Integer, Integer> test) {
        Ui.draw(canvas);
        // The scan reaches 200 units past every canvas edge in steps of 2 so it can find handles
        // beyond the canvas; rows are searched top to bottom and left to right, and the first
        // match is returned.
        for (int y = -200; y < canvas.getCanvasHeight() + 200; y += 2) {
            for (int x = -200; x < canvas.getCanvasWidth() + 200; x += 2) {
                if (test.test(x, y)) {
                    return new Point(x, y);
                }
            }
        }
        // Throwing an AssertionError fails the test when no handle point exists, rather than
        // returning a default point.
        throw new AssertionError("no such point");
    }

    private void drag(int fromX, int fromY, int toX, int toY) {
        Ui.draw(canvas);
        float x0 = Ui.screenX(editor, fromX), y0 = Ui.screenY(editor, fromY), x1 = Ui.screenX(editor, toX), y1 = Ui.screenY(editor, toY);
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int step = 1; step <= 10; step++) {
            // Ten evenly spaced moves between the mapped end points, computed in float so no step
            // is rounded.
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * step / 10, y0 + (y1 - y0) * step / 10);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
        // Waits 400 ms of SystemClock time after the release before the next gesture starts.
        SystemClock.sleep(400);
    }

    /** A touch at a point of the canvas view; its raw point is on the screen, offset by screen. */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Raw and local coordinates start equal; shifting only the location back by screen leaves
        // getRawX/getRawY offset by the view's screen position.
        MotionEvent event = MotionEvent.obtain(now, now, action, x + screen[0], y + screen[1], 0);
        event.offsetLocation(-screen[0], -screen[1]);
        canvas.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers that move apart from a distance of startGap to endGap screen pixels. */
    private void pinch(float centerX, float centerY, float startGap, float endGap) {
        for (int step = 0; step <= 10; step++) {
            // The distance between the fingers grows linearly from startGap at step 0 to three
            // times endGap at step 10; for pinch(300, 400, 100, 40) it goes from 100 to 120, with
            // each finger half of it from the centre.
            float half = (startGap + (endGap * 3 - startGap) * step / 10) / 2;
            MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            properties[0].id = 0;
            properties[1].id = 1;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = centerX - half;
            coords[0].y = centerY;
            coords[1].x = centerX + half;
            coords[1].y = centerY;
            long now = SystemClock.uptimeMillis();
            // Both pointers arrive only in ACTION_MOVE events, with no ACTION_POINTER_DOWN; the
            // single-pointer ACTION_UP at the centre afterwards ends the gesture.
            MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            canvas.dispatchTouchEvent(event);
            event.recycle();
        }
        touch(MotionEvent.ACTION_UP, centerX, centerY);
    }
}
