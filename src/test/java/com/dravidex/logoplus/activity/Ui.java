/*
 * Helpers that act like a user on LogoMakerActivity under Robolectric. They click views and idle
 * the main looper so posted work runs, find views inside dialogs, lay out lists so their rows
 * exist, convert canvas coordinates to screen coordinates, poll conditions, and write test
 * pictures. Most helpers idle the looper after acting, so callers can assert right away.
 */
package com.dravidex.logoplus.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.designobjects.TextObject;

import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What a user does on the editor's screen, for the tests. */
final class Ui {
    /**
     * Only static helpers; no instances.
     */
    private Ui() {
    }

    /** Adds a text from the Text tab and returns it. */
    static TextObject addText(LogoMakerActivity editor, String words) {
        // Opens the Text tab first so the add button can be reached from any tab.
        editor.findViewById(R.id.tab_text).performClick();
        editor.findViewById(R.id.add_text).performClick();
        // Expects the add button to show an AlertDialog; its first EditText gets the words, and
        // the new text ends up last in the items.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(dialog.getWindow().getDecorView()).setText(words);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return (TextObject) editor.logoEditor.state.items.lastElement();
    }

    static EditText firstEditText(View view) {
        return (EditText) firstOf(view, EditText.class);
    }

    /** The first view of the type in the tree, depth first. */
    static View firstOf(View view, Class<?> type) {
        // Checks the root before its children, so a matching root is returned itself; null means
        // no match anywhere in the tree.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the main looper and background work run until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, or 10 s. A condition that is already true returns without
        // sleeping, and the final check throws AssertionError if it never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static Bitmap draw(View view) {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static float screenX(LogoMakerActivity editor, int x) {
        // Adds the canvas offset and then scales: x 100 with offset 20 and scale 0.5 gives (100 +
        // 20) * 0.5 = 60.
        return (x + editor.logoEditor.getCanvasOffset().x) * editor.logoEditor.getCanvasScale();
    }

    static float screenY(LogoMakerActivity editor, int y) {
        return (y + editor.logoEditor.getCanvasOffset().y) * editor.logoEditor.getCanvasScale();
    }

    /** A tap on the canvas at a point in canvas units. */
    static void tap(LogoMakerActivity editor, int x, int y) {
        draw(editor.logoEditor);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            // Down and up at the same point, each timed with the current uptime.
            MotionEvent event = MotionEvent.obtain(now, now, action, screenX(editor, x), screenY(editor, y), 0);
            editor.logoEditor.dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets 400 ms of SystemClock time pass so work the tap posts with a delay is due when the
        // looper idles.
        SystemClock.sleep(400);
        ShadowLooper.idleMainLooper();
    }

    static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The row of a list at the position, once the list is laid out. */
    static View row(RecyclerView list, int position) {
        // measure(0, 0) is unspecified on both axes. Layout at 720x2000 then creates view holders
        // for rows inside that area; a row outside it has none, and itemView fails.
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A PNG picture of one colour with a square of another in its middle third. */
    static File picture(TemporaryFolder folder, int width, int height, int color, int middle) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Paint paint = new Paint();
        paint.setColor(middle);
        // Fills the middle third: a 300x200 picture gets the square from (100, 66.7) to (200,
        // 133.3).
        new Canvas(bitmap).drawRect(width / 3f, height / 3f, width * 2 / 3f, height * 2 / 3f, paint);
        // newFile gives a fresh name in the rule's folder, and try-with-resources closes the
        // stream even if compress fails.
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
