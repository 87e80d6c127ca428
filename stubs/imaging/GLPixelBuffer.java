package imaging;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the device's off-screen GL surface (an EGL pixel buffer, as GPUImage's PixelBuffer
 * makes one). The host (Robolectric) has no GPU and no EGL: this surface makes no context, runs
 * the renderer's surface and frame callbacks the way a pixel buffer does, so the filter compiles
 * its program, sets its uniforms and uploads its textures through GLES20, and reads the frame back
 * with glReadPixels. In the host those GL calls do nothing, so the frame read back is empty.
 */
public class GLPixelBuffer {
    private final int width;
    private final int height;
    private GLSurfaceView.Renderer renderer;

    public GLPixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        // Passes null for the GL and the config, where a real pixel buffer passes its own.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    public Bitmap getBitmap() {
        // Two frames, as GPUImage draws them: the first runs the queued image upload.
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    /**
     * Empty, because this stub makes no EGL surface or context, while a real pixel buffer releases
     * them here.
     */
    public void destroy() {
    }
}
