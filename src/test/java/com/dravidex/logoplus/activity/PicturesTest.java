/*
 * Runs one end-to-end scenario on the Pictures tab. It adds pictures by answering the editor's
 * picker request, applies a filter and opacity, crops with a drag in the crop dialog, sends a
 * picture through EraseActivity and back, and adds stickers. Every step checks that the editor's
 * item count grew by exactly one, so the steps depend on their order. They share the single
 * `editor` field that `pick` and `clickItem` read. The picture files are PNGs that Ui.picture
 * writes into the rule's temporary folder.
 */
package com.dravidex.logoplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.StartApp;
import com.dravidex.logoplus.designobjects.PictureObject;
import com.dravidex.logoplus.view.CropView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PicturesTest {
    /**
     * Gives each run a fresh directory for the generated PNGs and removes it afterwards, so
     * earlier runs leave no files behind.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set at the start of the test; `pick` and `clickItem` use it, so they must not run before it
     * is assigned.
     */
    private LogoMakerActivity editor;

    @Test
    public void aUserAddsCropsAndCutsOutPicturesAndAddsStickers() throws Exception {
        editor = (LogoMakerActivity) StartApp.startEditor();
        Ui.click(editor, R.id.tab_pictures);

        // two pictures
        pick(R.id.add_picture, Ui.picture(folder, 300, 200, Color.RED, Color.RED));
        pick(R.id.add_picture, Ui.picture(folder, 200, 300, Color.BLUE, Color.BLUE));
        // Each `pick` adds exactly one object, so two picks give two items.
        assertEquals(2, editor.logoEditor.state.items.size());

        // the picture panel: a filter and the opacity
        PictureObject blue = (PictureObject) editor.logoEditor.state.items.lastElement();
        Ui.click(editor, R.id.pictureFilterButton);
        // Clicks row 1 of the menu that the filter button opened; the test expects that row to be
        // the sepia filter. Idling the looper lets the work posted by the click run before the
        // field is read.
        editor.currentMenu.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("SEPIA", blue.textureFilterType);
        ((android.widget.SeekBar) editor.findViewById(R.id.opacitySeekBar)).setProgress(100);
        // The test expects the opacity seek bar's progress to be copied unchanged into the
        // picture's opacity.
        assertEquals(100, blue.opacity);

        // one cropped to the part marked with a drag
        pick(R.id.add_picture_crop, Ui.picture(folder, 400, 400, Color.GREEN, Color.GREEN));
        // The crop request shows an AlertDialog rather than starting an activity, so the CropView
        // is found inside the dialog's window.
        AlertDialog crop = (AlertDialog) ShadowDialog.getLatestDialog();
        CropView cropView = (CropView) Ui.firstOf(crop.getWindow().getDecorView(), CropView.class);
        // Presses at (0, 0), then moves and lifts at the view's centre, which marks the top-left
        // quarter. For a 600x600 view the drag ends at (300, 300).
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float at = action == MotionEvent.ACTION_DOWN ? 0 : cropView.getWidth() / 2f;
            cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, action == MotionEvent.ACTION_DOWN ? 0 : cropView.getHeight() / 2f, 0));
        }
        // The positive button confirms the crop, and the looper idle lets the new picture reach
        // the editor's items.
        crop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        PictureObject cropped = (PictureObject) editor.logoEditor.state.items.lastElement();
        assertEquals(3, editor.logoEditor.state.items.size());
        // The cropped result is written to a file whose path is kept in `tag`. Decoding that file
        // must give a bitmap smaller than the 400x400 source on both sides.
        assertTrue(cropped.tag.contains("cropped_"));
        Bitmap croppedFile = android.graphics.BitmapFactory.decodeFile(cropped.tag);
        assertTrue(croppedFile.getWidth() < 400 && croppedFile.getHeight() < 400);

        // one through the erase screen's advanced crop
        pick(R.id.add_picture_crop_advanced, Ui.picture(folder, 300, 300, Color.YELLOW, Color.YELLOW));
        // The advanced crop starts EraseActivity for a result instead of a dialog. Robolectric
        // does not launch it, so the test builds the activity itself from the captured intent.
        Intent toErase = shadowOf(editor).getNextStartedActivityForResult().intent;
        EraseActivity erase = Robolectric.buildActivity(EraseActivity.class, toErase).setup().get();
        erase.findViewById(R.id.buttonSave).performClick();
        Ui.waitFor(() -> erase.saveDialog != null && erase.saveDialog.isShowing());
        // Picks the foreground option in the save dialog. The next line hands the erase screen's
        // result code and intent back to the editor, as the system would.
        erase.saveDialog.getCustomView().findViewById(R.id.foreground_layout).performClick();
        shadowOf(editor).receiveResult(toErase, shadowOf(erase).getResultCode(), shadowOf(erase).getResultIntent());
        assertEquals(4, editor.logoEditor.state.items.size());

        // a free sticker lands on the canvas; a premium one says it is locked
        Ui.click(editor, R.id.add_sticker);
        // The sticker grid fills asynchronously, so the test waits until it holds more than one
        // item before clicking.
        RecyclerView grid = editor.stickerDialog.findViewById(R.id.stickerRecycler);
        Ui.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        // Row 0 is expected to be a premium sticker, which shows a dialog with the premium_locked
        // message and adds nothing.
        clickItem(grid, 0);
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(editor.getString(R.string.premium_locked), message.getText().toString());
        // Dismisses the locked message so it cannot be mistaken for the latest dialog later.
        ShadowDialog.getLatestDialog().dismiss();
        // Row 1 is a free sticker. It is added asynchronously, so the test waits for the fifth
        // item, whose tag names a file ending in ".cache".
        clickItem(grid, 1);
        Ui.waitFor(() -> editor.logoEditor.state.items.size() == 5);
        assertTrue(((PictureObject) editor.logoEditor.state.items.lastElement()).tag.endsWith(".cache"));
    }

    /**
     * Clicks the button, takes the intent it started for a result, and answers it with RESULT_OK
     * and a file URI, as a picker would. The idle lets the editor's handling of that result finish
     * before the caller asserts.
     */
    private void pick(int button, File file) {
        Ui.click(editor, button);
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
    }

    private void clickItem(RecyclerView grid, int position) {
        Ui.row(grid, position).performClick();
        // Lets 100 ms of SystemClock time pass before idling, so work the click posts with a short
        // delay is due.
        SystemClock.sleep(100);
        ShadowLooper.idleMainLooper();
    }
}
