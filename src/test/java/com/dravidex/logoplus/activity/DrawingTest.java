/*
 * Drives the editor's drawing mode on a 360×640dp xhdpi screen: one test opens the DrawingView,
 * sends it synthetic one-finger strokes and reads back pixels after each tool change. Strokes and
 * pixel probes both take canvas points through the same Ui.screenX/screenY calls, so a probe
 * always hits the spot a stroke passed. The fields editor and drawing are set at the start of the
 * test, and every helper below reads them, so no helper may run before that.
 */
package com.dravidex.logoplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.StartApp;
import com.dravidex.logoplus.designobjects.PictureObject;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.canvas.DrawingView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawingTest {
    private LogoMakerActivity editor;
    private DrawingView drawing;

    @Test
    public void aUserDrawsStrokesAndShapesAndPlacesTheDrawing() throws Exception {
        editor = (LogoMakerActivity) StartApp.startEditor();
        Ui.click(editor, R.id.drawButton);
        // The view is looked up only after drawButton is clicked, and stroke, touch and pixel all
        // dispatch to or read from this reference.
        drawing = (DrawingView) Ui.firstOf(editor.findViewById(R.id.canvasFrame), DrawingView.class);

        // a black stroke, then a red square and a red circle
        stroke(100, 100, 400, 100);
        assertEquals(Color.BLACK, pixel(250, 100));
        shape(2);
        Ui.click(editor, R.id.drawColorButton);
        ColorPickerDialog picker = (ColorPickerDialog) editor.getSupportFragmentManager().findFragmentByTag("color");
        picker.onColorChanged(Color.RED);
        ((AlertDialog) picker.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // from left of the canvas: the square's side is the whole drag
        stroke(-100, 200, 100, 400);
        assertEquals(Color.RED, pixel(100, 300));
        shape(4);
        // The drag's box is x 100..300 by y 600..800; the two probes at y = 700 are its left and
        // right midpoints, where a circle fitted to that box touches.
        stroke(300, 600, 100, 800);
        assertEquals(Color.RED, pixel(100, 700));
        assertEquals(Color.RED, pixel(300, 700));

        // erase across the black stroke, undo that, clear all and draw again
        Ui.click(editor, R.id.drawEraserButton);
        shape(0);
        // This vertical pass at x = 250 crosses the black line drawn at y = 100, the point probed
        // next; an alpha of 0 there means fully transparent.
        stroke(250, 40, 250, 160);
        assertEquals(0, Color.alpha(pixel(250, 100)));
        Ui.click(editor, R.id.drawUndoButton);
        assertEquals(Color.BLACK, pixel(250, 100));
        Ui.click(editor, R.id.drawClearButton);
        assertEquals(0, Color.alpha(pixel(250, 100)));
        Ui.click(editor, R.id.drawPenButton);
        stroke(100, 400, 500, 400);

        // a gradient stroke shows its colour once released: that needs a purchase
        Ui.click(editor, R.id.drawGradientButton);
        stroke(100, 500, 500, 500);
        // The end of the stroke still reads the plain red chosen earlier, and the premium toast is
        // the latest one shown.
        assertEquals(Color.RED, pixel(480, 500));
        assertEquals(editor.getString(R.string.gradient_stroke_premium), ShadowToast.getTextOfLatestToast());

        // the drawing becomes a picture where it was drawn
        Ui.click(editor, R.id.drawDoneButton);
        assertEquals(1, editor.logoEditor.state.items.size());
        PictureObject picture = (PictureObject) editor.logoEditor.state.items.get(0);
        // Only the two strokes after the clear remain, spanning x 100..500 and y 400..500, so
        // their box centre is (300, 450); 20 units of slack allow for stroke width.
        assertTrue(Math.abs(picture.getObjectX() - 300) < 20);
        assertTrue(Math.abs(picture.getObjectY() - 450) < 20);
        assertEquals(null, Ui.firstOf(editor.findViewById(R.id.canvasFrame), DrawingView.class));
    }

    /**
     * Opens the shape menu and clicks the list row at position index, passing the same value as
     * the id; idling the main looper lets the click's posted work run before the next stroke.
     */
    private void shape(int index) {
        Ui.click(editor, R.id.drawShapeButton);
        editor.currentMenu.getListView().performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    /** One finger from one canvas point to another, in small steps. */
    private void stroke(int x0, int y0, int x1, int y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int step = 1; step <= 20; step++) {
            // Twenty integer-divided steps: for stroke(100, 100, 400, 100) step 1 lands at x = 100
            // + 300 * 1 / 20 = 115 and step 20 exactly at 400.
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * step / 20, y0 + (y1 - y0) * step / 20);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
        Ui.draw(drawing);
        ShadowLooper.idleMainLooper();
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down and event time are the same current uptime and meta state is 0; the point is the
        // mapped screen position of the canvas point.
        MotionEvent event = MotionEvent.obtain(now, now, action, Ui.screenX(editor, x), Ui.screenY(editor, y), 0);
        drawing.dispatchTouchEvent(event);
        // The event goes back to the MotionEvent pool once dispatched, so it must not be used
        // after this line.
        event.recycle();
    }

    /** The drawing's colour at a canvas point. */
    private int pixel(int x, int y) {
        // The bitmap is read at the same mapped coordinates touch uses, which keeps probes and
        // strokes in one coordinate space.
        Bitmap shown = Ui.draw(drawing);
        return shown.getPixel((int) Ui.screenX(editor, x), (int) Ui.screenY(editor, y));
    }
}
