/*
 * Renders a spin blur in one fragment shader with two uniforms. setIntensity sets the strength,
 * onOutputSizeChanged derives the aspect from the output size, and onInitialized re-sends both
 * once the program exists.
 */
package com.dravidex.logoplus.filter.custom_filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Spin blur around the centre. The picture is averaged over 24 copies turned from 0 up to
 * intensity * 1.5 degrees; the sign of intensity sets the direction of the smear.
 */
public class RotationBlurFilter extends GPUImageFilter {
    /**
     * Offsets are multiplied by aspect before turning and divided back after, so copies turn on a
     * circle that is round in pixels rather than an ellipse. The 24 samples span from 0 to the
     * full angle inclusive, so intensity 10 gives 15 degrees. Colour is divided by the summed
     * alpha, then re-multiplied by the pixel's own alpha.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform float aspect;\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec2 stretch = vec2(max(aspect, 0.0001), 1.0);\n" +
            "    vec2 d = (textureCoordinate - 0.5) * stretch;\n" +
            "    float total = intensity * 0.0261799;\n" +
            "    vec4 sum = vec4(0.0);\n" +
            "    for (int i = 0; i < 24; i++) {\n" +
            "        float a = total * float(i) / 23.0;\n" +
            "        float cs = cos(a);\n" +
            "        float sn = sin(a);\n" +
            "        vec2 r = vec2(d.x * cs - d.y * sn, d.x * sn + d.y * cs);\n" +
            "        sum += texture2D(inputImageTexture, clamp(r / stretch + 0.5, 0.0, 1.0));\n" +
            "    }\n" +
            "    vec3 colour = sum.rgb / max(sum.a, 0.0001);\n" +
            "    gl_FragColor = vec4(clamp(colour, 0.0, 1.0) * base.a, base.a);\n" +
            "}";

    private float intensity = 1.0f;
    private int intensityLocation = -1;
    /**
     * Held so it can be re-sent after init; it changes only when the output size does.
     */
    private float aspect = 1.0f;
    private int aspectLocation = -1;

    public RotationBlurFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        aspectLocation = GLES20.glGetUniformLocation(getProgram(), "aspect");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
        setFloat(aspectLocation, aspect);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // A 1080 by 1920 output gives 0.5625; a zero height falls back to 1 instead of producing
        // an infinite ratio.
        aspect = height > 0 ? (float) width / height : 1.0f;
        setFloat(aspectLocation, aspect);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat(intensityLocation, intensity);
    }
}
