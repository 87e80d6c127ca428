package drafts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravidex.logoplus.DesignState;
import com.dravidex.logoplus.DraviDexApplication;
import com.dravidex.logoplus.R;
import com.dravidex.logoplus.Utils;
import com.dravidex.logoplus.activity.LogoMakerActivity;
import com.dravidex.logoplus.designobjects.ImageObject;
import com.dravidex.logoplus.designobjects.LogoEditor;
import com.dravidex.logoplus.designobjects.PictureObject;
import com.dravidex.logoplus.designobjects.SvgLogoObject;
import com.dravidex.logoplus.designobjects.TextObject;
import com.dravidex.logoplus.gradient.ColorItem;
import com.dravidex.logoplus.gradient.IntStringPair;
import com.skydoves.powermenu.CustomPowerMenu;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenuItem;

import account.MenuAdapter;
import dalvik.system.ZipPathValidator;
import dialog2.CustomDialog;
import loading.LoadingDialog;
import me.zhanghai.android.fastscroll.FastScrollerBuilder;
import tasks.BackgroundTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The adapter reports back through the DraftCountListener methods showDraftOptions and
 * onDeleteCountChanged. Several paths cast the context given to the constructor to Activity,
 * LogoMakerActivity and LifecycleOwner, so it must be a LogoMakerActivity.
 */
public class DraftsDialog extends Dialog implements DraftAdapter.DraftCountListener {

    /**
     * Kept apart from the dialog's getContext(). Every cast to Activity, LogoMakerActivity or
     * LifecycleOwner goes through this field, as do the finishing and destroyed checks made before
     * showing or cancelling dialogs.
     */
    private final Context context;
    /**
     * The editor whose canvas openDraft clears and resizes, whose state reference receives loaded
     * drafts, and whose thumbnail bitmap saveDraft stores.
     */
    private final LogoEditor editor;
    /**
     * Created with the field initialiser. writeBackup and onImportFinished swap in a new helper
     * after the database file has been copied or overwritten. Because of that, every call site
     * reads this field afresh instead of keeping its own reference.
     */
    private DraftDatabase database = new DraftDatabase(getContext());
    /**
     * Stays null until reloadDraftList first runs, which onDialogShown makes happen on the first
     * show. Each reload replaces it with a new adapter, so selection and filter state live only as
     * long as one adapter.
     */
    DraftAdapter draftAdapter;
    /**
     * Holds whichever yes/no confirmation is currently open (delete, export, import or remove).
     * Each of them sets this field to null again from its dismiss listener.
     */
    AlertDialog confirmDialog;
    /**
     * Shared by the rename dialog and the draft-objects grid; only one of them is held at a time.
     * The constructor's value is replaced as soon as either of those dialogs is built. Their
     * dismiss handlers set the field to null.
     */
    CustomDialog dialog;
    /**
     * Built fresh on each showDraftOptions call and dropped again in releaseOptionsMenu when the
     * menu is dismissed. onBackPressed and isRapidClick check it to close a menu that is still
     * open.
     */
    CustomPowerMenu<PowerMenuItem, MenuAdapter> optionsMenu;
    MenuAdapter optionsChoices;
    RecyclerView draftList;
    /**
     * saveDraft sets this after storing a non-autosave draft and reloadDraftList clears it.
     * onDialogShown reads it to decide whether the list must be rebuilt from the database.
     */
    boolean needsRefresh = false;
    /**
     * elapsedRealtime, in milliseconds, of the last options tap that isRapidClick accepted. It
     * starts at 0, so the first tap after boot-time plus 500 ms always passes.
     */
    private long lastClickTime = 0L;

    /**
     * Only stores the references. Views are not touched until onCreate, and the database is not
     * queried until the dialog is shown or a public storage method is called.
     */
    public DraftsDialog(Context context, LogoEditor editor, CustomDialog dialog, AlertDialog confirmDialog) {
        super(context);
        this.context = context;
        this.editor = editor;
        this.dialog = dialog;
        this.confirmDialog = confirmDialog;
    }

    /**
     * Inflates the layout, sizes the window, hides the backup and delete panels, and wires every
     * button. It sets up the list with a vertical layout and a fast scroller, and attaches the
     * search filter. The list is filled later, in onDialogShown, and not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drafts);
        // The window takes 95% of the screen width and 90% of its height. For example, a 1080x2400
        // display gives a 1026x2160 dialog; the values are truncated to int.
        getWindow().setLayout(
                (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.95),
                (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.9));
        findViewById(R.id.closeDraft).setOnClickListener(this::onCloseClick);
        // The backup panel starts hidden, and toggleBackupOptions shows or hides it. onDialogShown
        // hides it again on each show.
        findViewById(R.id.backupOptions).setVisibility(View.GONE);
        findViewById(R.id.showBackupOptions).setOnClickListener(this::toggleBackupOptions);
        findViewById(R.id.exportBackup).setOnClickListener(this::showExportConfirm);
        findViewById(R.id.importBackup).setOnClickListener(this::showImportConfirm);
        // The delete bar starts hidden. Afterwards it is shown only while at least one draft is
        // selected; onDeleteCountChanged and onDialogShown make that choice.
        findViewById(R.id.deleteDraftsLayout).setVisibility(View.GONE);
        findViewById(R.id.deleteDrafts).setOnClickListener(this::showDeleteConfirm);
        findViewById(R.id.selectAllDrafts).setOnClickListener(this::selectAllDrafts);
        findViewById(R.id.clearAllDrafts).setOnClickListener(this::clearAllDrafts);
        draftList = findViewById(R.id.draftList);
        draftList.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // item changes don't trigger a relayout of the list itself.
        draftList.setHasFixedSize(true);
        // Adds a draggable fast-scroll thumb in Material Design 2 style to the draft list.
        FastScrollerBuilder fastScroll = new FastScrollerBuilder(draftList);
        fastScroll.useMd2Style();
        fastScroll.build();
        SearchView searchView = findViewById(R.id.draftSearchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // The listener can fire before the first reloadDraftList, while the adapter is
                // still null, so the filter is only applied once an adapter exists.
                if (draftAdapter != null) {
                    draftAdapter.filter(s);
                    // Drops the cached item views, so every visible row is bound again from the
                    // filtered data instead of being reused from the previous list.
                    draftList.getRecycledViewPool().clear();
                    draftAdapter.notifyDataSetChanged();
                    // The count label shows the filtered number, because updateDraftsCount reads
                    // the adapter's getItemCount after filter has run.
                    updateDraftsCount();
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Unlike onQueryTextChange, this path has no null check on the adapter and does
                // not refresh the count label. It also hides the soft keyboard.
                draftAdapter.filter(s);
                draftList.getRecycledViewPool().clear();
                draftAdapter.notifyDataSetChanged();
                // The focused view of this dialog's window supplies the window token needed to
                // close the keyboard. If nothing has focus, the keyboard is left alone.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager inputManager =
                            (InputMethodManager) getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return true;
            }
        });
        // A tap anywhere on the collapsed search view opens its text field, not only a tap on the
        // search icon.
        searchView.setOnClickListener(v -> expandSearchView(searchView, v));
        // Runs each time the dialog is shown, not just the first time, so the search box is reset
        // and the list is checked on every show.
        setOnShowListener(dialog -> onDialogShown(searchView, dialog));
    }

    /**
     * Closes this dialog only. Any open confirm, rename or objects dialog is a separate window and
     * is not closed by this.
     */
    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * Resets the search to empty and collapsed. It builds the adapter when none exists yet or a
     * save has made the list stale, then updates the count label and hides the backup panel. If
     * the existing adapter was kept, its selections survive, so the delete bar is shown again when
     * anything is still selected.
     */
    private void onDialogShown(SearchView searchView, DialogInterface dialog) {
        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.onActionViewCollapsed();
        }
        // On the first show the adapter is still null, so this always runs then. Later shows reuse
        // the old adapter unless saveDraft has set needsRefresh.
        if (draftAdapter == null || needsRefresh) {
            reloadDraftList();
        }
        updateDraftsCount();
        findViewById(R.id.backupOptions).setVisibility(View.GONE);
        // The adapter is non-null here because the reload above runs whenever it was null.
        if (draftAdapter.getSelectedCount() > 0) {
            findViewById(R.id.deleteDraftsLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.deleteDraftsLayout).setVisibility(View.GONE);
        }
    }

    /**
     * setIconified(false) expands the view into its editable field. The tapped view argument is
     * not used.
     */
    private static void expandSearchView(SearchView searchView, View v) {
        searchView.setIconified(false);
    }

    /**
     * Marks every draft in the current adapter as selected for deletion.
     */
    private void selectAllDrafts(View view) {
        draftAdapter.setAllSelected(true);
    }

    /**
     * Clears every selection in the current adapter.
     */
    private void clearAllDrafts(View view) {
        draftAdapter.setAllSelected(false);
    }

    /**
     * Like the other confirm dialogs, this one is built only while the activity is not finishing
     * and the application's visibility flag is set. The count shown in the message is taken when the
     * dialog is built.
     */
    private void showDeleteConfirm(View view) {
        if (!((Activity) context).isFinishing() && DraviDexApplication.isActivityVisible()) {
            confirmDialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                    .setMessage(getContext().getString(R.string.draft_delete_confirmation, draftAdapter.getSelectedCount()))
                    .setPositiveButton(getContext().getResources().getString(R.string.yes),
                            (dialog, which) -> deleteSelectedDrafts(dialog, which))
                    .setNegativeButton(getContext().getResources().getString(R.string.no),
                            (dialog, which) -> ignoreCancel(dialog, which)).create();
            // Dismissal by either button or by back resets the field, so a later confirmation
            // starts from null.
            confirmDialog.setOnDismissListener(dialog -> clearDeleteDialog(dialog));
            confirmDialog.show();
        }
    }

    private void clearDeleteDialog(DialogInterface dialog) {
        confirmDialog = null;
    }

    private void deleteSelectedDrafts(DialogInterface dialog, int which) {
        // deleteDrafts removes the object rows and the draft rows and deletes each "<id>.jpg"
        // thumbnail. It then hides the delete bar, rebuilds the adapter and refreshes the count,
        // so the old selection is gone afterwards.
        database.deleteDrafts(draftAdapter.getSelectedIds());
    }

    /**
     * An empty handler; the AlertDialog closes itself on any button press, so declining needs no
     * code.
     */
    private static void ignoreCancel(DialogInterface dialog, int which) {
    }

    /**
     * Flips the backup panel between GONE and VISIBLE. Any state other than GONE, such as
     * INVISIBLE, counts as shown and is hidden.
     */
    private void toggleBackupOptions(View view) {
        if (findViewById(R.id.backupOptions).getVisibility() == View.GONE) {
            findViewById(R.id.backupOptions).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.backupOptions).setVisibility(View.GONE);
        }
    }

    /**
     * Shows only while the activity is not finishing and the application's visibility check
     * passes. "Yes" opens the system create-document picker. The picked document is handled
     * outside this class; exportBackup is the method that takes the stream to write.
     */
    private void showExportConfirm(View view) {
        if (!((Activity) context).isFinishing() && DraviDexApplication.isActivityVisible()) {
            confirmDialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                    .setMessage(getContext().getResources().getString(R.string.export_backup_confirmation))
                    .setPositiveButton(getContext().getResources().getString(R.string.yes),
                            (dialog, which) -> onExportConfirmed(dialog, which))
                    .setNegativeButton(getContext().getResources().getString(R.string.no),
                            (dialog, which) -> ignoreExportCancel(dialog, which)).create();
            confirmDialog.setOnDismissListener(dialog -> clearExportDialog(dialog));
            confirmDialog.show();
        }
    }

    /**
     * Only starts the picker. No backup work happens until exportBackup receives an OutputStream.
     */
    private void onExportConfirmed(DialogInterface dialog, int which) {
        launchExportPicker();
    }

    private static void ignoreExportCancel(DialogInterface dialog, int which) {
    }

    private void clearExportDialog(DialogInterface dialog) {
        confirmDialog = null;
    }

    /**
     * Runs writeBackup on a new single-thread executor through BackgroundTask; onBackupFinished
     * receives its Boolean result. While it runs, a non-cancelable progress dialog offers a Cancel
     * button that calls task.cancel. The progress dialog is stored in the static
     * LogoMakerActivity.progressDialog, replacing any earlier reference there.
     */
    public void exportBackup(OutputStream os) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        BackgroundTask task = new BackgroundTask();
        task.setBackgroundWork(() -> createBackupSafely(os));
        task.setOnComplete(this::onBackupFinished);
        // The progress dialog is built even when the activity is finishing. In that case it is
        // just not shown, and onBackupFinished still cancels it and clears the static field.
        LogoMakerActivity.progressDialog = new LoadingDialog((Activity) context);
        LogoMakerActivity.progressDialog.setMessage(getContext().getResources().getString(R.string.please_wait));
        LogoMakerActivity.progressDialog.setTitle(context.getString(R.string.export_backup_process_title));
        LogoMakerActivity.progressDialog.setCancelable(false);
        LogoMakerActivity.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getResources().getString(R.string.cancel), (dialog, which) -> cancelBackupTask(task, dialog, which));
        if (!((Activity) context).isFinishing()) {
            LogoMakerActivity.progressDialog.show();
        }
        // The executor is set just before start, after the work and completion callbacks have been
        // attached above.
        task.setExecutor(executor);
        task.start();
    }

    /**
     * Turns any exception, runtime ones included, into false. This way onBackupFinished always
     * receives a Boolean it can unbox.
     */
    private Object createBackupSafely(OutputStream os) {
        try {
            return writeBackup(os);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the raw "logo_drafts" file in 1 KB chunks. That name must match the one given to the
     * DraftDatabase constructor. Errors are recorded and thrown on: a backup without it can't be
     * imported.
     */
    private void copyDatabaseTo(String destinationPath) throws IOException {
        // getDatabasePath gives the absolute path of the helper's file inside the app's database
        // folder, whether or not the file exists yet.
        String currentPath = getContext().getDatabasePath("logo_drafts").toString();
        try {
            File file = new File(currentPath);
            FileInputStream fileInputStream = new FileInputStream(file);

            OutputStream output = new FileOutputStream(destinationPath);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the file, which ends the loop. Each pass writes
            // exactly the bytes read, so the last partial chunk is copied at its true length.
            while ((length = fileInputStream.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            output.flush();
            output.close();
            fileInputStream.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Stages a copy of the database, the thumbnails, the referenced images and the fonts in a
     * folder under the cache directory. It adds .nomedia markers, zips the folder into os, and
     * then deletes the staging folder. It returns true even if single images or fonts fail to
     * copy, because those failures are only recorded. It returns false when copying the database
     * or the thumbs folder, or writing the zip, throws an IOException.
     */
    private boolean writeBackup(OutputStream os) {
        // The staging root. importBackup uses a different folder name (with a leading underscore),
        // so an export and an import never share a staging folder.
        String destinationPath = context.getCacheDir() + File.separator + "Brandly" + File.separator + "BackupTempFiles";
        String backupDraftImagesPath = destinationPath + File.separator + "draftImages";
        String backupDraftWebFontsPath = destinationPath + File.separator + "draftWebFonts";
        String backupDraftCustomFontsPath = destinationPath + File.separator + "draftCustomFonts";
        File tempFolder = new File(destinationPath);
        // The results of mkdirs are not checked. Folders that already exist are simply reused. A
        // failed run's folder is removed later by onBackupFinished, and a successful run's folder
        // is removed right after zipping.
        tempFolder.mkdirs();
        File draftImagesFolder = new File(backupDraftImagesPath);
        draftImagesFolder.mkdirs();
        File webFontsFolder = new File(backupDraftWebFontsPath);
        webFontsFolder.mkdirs();
        File customFontsFolder = new File(backupDraftCustomFontsPath);
        customFontsFolder.mkdirs();
        try {
            // Closes the helper so the raw file is copied while no connection holds it open. The
            // path queries further down open it again through getReadableDatabase.
            database.close();
            String backupDraftDatabasePath = destinationPath + File.separator + "logo_drafts";
            // Saved under the same name, "logo_drafts", at the staging root. restoreFromUri reads
            // it back by exactly that name after extraction.
            copyDatabaseTo(backupDraftDatabasePath);
            File destinationDirectory = new File(destinationPath + File.separator + "thumbs");
            // Thumbnails go into a "thumbs" subfolder. restoreFromUri copies that subfolder back
            // into the app's private "thumbs" directory.
            Utils.copyRecursively(getContext().getDir("thumbs", Context.MODE_PRIVATE), destinationDirectory);
            // Picture files and custom texture paths, from both objects and draft backgrounds,
            // with nulls and empty strings already removed. The same path can appear more than
            // once; each copy then overwrites the earlier one.
            ArrayList<String> designImages = getAllFilePaths();
            for (String imagePath : designImages) {
                File tempSourceFile = new File(Utils.resolveImagePath(imagePath));
                // Only paths whose resolved file still exists are copied. Missing files are
                // skipped without any record.
                if (tempSourceFile.exists()) {
                    // Keeps only the last path segment. For example, ".../images/pic.png" is
                    // staged as "draftImages/pic.png".
                    String destinationFilePath = backupDraftImagesPath + File.separator + imagePath.substring(imagePath.lastIndexOf(File.separator) + 1);
                    try {
                        Utils.copyFile(tempSourceFile, new File(destinationFilePath));
                    } catch (IOException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }

            }
            // Each font path is sorted by where it lives. Paths that contain the app's private
            // "fonts" directory go to draftWebFonts, and all others go to draftCustomFonts.
            // restoreFromUri copies these back into Utils.webFontsDirectory and
            // Utils.customFontsDirectory.
            ArrayList<String> fontPaths = getCustomTypefaces();
            for (String fontPath : fontPaths) {
                String fileName = fontPath.substring(fontPath.lastIndexOf(File.separator) + 1);
                // A plain substring test on the absolute path. A font stored anywhere under that
                // directory, subfolders included, counts as a web font.
                if (fontPath.contains(getContext().getDir("fonts", Context.MODE_PRIVATE).getAbsolutePath())) {
                    File tempSourceFile = new File(Utils.resolveReadablePath(fontPath));
                    if (tempSourceFile.exists()) {
                        String destinationFilePath = backupDraftWebFontsPath + File.separator + fileName;
                        try {
                            Utils.copyFile(tempSourceFile, new File(destinationFilePath));
                        } catch (IOException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                } else {
                    File tempSourceFile = new File(Utils.resolveReadablePath(fontPath));
                    if (tempSourceFile.exists()) {
                        String destinationFilePath = backupDraftCustomFontsPath + File.separator + fileName;
                        try {
                            Utils.copyFile(tempSourceFile, new File(destinationFilePath));
                        } catch (IOException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Marker files are added to the root, draftImages and thumbs only. The root marker
            // becomes the top-level zip entry ".nomedia".
            createNoMediaFile(tempFolder);
            createNoMediaFile(draftImagesFolder);
            createNoMediaFile(new File(destinationPath + File.separator + "thumbs"));
            // zipDirectory closes its ZipOutputStream at the end, and closing a ZipOutputStream
            // also closes the stream it wraps. The caller's os is therefore closed once this
            // returns.
            zipDirectory(destinationPath, os);
            // Removes the staging folder only after the zip has been fully written, because
            // zipDirectory reads from these files.
            deleteRecursive(tempFolder);
            // Replaces the helper closed at the start of the backup, which the path queries opened
            // again.
            database.close();
            database = new DraftDatabase(getContext());
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Forwards the progress dialog's Cancel button to the task. The dialog itself is not
     * cancelable, so this button is the only way to stop an export.
     */
    private static void cancelBackupTask(BackgroundTask task, DialogInterface dialog, int which) {
        task.cancel();
    }

    /**
     * object is the Boolean produced by createBackupSafely. The progress dialog is cancelled only
     * while the activity still exists, but the toast is shown either way.
     */
    private void onBackupFinished(Object object) {
        if (!((Activity) context).isDestroyed()) {
            if (LogoMakerActivity.progressDialog != null) {
                LogoMakerActivity.progressDialog.cancel();
                LogoMakerActivity.progressDialog = null;
            }
        }
        // Unboxes the result. A null here would throw, but createBackupSafely always returns a
        // Boolean.
        if ((boolean) object) {
            Utils.showToast(context, getContext().getResources().getString(R.string.backup_created_successfully), Toast.LENGTH_LONG);
        } else {
            Utils.showToast(context, getContext().getResources().getString(R.string.backup_not_created), Toast.LENGTH_LONG);
            // Must be the same staging path that writeBackup built, so that a failed run's
            // leftovers are deleted.
            String destinationPath = context.getCacheDir() + File.separator + "Brandly" + File.separator + "BackupTempFiles";
            File tempFolder = new File(destinationPath);
            deleteRecursive(tempFolder);
        }
    }

    /**
     * Sets the activity's openingOtherApp flag before leaving for the system picker. It then asks
     * for a new document named with minute precision, so two exports in the same minute suggest
     * the same file name. SimpleDateFormat here uses the default locale and time zone.
     */
    private void launchExportPicker() {
        LogoMakerActivity.openingOtherApp = true;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        String fileName = "Brandly_Backup_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(new Date()) + ".lbf";
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        ((LogoMakerActivity) context).createDocumentLauncher.launch(intent);
    }

    /**
     * Only starts the picker. The actual restore is done by importBackup once it has a Uri.
     */
    private void onImportConfirmed(DialogInterface dialog, int which) {
        launchImportPicker();
    }

    private static void ignoreImportCancel(DialogInterface dialog, int which) {
    }

    /**
     * Shows only while the activity is not finishing and the application's visibility check
     * passes. "Yes" opens the system open-document picker.
     */
    private void showImportConfirm(View view) {
        if (!((Activity) context).isFinishing() && DraviDexApplication.isActivityVisible()) {
            confirmDialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                    .setMessage(getContext().getResources().getString(R.string.import_backup_confirmation))
                    .setPositiveButton(getContext().getResources().getString(R.string.yes),
                            (dialog, which) -> onImportConfirmed(dialog, which))
                    .setNegativeButton(getContext().getResources().getString(R.string.no),
                            (dialog, which) -> ignoreImportCancel(dialog, which)).create();
            confirmDialog.setOnDismissListener(dialog -> clearConfirmDialog(dialog));
            confirmDialog.show();
        }
    }

    private void clearConfirmDialog(DialogInterface dialog) {
        confirmDialog = null;
    }

    private void launchImportPicker() {
        LogoMakerActivity.openingOtherApp = true;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        ((LogoMakerActivity) context).openDocumentLauncher.launch(intent);
    }

    /**
     * Restores a backup chosen by the user. The background task copies the Uri's bytes into a
     * staging folder, extracts them, and overwrites the database file and the asset folders.
     * onImportFinished then cleans up and refreshes the UI. The progress dialog and Cancel button
     * behave the same as in exportBackup.
     */
    public void importBackup(Uri data) {
        // The import staging root. Its folder name differs from the export one by a leading
        // underscore, so the two flows never clean up each other's files.
        String destinationPath = context.getCacheDir() + File.separator + "Brandly" + File.separator + "_BackupTempFiles";
        String backupDraftImagesPath = destinationPath + File.separator + "draftImages";
        String backupDraftWebFontsPath = destinationPath + File.separator + "draftWebFonts";
        String backupDraftCustomFontsPath = destinationPath + File.separator + "draftCustomFonts";
        String backupThumbPath = destinationPath + File.separator + "thumbs";
        ExecutorService executor = Executors.newSingleThreadExecutor();
        BackgroundTask task = new BackgroundTask();
        // All staging paths are worked out here, on the calling thread, and passed in, so the
        // background work and the completion callback use the same strings.
        task.setBackgroundWork(() -> restoreFromUri(destinationPath, data, backupDraftImagesPath, backupDraftWebFontsPath, backupDraftCustomFontsPath, backupThumbPath));
        // The completion callback gets the same staging root, so it can delete the folder whether
        // the restore succeeded or not.
        task.setOnComplete(result -> onImportFinished(destinationPath, result));
        LogoMakerActivity.progressDialog = new LoadingDialog(context);
        LogoMakerActivity.progressDialog.setMessage(getContext().getResources().getString(R.string.please_wait));
        LogoMakerActivity.progressDialog.setTitle(context.getString(R.string.import_backup_process_title));
        LogoMakerActivity.progressDialog.setCancelable(false);
        LogoMakerActivity.progressDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE, getContext().getResources().getString(R.string.cancel),
                (dialog, which) -> cancelImportTask(task, dialog, which));
        if (!((Activity) context).isFinishing()) {
            LogoMakerActivity.progressDialog.show();
        }
        task.setExecutor(executor);
        task.start();
    }

    /**
     * Copies the picked file into the staging folder as backupFile.lbf and unzips it there. It
     * then closes the helper and overwrites the database file with the extracted "logo_drafts".
     * Finally it copies images, web fonts, custom fonts and thumbnails into their live folders.
     * Any exception before the folder copies makes the result false. A failure in one folder copy
     * is only recorded and still gives true.
     */
    private Object restoreFromUri(String destinationPath, Uri uri, String backupDraftImagesPath, String backupDraftWebFontsPath, String backupDraftCustomFontsPath, String backupThumbPath) {
        try {
            String backupFilePath = destinationPath + File.separator + "backupFile.lbf";
            File tempFolder = new File(destinationPath);
            tempFolder.mkdirs();
            // try-with-resources closes both streams even if reading fails. An exception there
            // reaches the outer catch, which returns false.
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(backupFilePath)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            }

            File zipFile = new File(backupFilePath);
            // Entries are written relative to the staging root. For example, the entry
            // "/draftImages/pic.png" that addFilesToZip produced becomes
            // "<staging>/draftImages/pic.png". Extraction errors are swallowed inside extractZip,
            // so problems show up in the database copy that follows.
            extractZip(zipFile, new File(destinationPath));

            // The helper is closed before its file is replaced. Every existing draft, autosave,
            // purchased logo and saved color in the live file is replaced by the backup's copy,
            // not merged with it.
            database.close();
            File source = new File(destinationPath + File.separator + "logo_drafts");
            File destination = new File(getContext().getDatabasePath("logo_drafts").toString());
            // copyFile overwrites the live database file. The new helper created in
            // onImportFinished opens it; if the backup's schema version is below 28,
            // SQLiteOpenHelper runs onUpgrade on that first open.
            Utils.copyFile(source, destination);
            // Unlike the database, the asset folders are copied into the existing directories, so
            // files already there stay unless the backup has a file with the same name.
            try {
                File backupDraftImages = new File(backupDraftImagesPath);
                if (backupDraftImages.exists()) {
                    Utils.copyRecursively(backupDraftImages, new File(Utils.imagesDirectory));
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            try {
                File backupDraftWebFonts = new File(backupDraftWebFontsPath);
                if (backupDraftWebFonts.exists()) {
                    Utils.copyRecursively(backupDraftWebFonts, new File(Utils.webFontsDirectory));
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            try {
                File backupDraftCustomFonts = new File(backupDraftCustomFontsPath);
                if (backupDraftCustomFonts.exists()) {
                    Utils.copyRecursively(backupDraftCustomFonts, new File(Utils.customFontsDirectory));
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            // Thumbnails go back into the private "thumbs" directory, where DraftAdapter and the
            // delete methods look for "<id>.jpg".
            try {
                File backupThumbsFolder = new File(backupThumbPath);
                if (backupThumbsFolder.exists()) {
                    Utils.copyRecursively(backupThumbsFolder, new File(context.getDir("thumbs", Context.MODE_PRIVATE).getAbsolutePath()));
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            return true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return false;
        }
    }

    private static void cancelImportTask(BackgroundTask task, DialogInterface dialog, int which) {
        task.cancel();
    }

    /**
     * Runs with the restore's Boolean. It deletes the staging folder and creates a new helper
     * whatever the result. On success it rebuilds the list and count and asks the activity to
     * reload custom fonts. The progress dialog is cancelled after the toast, and only while the
     * activity still exists. Only Resources.NotFoundException is caught here.
     */
    private void onImportFinished(String destinationPath, Object object) {
        try {
            File tempFolder = new File(destinationPath);
            deleteRecursive(tempFolder);
            // The old helper was closed in restoreFromUri, so a new one is made even on failure.
            // SQLiteOpenHelper opens the file lazily, so it reads whatever file is now on disk.
            database = new DraftDatabase(getContext());
            if ((boolean) object) {
                // A new adapter is needed because the whole drafts table may have been replaced by
                // the backup's contents.
                reloadDraftList();
                updateDraftsCount();
                Utils.showToast(context, getContext().getResources().getString(R.string.backup_imported_successfully), Toast.LENGTH_LONG);
                ((LogoMakerActivity) context).refreshCustomFonts(false);
            } else {
                Utils.showToast(context, getContext().getResources().getString(R.string.backup_not_imported), Toast.LENGTH_LONG);
            }
            if (!((Activity) context).isDestroyed()) {
                if (LogoMakerActivity.progressDialog != null) {
                    LogoMakerActivity.progressDialog.cancel();
                    LogoMakerActivity.progressDialog = null;
                }
            }
        } catch (Resources.NotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    /**
     * Adds every file below folder to the zip, recursing into subfolders. Each entry name is the
     * file's absolute path with the first len characters removed. For example, with len = 4 for
     * the root "/c/T", the file "/c/T/thumbs/5.jpg" becomes the entry "/thumbs/5.jpg", with a
     * leading separator. Empty folders produce no entries.
     */
    private static void addFilesToZip(ZipOutputStream zipOutputStream, File folder, int len) throws IOException {
        File[] directoryListing = folder.listFiles();
        for (File file : directoryListing) {
            if (!file.isDirectory()) {
                // The 2048-byte buffer also serves as the BufferedInputStream size, so each read
                // fills at most one buffer.
                int BUFFER = 2048;
                byte[] data = new byte[BUFFER];
                String unmodifiedFilePath = file.getAbsolutePath();
                String relativePath = unmodifiedFilePath.substring(len);

                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                BufferedInputStream originBuffer = new BufferedInputStream(fi, BUFFER);

                ZipEntry entry = new ZipEntry(relativePath);
                // putNextEntry closes the previous entry first, so the entries are written one
                // after another without an explicit closeEntry.
                zipOutputStream.putNextEntry(entry);
                int count;

                while ((count = originBuffer.read(data, 0, BUFFER)) != -1) {
                    zipOutputStream.write(data, 0, count);
                }

                originBuffer.close();

            } else {
                // Subfolders get the same len, so nested paths keep every folder name below the
                // staging root.
                addFilesToZip(zipOutputStream, file, len);
            }
        }

    }

    /**
     * Writes one zip archive to outputStream. Top-level files go in under their bare name, e.g.
     * the database file "logo_drafts" and ".nomedia". Each subfolder goes in through
     * addFilesToZip. An exception is recorded; a failed write is thrown on, so the backup fails.
     */
    private static void zipDirectory(String directoryToZip, OutputStream outputStream) throws IOException {
        try {
            File inputFolder = new File(directoryToZip);
            // The caller's stream is wrapped in a buffer, so the many small zip writes are batched
            // before they reach it.
            ZipOutputStream zipOutputStream = new ZipOutputStream(
                    new BufferedOutputStream(outputStream));
            // Top-level files get their bare name as the entry name. Folders are delegated with
            // len set to the length of the staging root's own path, which keeps the subfolder name
            // in each entry.
            for (File file : inputFolder.listFiles()) {
                if (!file.isDirectory()) {
                    int BUFFER = 2048;
                    byte[] data = new byte[BUFFER];
                    FileInputStream fi = new FileInputStream(file.getAbsolutePath());
                    BufferedInputStream originBuffer = new BufferedInputStream(fi, BUFFER);

                    ZipEntry entry = new ZipEntry(file.getName());
                    zipOutputStream.putNextEntry(entry);
                    int count;

                    while ((count = originBuffer.read(data, 0, BUFFER)) != -1) {
                        zipOutputStream.write(data, 0, count);
                    }
                    originBuffer.close();
                } else {
                    addFilesToZip(zipOutputStream, file, file.getParent().length());
                }
            }
            // Closing writes the zip's central directory and closes the caller's stream as well.
            // Without this call the archive is left incomplete.
            zipOutputStream.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Creates an empty ".nomedia" file in an existing directory. createNewFile returns false when
     * the file is already there, so repeated calls change nothing. A null or missing directory is
     * skipped without a record.
     */
    private void createNoMediaFile(File destinationDirectory) {
        if (destinationDirectory != null && destinationDirectory.isDirectory() && destinationDirectory.exists()) {
            try {
                new File(destinationDirectory, ".nomedia").createNewFile();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes depth-first and stops at the first child that can't be deleted, returning false and
     * leaving the rest in place. A plain file is deleted directly, and a missing path returns
     * false. A null argument returns false.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, child))) {
                    return false;
                }
            }
        }
        if (fileOrDirectory != null) {
            return fileOrDirectory.delete();
        }
        return false;
    }

    // Throws when the entry would be written outside the target directory.
    private void validateZipEntry(File file, File destination) {
        try {
            // getCanonicalPath resolves ".." and symbolic links. For example, with destination
            // "/c/S", the entry "../x" becomes "/c/x" and is rejected.
            String destinationPath = destination.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The separator is added to the prefix so that a sibling such as "/c/S2/x" does not
            // pass as being inside "/c/S". A path equal to the destination itself is allowed.
            if (!filePath.equals(destinationPath)
                    && !filePath.startsWith(destinationPath.endsWith(File.separator)
                    ? destinationPath : destinationPath + File.separator)) {
                throw new SecurityException(String.format("Found Zip Path Traversal Vulnerability with %s",
                        filePath));
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Unzips source into destination, one entry at a time. Entries rejected by validateZipEntry,
     * and entries whose folder can't be created, are skipped. Any other exception stops the
     * extraction; it is recorded, and the files written so far are left in place.
     */
    private void extractZip(File source, File destination) {

        try {
            // From Android 14 (API 34) the platform's default ZipPathValidator throws on entry
            // names that start with "/" or contain "..". The backup's subfolder entries start with
            // "/", so the default check is cleared here and the checking is left to
            // validateZipEntry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ZipPathValidator.clearCallback();
            }

            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(source)));
            ZipEntry ze;
            int size;
            byte[] buffer = new byte[2048];

            while ((ze = zin.getNextEntry()) != null) {
                File file = new File(destination, ze.getName());
                // For a directory entry the folder to create is the entry itself; for a file entry
                // it is the entry's parent folder.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                try {
                    validateZipEntry(file, destination);
                } catch (SecurityException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    // A rejected entry is only skipped, and the next loop pass moves past its data
                    // with getNextEntry.
                    continue;
                }

                // The folder is created on demand, because entries can arrive before, or without,
                // their directory entries.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    continue;
                }

                if (ze.isDirectory()) {
                    continue;
                }

                // Overwrites a file of the same name in staging. zin.read returns -1 at the end of
                // the current entry, not at the end of the whole archive.
                FileOutputStream fout = new FileOutputStream(file);

                while ((size = zin.read(buffer)) != -1) {
                    fout.write(buffer, 0, size);
                }
                fout.close();
            }
            zin.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The first back press closes an open options menu only; the next one closes the dialog.
     */
    @Override
    public void onBackPressed() {
        if (optionsMenu != null && optionsMenu.isShowing()) {
            optionsMenu.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Trims the new name; a blank name leaves the database and the list unchanged. The database is
     * updated by id. The in-memory row is updated only if its position is still inside the
     * adapter's range, which guards against a list that was filtered or rebuilt since the menu
     * opened. The rename dialog is dismissed in every case.
     */
    private void onRenameConfirmed(EditText editText, int draftId, int position, View view) {
        String name = editText.getText().toString().trim();
        if (!name.equals("")) {
            database.renameDraft(String.valueOf(draftId), name);
            if (position > -1 && position < draftAdapter.getItemCount()) {
                DraftSummary item = draftAdapter.items.get(position);
                item.setName(name);
                draftAdapter.notifyItemChanged(position);
            }
        }
        // Dismissing runs clearRenameDialog, which sets the dialog field to null.
        dialog.dismiss();
    }

    /**
     * Runs when the rename dialog appears, so the name field gets focus as soon as it is visible.
     */
    private static void showKeyboardFor(EditText editText, DialogInterface dialog) {
        Utils.focusEditText(editText, true);
    }

    /**
     * Passes the input manager to Utils.showKeyboard and sets the dialog field to null, so a later
     * options action builds a new dialog.
     */
    private void clearRenameDialog(DialogInterface dialog) {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        Utils.showKeyboard(inputManager);
        this.dialog = null;
    }

    /**
     * Runs on a background thread started by prepareDraftObjects. It renders one small bitmap per
     * object into LogoMakerActivity.bitmapCache under "draft_object_<uniqueId>", skipping ids
     * that are already cached. It then posts the dialog step to the main thread.
     */
    void buildDraftObjectList(int draftId, AtomicBoolean isDone) {
        // Bound to the main looper, so the dialog step posted at the end runs on the UI thread,
        // even though this method runs on a worker thread.
        Handler handler = new Handler(Looper.getMainLooper());
        List<DraftObjectItem> draftObjectItems = null;
        // Loads fresh objects for the draft; the editor's current canvas is not used.
        Vector draftObjects = database.readDraftObjects(draftId);
        if (draftObjects != null) {
            draftObjectItems = new ArrayList<>();
            // The preview size for one cell of the 4-column grid. For example, a display width of
            // 1080 gives floor(1068 / 4) - 16 = 267 - 16 = 251 pixels.
            final int imageHeight = (int) Math.floor((LogoMakerActivity.displayWidth - 12) / 4.0F) - 16;
            for (int i = 0; i < draftObjects.size(); i++) {
                ImageObject draftObject = (ImageObject) draftObjects.get(i);
                // A cached preview is reused, so only objects without a "draft_object_<uniqueId>"
                // entry are rendered again.
                if (LogoMakerActivity.bitmapCache.get("draft_object_" + draftObject.uniqueId) == null) {
                    // The copies are made while depthSize3d is 0. The saved value is put back once
                    // the preview is cached, so the items handed to the grid keep their depth.
                    int depthSize = draftObject.depthSize3d;
                    draftObject.depthSize3d = 0;
                    if (draftObject instanceof TextObject) {
                        TextObject textObject = (TextObject) draftObject;
                        TextObject cachedBitmapTextObject = new TextObject(textObject, context, true);
                        // fitTextSize works out a text size that fits the 251-pixel example
                        // height; rebuild then redraws objectBitmap at that size.
                        cachedBitmapTextObject.setTextSize(cachedBitmapTextObject.fitTextSize(imageHeight));
                        cachedBitmapTextObject.rebuild();
                        LogoMakerActivity.bitmapCache.put("draft_object_" + draftObject.uniqueId, cachedBitmapTextObject.objectBitmap);
                    } else if (draftObject instanceof SvgLogoObject) {
                        SvgLogoObject svgLogoObject = (SvgLogoObject) draftObject;
                        SvgLogoObject cachedBitmapSVGObject = new SvgLogoObject(svgLogoObject, context, true);
                        cachedBitmapSVGObject.fitToWidth(imageHeight);
                        Canvas canvas = new Canvas();
                        cachedBitmapSVGObject.drawSvg(canvas);
                        LogoMakerActivity.bitmapCache.put("draft_object_" + draftObject.uniqueId, cachedBitmapSVGObject.objectBitmap);
                    } else if (draftObject instanceof PictureObject) {
                        PictureObject pictureObject = (PictureObject) draftObject;
                        ImageObject cachedBitmapImageObject = new PictureObject(pictureObject, context, true);
                        // Both fields are set to a tenth of the current scale; for example, 2.0
                        // becomes 0.2. When a bitmap is present, scale is then replaced by cell
                        // height over bitmap width, e.g. 251 / 1004 = 0.25.
                        cachedBitmapImageObject.scale = cachedBitmapImageObject.getScale() * 0.1f;
                        cachedBitmapImageObject.baseScale = cachedBitmapImageObject.getScale() * 0.1f;
                        if (cachedBitmapImageObject.objectBitmap != null) {
                            cachedBitmapImageObject.scale = (1.0f * imageHeight / cachedBitmapImageObject.objectBitmap.getWidth());
                        }
                        LogoMakerActivity.bitmapCache.put("draft_object_" + draftObject.uniqueId, draftObject.objectBitmap);
                    }
                    draftObject.depthSize3d = depthSize;
                }
                // Every object gets a grid item, whether its preview was rendered just now or
                // taken from the cache.
                draftObjectItems.add(new DraftObjectItem(draftObject));
            }
            // Marks that the object list was read, so showDraftObjectsDialog knows it may build
            // the grid.
            isDone.set(true);
        }
        final List<DraftObjectItem> items = draftObjectItems;
        // Posted in every case. The main-thread step cancels any progress dialog first, and only
        // then checks isDone.
        handler.post(() -> showDraftObjectsDialog(isDone, items, draftObjects));
    }

    /**
     * Cancels the shared progress dialog while the activity still exists, then builds a 4-column
     * grid of the draft's objects in the dialog field. The grid's DraftObjectAdapter gets the
     * editor. Closing the grid dialog runs clearDraftObjects.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void showDraftObjectsDialog(AtomicBoolean isDone, List<DraftObjectItem> draftObjectItems,
                                        Vector draftObjects) {
        if (!((Activity) context).isDestroyed()) {
            if (LogoMakerActivity.progressDialog != null) {
                LogoMakerActivity.progressDialog.cancel();
                LogoMakerActivity.progressDialog = null;
            }
        }
        if (isDone.get()) {
            dialog = new CustomDialog.Builder(context)
                    .title(getContext().getResources().getString(R.string.draft_objects_title))
                    .customView(R.layout.draft_objects, false)
                    .negativeText(getContext().getResources().getString(R.string.back))
                    .build();
            View dialogLayout = dialog.getCustomView();
            RecyclerView recyclerView = dialogLayout.findViewById(R.id.recyclerViewDraftObjects);
            // 4 columns, matching the divide-by-4 used for imageHeight in buildDraftObjectList.
            recyclerView.setLayoutManager(new LogoMakerActivity.NpaGridLayoutManager(context, 4));
            DraftObjectAdapter draftObjectAdapter = new DraftObjectAdapter(draftObjectItems, editor, context);
            recyclerView.setAdapter(draftObjectAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The dismiss listener holds the lists and adapter, so it can empty them and drop the
            // cached previews when the grid closes.
            dialog.setOnDismissListener(dialog -> clearDraftObjects(draftObjects, draftObjectItems, recyclerView, draftObjectAdapter, dialog));
            // The dialog is built even when this check fails; in that case it is just not shown.
            if (!((Activity) context).isFinishing() && DraviDexApplication.isActivityVisible()) {
                dialog.show();
            }
        }
    }

    /**
     * Removes each object's "draft_object_<uniqueId>" bitmap from the shared cache, so the next
     * visit renders the previews again. It then empties both lists, drops recycled views, notifies
     * the adapter, and sets the dialog field to null.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void clearDraftObjects(Vector draftObjects, List<DraftObjectItem> draftObjectItems, RecyclerView recyclerView, DraftObjectAdapter draftObjectAdapter, DialogInterface dialog) {
        for (int i = 0; i < draftObjects.size(); i++) {
            ImageObject draftObject = (ImageObject) draftObjects.get(i);
            LogoMakerActivity.bitmapCache.remove("draft_object_" + draftObject.uniqueId);
        }
        draftObjects.clear();
        draftObjectItems.clear();
        recyclerView.getRecycledViewPool().clear();
        draftObjectAdapter.notifyDataSetChanged();
        this.dialog = null;
    }

    /**
     * The action is read from the item's tag as an Integer. Cases 0 to 3 must stay in step with
     * the numbers given to the PowerMenuItems in showDraftOptions. Any other value does nothing.
     */
    private void onDraftOptionSelected(int draftId, String draftName, int position, int option, PowerMenuItem optionItem) {
        int action = (Integer) optionItem.getTag();
        switch (action) {
            case 0:
                // Loads into the editor's own state object, then closes this list. The loading
                // itself goes on in the background.
                openDraft(editor.getStateRef(), draftId);
                dismiss();
                break;
            case 1:
                // Renders the previews on a worker thread; the grid appears once
                // buildDraftObjectList posts back.
                prepareDraftObjects(draftId);
                break;
            case 2:
                // The rename dialog is stored in the dialog field, which onRenameConfirmed
                // dismisses and clearRenameDialog resets.
                dialog = new CustomDialog.Builder(context)
                        .customView(R.layout.draft_rename_dialog, false)
                        .build();
                View dialogLayout = dialog.getCustomView();
                EditText editText = dialogLayout.findViewById(R.id.renameEditText);
                editText.setText(draftName);
                dialogLayout.findViewById(R.id.renameDraft).setOnClickListener(v -> onRenameConfirmed(editText, draftId, position, v));
                dialog.setOnShowListener(dialog -> showKeyboardFor(editText, dialog));
                dialog.setOnDismissListener(dialog -> clearRenameDialog(dialog));
                if (!((Activity) context).isFinishing() && DraviDexApplication.isActivityVisible()) {
                    dialog.show();
                }
                break;
            case 3:
                if (!((Activity) context).isFinishing() && DraviDexApplication.isActivityVisible()) {
                    // Asks before removing one draft; "yes" runs deleteDraftConfirmed for this
                    // draft id.
                    confirmDialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                            .setMessage(getContext().getResources().getString(R.string.remove_object_details))
                            .setPositiveButton(getContext().getResources().getString(R.string.yes),
                                    (dialog, which) -> deleteDraftConfirmed(draftId, dialog, which))
                            .setNegativeButton(getContext().getResources().getString(R.string.no),
                                    (dialog, which) -> ignoreRemoveCancel(dialog, which)).create();
                    confirmDialog.setOnDismissListener(dialog -> clearRemoveDialog(dialog));
                    confirmDialog.show();
                }
                break;
        }
    }

    /**
     * Unregisters the menu as a lifecycle observer (setLifecycleOwner added it) and drops both
     * references. The next showDraftOptions then builds a new menu.
     */
    private void releaseOptionsMenu() {
        if (optionsMenu != null) {
            ((LifecycleOwner) context).getLifecycle().removeObserver(optionsMenu);
            optionsChoices = null;
            optionsMenu = null;
        }
    }

    /**
     * Deletes the draft's object rows and its draft row, then its thumbnail. For example, id 42
     * removes "thumbs/42.jpg". The row is then taken out of the current adapter without a full
     * reload, and the count label is refreshed.
     */
    private void deleteDraftConfirmed(int draftId, DialogInterface dialog, int which) {
        database.deleteDraft(draftId);
        File thumbFolder = getContext().getDir("thumbs", Context.MODE_PRIVATE);
        File draftThumbFile = new File(thumbFolder, String.format("%d.jpg", draftId));
        if (draftThumbFile.exists()) {
            draftThumbFile.delete();
        }
        draftAdapter.removeDraft(draftId);
        updateDraftsCount();
    }

    private static void ignoreRemoveCancel(DialogInterface dialog, int which) {
    }

    /**
     * Resets the field once the remove confirmation closes, by any button or by back.
     */
    private void clearRemoveDialog(DialogInterface dialog) {
        confirmDialog = null;
    }

    /**
     * Called by DraftAdapter when a draft row is tapped. Taps within 500 ms of the last accepted
     * one are ignored. The menu's items carry the tags 0 to 3 that onDraftOptionSelected switches
     * on. The menu closes itself after a choice, and its dismiss runs releaseOptionsMenu.
     */
    @Override
    public void showDraftOptions(int draftId, String draftName, int position) {
        // For example, with an accepted tap at 1000 ms, a tap at 1300 ms returns here without
        // opening a menu.
        if (isRapidClick()) {
            return;
        }
        OnMenuItemClickListener<PowerMenuItem> optionSelectionListener = (option, optionItem) ->
                onDraftOptionSelected(draftId, draftName, position, option, optionItem);
        optionsChoices = new MenuAdapter();
        optionsMenu = new CustomPowerMenu.Builder<>(getContext(), optionsChoices)
                .addItem(new PowerMenuItem(getContext().getResources().getString(R.string.load),
                        R.drawable.add_icon_plus, false, 0))
                .addItem(new PowerMenuItem(getContext().getResources().getString(R.string.draft_objects_title),
                        R.drawable.ic_import_objects, false, 1))
                .addItem(new PowerMenuItem(getContext().getResources().getString(R.string.rename),
                        R.drawable.ic_rename, false, 2))
                .addItem(new PowerMenuItem(getContext().getResources().getString(R.string.remove),
                        R.drawable.trash, false, 3))
                .setMenuRadius(Utils.dpToPx(5))
                .setOnMenuItemClickListener(optionSelectionListener)
                .setAutoDismiss(true)
                .setLifecycleOwner((LifecycleOwner) context)
                .setOnDismissListener(this::releaseOptionsMenu)
                .build();
        // Shown over the centre of the main drafts layout rather than next to the tapped row.
        optionsMenu.showAtCenter(findViewById(R.id.draftsMainLayout));
    }

    /**
     * Called by the adapter when its selection changes. It writes the count as "(n)", e.g. "(3)",
     * and shows the delete bar only for counts above 0.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onDeleteCountChanged(int deleteCount) {
        ((TextView) findViewById(R.id.deleteDraftsTextView)).setText("(" + deleteCount + ")");
        if (deleteCount > 0) {
            findViewById(R.id.deleteDraftsLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.deleteDraftsLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Measures from the last accepted tap using elapsedRealtime. For example, accepted at 1000 ms,
     * 1300 ms is rejected and 1550 ms is accepted. A rejected tap does not move the window. An
     * accepted tap also dismisses an options menu that is still open.
     */
    private boolean isRapidClick() {
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 500) {
            return true;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            if (optionsMenu != null && optionsMenu.isShowing()) {
                optionsMenu.dismiss();
            }
            return false;
        }
    }

    /**
     * Loads the newest autosave row into the given state. An id of 0, meaning none or a read
     * error, is ignored.
     */
    public void loadAutosave(DesignState state) {
        int autosaveId = database.getAutosaveId();
        if (autosaveId > 0) {
            openDraft(state, autosaveId);
        }
    }

    /**
     * Any non-zero id counts as an autosave being present. Query errors are recorded and reported
     * as false.
     */
    public boolean hasAutosave() {
        try {
            int autosaveId = database.getAutosaveId();
            return autosaveId != 0;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears the canvas before the new draft is read in. It shows a progress dialog while the
     * activity is visible, then reads every field on a new single-thread executor.
     * applyLoadedState dismisses the progress dialog on the main thread.
     */
    private void openDraft(DesignState state, int draftId) {
        editor.clearCanvas();
        LogoMakerActivity.progressDialog = new LoadingDialog((Activity) context);
        LogoMakerActivity.progressDialog.setMessage(getContext().getResources().getString(R.string.please_wait));
        if (!((Activity) context).isFinishing() && DraviDexApplication.isActivityVisible()) {
            LogoMakerActivity.progressDialog.show();
        }
        // Set after show; the dialog still cannot be cancelled with back while the draft loads.
        LogoMakerActivity.progressDialog.setCancelable(false);
        BackgroundTask.runInBackground(() -> loadDraftState(state, draftId), Executors.newSingleThreadExecutor());
    }

    /**
     * Each field is a separate query. If one throws, the remaining fields keep the values state
     * already had. applyLoadedState still runs, so the progress dialog is always dismissed. The
     * size is handed on as read, since the editor's relayout may write its old size into state.
     */
    private void loadDraftState(DesignState state, int draftId) {
        // The array starts from the state's current size and is filled in as each query succeeds.
        // The main-thread step therefore gets whichever size was read last.
        int[] size = {state.canvasWidth, state.canvasHeight};
        try {
            state.showGrid = database.getDrawGrid(draftId);
            // The list of objects rebuilt by readDraftObjects replaces the state's items before
            // any background field is read.
            state.items = database.readDraftObjects(draftId);
            state.canvasWidth = size[0] = database.getCanvasWidth(draftId);
            state.canvasHeight = size[1] = database.getCanvasHeight(draftId);
            state.bgColor = database.getBgColor(draftId);
            state.bgTextureDrawable = database.getBgTextureDrawable(draftId);
            state.bgCustomTextureDrawable = database.getBgCustomTextureDrawable(draftId);
            state.bgTextureScale = database.getBgTextureScale(draftId);
            state.bgTextureTileMode = database.getBgTextureTileMode(draftId);
            state.bgTextureBlendDrawable = database.getBgTextureBlendDrawable(draftId);
            state.bgCustomTextureBlendDrawable = database.getBgCustomTextureBlendDrawable(draftId);
            state.bgTextureFilterAdjuster = database.getBgTextureFilterAdjuster(draftId);
            state.bgTextureFilterOpacity = database.getBgTextureFilterOpacity(draftId);
            state.bgTextureFilterType = database.getBgTextureFilterType(draftId);
            state.bgGradient = database.getBgGradient(draftId);
            state.bgOpacity = database.getBgOpacity(draftId);
            state.bgBorderRadiusTopRight = database.getBgBorderRadiusTopRight(draftId);
            state.bgBorderRadiusTopLeft = database.getBgBorderRadiusTopLeft(draftId);
            state.bgBorderRadiusBottomLeft = database.getBgBorderRadiusBottomLeft(draftId);
            state.bgBorderRadiusBottomRight = database.getBgBorderRadiusBottomRight(draftId);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // Hands over to the main thread whether or not a query failed, so the progress dialog
        // always closes.
        BackgroundTask.runOnMainThread(() -> applyLoadedState(state, size[0], size[1]));
    }

    /**
     * Runs on the main thread. It dismisses the progress dialog, resets the zoom to 1.0, sets the
     * canvas to the loaded size and redraws, then sends action code 6 to the editor's action
     * listener.
     */
    private void applyLoadedState(DesignState state, int width, int height) {
        Utils.dismissLoadingDialog(LogoMakerActivity.progressDialog);
        editor.setCanvasScale(1.0F);
        editor.setCanvasSize(width, height, true);
        editor.invalidate();
        editor.actionListener.onAction(6);
    }

    /**
     * isDone starts false and is set by buildDraftObjectList only once the objects were read.
     * shutdown lets this one queued task finish, after which the executor's thread ends.
     */
    void prepareDraftObjects(int draftId) {
        AtomicBoolean isDone = new AtomicBoolean(false);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> buildDraftObjectList(draftId, isDone));
        executor.shutdown();
    }

    /**
     * Reads every non-autosave draft, newest first, into a new adapter. The adapter also gets the
     * thumbs directory and the dimensions format string. It is attached only if the list view
     * already exists, because the public saving paths may run before onCreate. Any old selection
     * or filter is lost.
     */
    public void reloadDraftList() {
        ArrayList<DraftSummary> summaries = database.getDrafts();
        draftAdapter = new DraftAdapter(summaries, this,
                getContext().getDir("thumbs", Context.MODE_PRIVATE), getContext().getResources().getString(R.string.dimensions));
        if (draftList != null) {
            draftList.setAdapter(draftAdapter);
        }
        needsRefresh = false;
    }


    /**
     * findViewById returns null before the layout is set, so the label is only written once the
     * dialog has been created. The adapter must already exist here.
     */
    @SuppressLint("SetTextI18n")
    private void updateDraftsCount() {
        if (findViewById(R.id.draftsCount) != null) {
            ((TextView) findViewById(R.id.draftsCount)).setText(
                    "(" + draftAdapter.getItemCount() + ")");
        }
    }

    // Copies files living outside the app's own storage (or in its cache) into the images folder.
    private String relocateFile(String path) {
        try {
            // An empty path comes back unchanged. A null path throws inside the try, is recorded,
            // and comes back as null.
            if (path.length() > 0) {
                String cachePath = getContext().getCacheDir().getPath();
                String filesPath = getContext().getFilesDir().getPath();
                String imagesDirectory = Utils.imagesDirectory;
                String separator = File.separator;
                String fileName = path.substring(path.lastIndexOf(separator) + 1);
                // For example, a path under the cache folder is copied, a path under files (such
                // as the images folder) is kept, and a path on shared storage is copied.
                if (path.contains(cachePath) || !path.contains(filesPath)) {
                    File source = new File(path);
                    if (source.exists() && source.isFile()) {
                        File target = new File(imagesDirectory + separator + fileName);
                        if (target.exists()) {
                            // A target with the same name and the same length is treated as the
                            // same file and reused, without copying.
                            if (source.length() == target.length()) {
                                return target.getAbsolutePath();
                            }
                            // A name clash with a different length gets a new name of the form
                            // "<millis>_<name>", so the existing file is never overwritten.
                            File renamedTarget = new File(imagesDirectory + separator + System.currentTimeMillis() + "_" + fileName);
                            Utils.copyFile(source, renamedTarget);
                            // The copy counts only if its length matches the source. Otherwise the
                            // code falls through and the original path is returned.
                            if (renamedTarget.exists() && renamedTarget.length() == source.length()) {
                                return renamedTarget.getAbsolutePath();
                            }
                        } else {
                            Utils.copyFile(source, target);
                            if (target.exists() && target.length() == source.length()) {
                                return target.getAbsolutePath();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // Reached when nothing was copied or a copy failed, so callers keep the path they had.
        return path;
    }

    /**
     * Only the two custom background paths are relocated; the built-in texture ids are numbers and
     * are stored as they are.
     */
    private void relocateStatePaths(DesignState state) {
        state.bgCustomTextureDrawable = relocateFile(state.bgCustomTextureDrawable);
        state.bgCustomTextureBlendDrawable = relocateFile(state.bgCustomTextureBlendDrawable);
    }

    /**
     * Called from insertDraftObject before the values are collected. The rewrite happens in place,
     * so the editor's live objects also end up pointing at the relocated copies.
     */
    private void relocateObjectPaths(ImageObject object) {
        object.tag = relocateFile(object.tag);
        object.customTextureDrawable = relocateFile(object.customTextureDrawable);
        object.customTextureBlendDrawable = relocateFile(object.customTextureBlendDrawable);
    }

    /**
     * Stores the state as a new draft row plus one row per object, returning SQLite's new row id
     * or -1 if the insert failed. An autosave first removes the previous autosave, inside
     * insertDraft. Background paths are relocated first, so the stored row holds the copied paths.
     */
    public long saveDraft(DesignState state, String name, boolean autosave) {
        relocateStatePaths(state);
        long draftId = database.insertDraft(name, state.canvasWidth, state.canvasHeight, state.bgColor,
                state.bgTextureDrawable, state.bgCustomTextureDrawable, state.bgTextureScale, state.bgTextureTileMode,
                state.showGrid, autosave, state.bgTextureBlendDrawable, state.bgCustomTextureBlendDrawable,
                state.bgTextureFilterAdjuster, state.bgTextureFilterOpacity, state.bgTextureFilterType, state.bgGradient,
                state.bgBorderRadiusTopRight, state.bgBorderRadiusTopLeft, state.bgBorderRadiusBottomLeft,
                state.bgBorderRadiusBottomRight, state.bgOpacity);
        // Every element of state.items is treated as an ImageObject.
        for (ImageObject object : (Vector<ImageObject>) state.items) {
            database.insertDraftObject(draftId, object);
        }
        // Autosaves get no thumbnail and don't mark the list stale, because getDrafts lists only
        // rows with autosave = 0.
        if (!autosave) {
            try {
                Bitmap thumbBitmap = editor.getThumbBitmap();
                if (thumbBitmap != null) {
                    File thumbFolder = getContext().getDir("thumbs", Context.MODE_PRIVATE);
                    // Named "<id>.jpg", e.g. "42.jpg". deleteDraftConfirmed and deleteDrafts
                    // delete files by this exact name.
                    File draftThumbFile = new File(thumbFolder, String.format("%d.jpg", draftId));
                    FileOutputStream out = new FileOutputStream(draftThumbFile);
                    thumbBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                    out.close();
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            // The list is rebuilt the next time the dialog is shown, not immediately.
            needsRefresh = true;
        }
        return draftId;
    }

    /**
     * Returns null rather than an empty array when no logo has been recorded.
     */
    public Integer[] getPurchasedLogos() {
        return database.getPurchasedLogos();
    }

    /**
     * Scans the saved ids and inserts only a new one. For example, saved [3, 8] plus 8 does
     * nothing, while 5 adds a row. The column is also UNIQUE in the schema.
     */
    public void addPurchasedLogo(Integer logoID) {
        boolean hasPurchased = false;
        Integer[] purchasedLogos = database.getPurchasedLogos();
        if (purchasedLogos != null) {
            for (int i = 0; i < purchasedLogos.length; i++) {
                if (purchasedLogos[i].equals(logoID)) {
                    hasPurchased = true;
                    break;
                }
            }
        }
        if (!hasPurchased) {
            database.insertPurchasedLogo(logoID);
        }
    }

    /**
     * Returns 0 when the color is already saved; otherwise it returns the new row id.
     */
    public long addSolidColor(Integer color) {
        return database.insertSolid(color);
    }

    public void deleteSolidColor(int colorId) {
        database.deleteSolid(colorId);
    }

    /**
     * Returns a list of ColorItem, newest first, or null when there are none.
     */
    public ArrayList getSolidColors() {
        return database.getSolids();
    }

    /**
     * Returns 0 when an identical gradient string is already saved; otherwise it returns the new
     * row id.
     */
    public long addGradient(String gradient) {
        return database.insertGradient(gradient);
    }

    public void deleteGradient(int gradientId) {
        database.deleteGradient(gradientId);
    }

    /**
     * Returns a list of IntStringPair with id and gradient string, newest first, or null when
     * there are none.
     */
    public ArrayList getGradients() {
        return database.getGradients();
    }

    public void clearPurchasedLogos() {
        database.deletePurchasedLogos();
    }

    /**
     * Counts only non-autosave drafts. A failed query is recorded and reported as 0.
     */
    public int getDraftCount() {
        try {
            return database.getDraftCount();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    /**
     * Used by writeBackup to decide which image files go into the backup.
     */
    public ArrayList getAllFilePaths() {
        return database.getAllFilePaths();
    }

    /**
     * Used by writeBackup to decide which font files go into the backup.
     */
    public ArrayList getCustomTypefaces() {
        return database.getCustomTypefaces();
    }

    /**
     * A non-static inner class, so its methods can call relocateObjectPaths, reloadDraftList,
     * updateDraftsCount and the dialog's findViewById. One file holds the draft, object, line,
     * purchased-logo, solid and gradient tables.
     */
    private class DraftDatabase extends SQLiteOpenHelper {

        public DraftDatabase(Context context) {
            // The file name must match the "logo_drafts" used by copyDatabaseTo and
            // restoreFromUri. Raising the version 28 needs a matching oldVersion block in
            // onUpgrade, and the same columns added to onCreate.
            super(context, "logo_drafts", null, 28);
        }

        /**
         * One row per saved draft, plus at most the newest autosave row, marked by the autosave
         * column.
         */
        private static final String TABLE_DRAFT = "draft";
        private static final String COLUMN_DRAFT_ID = "id";
        private static final String COLUMN_DRAFT_NAME = "name";
        private static final String COLUMN_DRAFT_WIDTH = "canvas_width";
        private static final String COLUMN_DRAFT_HEIGHT = "canvas_height";
        private static final String COLUMN_BG_COLOR = "bg_color";
        private static final String COLUMN_BG_TEXTURE_DRAWABLE = "bg_texture_drawable";
        private static final String COLUMN_BG_CUSTOM_TEXTURE_DRAWABLE = "bg_custom_texture_drawable";
        private static final String COLUMN_BG_TEXTURE_SCALE = "bg_texture_scale";
        private static final String COLUMN_BG_TEXTURE_TILE_MODE = "bg_texture_tile_mode";
        private static final String COLUMN_BG_TEXTURE_BLEND_DRAWABLE = "bg_texture_blend_drawable";
        private static final String COLUMN_BG_CUSTOM_TEXTURE_BLEND_DRAWABLE = "bg_custom_texture_blend_drawable";
        private static final String COLUMN_BG_TEXTURE_FILTER_ADJUSTER = "bg_texture_filter_adjuster";
        private static final String COLUMN_BG_TEXTURE_FILTER_OPACITY = "bg_texture_filter_opacity";
        private static final String COLUMN_BG_TEXTURE_FILTER_TYPE = "bg_texture_filter_type";
        private static final String COLUMN_BG_GRADIENT = "bg_gradient";
        private static final String COLUMN_BG_OPACITY = "bg_opacity";
        private static final String COLUMN_DRAFT_GRID = "draw_grid";
        /**
         * Stores 1 for the autosave row and 0 for drafts the user saved. getDrafts and
         * getDraftCount filter on 0.
         */
        private static final String COLUMN_DRAFT_AUTOSAVE = "autosave";
        /**
         * Seconds since the epoch, stored as text by insertDraft.
         */
        private static final String COLUMN_DATE = "draft_date";

        private static final String COLUMN_BG_BORDER_RADIUS_TOP_RIGHT = "bg_border_radius_top_right";
        private static final String COLUMN_BG_BORDER_RADIUS_TOP_LEFT = "bg_border_radius_top_left";
        private static final String COLUMN_BG_BORDER_RADIUS_BOTTOM_LEFT = "bg_border_radius_bottom_left";
        private static final String COLUMN_BG_BORDER_RADIUS_BOTTOM_RIGHT = "bg_border_radius_bottom_right";

        // line
        private static final String TABLE_LINE = "draft_line";
        private static final String COLUMN_LINE_ID = "id";
        private static final String COLUMN_LINE_DRAFT_ID = "draft_id";
        private static final String COLUMN_LINE_POINTS = "points";
        private static final String COLUMN_LINE_WIDTH = "stroke_width";
        private static final String COLUMN_LINE_COLOR = "color";

        // image object
        private static final String TABLE_IMAGE_OBJECT = "draft_object";
        private static final String COLUMN_IMAGE_OBJECT_ID = "id";
        private static final String COLUMN_IMAGE_OBJECT_DRAFT_ID = "draft_id";
        private static final String COLUMN_IMAGE_OBJECT_POSITION = "position";
        private static final String COLUMN_IMAGE_OBJECT_ROTATION = "rotation";
        private static final String COLUMN_IMAGE_OBJECT_SCALE = "scale";
        private static final String COLUMN_IMAGE_OBJECT_PACK = "pack";
        private static final String COLUMN_IMAGE_OBJECT_FOLDER = "folder";
        /**
         * Holds the picture path (the object's tag). getAllFilePaths collects it for backups, and
         * readDraftObjects decodes it.
         */
        private static final String COLUMN_IMAGE_OBJECT_FILE = "file";
        private static final String COLUMN_IMAGE_OBJECT_FLIP_VERTICAL = "flip_vertical";
        private static final String COLUMN_IMAGE_OBJECT_FLIP_HORIZONTAL = "flip_horizontal";
        private static final String COLUMN_IMAGE_OBJECT_BK = "bck";
        private static final String COLUMN_IMAGE_OBJECT_LOCKED = "locked";

        // text object
        private static final String COLUMN_IMAGE_OBJECT_TEXT_SIZE = "text_size";
        private static final String COLUMN_IMAGE_OBJECT_TEXT_SIZE_FLOAT = "text_size_float";
        private static final String COLUMN_IMAGE_OBJECT_COLOR = "color";
        private static final String COLUMN_IMAGE_OBJECT_TYPEFACE = "typeface";
        private static final String COLUMN_IMAGE_OBJECT_CUSTOM_TYPEFACE = "custom_typeface";
        /**
         * A non-empty value marks a text object. readDraftObjects picks the type in the order txt,
         * file, svg_data.
         */
        private static final String COLUMN_IMAGE_OBJECT_TEXT = "txt";
        private static final String COLUMN_IMAGE_OBJECT_BOLD = "bold";
        private static final String COLUMN_IMAGE_OBJECT_ITALIC = "italic";
        private static final String COLUMN_IMAGE_OBJECT_LETTER_SPACING = "letter_spacing";
        private static final String COLUMN_IMAGE_OBJECT_LINE_HEIGHT = "line_height";
        private static final String COLUMN_IMAGE_OBJECT_CURVE_HEIGHT = "curve_height";
        private static final String COLUMN_IMAGE_OBJECT_WAVE_HEIGHT = "wave_height";
        private static final String COLUMN_IMAGE_OBJECT_CIRCULAR_DEGREE = "circular_degree";
        private static final String COLUMN_IMAGE_OBJECT_ALIGN_TEXT = "align_text";
        private static final String COLUMN_IMAGE_OBJECT_UNDERLINE = "underline";
        private static final String COLUMN_IMAGE_OBJECT_STROKE_COLOR = "stroke_color";
        private static final String COLUMN_IMAGE_OBJECT_STROKE_WIDTH = "stroke_width";
        private static final String COLUMN_IMAGE_OBJECT_STROKE_ONLY = "stroke_only";
        private static final String COLUMN_IMAGE_OBJECT_SHADOW_RADIUS = "shadow_radius";
        private static final String COLUMN_IMAGE_OBJECT_SHADOW_X = "shadow_x";
        private static final String COLUMN_IMAGE_OBJECT_SHADOW_Y = "shadow_y";
        private static final String COLUMN_IMAGE_OBJECT_SHADOW_COLOR = "shadow_color";
        private static final String COLUMN_IMAGE_OBJECT_OPACITY = "opacity";
        private static final String COLUMN_IMAGE_OBJECT_TEXTURE_DRAWABLE = "texture_drawable";
        private static final String COLUMN_IMAGE_OBJECT_CUSTOM_TEXTURE_DRAWABLE = "custom_texture_drawable";
        private static final String COLUMN_IMAGE_OBJECT_TEXTURE_SCALE = "texture_scale";
        private static final String COLUMN_IMAGE_OBJECT_TEXTURE_TILE_MODE = "texture_tile_mode";
        private static final String COLUMN_IMAGE_OBJECT_ROTATION_3D_X = "rotation_3d_x";
        private static final String COLUMN_IMAGE_OBJECT_ROTATION_3D_Y = "rotation_3d_y";
        private static final String COLUMN_IMAGE_OBJECT_DEPTH_SIZE_3D = "depth_size_3d";
        private static final String COLUMN_IMAGE_OBJECT_DEPTH_COLOR_3D = "depth_color_3d";
        private static final String COLUMN_IMAGE_OBJECT_TEXTURE_BLEND_DRAWABLE = "texture_blend_drawable";
        private static final String COLUMN_IMAGE_OBJECT_CUSTOM_TEXTURE_BLEND_DRAWABLE = "custom_texture_blend_drawable";
        private static final String COLUMN_IMAGE_OBJECT_TEXTURE_FILTER_ADJUSTER = "texture_filter_adjuster";
        private static final String COLUMN_IMAGE_OBJECT_TEXTURE_FILTER_OPACITY = "texture_filter_opacity";
        private static final String COLUMN_IMAGE_OBJECT_TEXTURE_FILTER_TYPE = "texture_filter_type";
        private static final String COLUMN_IMAGE_OBJECT_GRADIENT = "gradient";
        private static final String COLUMN_IMAGE_OBJECT_WIDTH_RATIO = "width_ratio";
        private static final String COLUMN_IMAGE_OBJECT_HEIGHT_RATIO = "height_ratio";
        private static final String COLUMN_IMAGE_OBJECT_BLEND_WITH_COLOR = "blend_with_color";
        private static final String COLUMN_IMAGE_OBJECT_SKEW_X = "skew_x";
        private static final String COLUMN_IMAGE_OBJECT_SKEW_Y = "skew_y";

        //svg object
        private static final String COLUMN_IMAGE_OBJECT_SVG_DATA = "svg_data";
        private static final String COLUMN_IMAGE_OBJECT_SVG_SIZE = "svg_size";
        private static final String COLUMN_IMAGE_OBJECT_SVG_VERSION = "svg_version";
        private static final String COLUMN_IMAGE_OBJECT_LOGO_ID = "logo_id";
        private static final String COLUMN_IMAGE_OBJECT_LOGO_TYPE = "logo_type";

        // purchased_logos
        private static final String TABLE_PURCHASED_LOGOS = "purchased_logos";
        private static final String COLUMN_PURCHASED_LOGO_ID = "id";
        private static final String COLUMN_PURCHASED_LOGO_VALUE = "logo_id";

        // draft_gradient
        private static final String TABLE_DRAFT_GRADIENT = "draft_gradient";
        private static final String COLUMN_GRADIENT_ID = "id";
        private static final String COLUMN_GRADIENT_VALUE = "gradient";

        // draft_solid
        private static final String TABLE_DRAFT_SOLID = "draft_solid";
        private static final String COLUMN_SOLID_ID = "id";
        private static final String COLUMN_SOLID_VALUE = "color";

        /**
         * Called by SQLiteOpenHelper only when the file has no tables yet. It creates every table
         * with all current columns, so a new install never runs onUpgrade. Any column added in
         * onUpgrade must also be added here with the same type and default.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            // Opacity columns default to 255 and most other numbers to 0. The AUTOINCREMENT ids
            // start at 1, which lets insertSolid and insertGradient use 0 for "not inserted".
            String create_table = "CREATE TABLE " + TABLE_DRAFT + " (" +
                    COLUMN_DRAFT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_DRAFT_NAME + " TEXT, " +
                    COLUMN_DRAFT_WIDTH + " INTEGER, " +
                    COLUMN_DRAFT_HEIGHT + " INTEGER, " +
                    COLUMN_BG_COLOR + " INTEGER, " +
                    COLUMN_BG_TEXTURE_DRAWABLE + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_BG_CUSTOM_TEXTURE_DRAWABLE + " BLOB, " +
                    COLUMN_BG_TEXTURE_SCALE + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_BG_TEXTURE_TILE_MODE + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_DRAFT_GRID + " INTEGER, " +
                    COLUMN_DRAFT_AUTOSAVE + " INTEGER," +
                    COLUMN_BG_TEXTURE_BLEND_DRAWABLE + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_BG_TEXTURE_FILTER_ADJUSTER + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_BG_TEXTURE_FILTER_OPACITY + " INTEGER NOT NULL DEFAULT 255," +
                    COLUMN_BG_CUSTOM_TEXTURE_BLEND_DRAWABLE + " BLOB, " +
                    COLUMN_BG_TEXTURE_FILTER_TYPE + " BLOB," +
                    COLUMN_BG_BORDER_RADIUS_TOP_RIGHT + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_BG_BORDER_RADIUS_TOP_LEFT + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_BG_BORDER_RADIUS_BOTTOM_LEFT + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_BG_BORDER_RADIUS_BOTTOM_RIGHT + " INTEGER NOT NULL DEFAULT 0," +
                    COLUMN_BG_OPACITY + " INTEGER NOT NULL DEFAULT 255," +
                    COLUMN_BG_GRADIENT + " TEXT," +
                    COLUMN_DATE + " TEXT" + ")";
            db.execSQL(create_table);

            String create_table_for_line = "CREATE TABLE " + TABLE_LINE + " (" +
                    COLUMN_LINE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_LINE_DRAFT_ID + " INTEGER NOT NULL, " +
                    COLUMN_LINE_POINTS + " BLOB, " +
                    COLUMN_LINE_WIDTH + " REAL, " +
                    COLUMN_LINE_COLOR + " INTEGER)";
            db.execSQL(create_table_for_line);

            String create_table_for_object = "CREATE TABLE " + TABLE_IMAGE_OBJECT + " (" +
                    COLUMN_IMAGE_OBJECT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_IMAGE_OBJECT_DRAFT_ID + " INTEGER NOT NULL, " +
                    COLUMN_IMAGE_OBJECT_POSITION + " BLOB," +
                    COLUMN_IMAGE_OBJECT_ROTATION + " REAL, " +
                    COLUMN_IMAGE_OBJECT_SCALE + " REAL," +
                    COLUMN_IMAGE_OBJECT_PACK + " BLOB, " +
                    COLUMN_IMAGE_OBJECT_FOLDER + " BLOB, " +
                    COLUMN_IMAGE_OBJECT_FILE + " BLOB, " +
                    COLUMN_IMAGE_OBJECT_FLIP_VERTICAL + " INTEGER, " +
                    COLUMN_IMAGE_OBJECT_FLIP_HORIZONTAL + " INTEGER," +
                    COLUMN_IMAGE_OBJECT_BK + " INTEGER, " +
                    COLUMN_IMAGE_OBJECT_LOCKED + " INTEGER," +
                    COLUMN_IMAGE_OBJECT_TEXT_SIZE + " INTEGER, " +
                    COLUMN_IMAGE_OBJECT_TEXT_SIZE_FLOAT + " FLOAT NOT NULL DEFAULT 0, " +
                    COLUMN_IMAGE_OBJECT_COLOR + " INTEGER, " +
                    COLUMN_IMAGE_OBJECT_TYPEFACE + " INTEGER, " +
                    COLUMN_IMAGE_OBJECT_CUSTOM_TYPEFACE + " BLOB, " +
                    COLUMN_IMAGE_OBJECT_TEXT + " BLOB, " +
                    COLUMN_IMAGE_OBJECT_BOLD + " INTEGER, " +
                    COLUMN_IMAGE_OBJECT_ITALIC + " INTEGER," +
                    COLUMN_IMAGE_OBJECT_LETTER_SPACING + " INTEGER NOT NULL DEFAULT 0," +
                    COLUMN_IMAGE_OBJECT_LINE_HEIGHT + " INTEGER NOT NULL DEFAULT 0," +
                    COLUMN_IMAGE_OBJECT_CURVE_HEIGHT + " INTEGER NOT NULL DEFAULT 0," +
                    COLUMN_IMAGE_OBJECT_WAVE_HEIGHT + " INTEGER NOT NULL DEFAULT 0," +
                    COLUMN_IMAGE_OBJECT_CIRCULAR_DEGREE + " INTEGER NOT NULL DEFAULT 0," +
                    COLUMN_IMAGE_OBJECT_ALIGN_TEXT + " INTEGER NOT NULL DEFAULT 0," +
                    COLUMN_IMAGE_OBJECT_UNDERLINE + " INTEGER NOT NULL DEFAULT 0," +
                    COLUMN_IMAGE_OBJECT_STROKE_COLOR + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_IMAGE_OBJECT_STROKE_WIDTH + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_IMAGE_OBJECT_STROKE_ONLY + " INTEGER NOT NULL DEFAULT 0," +
                    COLUMN_IMAGE_OBJECT_SHADOW_RADIUS + " FLOAT, " +
                    COLUMN_IMAGE_OBJECT_SHADOW_X + " INTEGER, " +
                    COLUMN_IMAGE_OBJECT_SHADOW_Y + " INTEGER, " +
                    COLUMN_IMAGE_OBJECT_SHADOW_COLOR + " INTEGER, " +
                    COLUMN_IMAGE_OBJECT_OPACITY + " INTEGER," +
                    COLUMN_IMAGE_OBJECT_TEXTURE_DRAWABLE + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_IMAGE_OBJECT_CUSTOM_TEXTURE_DRAWABLE + " BLOB," +
                    COLUMN_IMAGE_OBJECT_TEXTURE_SCALE + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_IMAGE_OBJECT_TEXTURE_TILE_MODE + " INTEGER NOT NULL DEFAULT 0," +
                    COLUMN_IMAGE_OBJECT_ROTATION_3D_X + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_IMAGE_OBJECT_ROTATION_3D_Y + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_IMAGE_OBJECT_DEPTH_SIZE_3D + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_IMAGE_OBJECT_DEPTH_COLOR_3D + " INTEGER NOT NULL DEFAULT 0," +
                    COLUMN_IMAGE_OBJECT_TEXTURE_BLEND_DRAWABLE + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_IMAGE_OBJECT_TEXTURE_FILTER_ADJUSTER + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_IMAGE_OBJECT_TEXTURE_FILTER_OPACITY + " INTEGER NOT NULL DEFAULT 255," +
                    COLUMN_IMAGE_OBJECT_CUSTOM_TEXTURE_BLEND_DRAWABLE + " BLOB, " +
                    COLUMN_IMAGE_OBJECT_TEXTURE_FILTER_TYPE + " BLOB," +
                    COLUMN_IMAGE_OBJECT_GRADIENT + " TEXT," +
                    COLUMN_IMAGE_OBJECT_WIDTH_RATIO + " REAL NOT NULL DEFAULT 1, " +
                    COLUMN_IMAGE_OBJECT_HEIGHT_RATIO + " REAL NOT NULL DEFAULT 1," +
                    COLUMN_IMAGE_OBJECT_BLEND_WITH_COLOR + " INTEGER NOT NULL DEFAULT 0," +
                    COLUMN_IMAGE_OBJECT_SKEW_X + " FLOAT NOT NULL DEFAULT 0, " +
                    COLUMN_IMAGE_OBJECT_SKEW_Y + " FLOAT NOT NULL DEFAULT 0," +
                    COLUMN_IMAGE_OBJECT_SVG_DATA + " BLOB, " +
                    COLUMN_IMAGE_OBJECT_SVG_SIZE + " FLOAT, " +
                    COLUMN_IMAGE_OBJECT_SVG_VERSION + " INTEGER NOT NULL DEFAULT 0, " +
                    COLUMN_IMAGE_OBJECT_LOGO_ID + " INTEGER, " +
                    COLUMN_IMAGE_OBJECT_LOGO_TYPE + " INTEGER)";
            db.execSQL(create_table_for_object);

            String create_table_for_gradient = "CREATE TABLE " + TABLE_DRAFT_GRADIENT + " (" +
                    COLUMN_GRADIENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_GRADIENT_VALUE + " TEXT, " +
                    COLUMN_DRAFT_NAME + " TEXT)";
            db.execSQL(create_table_for_gradient);

            String create_table_for_solid = "CREATE TABLE " + TABLE_DRAFT_SOLID + " (" +
                    COLUMN_SOLID_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_SOLID_VALUE + " INTEGER, " +
                    COLUMN_DRAFT_NAME + " TEXT)";
            db.execSQL(create_table_for_solid);


            String create_table_for_purchased_logos = "CREATE TABLE " + TABLE_PURCHASED_LOGOS + " (" +
                    COLUMN_PURCHASED_LOGO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_PURCHASED_LOGO_VALUE + " INTEGER UNIQUE)";
            db.execSQL(create_table_for_purchased_logos);
        }

        /**
         * Called when the file's stored version is below 28. The blocks are cumulative. For
         * example, a file at version 20 runs every block whose bound is 20 or more (27, 26, 23,
         * 22, 21, 20) and skips the older ones. Each statement has its own try, so a column that
         * already exists only records an error and the remaining steps still run.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Files at version 27 or below get the filter-opacity columns on both tables, with 255
            // as the default.
            if (oldVersion <= 27) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_DRAFT + " ADD COLUMN " + COLUMN_BG_TEXTURE_FILTER_OPACITY + " INTEGER NOT NULL DEFAULT 255");
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_TEXTURE_FILTER_OPACITY + " INTEGER NOT NULL DEFAULT 255");
                } catch (SQLException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
            // Files at version 26 or below get the draft_date column. Old rows keep a null date.
            if (oldVersion <= 26) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_DRAFT + " ADD COLUMN " + COLUMN_DATE + " TEXT");
                } catch (SQLException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
            // The background opacity column, with 255 as its default.
            if (oldVersion <= 23) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_DRAFT + " ADD COLUMN " + COLUMN_BG_OPACITY + " INTEGER NOT NULL DEFAULT 255");
                } catch (SQLException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
            if (oldVersion <= 22) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_SVG_VERSION + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
            if (oldVersion <= 21) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_CIRCULAR_DEGREE + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
            // The two skew columns each have their own try, so one existing column does not stop
            // the other being added.
            if (oldVersion <= 20) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_SKEW_X + " FLOAT NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_SKEW_Y + " FLOAT NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
            if (oldVersion <= 19) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_DRAFT + " ADD COLUMN " + COLUMN_BG_BORDER_RADIUS_TOP_RIGHT + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_DRAFT + " ADD COLUMN " + COLUMN_BG_BORDER_RADIUS_TOP_LEFT + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_DRAFT + " ADD COLUMN " + COLUMN_BG_BORDER_RADIUS_BOTTOM_LEFT + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_DRAFT + " ADD COLUMN " + COLUMN_BG_BORDER_RADIUS_BOTTOM_RIGHT + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // Creates the purchased-logos table for files that predate it, with the same
            // definition as in onCreate.
            if (oldVersion <= 18) {
                try {
                    String create_table_for_purchased_logos = "CREATE TABLE " + TABLE_PURCHASED_LOGOS + " (" +
                            COLUMN_PURCHASED_LOGO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            COLUMN_PURCHASED_LOGO_VALUE + " INTEGER UNIQUE)";
                    db.execSQL(create_table_for_purchased_logos);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion <= 17) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_BLEND_WITH_COLOR + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion <= 16) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_WIDTH_RATIO + " REAL NOT NULL DEFAULT 1");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_HEIGHT_RATIO + " REAL NOT NULL DEFAULT 1");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion <= 15) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_UNDERLINE + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The solid and gradient tables came in the same step as the underline,
                // background-gradient and object-gradient columns.
                try {
                    String create_table_for_solid = "CREATE TABLE " + TABLE_DRAFT_SOLID + " (" +
                            COLUMN_SOLID_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            COLUMN_SOLID_VALUE + " INTEGER, " +
                            COLUMN_DRAFT_NAME + " TEXT)";
                    db.execSQL(create_table_for_solid);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    String create_table_for_gradient = "CREATE TABLE " + TABLE_DRAFT_GRADIENT + " (" +
                            COLUMN_GRADIENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            COLUMN_GRADIENT_VALUE + " TEXT, " +
                            COLUMN_DRAFT_NAME + " TEXT)";
                    db.execSQL(create_table_for_gradient);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_DRAFT + " ADD COLUMN " + COLUMN_BG_GRADIENT + " TEXT");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_GRADIENT + " TEXT");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion <= 14) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_CUSTOM_TYPEFACE + " BLOB");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion <= 13) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_LINE_HEIGHT + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion <= 12) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_TEXT_SIZE_FLOAT + " FLOAT NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion <= 11) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_STROKE_ONLY + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion <= 10) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_STROKE_COLOR + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_STROKE_WIDTH + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion <= 9) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_TEXTURE_BLEND_DRAWABLE + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_DRAFT + " ADD COLUMN " + COLUMN_BG_TEXTURE_BLEND_DRAWABLE + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_CUSTOM_TEXTURE_BLEND_DRAWABLE + " BLOB");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_DRAFT + " ADD COLUMN " + COLUMN_BG_CUSTOM_TEXTURE_BLEND_DRAWABLE + " BLOB");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_TEXTURE_FILTER_ADJUSTER + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_DRAFT + " ADD COLUMN " + COLUMN_BG_TEXTURE_FILTER_ADJUSTER + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_TEXTURE_FILTER_TYPE + " BLOB");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_DRAFT + " ADD COLUMN " + COLUMN_BG_TEXTURE_FILTER_TYPE + " BLOB");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion <= 8) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_ALIGN_TEXT + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion <= 7) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_TEXTURE_SCALE + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_TEXTURE_TILE_MODE + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_DRAFT + " ADD COLUMN " + COLUMN_BG_TEXTURE_SCALE + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_DRAFT + " ADD COLUMN " + COLUMN_BG_TEXTURE_TILE_MODE + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion <= 6) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_ROTATION_3D_X + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_ROTATION_3D_Y + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_DEPTH_SIZE_3D + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_DEPTH_COLOR_3D + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion <= 5) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_CUSTOM_TEXTURE_DRAWABLE + " BLOB");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_DRAFT + " ADD COLUMN " + COLUMN_BG_CUSTOM_TEXTURE_DRAWABLE + " BLOB");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion <= 4) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_IMAGE_OBJECT + " ADD COLUMN " + COLUMN_IMAGE_OBJECT_TEXTURE_DRAWABLE + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + TABLE_DRAFT + " ADD COLUMN " + COLUMN_BG_TEXTURE_DRAWABLE + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Counts user-saved drafts by the cursor's row count. The ORDER BY has no effect on the
         * result.
         */
        public int getDraftCount() {
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM " + TABLE_DRAFT + " WHERE autosave = 0 order by " + COLUMN_DRAFT_ID + " DESC", null)) {
                return cursor.getCount();
            }
        }

        /**
         * Reads id, name, size and date of every non-autosave draft, highest id (newest) first. An
         * empty table gives an empty list, never null.
         */
        public ArrayList getDrafts() {
            ArrayList drafts = new ArrayList();
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT " + COLUMN_DRAFT_ID + ", " + COLUMN_DRAFT_NAME + ", " + COLUMN_DRAFT_WIDTH + ", " + COLUMN_DRAFT_HEIGHT + ", " + COLUMN_DATE + " FROM " + TABLE_DRAFT + " WHERE autosave = 0 order by " + COLUMN_DRAFT_ID + " DESC", null)) {
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        drafts.add(new DraftSummary(cursor.getInt(cursor.getColumnIndex(COLUMN_DRAFT_ID)), cursor.getString(cursor.getColumnIndex(COLUMN_DRAFT_NAME)), cursor.getInt(cursor.getColumnIndex(COLUMN_DRAFT_WIDTH)), cursor.getInt(cursor.getColumnIndex(COLUMN_DRAFT_HEIGHT)), cursor.getString(cursor.getColumnIndex(COLUMN_DATE))));
                    }
                }
            }
            return drafts;
        }

        /**
         * Returns the id of the newest row with autosave = 1, or 0 when there is none or the query
         * fails. insertDraft deletes the previous autosave before adding one, so normally at most
         * one such row exists.
         */
        public int getAutosaveId() {
            SQLiteDatabase db = getReadableDatabase();
            try (Cursor cursor = db.query(TABLE_DRAFT, new String[]{COLUMN_DRAFT_ID}, COLUMN_DRAFT_AUTOSAVE + "=?", new String[]{"1"}, null, null, COLUMN_DRAFT_ID + " DESC")) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    return cursor.getInt(cursor.getColumnIndex(COLUMN_DRAFT_ID));
                } else {
                    return 0;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Collects the custom typeface path of every object in every draft, autosave included,
         * skipping null and empty values. Duplicates are kept.
         */
        public ArrayList getCustomTypefaces() {
            ArrayList customTypefaces = new ArrayList();
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT " + COLUMN_IMAGE_OBJECT_CUSTOM_TYPEFACE + " FROM " + TABLE_IMAGE_OBJECT + " WHERE " + COLUMN_IMAGE_OBJECT_CUSTOM_TYPEFACE + " is not null and " + COLUMN_IMAGE_OBJECT_CUSTOM_TYPEFACE + " != ''", null)) {
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        customTypefaces.add(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_CUSTOM_TYPEFACE)));
                    }
                }
            }
            return customTypefaces;
        }

        /**
         * Runs five single-column queries and appends their results in this order: object picture
         * file, object custom texture, object custom blend texture, background custom texture,
         * background custom blend texture. Each query is ordered by its table's id, descending.
         */
        public ArrayList getAllFilePaths() {
            ArrayList results = new ArrayList();
            SQLiteDatabase database = getReadableDatabase();
            try (Cursor cursor = database.query(TABLE_IMAGE_OBJECT, new String[]{COLUMN_IMAGE_OBJECT_FILE + " as _file"}, null, null, null, null, COLUMN_IMAGE_OBJECT_ID + " DESC")) {
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        results.add(cursor.getString(cursor.getColumnIndex("_file")));
                    }
                }
            }
            try (Cursor cursor = database.query(TABLE_IMAGE_OBJECT, new String[]{COLUMN_IMAGE_OBJECT_CUSTOM_TEXTURE_DRAWABLE + " as _custom_texture_drawable"}, null, null, null, null, COLUMN_IMAGE_OBJECT_ID + " DESC")) {
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        results.add(cursor.getString(cursor.getColumnIndex("_custom_texture_drawable")));
                    }
                }
            }
            try (Cursor cursor = database.query(TABLE_IMAGE_OBJECT, new String[]{COLUMN_IMAGE_OBJECT_CUSTOM_TEXTURE_BLEND_DRAWABLE + " as _custom_texture_blend_drawable"}, null, null, null, null, COLUMN_IMAGE_OBJECT_ID + " DESC")) {
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        results.add(cursor.getString(cursor.getColumnIndex("_custom_texture_blend_drawable")));
                    }
                }
            }
            try (Cursor cursor = database.query(TABLE_DRAFT, new String[]{COLUMN_BG_CUSTOM_TEXTURE_DRAWABLE + " as _bg_custom_texture_drawable"}, null, null, null, null, COLUMN_DRAFT_ID + " DESC")) {
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        results.add(cursor.getString(cursor.getColumnIndex("_bg_custom_texture_drawable")));
                    }
                }
            }
            try (Cursor cursor = database.query(TABLE_DRAFT, new String[]{COLUMN_BG_CUSTOM_TEXTURE_BLEND_DRAWABLE + " as _bg_custom_texture_blend_drawable"}, null, null, null, null, COLUMN_DRAFT_ID + " DESC")) {
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        results.add(cursor.getString(cursor.getColumnIndex("_bg_custom_texture_blend_drawable")));
                    }
                }
            }
            // removeAll with a one-element set removes every occurrence, so all nulls and then all
            // empty strings leave the list. The result holds only real paths, duplicates included.
            results.removeAll(Collections.singleton(null));
            results.removeAll(Collections.singleton(""));
            return results;
        }

        /**
         * Like each single-field getter below, this queries one column of one draft row by id and
         * reads the first row. If the id matches no row, reading the empty cursor throws;
         * loadDraftState catches that. The cursor is closed by try-with-resources. A stored 1
         * means true, and any other value means false.
         */
        public boolean getDrawGrid(int draftId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT, new String[]{COLUMN_DRAFT_GRID}, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)}, null, null, null)) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(COLUMN_DRAFT_GRID)) == 1;
            }
        }

        /**
         * Returns the stored canvas height in pixels; the first row is read, as in getDrawGrid.
         */
        public int getCanvasHeight(int draftId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT, new String[]{COLUMN_DRAFT_HEIGHT}, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)}, null, null, null)) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(COLUMN_DRAFT_HEIGHT));
            }
        }

        /**
         * Returns the stored canvas width. loadDraftState passes it to the editor's setCanvasSize
         * together with the height.
         */
        public int getCanvasWidth(int draftId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT, new String[]{COLUMN_DRAFT_WIDTH}, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)}, null, null, null)) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(COLUMN_DRAFT_WIDTH));
            }
        }

        public int getBgColor(int draftId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT, new String[]{COLUMN_BG_COLOR}, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)}, null, null, null)) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(COLUMN_BG_COLOR));
            }
        }

        /**
         * Returns the relocated custom blend texture path of the background. Rows without one
         * return null.
         */
        public String getBgCustomTextureBlendDrawable(int draftId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT, new String[]{COLUMN_BG_CUSTOM_TEXTURE_BLEND_DRAWABLE}, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)}, null, null, null)) {
                cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex(COLUMN_BG_CUSTOM_TEXTURE_BLEND_DRAWABLE));
            }
        }

        public int getBgTextureDrawable(int draftId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT, new String[]{COLUMN_BG_TEXTURE_DRAWABLE}, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)}, null, null, null)) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(COLUMN_BG_TEXTURE_DRAWABLE));
            }
        }

        /**
         * Returns the relocated custom background texture path, or null when the draft has none.
         */
        public String getBgCustomTextureDrawable(int draftId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT, new String[]{COLUMN_BG_CUSTOM_TEXTURE_DRAWABLE}, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)}, null, null, null)) {
                cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex(COLUMN_BG_CUSTOM_TEXTURE_DRAWABLE));
            }
        }

        public int getBgTextureScale(int draftId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT, new String[]{COLUMN_BG_TEXTURE_SCALE}, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)}, null, null, null)) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(COLUMN_BG_TEXTURE_SCALE));
            }
        }

        public int getBgTextureTileMode(int draftId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT, new String[]{COLUMN_BG_TEXTURE_TILE_MODE}, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)}, null, null, null)) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(COLUMN_BG_TEXTURE_TILE_MODE));
            }
        }

        public int getBgTextureBlendDrawable(int draftId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT, new String[]{COLUMN_BG_TEXTURE_BLEND_DRAWABLE}, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)}, null, null, null)) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(COLUMN_BG_TEXTURE_BLEND_DRAWABLE));
            }
        }

        public int getBgTextureFilterAdjuster(int draftId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT, new String[]{COLUMN_BG_TEXTURE_FILTER_ADJUSTER}, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)}, null, null, null)) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(COLUMN_BG_TEXTURE_FILTER_ADJUSTER));
            }
        }

        public int getBgTextureFilterOpacity(int draftId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT, new String[]{COLUMN_BG_TEXTURE_FILTER_OPACITY}, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)}, null, null, null)) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(COLUMN_BG_TEXTURE_FILTER_OPACITY));
            }
        }

        /**
         * Unlike the object reader, this returns null as stored when no filter type was saved.
         */
        public String getBgTextureFilterType(int draftId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT, new String[]{COLUMN_BG_TEXTURE_FILTER_TYPE}, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)}, null, null, null)) {
                cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex(COLUMN_BG_TEXTURE_FILTER_TYPE));
            }
        }

        public int getBgBorderRadiusTopRight(int draftId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT, new String[]{COLUMN_BG_BORDER_RADIUS_TOP_RIGHT}, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)}, null, null, null)) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(COLUMN_BG_BORDER_RADIUS_TOP_RIGHT));
            }
        }

        public int getBgBorderRadiusTopLeft(int draftId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT, new String[]{COLUMN_BG_BORDER_RADIUS_TOP_LEFT}, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)}, null, null, null)) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(COLUMN_BG_BORDER_RADIUS_TOP_LEFT));
            }
        }

        public int getBgBorderRadiusBottomLeft(int draftId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT, new String[]{COLUMN_BG_BORDER_RADIUS_BOTTOM_LEFT}, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)}, null, null, null)) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(COLUMN_BG_BORDER_RADIUS_BOTTOM_LEFT));
            }
        }

        public int getBgBorderRadiusBottomRight(int draftId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT, new String[]{COLUMN_BG_BORDER_RADIUS_BOTTOM_RIGHT}, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)}, null, null, null)) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(COLUMN_BG_BORDER_RADIUS_BOTTOM_RIGHT));
            }
        }

        public int getBgOpacity(int draftId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT, new String[]{COLUMN_BG_OPACITY}, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)}, null, null, null)) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(COLUMN_BG_OPACITY));
            }
        }

        /**
         * A null gradient comes back as "", so callers always get a string.
         */
        public String getBgGradient(int draftId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT, new String[]{COLUMN_BG_GRADIENT}, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)}, null, null, null)) {
                cursor.moveToFirst();
                String gradient = cursor.getString(cursor.getColumnIndex(COLUMN_BG_GRADIENT));
                return gradient != null ? gradient : "";
            }
        }

        /**
         * Rewrites the object's paths through relocateObjectPaths first, then stores the shared
         * properties and the type-specific columns as one row. Position goes in as "x,y", e.g.
         * "120,340", which readDraftObjects splits on the comma.
         */
        public void insertDraftObject(long draftId, ImageObject obj) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            try {
                relocateObjectPaths(obj);
                values.put(COLUMN_IMAGE_OBJECT_DRAFT_ID, draftId);
                values.put(COLUMN_IMAGE_OBJECT_POSITION, String.format("%d,%d", obj.getPosition().x, obj.getPosition().y));
                values.put(COLUMN_IMAGE_OBJECT_ROTATION, obj.getRotation());
                values.put(COLUMN_IMAGE_OBJECT_FILE, obj.tag);
                values.put(COLUMN_IMAGE_OBJECT_FLIP_VERTICAL, obj.flipVertical ? 1 : 0);
                values.put(COLUMN_IMAGE_OBJECT_FLIP_HORIZONTAL, obj.flipHorizontal ? 1 : 0);
                values.put(COLUMN_IMAGE_OBJECT_LOCKED, obj.locked ? 1 : 0);
                values.put(COLUMN_IMAGE_OBJECT_STROKE_COLOR, obj.strokeColor);
                values.put(COLUMN_IMAGE_OBJECT_STROKE_WIDTH, obj.strokeWidth);
                values.put(COLUMN_IMAGE_OBJECT_STROKE_ONLY, obj.strokeOnly);
                values.put(COLUMN_IMAGE_OBJECT_SHADOW_RADIUS, obj.shadowRadius);
                values.put(COLUMN_IMAGE_OBJECT_SHADOW_X, obj.shadowX);
                values.put(COLUMN_IMAGE_OBJECT_SHADOW_Y, obj.shadowY);
                values.put(COLUMN_IMAGE_OBJECT_SHADOW_COLOR, obj.shadowColor);
                values.put(COLUMN_IMAGE_OBJECT_OPACITY, obj.opacity);
                values.put(COLUMN_IMAGE_OBJECT_TEXTURE_DRAWABLE, obj.textureDrawable);
                values.put(COLUMN_IMAGE_OBJECT_CUSTOM_TEXTURE_DRAWABLE, obj.customTextureDrawable);
                values.put(COLUMN_IMAGE_OBJECT_ROTATION_3D_X, obj.rotation3dX);
                values.put(COLUMN_IMAGE_OBJECT_ROTATION_3D_Y, obj.rotation3dY);
                values.put(COLUMN_IMAGE_OBJECT_DEPTH_SIZE_3D, obj.depthSize3d);
                values.put(COLUMN_IMAGE_OBJECT_TEXTURE_SCALE, obj.textureScale);
                values.put(COLUMN_IMAGE_OBJECT_TEXTURE_TILE_MODE, obj.textureTileMode);
                values.put(COLUMN_IMAGE_OBJECT_SKEW_X, obj.skewX);
                values.put(COLUMN_IMAGE_OBJECT_SKEW_Y, obj.skewY);
                values.put(COLUMN_IMAGE_OBJECT_WIDTH_RATIO, obj.widthRatio);
                values.put(COLUMN_IMAGE_OBJECT_HEIGHT_RATIO, obj.heightRatio);
                values.put(COLUMN_IMAGE_OBJECT_BLEND_WITH_COLOR, obj.textureBlendMode);
                values.put(COLUMN_IMAGE_OBJECT_TEXTURE_BLEND_DRAWABLE, obj.textureBlendDrawable);
                values.put(COLUMN_IMAGE_OBJECT_CUSTOM_TEXTURE_BLEND_DRAWABLE, obj.customTextureBlendDrawable);
                values.put(COLUMN_IMAGE_OBJECT_TEXTURE_FILTER_ADJUSTER, obj.textureFilterAdjuster);
                values.put(COLUMN_IMAGE_OBJECT_TEXTURE_FILTER_OPACITY, obj.textureFilterOpacity);
                values.put(COLUMN_IMAGE_OBJECT_TEXTURE_FILTER_TYPE, obj.textureFilterType);
                // TextObject is tested first, then SvgLogoObject, then PictureObject. Any other
                // ImageObject stores no scale.
                if (obj instanceof TextObject) {
                    TextObject textObject = (TextObject) obj;
                    values.put(COLUMN_IMAGE_OBJECT_TEXT_SIZE_FLOAT, textObject.getTextSize());
                    values.put(COLUMN_IMAGE_OBJECT_COLOR, textObject.getColor());
                    values.put(COLUMN_IMAGE_OBJECT_TYPEFACE, textObject.getTypeFace());
                    values.put(COLUMN_IMAGE_OBJECT_CUSTOM_TYPEFACE, textObject.getCustomTypeface());
                    values.put(COLUMN_IMAGE_OBJECT_TEXT, textObject.getText());
                    values.put(COLUMN_IMAGE_OBJECT_BOLD, textObject.isBold() ? 1 : 0);
                    values.put(COLUMN_IMAGE_OBJECT_ITALIC, textObject.isItalic() ? 1 : 0);
                    values.put(COLUMN_IMAGE_OBJECT_LETTER_SPACING, textObject.getLetterSpacing());
                    values.put(COLUMN_IMAGE_OBJECT_LINE_HEIGHT, textObject.getLineHeight());
                    values.put(COLUMN_IMAGE_OBJECT_CURVE_HEIGHT, textObject.getCurveHeight());
                    values.put(COLUMN_IMAGE_OBJECT_WAVE_HEIGHT, textObject.getWaveHeight());
                    values.put(COLUMN_IMAGE_OBJECT_CIRCULAR_DEGREE, textObject.getCircularTextDegree());
                    values.put(COLUMN_IMAGE_OBJECT_ALIGN_TEXT, textObject.getAlignText());
                    values.put(COLUMN_IMAGE_OBJECT_UNDERLINE, textObject.getUnderline());
                    values.put(COLUMN_IMAGE_OBJECT_GRADIENT, textObject.getGradient());
                    // Each type fills the columns of the other types with "". readDraftObjects
                    // calls length() on txt and svg_data, so a stored null would cost that row.
                    values.put(COLUMN_IMAGE_OBJECT_SVG_DATA, "");
                    values.put(COLUMN_IMAGE_OBJECT_SCALE, obj.getScale());
                } else if (obj instanceof SvgLogoObject) {
                    SvgLogoObject svgLogoObject = (SvgLogoObject) obj;
                    values.put(COLUMN_IMAGE_OBJECT_SVG_SIZE, svgLogoObject.getSvgSize());
                    values.put(COLUMN_IMAGE_OBJECT_SVG_DATA, svgLogoObject.getSvgData());
                    values.put(COLUMN_IMAGE_OBJECT_SVG_VERSION, svgLogoObject.getSvgVersion());
                    values.put(COLUMN_IMAGE_OBJECT_LOGO_ID, svgLogoObject.getLogoID());
                    values.put(COLUMN_IMAGE_OBJECT_LOGO_TYPE, svgLogoObject.getLogoType());
                    values.put(COLUMN_IMAGE_OBJECT_TEXT, "");
                    values.put(COLUMN_IMAGE_OBJECT_SCALE, obj.getScale());
                } else if (obj instanceof PictureObject) {
                    PictureObject pictureObject = (PictureObject) obj;
                    values.put(COLUMN_IMAGE_OBJECT_SVG_DATA, "");
                    values.put(COLUMN_IMAGE_OBJECT_TEXT, "");
                    // The stored scale is baseWidth divided by textureOffsetX, times scale. For
                    // example, 500 / 250 * 0.5 = 1.0.
                    values.put(COLUMN_IMAGE_OBJECT_SCALE, ((1f * pictureObject.baseWidth / (pictureObject.textureOffsetX * 1f)) * pictureObject.scale));
                } else {
                    values.put(COLUMN_IMAGE_OBJECT_SVG_DATA, "");
                    values.put(COLUMN_IMAGE_OBJECT_TEXT, "");
                }
                db.insert(TABLE_IMAGE_OBJECT, null, values);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                values.put(COLUMN_IMAGE_OBJECT_TEXT, "");
                values.put(COLUMN_IMAGE_OBJECT_SVG_DATA, "");
            }
        }

        /**
         * Inserts one draft row and returns SQLite's row id, or -1 if the insert fails. The name,
         * size and all background settings are stored, and the current time is stamped as the
         * draft date.
         */
        public long insertDraft(String name, int width, int height, int bgColor, int bgTextureDrawable,
                                String bgCustomTextureDrawable, float bgTextureScale, int bgTextureTileMode,
                                boolean showGrid, boolean autosave, int bgTextureBlendDrawable,
                                String bgCustomTextureBlendDrawable, int bgTextureFilterAdjuster,
                                int bgTextureFilterOpacity, String bgTextureFilterType, String bgGradient,
                                int bgBorderRadiusTopRight, int bgBorderRadiusTopLeft,
                                int bgBorderRadiusBottomLeft, int bgBorderRadiusBottomRight, int bgOpacity) {

            // delete autosave draft
            if (autosave) {
                // Only one autosave is kept. The previous one is removed together with its object
                // rows before the new one is inserted.
                int autosaveDraftId = getAutosaveId();
                if (autosaveDraftId > 0) {
                    deleteDraft(autosaveDraftId);
                }
            }

            // Whole seconds. For example, a clock value of 1234567 ms is stored as "1234".
            String draftDate = Long.toString(System.currentTimeMillis() / 1000);

            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLUMN_DRAFT_NAME, name);
            values.put(COLUMN_DATE, draftDate);
            values.put(COLUMN_DRAFT_WIDTH, width);
            values.put(COLUMN_DRAFT_HEIGHT, height);
            values.put(COLUMN_BG_COLOR, bgColor);
            values.put(COLUMN_BG_TEXTURE_DRAWABLE, bgTextureDrawable);
            values.put(COLUMN_BG_CUSTOM_TEXTURE_DRAWABLE, bgCustomTextureDrawable);
            values.put(COLUMN_BG_TEXTURE_SCALE, bgTextureScale);
            values.put(COLUMN_BG_TEXTURE_TILE_MODE, bgTextureTileMode);
            values.put(COLUMN_BG_TEXTURE_BLEND_DRAWABLE, bgTextureBlendDrawable);
            values.put(COLUMN_BG_CUSTOM_TEXTURE_BLEND_DRAWABLE, bgCustomTextureBlendDrawable);
            values.put(COLUMN_BG_TEXTURE_FILTER_ADJUSTER, bgTextureFilterAdjuster);
            values.put(COLUMN_BG_TEXTURE_FILTER_OPACITY, bgTextureFilterOpacity);
            values.put(COLUMN_BG_TEXTURE_FILTER_TYPE, bgTextureFilterType);
            values.put(COLUMN_BG_GRADIENT, bgGradient);
            values.put(COLUMN_BG_OPACITY, bgOpacity);
            values.put(COLUMN_BG_BORDER_RADIUS_TOP_RIGHT, bgBorderRadiusTopRight);
            values.put(COLUMN_BG_BORDER_RADIUS_TOP_LEFT, bgBorderRadiusTopLeft);
            values.put(COLUMN_BG_BORDER_RADIUS_BOTTOM_LEFT, bgBorderRadiusBottomLeft);
            values.put(COLUMN_BG_BORDER_RADIUS_BOTTOM_RIGHT, bgBorderRadiusBottomRight);
            values.put(COLUMN_DRAFT_GRID, showGrid ? 1 : 0);
            values.put(COLUMN_DRAFT_AUTOSAVE, autosave ? 1 : 0);

            // insert row
            return db.insert(TABLE_DRAFT, null, values);
        }

        /**
         * Deletes the object rows first, then the draft row. The thumbnail file is left for the
         * caller to remove.
         */
        public void deleteDraft(int draftId) {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TABLE_IMAGE_OBJECT, COLUMN_IMAGE_OBJECT_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)});
            db.delete(TABLE_DRAFT, COLUMN_DRAFT_ID + "=?", new String[]{String.valueOf(draftId)});
        }

        /**
         * Updates only the name column by id. A failure is recorded and nothing else changes.
         */
        public void renameDraft(String draftId, String name) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_DRAFT_NAME, name);
                db.update(TABLE_DRAFT, contentValues, "id = ?", new String[]{draftId});
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

        /**
         * Returns all stored logo ids in cursor order, or null when the table is empty.
         */
        public Integer[] getPurchasedLogos() {
            try (Cursor cursor = getReadableDatabase().rawQuery("select " + COLUMN_PURCHASED_LOGO_VALUE + " from " + TABLE_PURCHASED_LOGOS, null)) {
                if (cursor.getCount() > 0) {
                    Integer[] result = new Integer[cursor.getCount()];
                    for (int i = 0; i < result.length; i++) {
                        cursor.moveToPosition(i);
                        result[i] = cursor.getInt(cursor.getColumnIndex(COLUMN_PURCHASED_LOGO_VALUE));
                    }
                    return result;
                } else {
                    return null;
                }
            }

        }

        /**
         * A duplicate id is rejected by the UNIQUE column; addPurchasedLogo checks for it first.
         */
        public void insertPurchasedLogo(Integer logoId) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_PURCHASED_LOGO_VALUE, logoId);
            db.insert(TABLE_PURCHASED_LOGOS, null, values);
        }

        /**
         * Compares with Integer.equals against every saved color and returns 0 for a duplicate.
         * Ids start at 1, so 0 never stands for a real row.
         */
        public long insertSolid(Integer color) {
            ArrayList<ColorItem> solids = getSolids();
            if (solids != null) {
                for (ColorItem item : solids) {
                    if (item.color.equals(color)) {
                        return 0;
                    }
                }
            }
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_SOLID_VALUE, color);
            return db.insert(TABLE_DRAFT_SOLID, null, values);
        }

        /**
         * Returns null, not an empty list, when the table is empty, so callers must check. Newest
         * rows come first.
         */
        public ArrayList getSolids() {
            // The two columns are passed as one string, "id, color". Because query joins the
            // column list into the SELECT text, both columns are still selected.
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT_SOLID, new String[]{"id, color"}, null, null, null, null, "id DESC")) {
                ArrayList<ColorItem> results = new ArrayList<>();
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        results.add(new ColorItem(cursor.getInt(cursor.getColumnIndex("id")),
                                cursor.getInt(cursor.getColumnIndex("color"))));
                    }
                    return results;
                } else {
                    return null;
                }
            }
        }

        /**
         * Same pattern as getSolids: newest first, null rather than an empty list when there is
         * nothing stored.
         */
        public ArrayList getGradients() {
            try (Cursor cursor = getReadableDatabase().query(TABLE_DRAFT_GRADIENT, new String[]{"id, gradient"}, null, null, null, null, "id DESC")) {
                ArrayList<IntStringPair> results = new ArrayList<>();
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        results.add(new IntStringPair(cursor.getInt(cursor.getColumnIndex("id")),
                                cursor.getString(cursor.getColumnIndex("gradient"))));
                    }
                    return results;
                } else {
                    return null;
                }
            }
        }

        /**
         * An exact string match against each saved label counts as a duplicate and returns 0.
         */
        public long insertGradient(String gradient) {
            ArrayList<IntStringPair> gradients = getGradients();
            if (gradients != null) {
                for (IntStringPair item : gradients) {
                    if (item.label.equals(gradient)) {
                        return 0;
                    }
                }
            }
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_GRADIENT_VALUE, gradient);
            return db.insert(TABLE_DRAFT_GRADIENT, null, values);
        }

        /**
         * Deletes one saved gradient by row id. A missing id deletes nothing.
         */
        public void deleteGradient(int id) {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TABLE_DRAFT_GRADIENT, COLUMN_GRADIENT_ID + "=?", new String[]{String.valueOf(id)});
        }

        /**
         * Deletes one saved solid color by row id. A missing id deletes nothing.
         */
        public void deleteSolid(int id) {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TABLE_DRAFT_SOLID, COLUMN_SOLID_ID + "=?", new String[]{String.valueOf(id)});
        }

        /**
         * Builds each IN list by joining the ids. For example, [3, 7] gives "DELETE FROM
         * draft_object WHERE draft_id IN (3, 7);", then the same for draft. The ids must be
         * Integer or Long, because the "%d" thumbnail name throws for other types. The method also
         * does UI work, so it must run on the main thread.
         */
        public void deleteDrafts(List draftIds) {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(String.format("DELETE FROM %s WHERE %s IN (%s);", TABLE_IMAGE_OBJECT, COLUMN_IMAGE_OBJECT_DRAFT_ID,
                    TextUtils.join(", ", draftIds)));
            db.execSQL(String.format("DELETE FROM %s WHERE %s IN (%s);", TABLE_DRAFT, COLUMN_DRAFT_ID,
                    TextUtils.join(", ", draftIds)));
            File thumbFolder = DraftsDialog.this.getContext().getDir("thumbs", Context.MODE_PRIVATE);
            for (Object draftId : draftIds) {
                File draftThumbFile = new File(thumbFolder, String.format("%d.jpg", draftId));
                if (draftThumbFile.exists()) {
                    draftThumbFile.delete();
                }
            }
            // Hides the delete bar, then rebuilds the adapter so that the removed rows and the old
            // selection disappear together.
            DraftsDialog.this.findViewById(R.id.deleteDraftsLayout).setVisibility(View.GONE);
            reloadDraftList();
            updateDraftsCount();
        }

        /**
         * Removes every purchased-logo row; getPurchasedLogos then returns null.
         */
        public void deletePurchasedLogos() {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("delete from " + TABLE_PURCHASED_LOGOS);
        }

        /**
         * Rebuilds the objects of one draft. No ORDER BY is given. A row becomes a TextObject if
         * txt is non-empty, else a PictureObject if file is non-empty and decodes, else an
         * SvgLogoObject if svg_data is non-empty. Rows that fit none of these, or that throw
         * inside the per-row try, are skipped.
         */
        private Vector readDraftObjects(int id) {
            Vector images = new Vector();
            SQLiteDatabase db = getReadableDatabase();
            try (Cursor cursor = db.query(TABLE_IMAGE_OBJECT, new String[]{COLUMN_IMAGE_OBJECT_POSITION, COLUMN_IMAGE_OBJECT_ROTATION,
                            COLUMN_IMAGE_OBJECT_SCALE, COLUMN_IMAGE_OBJECT_FOLDER, COLUMN_IMAGE_OBJECT_FILE, COLUMN_IMAGE_OBJECT_FLIP_VERTICAL, COLUMN_IMAGE_OBJECT_FLIP_HORIZONTAL, COLUMN_IMAGE_OBJECT_BK, COLUMN_IMAGE_OBJECT_LOCKED,
                            COLUMN_IMAGE_OBJECT_TEXT_SIZE, COLUMN_IMAGE_OBJECT_TEXT_SIZE_FLOAT, COLUMN_IMAGE_OBJECT_COLOR, COLUMN_IMAGE_OBJECT_TYPEFACE, COLUMN_IMAGE_OBJECT_CUSTOM_TYPEFACE, COLUMN_IMAGE_OBJECT_TEXT,
                            COLUMN_IMAGE_OBJECT_BOLD, COLUMN_IMAGE_OBJECT_ITALIC, COLUMN_IMAGE_OBJECT_UNDERLINE,
                            COLUMN_IMAGE_OBJECT_LETTER_SPACING, COLUMN_IMAGE_OBJECT_LINE_HEIGHT, COLUMN_IMAGE_OBJECT_CURVE_HEIGHT, COLUMN_IMAGE_OBJECT_WAVE_HEIGHT, COLUMN_IMAGE_OBJECT_CIRCULAR_DEGREE, COLUMN_IMAGE_OBJECT_ALIGN_TEXT, COLUMN_IMAGE_OBJECT_GRADIENT,
                            COLUMN_IMAGE_OBJECT_ROTATION_3D_X, COLUMN_IMAGE_OBJECT_ROTATION_3D_Y, COLUMN_IMAGE_OBJECT_DEPTH_SIZE_3D,
                            COLUMN_IMAGE_OBJECT_TEXTURE_SCALE, COLUMN_IMAGE_OBJECT_TEXTURE_TILE_MODE,
                            COLUMN_IMAGE_OBJECT_STROKE_COLOR, COLUMN_IMAGE_OBJECT_STROKE_WIDTH, COLUMN_IMAGE_OBJECT_STROKE_ONLY,
                            COLUMN_IMAGE_OBJECT_WIDTH_RATIO, COLUMN_IMAGE_OBJECT_HEIGHT_RATIO,
                            COLUMN_IMAGE_OBJECT_BLEND_WITH_COLOR, COLUMN_IMAGE_OBJECT_SKEW_X, COLUMN_IMAGE_OBJECT_SKEW_Y,
                            COLUMN_IMAGE_OBJECT_SHADOW_RADIUS, COLUMN_IMAGE_OBJECT_SHADOW_X, COLUMN_IMAGE_OBJECT_SHADOW_Y, COLUMN_IMAGE_OBJECT_SHADOW_COLOR,
                            COLUMN_IMAGE_OBJECT_OPACITY,
                            COLUMN_IMAGE_OBJECT_TEXTURE_DRAWABLE, COLUMN_IMAGE_OBJECT_CUSTOM_TEXTURE_DRAWABLE,
                            COLUMN_IMAGE_OBJECT_SVG_DATA, COLUMN_IMAGE_OBJECT_SVG_SIZE, COLUMN_IMAGE_OBJECT_SVG_VERSION, COLUMN_IMAGE_OBJECT_LOGO_ID, COLUMN_IMAGE_OBJECT_LOGO_TYPE,
                            COLUMN_IMAGE_OBJECT_TEXTURE_BLEND_DRAWABLE, COLUMN_IMAGE_OBJECT_CUSTOM_TEXTURE_BLEND_DRAWABLE,
                            COLUMN_IMAGE_OBJECT_TEXTURE_FILTER_ADJUSTER, COLUMN_IMAGE_OBJECT_TEXTURE_FILTER_OPACITY, COLUMN_IMAGE_OBJECT_TEXTURE_FILTER_TYPE}, COLUMN_IMAGE_OBJECT_DRAFT_ID + "=?",
                    new String[]{String.valueOf(id)}, null, null, null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // "120,340" splits into ["120", "340"]. This line sits outside the per-row
                    // try, so a null position ends the whole read with an exception.
                    String splitPosition[] = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_POSITION)).split(",");
                    float rotation = cursor.getFloat(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_ROTATION));
                    float scale = cursor.getFloat(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_SCALE));
                    String text = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_TEXT));
                    String file = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_FILE));
                    String svg_data = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_SVG_DATA));
                    int strokeColor = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_STROKE_COLOR));
                    int strokeWidth = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_STROKE_WIDTH));
                    boolean strokeOnly = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_STROKE_ONLY)) == 1;
                    float shadowRadius = cursor.getFloat(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_SHADOW_RADIUS));
                    int shadowX = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_SHADOW_X));
                    int shadowY = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_SHADOW_Y));
                    int shadowColor = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_SHADOW_COLOR));
                    int opacity = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_OPACITY));
                    int textureDrawable = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_TEXTURE_DRAWABLE));
                    String customTextureDrawable = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_CUSTOM_TEXTURE_DRAWABLE));
                    int rotation3DX = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_ROTATION_3D_X));
                    int rotation3DY = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_ROTATION_3D_Y));
                    int depthSize3D = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_DEPTH_SIZE_3D));
                    int textureScale = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_TEXTURE_SCALE));
                    int textureTileMode = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_TEXTURE_TILE_MODE));
                    int blendWithColor = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_BLEND_WITH_COLOR));
                    float skewX = cursor.getFloat(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_SKEW_X));
                    float skewY = cursor.getFloat(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_SKEW_Y));
                    float widthRatio = cursor.getFloat(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_WIDTH_RATIO));
                    float heightRatio = cursor.getFloat(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_HEIGHT_RATIO));
                    int textureBlendDrawable = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_TEXTURE_BLEND_DRAWABLE));
                    String customTextureBlendDrawable = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_CUSTOM_TEXTURE_BLEND_DRAWABLE));
                    int textureFilterAdjuster = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_TEXTURE_FILTER_ADJUSTER));
                    int textureFilterOpacity = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_TEXTURE_FILTER_OPACITY));
                    String textureFilterType = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_TEXTURE_FILTER_TYPE));
                    // A missing filter type is passed on as "", so the setter below never receives
                    // null.
                    if (textureFilterType == null) {
                        textureFilterType = "";
                    }

                    try {
                        ImageObject item = null;
                        // A null txt throws here, and the per-row catch skips that row. Rows
                        // written by insertDraftObject always have txt set.
                        if (text.length() > 0) {
                            int text_size = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_TEXT_SIZE));
                            float text_size_float = cursor.getFloat(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_TEXT_SIZE_FLOAT));
                            int color = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_COLOR));
                            int typeface = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_TYPEFACE));
                            String customTypeface = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_CUSTOM_TYPEFACE));
                            boolean bold = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_BOLD)) == 1;
                            boolean italic = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_ITALIC)) == 1;
                            int letterSpacing = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_LETTER_SPACING));
                            int lineHeight = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_LINE_HEIGHT));
                            int curveHeight = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_CURVE_HEIGHT));
                            int waveHeight = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_WAVE_HEIGHT));
                            int circularDegree = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_CIRCULAR_DEGREE));
                            int alignText = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_ALIGN_TEXT));
                            int underline = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_UNDERLINE));
                            String gradient = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_GRADIENT));
                            if (gradient == null) gradient = "";
                            item = new TextObject(Integer.parseInt(splitPosition[0]),
                                    Integer.parseInt(splitPosition[1]),
                                    text_size_float == 0 ? text_size : text_size_float,
                                    color,
                                    typeface,
                                    customTypeface == null ? "" : customTypeface,
                                    text,
                                    bold,
                                    italic,
                                    underline,
                                    letterSpacing,
                                    lineHeight,
                                    curveHeight,
                                    waveHeight,
                                    circularDegree,
                                    alignText,
                                    gradient,
                                    context
                            );
                            item.setScaleIfValid(scale);
                            item.setRotation(rotation);
                        } else if (file.length() > 0) {
                            Bitmap bitmap = null;
                            try {
                                // A file that fails to decode, or that runs out of memory, leaves
                                // bitmap null, and the row is skipped.
                                bitmap = BitmapFactory.decodeFile(Utils.resolveImagePath(file));
                            } catch (OutOfMemoryError e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                            if (bitmap != null) {
                                item = new PictureObject(bitmap, Integer.parseInt(splitPosition[0]), Integer.parseInt(splitPosition[1]), rotation, scale, file, context);
                            }
                        } else if (svg_data.length() > 0) {
                            float svg_size = cursor.getFloat(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_SVG_SIZE));
                            int svg_version = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_SVG_VERSION));
                            int logoID = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_LOGO_ID));
                            int logoType = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_LOGO_TYPE));
                            // The SVG constructor receives the style values directly. The shared
                            // setters below apply the same stored values again.
                            item = new SvgLogoObject(svg_data, svg_size, Integer.parseInt(splitPosition[0]), Integer.parseInt(splitPosition[1]), logoID, logoType,
                                    shadowRadius, shadowX, shadowY, shadowColor, opacity,
                                    textureScale, textureTileMode, strokeWidth, strokeColor, strokeOnly,
                                    textureFilterAdjuster, textureFilterType, customTextureDrawable,
                                    customTextureBlendDrawable, textureDrawable, textureBlendDrawable, depthSize3D, widthRatio, heightRatio, blendWithColor,
                                    svg_version, context);
                            item.setScaleIfValid(scale);
                            item.setRotation(rotation);
                        }
                        // The shared properties are set on every object type, so each object gets
                        // the stored values even where a constructor set its own.
                        if (item != null) {
                            item.locked = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_LOCKED)) == 1;
                            item.setFlipHorizontal(cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_FLIP_HORIZONTAL)) == 1);
                            item.setFlipVertical(cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_OBJECT_FLIP_VERTICAL)) == 1);
                            item.setStrokeColor(strokeColor);
                            item.setStrokeWidth(strokeWidth);
                            item.setStrokeOnly(strokeOnly);
                            item.setShadowRadius(shadowRadius);
                            item.setShadowX(shadowX);
                            item.setShadowY(shadowY);
                            item.setShadowColor(shadowColor);
                            item.setOpacity(opacity);
                            item.setTextureFilterAdjuster(textureFilterAdjuster);
                            item.setTextureFilterOpacity(textureFilterOpacity);
                            item.setTextureFilterType(textureFilterType);
                            item.setCustomTextureDrawable(customTextureDrawable);
                            item.setCustomTextureBlendDrawable(customTextureBlendDrawable);
                            item.setRotation3dX(rotation3DX);
                            item.setRotation3dY(rotation3DY);
                            item.setDepthSize3d(depthSize3D);
                            item.setWidthRatio(widthRatio);
                            item.setHeightRatio(heightRatio);
                            item.setSkewX(skewX);
                            item.setSkewY(skewY);
                            item.setTextureBlendDrawable(textureBlendDrawable);
                            item.setTextureScale(textureScale);
                            item.setTextureTileMode(textureTileMode);
                            item.setTextureDrawable(textureDrawable);

                            images.add(item);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                    // Advances only after the row was handled, including rows the catch skipped,
                    // so one bad row doesn't stop the rows after it.
                    cursor.moveToNext();

                }
            }
            return images;
        }
    }
}
