/*
 * Renders a false-colour heat map: the shader reduces each pixel to a brightness and looks it up
 * in a ramp texture. The ramp bitmap is decoded by loadRampTexture and uploaded on the GL thread
 * through runOnDraw. It is bound to unit 3 before each draw and deleted in onDestroy, so a later
 * init uploads it afresh.
 */
package com.dravidex.logoplus.filter.custom_filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.dravidex.logoplus.R;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * Thermal camera look: the luminance, scaled by value (5 keeps it as is), is looked up in the
 * black-red-yellow-white heat ramp R.drawable.hot_ramp, bound on texture unit 3.
 */
public class HotImgFilter extends GPUImageFilter {
    /**
     * Colour is un-premultiplied before the brightness and re-multiplied by alpha after. The scale
     * is 0.2 + 0.16 * value, so value 5 gives 1.0 and value 0 gives 0.2. Half of a smoothstep
     * curve is then blended in, so t 0.25 becomes about 0.23. The lookup coordinate is kept within
     * 0.002 to 0.998.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform float value;\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 rgb = clamp(base.rgb / max(base.a, 0.0001), 0.0, 1.0);\n" +
            "    float lum = dot(rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    float t = clamp(lum * (0.2 + 0.16 * value), 0.0, 1.0);\n" +
            "    t = mix(t, t * t * (3.0 - 2.0 * t), 0.5);\n" +
            "    vec3 heat = texture2D(inputImageTexture2, vec2(clamp(t, 0.002, 0.998), 0.5)).rgb;\n" +
            "    gl_FragColor = vec4(heat * base.a, base.a);\n" +
            "}";

    private static final int RAMP_UNIT = 3;

    private float value = 5.0f;
    private int valueLocation = -1;
    private int rampLocation = -1;
    private int rampTextureId = OpenGlUtils.NO_TEXTURE;
    private Bitmap rampBitmap;

    public HotImgFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void loadRampTexture(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        rampBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.hot_ramp, options);
        // Queued because the upload needs the GL context's thread. Either this or onInitialized's
        // queued upload may run first, and the NO_TEXTURE check makes the second one do nothing.
        runOnDraw(this::uploadRamp);
    }

    private void uploadRamp() {
        // The bitmap is kept so the ramp can be uploaded again after destroy() and a new init.
        if (rampTextureId == OpenGlUtils.NO_TEXTURE && rampBitmap != null && !rampBitmap.isRecycled()) {
            // Selecting unit 3 first makes the bind done inside loadTexture land there rather than
            // on the unit holding the input image.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + RAMP_UNIT);
            rampTextureId = OpenGlUtils.loadTexture(rampBitmap, OpenGlUtils.NO_TEXTURE, false);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        valueLocation = GLES20.glGetUniformLocation(getProgram(), "value");
        rampLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends a value that may have been set before the uniform location was known.
        setValue(value);
        runOnDraw(this::uploadRamp);
    }

    @Override
    protected void onDrawArraysPre() {
        if (rampTextureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + RAMP_UNIT);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, rampTextureId);
            GLES20.glUniform1i(rampLocation, RAMP_UNIT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rampTextureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{rampTextureId}, 0);
            rampTextureId = OpenGlUtils.NO_TEXTURE;
        }
    }

    public void setValue(float value) {
        this.value = value;
        setFloat(valueLocation, value);
    }
}
