/*
 * A GPUImage filter whose vertex shader copies the outputSize uniform into the varying resolution,
 * so the fragment shader passed in can work in pixels; the uniform is set again whenever the
 * output size changes.
 */
package gpufilter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A filter made of one fragment shader that, beside textureCoordinate, reads the output size in
 * pixels through the varying resolution.
 */
public class BitmapObject extends GPUImageFilter {
    private static final String VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform vec2 outputSize;\nvarying vec2 textureCoordinate;\nvarying vec2 resolution;\n\nvoid main() {\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n    resolution = outputSize;\n}";

    public BitmapObject(String fragmentShader) {
        super(VERTEX_SHADER, fragmentShader);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Set after the superclass has recorded the new size; an output of 720 x 1280 gives
        // resolution (720, 1280) in the fragment shader.
        setFloatVec2(GLES20.glGetUniformLocation(getProgram(), "outputSize"), new float[]{width, height});
    }
}
