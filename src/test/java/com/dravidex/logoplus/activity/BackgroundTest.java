/*
 * Walks the background tab through one ordered scenario on a single editor. It covers a solid
 * colour, gradients, a built-in texture, and a custom picture texture with a filter, opacity and a
 * rounded corner. It then covers the eyedropper and saved colours and gradients. Each step builds
 * on the design the previous one left. Results are checked through the editor's getters or by
 * rendering the design with pixel and reading single pixels.
 */
package com.dravidex.logoplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.StartApp;
import com.dravidex.logoplus.Utils;
import com.dravidex.logoplus.gradient.GradientBinder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackgroundTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LogoMakerActivity editor;

    @Test
    public void aUserSetsTheBackgroundAndPicksColours() throws Exception {
        editor = (LogoMakerActivity) StartApp.startEditor();
        Ui.click(editor, R.id.tab_background);
        Ui.click(editor, R.id.change_background_color);

        // a colour
        editor.colorPickerView.setColor(Color.RED, true);
        // A solid colour fills the design, so the pixel at (500, 500) is exactly red.
        assertEquals(Color.RED, pixel(500, 500));

        // a two-stop, then a three-stop gradient
        Ui.click(editor, R.id.gradientTab);
        ShadowLooper.idleMainLooper();
        // Opening the gradient tab gives a default two-stop gradient, parsed here from the
        // editor's gradient string.
        assertEquals(2, new GradientBinder.GradientModel(editor.logoEditor.getBgGradient()).getColors().length);
        // The added stop becomes the second of three and the picker now edits it, so green lands
        // at index 1.
        Ui.click(editor, R.id.addStopButton);
        editor.colorPickerView.setColor(Color.GREEN, true);
        GradientBinder.GradientModel three = new GradientBinder.GradientModel(editor.logoEditor.getBgGradient());
        assertEquals(3, three.getColors().length);
        assertEquals(Color.GREEN, three.getColors()[1]);

        // a built-in texture, downloaded once from the texture server
        Ui.click(editor, R.id.fillTab);
        ((ViewGroup) editor.findViewById(R.id.textureRow)).getChildAt(4).performClick();
        assertEquals(5, editor.logoEditor.getBgTextureDrawable());
        pixel(500, 500); // drawn from the app's copy, which starts the download
        File downloaded = new File(Utils.texturesDirectory, "texture_5.webp");
        // The download runs in the background, so the test waits until the file appears.
        Ui.waitFor(downloaded::exists);

        // a custom texture with a filter, opacity and corners
        Ui.click(editor, R.id.customTextureButton);
        // The picker itself never runs; its recorded intent is answered with the file URI of a
        // picture made in the temporary folder.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Ui.picture(folder, 100, 100, Color.BLUE, Color.BLUE))));
        ShadowLooper.idleMainLooper();
        // -1 marks a custom texture in place of a built-in number.
        assertEquals(-1, editor.logoEditor.getBgTextureDrawable());
        assertEquals(Color.BLUE, pixel(500, 500));
        Ui.click(editor, R.id.textureFilterButton);
        // List position 5 selects INVERT.
        editor.currentMenu.getListView().performItemClick(null, 5, 5);
        ShadowLooper.idleMainLooper();
        assertEquals("INVERT", editor.logoEditor.getBgTextureFilterType());
        ((SeekBar) editor.findViewById(R.id.bgOpacitySeekBar)).setProgress(0);
        // Opacity 0 makes the pixel fully transparent.
        assertEquals(0, Color.alpha(pixel(500, 500)));
        ((SeekBar) editor.findViewById(R.id.cornerTopLeftSeekBar)).setProgress(100);
        ((SeekBar) editor.findViewById(R.id.bgOpacitySeekBar)).setProgress(255);
        assertEquals(0, Color.alpha(pixel(5, 5)));
        assertEquals(Color.BLUE, pixel(995, 5));
        // a design whose texture file has gone still renders
        assertTrue(new File(editor.logoEditor.getBgCustomTextureDrawable()).delete());
        assertNotNull(editor.logoEditor.renderToBitmap(0, 0.5d));

        // the eyedropper picks a colour of the design and copies its code
        Ui.click(editor, R.id.eyeDropperButton);
        AlertDialog dropper = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        TextView hex = dropper.findViewById(R.id.hexCodeTextView);
        // The dropper opens on the current background colour.
        assertEquals("#0000FF", hex.getText().toString());
        View ring = dropper.findViewById(R.id.eyeDropBg);
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("#000000", hex.getText().toString());
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10000, 10000, 0));
        assertEquals("#0000FF", hex.getText().toString());
        dropper.findViewById(R.id.selectedColorHexCode).performClick();
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied code has no leading #.
        assertEquals("0000FF", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dropper.findViewById(R.id.pickBg_done).performClick();
        // Done applies the last picked colour, blue, to the background.
        assertEquals(Color.BLUE, editor.logoEditor.getBgColor());

        // save that colour and a gradient, use them again, delete the colour
        Ui.click(editor, R.id.saveColorButton);
        // Red is set first so that tapping the saved row visibly restores blue.
        editor.colorPickerView.setColor(Color.RED, true);
        Ui.row(editor.findViewById(R.id.savedColorsList), 0).performClick();
        assertEquals(Color.BLUE, editor.logoEditor.getBgColor());
        Ui.click(editor, R.id.gradientTab);
        ShadowLooper.idleMainLooper();
        String saved = editor.logoEditor.getBgGradient();
        Ui.click(editor, R.id.saveGradientButton);
        Ui.click(editor, R.id.addStopButton);
        // Adding a stop must change the gradient string, or restoring it below would prove
        // nothing.
        assertNotEquals(saved, editor.logoEditor.getBgGradient());
        Ui.row(editor.findViewById(R.id.savedGradientsList), 0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(saved, editor.logoEditor.getBgGradient());
        // A long click deletes the saved colour; with none left, getSolidColors returns null
        // rather than an empty list.
        Ui.row(editor.findViewById(R.id.savedColorsList), 0).performLongClick();
        assertEquals(0, ((RecyclerView) editor.findViewById(R.id.savedColorsList)).getAdapter().getItemCount());
        assertNull(editor.draftsDialog.getSolidColors());
    }

    private int pixel(int x, int y) {
        Bitmap design = editor.logoEditor.renderToBitmap(0, 1.0d);
        return design.getPixel(x, y);
    }
}
