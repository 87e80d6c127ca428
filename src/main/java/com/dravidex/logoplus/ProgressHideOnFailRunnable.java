/*
 * Posted to the UI thread when the server answers with a non-success status; it only hides the
 * download progress bar.
 */
package com.dravidex.logoplus;

import android.view.View;

class ProgressHideOnFailRunnable implements Runnable {
    final FileDownloadCallback outer;

    ProgressHideOnFailRunnable(FileDownloadCallback outer) {
        this.outer = outer;
    }

    public void run() {
        outer.progressBar.setVisibility(View.INVISIBLE);
    }
}
