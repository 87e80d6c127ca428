// Stand-in for the AI background remover, whose model can't be had here: process() takes the
// median colour of the image's border as the background colour, marks the pixels close to it that
// are connected to the border as background, feathers the edge of the mask a little, and hands
// the image cut out by that mask to the listener, from a worker thread as the model would.
package removal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Removes the background of an image and reports the cut-out to a BackgroundRemovalListener.
 */
public class BackgroundRemover {

    // Colour distance (premultiplied RGB and alpha, 0..510) from the background colour: at or
    // below NEAR a pixel is background, at or above FAR it is kept, in between partly kept.
    static final float NEAR = 36;
    static final float FAR = 72;

    private final BackgroundRemovalListener listener;
    private volatile boolean cancelled;
    private Thread worker;

    public BackgroundRemover(Context context, BackgroundRemovalListener listener) {
        this.listener = listener;
    }

    /**
     * Starts removing the background of image and returns at once. The pixels are copied first,
     * so the caller may go on drawing on image. The listener gets the cut-out, or null when the
     * image is missing or nothing stands out from the background.
     */
    public void process(Bitmap image) {
        cancelled = false;
        if (image == null || image.isRecycled() || image.getWidth() == 0 || image.getHeight() == 0) {
            deliver(null);
            return;
        }
        Bitmap input = image.copy(Bitmap.Config.ARGB_8888, false);
        worker = new Thread(() -> run(input), "BackgroundRemover");
        worker.start();
    }

    /**
     * Stops a running process; its result, even a failure, is not delivered.
     */
    public void cancel() {
        cancelled = true;
        Thread running = worker;
        if (running != null) {
            running.interrupt();
        }
    }

    /**
     * Returns a new bitmap of image's size that keeps image where mask is opaque, partly where it
     * is translucent, and nothing where it is transparent. Only the mask's alpha counts, and a
     * mask of another size is stretched over the image. A null mask keeps the whole image.
     */
    public static Bitmap applyMask(Bitmap image, Bitmap mask) {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(image, 0, 0, null);
        if (mask != null) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, null, new Rect(0, 0, width, height), paint);
        }
        return result;
    }

    private void run(Bitmap input) {
        Bitmap result = null;
        try {
            Bitmap mask = buildMask(input);
            if (mask != null) {
                result = applyMask(input, mask);
            }
        } catch (RuntimeException | OutOfMemoryError e) {
            e.printStackTrace();
            result = null;
        }
        deliver(result);
    }

    private void deliver(Bitmap result) {
        if (!cancelled && listener != null) {
            listener.onBackgroundRemoved(result);
        }
    }

    /**
     * The mask as a bitmap whose alpha is 255 on the foreground and 0 on the background, or null
     * when cancelled or when no pixel is kept.
     */
    Bitmap buildMask(Bitmap input) {
        int width = input.getWidth();
        int height = input.getHeight();
        int[] pixels = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);

        int background = borderMedian(pixels, width, height);
        float[] distance = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            distance[i] = colourDistance(pixels[i], background);
        }
        if (cancelled) {
            return null;
        }

        // Background is what is close to the border colour and reachable from the border, so
        // the same colour inside the subject stays.
        boolean[] reached = new boolean[pixels.length];
        int[] queue = new int[pixels.length];
        int head = 0;
        int tail = 0;
        for (int x = 0; x < width; x++) {
            tail = seed(x, distance, reached, queue, tail);
            tail = seed(x + (height - 1) * width, distance, reached, queue, tail);
        }
        for (int y = 1; y < height - 1; y++) {
            tail = seed(y * width, distance, reached, queue, tail);
            tail = seed(y * width + width - 1, distance, reached, queue, tail);
        }
        while (head < tail) {
            if ((head & 0xffff) == 0 && cancelled) {
                return null;
            }
            int i = queue[head++];
            int x = i % width;
            if (x > 0) {
                tail = seed(i - 1, distance, reached, queue, tail);
            }
            if (x < width - 1) {
                tail = seed(i + 1, distance, reached, queue, tail);
            }
            if (i >= width) {
                tail = seed(i - width, distance, reached, queue, tail);
            }
            if (i < pixels.length - width) {
                tail = seed(i + width, distance, reached, queue, tail);
            }
        }

        int[] alpha = new int[pixels.length];
        boolean kept = false;
        for (int i = 0; i < pixels.length; i++) {
            if (!reached[i]) {
                alpha[i] = 255;
            } else if (distance[i] > NEAR) {
                alpha[i] = Math.round(255 * (distance[i] - NEAR) / (FAR - NEAR));
            }
            kept |= alpha[i] > 0;
        }
        if (!kept || cancelled) {
            return null;
        }

        int radius = Math.max(1, Math.min(width, height) / 500);
        alpha = boxBlur(alpha, width, height, radius);
        if (cancelled) {
            return null;
        }
        for (int i = 0; i < alpha.length; i++) {
            alpha[i] = alpha[i] << 24;
        }
        return Bitmap.createBitmap(alpha, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int seed(int i, float[] distance, boolean[] reached, int[] queue, int tail) {
        if (!reached[i] && distance[i] < FAR) {
            reached[i] = true;
            queue[tail++] = i;
        }
        return tail;
    }

    /**
     * The per-channel median of the pixels along the four edges.
     */
    static int borderMedian(int[] pixels, int width, int height) {
        int[][] histogram = new int[4][256];
        int count = 0;
        for (int y = 0; y < height; y++) {
            boolean edgeRow = y == 0 || y == height - 1;
            for (int x = 0; x < width; x++) {
                if (edgeRow || x == 0 || x == width - 1) {
                    int c = pixels[y * width + x];
                    histogram[0][c >>> 24]++;
                    histogram[1][(c >> 16) & 0xff]++;
                    histogram[2][(c >> 8) & 0xff]++;
                    histogram[3][c & 0xff]++;
                    count++;
                } else {
                    x = width - 2;
                }
            }
        }
        int colour = 0;
        for (int channel = 0; channel < 4; channel++) {
            int seen = 0;
            int value = 0;
            while (value < 255 && (seen += histogram[channel][value]) * 2 < count) {
                value++;
            }
            colour = (colour << 8) | value;
        }
        return colour;
    }

    /**
     * Distance of two colours with their RGB weighted by alpha, so all fully transparent pixels
     * are alike whatever their colour.
     */
    static float colourDistance(int a, int b) {
        int alphaA = a >>> 24;
        int alphaB = b >>> 24;
        float dr = (((a >> 16) & 0xff) * alphaA - ((b >> 16) & 0xff) * alphaB) / 255f;
        float dg = (((a >> 8) & 0xff) * alphaA - ((b >> 8) & 0xff) * alphaB) / 255f;
        float db = ((a & 0xff) * alphaA - (b & 0xff) * alphaB) / 255f;
        float da = alphaA - alphaB;
        return (float) Math.sqrt(dr * dr + dg * dg + db * db + da * da);
    }

    /**
     * Averages each value with its neighbours up to radius away, across rows and then columns.
     */
    static int[] boxBlur(int[] values, int width, int height, int radius) {
        int[] rows = new int[values.length];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                int sum = 0;
                int n = 0;
                for (int k = Math.max(0, x - radius); k <= Math.min(width - 1, x + radius); k++) {
                    sum += values[offset + k];
                    n++;
                }
                rows[offset + x] = sum / n;
            }
        }
        int[] out = new int[values.length];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int sum = 0;
                int n = 0;
                for (int k = Math.max(0, y - radius); k <= Math.min(height - 1, y + radius); k++) {
                    sum += rows[k * width + x];
                    n++;
                }
                out[y * width + x] = sum / n;
            }
        }
        return out;
    }
}
