/*
 * Shows a full-screen dialog for managing custom fonts. It loads the saved list through Utils,
 * shows it with CustomFontAdapter wrapped by a drag-drop manager, and wires the close, search,
 * select-all, clear-all and delete controls. Selection counts from the adapter come back through a
 * listener that updates the delete counter and shows the delete bar only while at least one font
 * is selected. Searching scrolls to the first matching font, and deleting is handed to the
 * FontListCallback together with the adapter.
 */
package app.fonts;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.Utils;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import java.util.List;

/**
 * Custom Font Editor
 */

public class CustomFontEditDialog extends AlertDialog {

    private static void updateDeleteCount(View view, int deleteCount) {
        ((TextView) view.findViewById(R.id.deleteDraftsTextView)).setText("(" + deleteCount + ")");
        // A count of 0 hides the delete bar; any positive count shows it, with the count in
        // brackets, such as "(3)".
        if (deleteCount > 0) {
            (view.findViewById(R.id.deleteDraftsLayout)).setVisibility(View.VISIBLE);
        } else {
            (view.findViewById(R.id.deleteDraftsLayout)).setVisibility(View.GONE);
        }
    }

    private void onCloseClicked(View view) {
        this.dismiss();
    }

    private static void selectAll(CustomFontAdapter fontsAdapter, View view) {
        fontsAdapter.setAllSelected(true);
    }

    private static void clearAll(CustomFontAdapter fontsAdapter, View view) {
        fontsAdapter.setAllSelected(false);
    }

    private static void deleteSelectedFonts(FontListAdapter.FontListCallback callback, CustomFontAdapter fontsAdapter, View view) {
        // Unlike a row's delete button, this passes no name or file name, only the adapter, whose
        // getSelectedFonts lists what is selected.
        callback.onFontRequested(null, null, fontsAdapter);
    }

    public CustomFontEditDialog(Context context, SharedPreferences prefs, FontListAdapter.FontListCallback callback) {
        super(context);
        View rootView = getLayoutInflater().inflate(R.layout.custom_font_edit_dialog, null);
        // Zero spacing on every side lets the inflated layout fill the dialog.
        this.setView(rootView, 0, 0, 0, 0);
        // Closes over rootView, so every selection change reported by the adapter updates this
        // dialog's delete counter.
        CustomFontAdapter.CustomFontListener customFontListener = (count) -> {
            updateDeleteCount(rootView, count);
        };
        List fonts = Utils.getCustomFonts(prefs);
        RecyclerViewDragDropManager dragDropManager = new RecyclerViewDragDropManager();
        CustomFontAdapter fontsAdapter = new CustomFontAdapter(fonts, callback, customFontListener, prefs);
        // The RecyclerView gets the wrapped adapter rather than fontsAdapter. The manager is
        // attached only after the adapter is set.
        RecyclerView.Adapter wrapped = dragDropManager.createWrappedAdapter(fontsAdapter);
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.customFontsEditRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(wrapped);
        dragDropManager.attachRecyclerView(recyclerView);
        rootView.findViewById(R.id.closeCustomFontsEditor).setOnClickListener((view) -> {
            onCloseClicked(view);
        });
        ((SearchView) rootView.findViewById(R.id.customFontsEditSearchView)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // indexOfMatch returns 0 when nothing matches, so a query with no match scrolls
                // back to the top.
                recyclerView.smoothScrollToPosition(fontsAdapter.indexOfMatch(query));
                // Hiding the keyboard needs the focused view's window token; when nothing has
                // focus, the keyboard is left as it is.
                View view = CustomFontEditDialog.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Runs on each keystroke; clearing the query scrolls to the first font, since
                // every name contains the empty string.
                recyclerView.smoothScrollToPosition(fontsAdapter.indexOfMatch(query));
                return true;
            }
        });

        // Select-all and clear-all both go through setAllSelected, which also reports the new
        // count to the delete counter.
        rootView.findViewById(R.id.selectAllDrafts).setOnClickListener((view) -> {
            selectAll(fontsAdapter, view);
        });
        rootView.findViewById(R.id.clearAllDrafts).setOnClickListener((view) -> {
            clearAll(fontsAdapter, view);
        });
        rootView.findViewById(R.id.deleteDrafts).setOnClickListener((view) -> {
            deleteSelectedFonts(callback, fontsAdapter, view);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = this.getWindow();
        // The dialog window fills the screen in both directions.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
