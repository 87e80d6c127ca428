/*
 * Receives the result of an asynchronous OkHttp request for a font file, writes the body to the
 * given file and posts UI work back to the activity. On success the posted runnable hides the
 * progress bar, reloads custom fonts and selects the downloaded font. On failure it hides the
 * progress bar and shows a toast. A failed call first gets one synchronous retry inside onFailure,
 * which runs on OkHttp's background thread, so blocking there does not stall the UI.
 */
package com.dravidex.logoplus;

import com.dravidex.logoplus.activity.LogoMakerActivity;

import android.widget.ProgressBar;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDownloadCallback implements Callback {
    final LogoMakerActivity activity;
    final String url;
    final OkHttpClient client;
    final File file;
    final ProgressBar progressBar;
    final String fontName;

    public FileDownloadCallback(LogoMakerActivity activity, String url, OkHttpClient client, File file, ProgressBar progressBar, String fontName) {
        this.activity = activity;
        this.url = url;
        this.client = client;
        this.file = file;
        this.progressBar = progressBar;
        this.fontName = fontName;
    }

    public void onFailure(Call call, IOException e) {
        // First request failed: try once more, synchronously, with a URL derived from the original one
        Request.Builder builder = new Request.Builder();
        builder.url(Utils.toHttps(url));
        Request request = builder.build();
        // errorFlag starts true, so any path that does not finish a successful write ends in the
        // failure branch below. That includes an exception from execute or from the write.
        boolean errorFlag = true;
        try {
            Response response = client.newCall(request).execute();
            errorFlag = !response.isSuccessful();
            if (!errorFlag) {
                try (FileOutputStream fos = new FileOutputStream(file.getAbsolutePath())) {
                    // The whole body is read into memory and written in one call.
                    // Try-with-resources closes the stream even if the write throws.
                    fos.write(response.body().bytes());
                }
                // downloadingFont is cleared on every outcome before any UI work is posted.
                activity.downloadingFont = false;
                activity.runOnUiThread(new ProgressHideKeyboardRunnable(this));
            }
        } catch (IOException e1) {
            errorFlag = true;
            e1.printStackTrace();
        }
        if (errorFlag) {
            activity.downloadingFont = false;
            activity.runOnUiThread(new ProgressHideRunnable(this));
            activity.showToast(activity.getResources().getString(R.string.unable_to_fetch_data), Toast.LENGTH_SHORT);
            // The trace printed here is that of the first failure, e, not of the retry.
            e.printStackTrace();
        }
    }

    public void onResponse(Call call, Response response) throws IOException {
        // This runs off the UI thread, so every view change goes through runOnUiThread.
        if (response.isSuccessful()) {
            try (FileOutputStream fos = new FileOutputStream(file.getAbsolutePath())) {
                fos.write(response.body().bytes());
            }
            activity.downloadingFont = false;
            activity.runOnUiThread(new ProgressHideOnSuccessRunnable(this));
            return;
        }
        activity.downloadingFont = false;
        activity.runOnUiThread(new ProgressHideOnFailRunnable(this));
        activity.showToast(activity.getResources().getString(R.string.unable_to_fetch_data), Toast.LENGTH_SHORT);
        // The response is closed before throwing because this path never reads its body. The
        // thrown IOException propagates to whatever invoked onResponse, not to the activity.
        response.close();
        throw new IOException("Failed to download file: " + response);
    }
}
