/*
 * Walks the new-design list. It opens blank canvases by their list position and the all-logos
 * canvas, then opens template lists served by the local content server that grow by a page on
 * scroll. It applies a template, tries a locked one, applies a background-only one, and checks the
 * fallback when the server is stopped. The test stops the server near its end, so the @After step
 * starts it again on StartApp.CONTENT_SERVER_PORT for later tests. Every step depends on the
 * canvas state left by the one before.
 */
package com.dravidex.logoplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.StartApp;
import com.dravidex.logoplus.designobjects.PictureObject;
import com.dravidex.logoplus.designobjects.SvgLogoObject;
import com.dravidex.logoplus.designobjects.TextObject;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemplatesTest {
    private LogoMakerActivity editor;

    /**
     * Runs even when the test fails, so the server stopped in the last step is always restarted.
     */
    @After
    public void startTheServerAgain() {
        ContentServer.start(StartApp.CONTENT_SERVER_PORT);
    }

    @Test
    public void aUserStartsNewDesignsFromCanvasSizesAndTemplates() throws Exception {
        editor = (LogoMakerActivity) StartApp.startEditor();
        // Template lists need the server, so the test waits until the editor has marked it
        // reachable.
        Ui.waitFor(() -> LogoMakerActivity.serverReachable);

        // blank canvases of two sizes, the special canvas, the all-logos canvas
        choose(0);
        // Canvas list positions as the test expects them: 0 gives width 1000, 1 gives 1280x720, 2
        // gives the screen height, and 3 opens the logo templates.
        assertEquals(1000, editor.logoEditor.getCanvasWidth());
        choose(1);
        assertEquals(1280, editor.logoEditor.getCanvasWidth());
        assertEquals(720, editor.logoEditor.getCanvasHeight());
        choose(2);
        assertEquals(LogoMakerActivity.screenHeight, editor.logoEditor.getCanvasHeight());
        choose(3);
        // The first page of logo templates is expected to hold 5 rows.
        RecyclerView logos = templates();
        Ui.waitFor(() -> logos.getAdapter().getItemCount() == 5);
        ((View) logos.getParent()).findViewById(R.id.allLogos).performClick();
        ShadowLooper.idleMainLooper();
        // The all-logos canvas is square on the smaller screen side; a 720x1280 screen would give
        // 720.
        assertEquals(Math.min(LogoMakerActivity.screenWidth, LogoMakerActivity.screenHeight), editor.logoEditor.getCanvasWidth());
        // After all-logos, the editor's currentMenu is the newest dialog.
        assertEquals(editor.currentMenu, ShadowDialog.getLatestDialog());

        // the logo templates, back, then two pages of posters: the blank one and four, then two
        choose(3);
        RecyclerView logoTemplates = templates();
        Ui.waitFor(() -> logoTemplates.getAdapter().getItemCount() == 5);
        // Closes the logo templates. Row 4 of the canvas list, still open beneath, then opens the
        // posters.
        ShadowDialog.getLatestDialog().dismiss();
        Ui.row(editor.currentDialog.getCustomView().findViewById(R.id.recyclerViewCanvasList), 4).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView posters = templates();
        Ui.waitFor(() -> posters.getAdapter().getItemCount() == 5);
        // Lays the list out only 100 px tall, so scrolling by 50 reaches its end and asks for the
        // next page.
        posters.measure(0, 0);
        posters.layout(0, 0, 720, 100);
        posters.scrollBy(0, 50);
        // A second of real time passes without idling the main looper, to show the loaded page has
        // not changed the list yet.
        Thread.sleep(1000);
        // the next page reaches the grid's list on the main thread only, with its notification
        assertEquals(5, posters.getAdapter().getItemCount());
        // Idling in waitFor lets the page land: 5 + 2 = 7 rows.
        Ui.waitFor(() -> posters.getAdapter().getItemCount() >= 7);
        // Waits and idles once more, then asserts exactly 7, so no extra page was added.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(7, posters.getAdapter().getItemCount());

        // apply the first: its text, picture, logo and background show, and the lists close
        Dialog postersDialog = ShadowDialog.getLatestDialog();
        // Row 0 is the blank poster, so row 1 is the first real template. It is expected to give
        // text, picture and logo in that order, its background, a width of 720, and both dialogs
        // closed.
        Ui.row(posters, 1).performClick();
        Ui.waitFor(() -> editor.logoEditor.state.items.size() == 3);
        assertEquals("Bakery", ((TextObject) editor.logoEditor.state.items.get(0)).getText());
        assertTrue(editor.logoEditor.state.items.get(1) instanceof PictureObject);
        assertTrue(editor.logoEditor.state.items.get(2) instanceof SvgLogoObject);
        assertEquals(Color.parseColor("#FFF3E0"), editor.logoEditor.getBgColor());
        assertEquals(720, editor.logoEditor.getCanvasWidth());
        assertFalse(postersDialog.isShowing());
        assertFalse(editor.currentDialog.isShowing());

        // a locked one leads to the first tab
        editor.openTab(3);
        choose(4);
        RecyclerView again = templates();
        Ui.waitFor(() -> again.getAdapter().getItemCount() == 5);
        Ui.row(again, 4).performClick();
        assertEquals(0, editor.viewPager.getCurrentItem());
        assertEquals(3, editor.logoEditor.state.items.size());

        // the logos' second page ends with a template of its background alone
        editor.openTab(3);
        choose(3);
        RecyclerView logoPages = templates();
        Ui.waitFor(() -> logoPages.getAdapter().getItemCount() == 5);
        logoPages.measure(0, 0);
        logoPages.layout(0, 0, 720, 100);
        logoPages.scrollBy(0, 50);
        Ui.waitFor(() -> logoPages.getAdapter().getItemCount() == 7);
        // Row 6 is the last of the 7 rows after paging. It sets only a background and clears every
        // item.
        Ui.row(logoPages, 6).performClick();
        Ui.waitFor(() -> editor.logoEditor.getBgColor() == Color.parseColor("#E8EAF6"));
        assertEquals(0, editor.logoEditor.state.items.size());

        // without the server, the blank canvas of that size opens
        ContentServer.stop();
        choose(1);
        choose(4);
        Ui.waitFor(() -> editor.logoEditor.getCanvasWidth() == 720);
        assertEquals(1280, editor.logoEditor.getCanvasHeight());
        assertEquals(0, editor.logoEditor.state.items.size());
        assertFalse(editor.currentDialog.isShowing());
    }

    /** Opens the new-design list and taps a canvas size. */
    private void choose(int position) {
        // Opens the list anew for each choice; the idle lets the tap's work finish before the
        // caller reads the canvas.
        Ui.click(editor, R.id.newDesignButton);
        Ui.row(editor.currentDialog.getCustomView().findViewById(R.id.recyclerViewCanvasList), position).performClick();
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView templates() {
        // Assumes the newest dialog is the templates list; findViewById returns null when it is
        // not.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(R.id.recyclerViewTemplatesList);
    }
}
