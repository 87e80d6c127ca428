/*
 * Drives text editing and font picking in one scenario. It adds two texts and checks that the edit
 * panel grows while the text field has focus. It then sets each style through the panel's buttons
 * and seek bars, and fills the text with a colour, a gradient and a texture. It picks a built-in
 * font, imports two font files, reorders and deletes them, and then filters, downloads and applies
 * a web font. Last, it checks that a failed fetch changes nothing. Everything acts on the second
 * text, which is selected after it is added, and font state is read back from the editor's prefs.
 */
package com.dravidex.logoplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.StartApp;
import com.dravidex.logoplus.Utils;
import com.dravidex.logoplus.designobjects.TextObject;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.fonts.CustomFontAdapter;
import app.fonts.FontItem;
import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TextAndFontsTest {
    /**
     * Font files are imported from this directory on the host, so the test needs those files to
     * exist there.
     */
    private static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";
    private LogoMakerActivity editor;

    @Test
    public void aUserStylesTextAndPicksBuiltInImportedAndWebFonts() throws Exception {
        editor = (LogoMakerActivity) StartApp.startEditor();
        Ui.addText(editor, "One");
        TextObject text = Ui.addText(editor, "Two");
        assertEquals(2, editor.logoEditor.state.items.size());

        // while the text field has the keyboard, the panels grow over the canvas
        int panelHeight = editor.editPanelLayout.getHeight();
        // Each 600 ms idle gives the panel time to resize. It must grow while the field has focus
        // and return to its old height once focus is gone.
        editor.textInput.requestFocus();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(editor.editPanelLayout.getLayoutParams().height > panelHeight);
        editor.textInput.setText("Two words");
        editor.textInput.clearFocus();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(panelHeight, editor.editPanelLayout.getLayoutParams().height);

        // each style group, from the text panel
        Ui.click(editor, R.id.textBoldButton);
        Ui.click(editor, R.id.textItalicButton);
        Ui.click(editor, R.id.textUnderlineButton);
        Ui.click(editor, R.id.textAlignButton);
        Ui.click(editor, R.id.textFlipHButton);
        // The asserted values show that some bars keep their progress as is and others store a
        // shifted value. For example, line height 150 becomes 50, curve 160 becomes 60, font size
        // 92 becomes 100, and skew 120 becomes 0.2.
        slide(R.id.fontSizeSeekBar, 92);
        slide(R.id.letterSpacingSeekBar, 20);
        slide(R.id.lineHeightSeekBar, 150);
        slide(R.id.curvedHeightSeekBar, 160);
        slide(R.id.skewXSeekBar, 120);
        slide(R.id.rotation3dX, 95);
        slide(R.id.opacitySeekBar, 128);
        slide(R.id.strokeSeekBar, 30);
        slide(R.id.shadowRadiusSeekBar, 5);
        slide(R.id.depthSeekBar, 10);
        assertEquals("Two words", text.getText());
        assertTrue(text.isBold() && text.isItalic() && text.isFlipHorizontal());
        assertEquals(1, text.getUnderline());
        assertEquals(100f, text.getTextSize(), 0.01f);
        assertEquals(Arrays.asList(20, 50, 60, 20, 128, 30, 5, 10),
                Arrays.asList(text.getLetterSpacing(), text.getLineHeight(), text.getCurveHeight(), text.getRotation3dX(),
                        text.opacity, text.getStrokeWidth(), Math.round(text.shadowRadius), text.getDepthSize3d()));
        assertEquals(0.2f, text.skewX, 0.001f);

        // colour, gradient and texture fills from the colour panel
        Ui.click(editor, R.id.textColorButton);
        editor.colorPickerView.setColor(Color.GREEN, true);
        assertEquals(Color.GREEN, text.getColor());
        Ui.click(editor, R.id.gradientTab);
        assertTrue(text.getGradient().startsWith("gradient;"));
        ((ViewGroup) editor.findViewById(R.id.textureRow)).getChildAt(4).performClick();
        // The texture row's child at index 4 is expected to store 5 in textureDrawable.
        assertEquals(5, (int) text.textureDrawable);

        // a built-in font
        Ui.click(editor, R.id.colorPanelDone);
        Ui.click(editor, R.id.textFontButton);
        // Built-in font row 7 is expected to set typeface 7.
        clickRow(7);
        assertEquals(7, text.getTypeFace());

        // import two font files with the system's picker and apply one
        importFont(DEJAVU + "DejaVuSerif.ttf");
        importFont(DEJAVU + "DejaVuSansMono.ttf");
        // Each import adds one entry to the custom fonts kept in prefs.
        assertEquals(2, Utils.getCustomFonts(editor.prefs).size());
        // Row 0 is now a custom font, and applying it sets a typeface path under
        // customFontsDirectory.
        clickRow(0);
        assertTrue(text.getCustomTypeface().startsWith(Utils.customFontsDirectory));

        // reorder them and delete them in the font manager
        Ui.click(editor, R.id.editFontsButton);
        androidx.appcompat.app.AlertDialog manager = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = manager.findViewById(R.id.customFontsEditRecyclerView);
        String first = ((FontItem) Utils.getCustomFonts(editor.prefs).get(0)).getName();
        // Calls the adapter's move handler directly instead of dragging. The order stored in prefs
        // must follow, so the old first font moves to index 1.
        WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), CustomFontAdapter.class).onMoveItem(0, 1);
        assertEquals(first, ((FontItem) Utils.getCustomFonts(editor.prefs).get(1)).getName());
        // The font manager reuses the drafts ids; select-all followed by delete must empty the
        // stored list.
        manager.findViewById(R.id.selectAllDrafts).performClick();
        manager.findViewById(R.id.deleteDrafts).performClick();
        assertEquals(0, Utils.getCustomFonts(editor.prefs).size());

        // web fonts: filter by category and language, download one and apply it
        Ui.click(editor, R.id.fontTabWeb);
        // The web font adapter is created asynchronously once the tab opens.
        Ui.waitFor(() -> editor.webFontAdapter != null);
        // Each filter click picks the popup child at that index; a null from findByName means the
        // file is filtered out.
        chooseFilter(R.id.filterWebFontsCategory, 1);
        assertNull(editor.webFontAdapter.findByName("DejaVuSans.ttf"));
        chooseFilter(R.id.filterWebFontsCategory, 5);
        chooseFilter(R.id.filterWebFonts, 8);
        // DejaVu Sans Mono is monospace, with Arabic and without Korean
        assertNull(editor.webFontAdapter.findByName("DejaVuSansMono-Bold.ttf"));
        chooseFilter(R.id.filterWebFonts, 1);
        assertNull(editor.webFontAdapter.findByName("DejaVuSans.ttf"));
        // The row index comes from the adapter itself. Applying it downloads the file into
        // webFontsDirectory, and the test waits for the path to appear.
        clickRow(editor.webFontAdapter.indexOfFontIn("DejaVuSansMono-Bold.ttf"));
        Ui.waitFor(() -> text.getCustomTypeface().startsWith(Utils.webFontsDirectory));
        assertEquals("DejaVuSansMono-Bold.ttf", new File(text.getCustomTypeface()).getName());
        assertTrue(new File(text.getCustomTypeface()).isFile());

        // a web font that can't be fetched
        ContentServer.stop();
        // With the server stopped, filter 0 widens the list again, and row 1 cannot be fetched.
        // The toast must appear and the typeface must stay as it was.
        chooseFilter(R.id.filterWebFonts, 0);
        String before = text.getCustomTypeface();
        clickRow(1);
        Ui.waitFor(() -> editor.getString(R.string.unable_to_fetch_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, text.getCustomTypeface());
    }

    /**
     * setProgress here is not a user action, so the code under test must react to any progress
     * change for the assertions to pass.
     */
    private void slide(int id, int progress) {
        ((SeekBar) editor.findViewById(id)).setProgress(progress);
    }

    /**
     * Ui.row lays the list out 2000 px tall, so the row must fall within that area to have a view
     * holder.
     */
    private void clickRow(int position) {
        Ui.row(editor.toolRecycler, position).performClick();
    }

    /**
     * Answers the import button's picker request with a file URI. There is no idle here; the next
     * Ui.click idles the looper.
     */
    private void importFont(String path) {
        Ui.click(editor, R.id.importFontButton);
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
    }

    private void chooseFilter(int button, int item) {
        Ui.click(editor, button);
        // Filter choices appear in a PopupWindow, which is tracked through the application's
        // shadow rather than as a dialog.
        PopupWindow popup = shadowOf(editor.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
    }
}
