package com.dravidex.logoplus;

import android.widget.ProgressBar;

import e.a0;
import e.c0;
import e.e_2;
import e.f_2;
import e.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a downloaded font file and applies it. If the first request fails, it retries once with a
 * fallback URL.
 */
class FileDownloadCallback implements f_2 {
    final DraviDexActivity activity;
    final String url;
    final x client;
    final File file;
    final ProgressBar progressBar;
    final String fontName;

    FileDownloadCallback(DraviDexActivity activity, String url, x client, File file, ProgressBar progressBar, String fontName) {
        this.activity = activity;
        this.url = url;
        this.client = client;
        this.file = file;
        this.progressBar = progressBar;
        this.fontName = fontName;
    }

    public void a(e_2 call, IOException e) {
        // First request failed: try once more, synchronously, with a URL derived from the original one
        a0.a_2 builder = new a0.a_2();
        builder.b(DialogUtils.getFallbackUrl(url));
        a0 request = builder.a();
        // Starts true so that an exception during the retry also ends on the failure path.
        boolean errorFlag = true;
        try {
            c0 response = client.a(request).o();
            errorFlag = !response.p();
            if (!errorFlag) {
                FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());
                fos.write(response.a().j());
                fos.close();
                // isCropping is cleared on every outcome before any UI work is posted.
                activity.isCropping = false;
                activity.runOnUiThread(new ProgressHideKeyboardRunnable(this));
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (errorFlag) {
            activity.isCropping = false;
            activity.runOnUiThread(new ProgressHideRunnable(this));
            activity.showToast(activity.getResources().getString(R.string.unable_to_fetch_data), 0);
            // The first request's exception is logged here, in addition to any from the retry.
            e.printStackTrace();
        }
    }

    public void a(e_2 call, c0 response) throws IOException {
        // A non-success response hides the progress bar and shows a toast, and then still throws.
        if (response.p()) {
            FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());
            fos.write(response.a().j());
            fos.close();
            activity.isCropping = false;
            activity.runOnUiThread(new ProgressHideOnSuccessRunnable(this));
            return;
        }
        activity.isCropping = false;
        activity.runOnUiThread(new ProgressHideOnFailRunnable(this));
        activity.showToast(activity.getResources().getString(R.string.unable_to_fetch_data), 0);
        throw new IOException("Failed to download file: " + response);
    }
}
