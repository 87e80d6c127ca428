/*
 * Runs one scenario on the Save tab. It exports a PNG and a JPG and reads each file back from the
 * path named in the toast, then saves a draft and counts the drafts list. It likes the app in the
 * rate prompt and checks that a newly started editor hides the rate row. Last, it starts a store
 * purchase that comes back unpaid. All steps share the `editor` field, and the rate check depends
 * on the choice outlasting the first activity.
 */
package com.dravidex.logoplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.StartApp;
import com.dravidex.logoplus.designobjects.TextObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SavingTest {
    private LogoMakerActivity editor;

    @Test
    public void aUserExportsSavesRatesAndVisitsTheStore() throws Exception {
        editor = (LogoMakerActivity) StartApp.startEditor();
        TextObject first = Ui.addText(editor, "Logo");
        // Moves the first text 200 canvas units up so the two texts do not overlap where `inked`
        // looks.
        first.moveBy(0, -200);
        Ui.addText(editor, "Plus");
        Ui.click(editor, R.id.tab_save);

        // the design as a PNG, see-through around it, and as a JPG on white
        Bitmap png = export(R.id.save_png, ".png");
        Bitmap jpg = export(R.id.save_jpg, ".jpg");
        assertEquals(editor.logoEditor.getCanvasWidth(), png.getWidth());
        assertEquals(editor.logoEditor.getCanvasHeight(), jpg.getHeight());
        // The corner pixel at (5, 5) must be fully transparent in the PNG. In the JPG, OR-ing
        // 0x0F0F0F sets the low four bits of each channel, so any channel from 0xF0 to 0xFF counts
        // as white despite compression noise: 0xFFF4F2F8 | 0x0F0F0F gives 0xFFFFFFFF.
        assertEquals(0, Color.alpha(png.getPixel(5, 5)));
        assertEquals(Color.WHITE, jpg.getPixel(5, 5) | 0x0F0F0F);
        // At least one dark pixel must lie around the first text in both exports.
        assertNotEquals(0, inked(png, first));
        assertNotEquals(0, inked(jpg, first));

        // a draft, which the drafts list shows
        Ui.click(editor, R.id.save_draft);
        Ui.click(editor, R.id.open_drafts);
        RecyclerView drafts = editor.draftsDialog.findViewById(R.id.draftList);
        assertEquals(1, drafts.getAdapter().getItemCount());
        editor.draftsDialog.dismiss();

        // like in the rate prompt: the store page opens, and the row stays gone
        Ui.click(editor, R.id.rate_us);
        editor.currentDialog.getCustomView().findViewById(R.id.like).performClick();
        assertEquals("market://details?id=com.dravidex.logoplus", shadowOf(editor).getNextStartedActivity().getData().toString());
        // A second editor instance must read the stored rate choice and start with the row already
        // gone.
        LogoMakerActivity again = (LogoMakerActivity) StartApp.startEditor();
        assertEquals(View.GONE, again.findViewById(R.id.rate_us).getVisibility());

        // a purchase in the store is answered unpaid and unlocks nothing
        Ui.click(editor, R.id.open_store);
        // Clicks the first store item. The test expects the purchase_not_completed toast and the
        // premium flag to stay false.
        editor.currentMenu.getListView().performItemClick(null, 0, 0);
        assertEquals(editor.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(LogoMakerActivity.premiumIconsPurchased);
    }

    /** Saves with the button and reads back the file that the message names. */
    private Bitmap export(int button, String ending) {
        Ui.click(editor, button);
        // Formatting image_saved with an empty argument gives the message's fixed prefix, and
        // cutting that many characters off the toast leaves the path. For example, a 12-character
        // prefix means substring(12) is the path. This holds only if the path ends the message.
        String path = ShadowToast.getTextOfLatestToast().substring(editor.getString(R.string.image_saved, "").length());
        // Compares from the last dot, so "/x/logo.png" gives ".png".
        assertEquals(ending, path.substring(path.lastIndexOf('.')));
        return BitmapFactory.decodeFile(path);
    }

    /** How many pixels of the text's box are dark. */
    private int inked(Bitmap design, TextObject text) {
        int count = 0;
        // Scans an 80x40 box centred on the text's position: x from X-40 to X+39 and y from Y-20
        // to Y+19, 3200 pixels in all. The box must lie inside the bitmap, or getPixel throws.
        for (int x = text.getObjectX() - 40; x < text.getObjectX() + 40; x++) {
            for (int y = text.getObjectY() - 20; y < text.getObjectY() + 20; y++) {
                // A pixel counts as inked when its alpha is over 128 and its red is under 100.
                // Transparent PNG pixels and white JPG pixels both fail this.
                count += Color.alpha(design.getPixel(x, y)) > 128 && Color.red(design.getPixel(x, y)) < 100 ? 1 : 0;
            }
        }
        return count;
    }
}
