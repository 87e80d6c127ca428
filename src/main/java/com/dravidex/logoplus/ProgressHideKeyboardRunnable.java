/*
 * Posted to the UI thread after the retry download in FileDownloadCallback succeeds. It hides the
 * progress bar, reloads custom fonts and selects the downloaded file by name and path. It then
 * closes the soft keyboard and clears focus if any view holds it.
 */
package com.dravidex.logoplus;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ProgressHideKeyboardRunnable implements Runnable {
    final FileDownloadCallback outer;

    ProgressHideKeyboardRunnable(FileDownloadCallback outer) {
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
