/*
 * Runs a caller-supplied fragment shader over the input image plus up to two extra bitmap
 * textures, sampled through the inputImageTexture2 and inputImageTexture3 uniforms on units 3 and
 * 4. Bitmaps are queued with runOnDraw() and uploaded on the GL thread before a draw.
 * onDrawArraysPre() then binds them and points their samplers at those units. Intensity starts at
 * 2.5 for every type and is uploaded in onInitialized(), and iResolution is reset on each output
 * size change.
 */
package com.dravidex.logoplus.filter.custom_filters;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.filter.FilterFactory;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageGlitchWithBitmapMainFilter extends GPUImageFilter {
    public FilterFactory.FilterType glitchType = FilterFactory.FilterType.CONTRAST;
    float intensity = 2.5f;

    public GPUImageGlitchWithBitmapMainFilter(FilterFactory.FilterType glitchType, String fragmentShader) {
        super("attribute vec4  position;\nattribute vec4  inputTextureCoordinate;\nvarying vec2    textureCoordinate;\n\nvoid main() {\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                fragmentShader);
        // Unlike GPUImageGlitchMainFilter, no per-type range is applied, so intensity stays 2.5
        // until setIntensity() is called.
        this.glitchType = glitchType;
    }

    /**
     * NO_TEXTURE marks a slot that has not been uploaded yet; once an id is set, the upload
     * methods ignore any further bitmap.
     */
    private int texture2Id = OpenGlUtils.NO_TEXTURE;
    private int texture3Id = OpenGlUtils.NO_TEXTURE;
    private int inputImageTexture2Location;
    private int inputImageTexture3Location;

    public void setTexture2Bitmap(Bitmap bitmap) {
        // A recycled bitmap is dropped here, but a null one is still queued.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        runOnDraw(() -> uploadTexture2(bitmap));
    }

    private void uploadTexture2(Bitmap bitmap) {
        // Only the first successful upload counts: while an id is already held, later bitmaps are
        // ignored rather than replacing the texture.
        if (texture2Id == OpenGlUtils.NO_TEXTURE) {
            // Checked again because the bitmap may have been recycled between queuing and this
            // deferred run.
            if (bitmap != null && bitmap.isRecycled()) {
                return;
            }
            // Unit 3 is active during the load, and onDrawArraysPre() binds this texture on the same unit.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            texture2Id = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
        }
    }

    public void setTexture3Bitmap(Bitmap bitmap) {
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        runOnDraw(() -> uploadTexture3(bitmap));
    }

    private void uploadTexture3(Bitmap bitmap) {
        if (texture3Id == OpenGlUtils.NO_TEXTURE) {
            if (bitmap != null && bitmap.isRecycled()) {
                return;
            }
            // Unit 4 matches the unit onDrawArraysPre() uses for this texture.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            texture3Id = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
        }
    }

    @Override
    protected void onDrawArraysPre() {
        // texture2Id is bound even while it is still NO_TEXTURE, whereas the second texture is
        // bound only once it has been uploaded.
        int texture = 3;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + texture);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2Id);
        GLES20.glUniform1i(inputImageTexture2Location, texture);
        if (texture3Id != OpenGlUtils.NO_TEXTURE) {
            texture = 4;
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + texture);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture3Id);
            GLES20.glUniform1i(inputImageTexture3Location, texture);
        }
    }


    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        inputImageTexture2Location = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        inputImageTexture3Location = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(intensityLocation, intensity);
    }

    int intensityLocation;


    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        int resolutionLocation = GLES20.glGetUniformLocation(getProgram(), "iResolution");
        FloatBuffer resolutionBuffer = FloatBuffer.wrap(new float[]{width, height, 1});
        GLES20.glUniform3fv(resolutionLocation, 1, resolutionBuffer);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
