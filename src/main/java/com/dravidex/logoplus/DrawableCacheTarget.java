/*
 * Receives a drawable that Glide has finished loading and stores it once as a lossless WebP file
 * at the path given to the constructor. Glide calls onResourceReady, which passes the drawable to
 * saveDrawable; a failure deletes the file and is reported to Crashlytics.
 */
package com.dravidex.logoplus;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class DrawableCacheTarget extends CustomTarget<Drawable> {
    final File file;

    DrawableCacheTarget(File file) {
        super();
        this.file = file;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        saveDrawable(resource, transition);
    }

    public void saveDrawable(Drawable resource, Transition<? super Drawable> transition) {
        try {
            // An existing file is left untouched, so a second load into the same path never
            // rewrites it.
            if (!file.exists()) {
                // Only a BitmapDrawable can be saved; any other drawable throws
                // ClassCastException, which the catch below records.
                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                try (FileOutputStream fOut = new FileOutputStream(file)) {
                    // Compressing into memory first means the file receives bytes only after
                    // encoding has finished.
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, buffer);
                    fOut.write(buffer.toByteArray());
                    fOut.flush();
                }
            }
        } catch (Exception exception) {
            // A half-written file would be kept as it is, so none is left.
            file.delete();
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
        }
    }
}
