/*
 * Exercises the drafts dialog in one ordered scenario. It saves three drafts, searches, loads one
 * and adds an object from another draft. It then exports a backup to a file and to a full device,
 * renames, deletes singly and as a selection, and imports the backup. Last, it checks the design
 * kept across an editor restart. Positions refer to the list as it stands, newest first, so Draft
 * 3 is at 0 and Draft 1 at 2. Helpers drive the draft popup menu, confirmation dialogs and the
 * document picker, idling the main looper around each tap.
 */
package com.dravidex.logoplus.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.StartApp;
import com.dravidex.logoplus.designobjects.TextObject;

import drafts.DraftAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DraftsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LogoMakerActivity editor;
    private RecyclerView list;

    @Test
    public void aUserKeepsFindsLoadsRenamesDeletesAndRestoresDrafts() throws Exception {
        editor = (LogoMakerActivity) StartApp.startEditor();
        // The canvas is never cleared, so draft n holds n texts; each new text moves up by 100
        // times the item count, -100, -200 then -300, to keep them apart.
        for (String word : new String[]{"Alpha", "Beta", "Gamma"}) {
            TextObject text = Ui.addText(editor, word);
            text.moveBy(0, -100 * editor.logoEditor.state.items.size());
            Ui.click(editor, R.id.tab_save);
            Ui.click(editor, R.id.save_draft);
        }
        Ui.click(editor, R.id.open_drafts);
        list = editor.draftsDialog.findViewById(R.id.draftList);
        assertEquals("Draft 3", name(0));

        // a search finds one by its name, another finds none
        SearchView search = editor.draftsDialog.findViewById(R.id.draftSearchView);
        // Search ignores case: "draft 2" matches "Draft 2" alone.
        search.setQuery("draft 2", false);
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("zzz", false);
        assertEquals(0, list.getAdapter().getItemCount());
        // An empty query restores the full list for the position-based steps below.
        search.setQuery("", false);

        // load the first draft, then add an object of the last one to it
        option(2, 0);
        Ui.waitFor(() -> editor.logoEditor.state.items.size() == 1);
        Ui.click(editor, R.id.open_drafts);
        // Lists the objects of Draft 3, now at position 0; row 2 is added to the one-item design,
        // making two.
        option(0, 1);
        Ui.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewDraftObjects) != null);
        RecyclerView objects = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewDraftObjects);
        assertEquals(3, objects.getAdapter().getItemCount());
        Ui.row(objects, 2).performClick();
        assertEquals(2, editor.logoEditor.state.items.size());
        ShadowDialog.getLatestDialog().dismiss();

        // a backup of the three
        File backup = folder.newFile("drafts.lbf");
        editor.draftsDialog.findViewById(R.id.showBackupOptions).performClick();
        editor.draftsDialog.findViewById(R.id.exportBackup).performClick();
        confirm();
        pickDocument(backup);
        // Export finishes asynchronously with a toast naming the outcome.
        Ui.waitFor(() -> editor.getString(R.string.backup_created_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // one to a full disk fails, and says so
        editor.draftsDialog.findViewById(R.id.showBackupOptions).performClick();
        editor.draftsDialog.findViewById(R.id.exportBackup).performClick();
        confirm();
        // Writes to /dev/full fail with a no-space error on Linux, so this run exercises the
        // failure message.
        pickDocument(new File("/dev/full"));
        Ui.waitFor(() -> editor.getString(R.string.backup_not_created).equals(ShadowToast.getTextOfLatestToast()));

        // rename one, remove it, then delete the other two as a selection
        option(2, 2);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.renameEditText)).setText("First");
        rename.findViewById(R.id.renameDraft).performClick();
        assertEquals("First", name(2));
        // Removes that draft after confirmation, leaving two.
        option(2, 3);
        confirm();
        assertEquals(2, list.getAdapter().getItemCount());
        // Both remaining rows are selected by their check views and deleted together.
        Ui.row(list, 0).findViewById(R.id.draftSelected).performClick();
        Ui.row(list, 1).findViewById(R.id.draftSelected).performClick();
        editor.draftsDialog.findViewById(R.id.deleteDrafts).performClick();
        confirm();
        assertEquals(0, list.getAdapter().getItemCount());

        // the backup brings all three back
        editor.draftsDialog.findViewById(R.id.showBackupOptions).performClick();
        editor.draftsDialog.findViewById(R.id.importBackup).performClick();
        confirm();
        pickDocument(backup);
        // The backup predates the rename, so the restored draft at position 2 is named Draft 1
        // again.
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Draft 1", name(2));
        editor.draftsDialog.dismiss();

        // the design is kept when the editor goes away and offered at the next start
        ActivityController<LogoMakerActivity> controller = Robolectric.buildActivity(LogoMakerActivity.class).setup();
        Ui.addText(controller.get(), "Kept");
        controller.pause().stop().destroy();
        LogoMakerActivity next = Robolectric.buildActivity(LogoMakerActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> next.logoEditor.state.items.size() == 1);
        assertEquals("Kept", ((TextObject) next.logoEditor.state.items.get(0)).getText());
    }

    private String name(int position) {
        return ((DraftAdapter) list.getAdapter()).items.get(position).getName();
    }

    /** Taps a draft and picks an option of its menu: 0 load, 1 objects, 2 rename, 3 remove. */
    private void option(int position, int option) {
        // Advances the main looper clock by 600 ms so delayed work from the previous step runs
        // before the next tap.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Ui.row(list, position).performClick();
        ShadowLooper.idleMainLooper();
        // The draft menu is a PopupWindow from the powermenu library; its options live in that
        // library's list view.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = menu.getContentView().findViewById(com.skydoves.powermenu.R.id.power_menu_listView);
        // The option number serves as both position and id; no row view is passed.
        options.performItemClick(null, option, option);
        ShadowLooper.idleMainLooper();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void pickDocument(File file) {
        // The picker never runs: its recorded intent is answered with the given file's URI, then
        // the looper is idled for the result.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
    }
}
