/*
 * Runs a bitmap through a GPUImage filter off screen. setImage must come before getFilteredBitmap,
 * which reads the image's size. getFilteredBitmap renders once into a pixel buffer of that size,
 * then tears down the filter, the image texture and the buffer. Without setFilter, the default
 * pass-through GPUImageFilter is used.
 */
package imaging;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Renders one bitmap through a GPUImage filter off screen and returns the result.
 */
public class BitmapFilter {
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    /**
     * Draws the image through the filter on a surface of the image's size; the filter is
     * destroyed afterwards, so a filter renders once.
     */
    public Bitmap getFilteredBitmap() {
        GPUImageRenderer renderer = new GPUImageRenderer(filter);
        GLPixelBuffer buffer = new GLPixelBuffer(image.getWidth(), image.getHeight());
        buffer.setRenderer(renderer);
        // The false argument keeps the renderer from recycling the caller's source bitmap.
        renderer.setImageBitmap(image, false);
        Bitmap result = buffer.getBitmap();
        destroy();
        renderer.deleteImage();
        buffer.destroy();
        return result;
    }

    public void destroy() {
        filter.destroy();
    }
}
