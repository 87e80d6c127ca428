/*
 * Wraps any fragment shader supplied by the caller and keeps its iResolution uniform equal to the
 * output size in pixels, with 1 as the third component. The size is stored so onInitialized can
 * re-send it once the program exists.
 */
package com.dravidex.logoplus.filter.custom_filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Runs a caller-supplied fragment shader behind the pass-through vertex shader and feeds it
 * iResolution = (width, height, 1).
 */
public class GPUImageCoolFilter extends GPUImageFilter {
    /**
     * Used until onOutputSizeChanged reports the real size.
     */
    private float[] resolution = {1.0f, 1.0f, 1.0f};
    private int resolutionLocation = -1;

    public GPUImageCoolFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        // -1 when the shader has no iResolution; GL ignores writes to -1.
        resolutionLocation = GLES20.glGetUniformLocation(getProgram(), "iResolution");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloatVec3(resolutionLocation, resolution);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // These are raw pixel counts, not reciprocals, so a zero size is passed through unchanged.
        resolution = new float[]{width, height, 1.0f};
        setFloatVec3(resolutionLocation, resolution);
    }
}
