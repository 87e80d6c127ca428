/*
 * Posted to the UI thread after onResponse writes the font file. It hides the progress bar,
 * refreshes custom fonts and selects the new font by name and file path. It then hides the soft
 * keyboard and clears focus from the focused view, if there is one.
 */
package com.dravidex.logoplus;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ProgressHideOnSuccessRunnable implements Runnable {
    final FileDownloadCallback outer;

    ProgressHideOnSuccessRunnable(FileDownloadCallback outer) {
        this.outer = outer;
    }

    public void run() {
        outer.progressBar.setVisibility(View.INVISIBLE);
        outer.activity.refreshCustomFonts(false);
        outer.activity.onFontSelected(0, true, outer.fontName, outer.file.getAbsolutePath());
        View view = outer.activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)outer.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }
}
