package removal;

import android.graphics.Bitmap;

/**
 * Receives the result of a BackgroundRemover.
 */
public interface BackgroundRemovalListener {

    /**
     * The image with its background made transparent: its alpha is the mask of what was kept.
     * null means the removal failed. Called on the remover's own thread, never after cancel().
     */
    void onBackgroundRemoved(Bitmap bitmap);
}
