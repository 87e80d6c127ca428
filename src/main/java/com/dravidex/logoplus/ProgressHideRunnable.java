/*
 * Posted to the UI thread when the retry in onFailure also fails; it only hides the progress bar.
 */
package com.dravidex.logoplus;

import android.view.View;

class ProgressHideRunnable implements Runnable {
    final FileDownloadCallback outer;

    ProgressHideRunnable(FileDownloadCallback outer) {
        this.outer = outer;
    }

    public void run() {
        outer.progressBar.setVisibility(View.INVISIBLE);
    }
}
