/*
 * Smooths the picture with a colour-aware blur whose strength follows beautyLevel, then lifts the
 * mid tones by the same level. Two uniforms are kept in fields: beautyLevel, changed through
 * setBeautyLevel, and texelSize, recomputed from the output size so the taps stay two pixels
 * apart. onInit fetches both locations and onInitialized re-sends the stored values, so values set
 * before the program exists still reach the shader.
 */
package com.dravidex.logoplus.filter.custom_filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Skin smoothing: an edge-preserving blur (neighbours weighted by how close their colour is)
 * mixed in by beautyLevel, plus a slight brightening of the mid tones.
 */
public class GPUImageBeautyFilter extends GPUImageFilter {
    /**
     * The 7 by 7 tap grid is spaced two texels apart, so it spans 13 pixels. A tap's weight falls
     * with colour distance (30 times the squared RGB difference) and with grid distance (0.12 per
     * squared step), and is scaled by the tap's alpha, so transparent neighbours add nothing. If
     * every weight is near zero, the pixel keeps its own colour. The exponent 1 - 0.2 * level
     * brightens: at level 1 a mid grey of 0.5 becomes 0.5^0.8 ≈ 0.57.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 texelSize;\n" +
            "uniform float beautyLevel;\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 rgb = clamp(base.rgb / max(base.a, 0.0001), 0.0, 1.0);\n" +
            "    vec3 sum = vec3(0.0);\n" +
            "    float weights = 0.0;\n" +
            "    for (int y = -3; y <= 3; y++) {\n" +
            "        for (int x = -3; x <= 3; x++) {\n" +
            "            vec2 offset = vec2(float(x), float(y)) * texelSize * 2.0;\n" +
            "            vec4 s = texture2D(inputImageTexture, clamp(textureCoordinate + offset, 0.0, 1.0));\n" +
            "            vec3 c = clamp(s.rgb / max(s.a, 0.0001), 0.0, 1.0);\n" +
            "            vec3 diff = c - rgb;\n" +
            "            float w = exp(-dot(diff, diff) * 30.0 - float(x * x + y * y) * 0.12) * s.a;\n" +
            "            sum += c * w;\n" +
            "            weights += w;\n" +
            "        }\n" +
            "    }\n" +
            "    float level = clamp(beautyLevel, 0.0, 1.0);\n" +
            "    vec3 blurred = weights > 0.0001 ? sum / weights : rgb;\n" +
            "    vec3 colour = mix(rgb, blurred, level);\n" +
            "    colour = pow(clamp(colour, 0.0, 1.0), vec3(1.0 - 0.2 * level));\n" +
            "    gl_FragColor = vec4(colour * base.a, base.a);\n" +
            "}";

    private float beautyLevel = 0.5f;
    private int beautyLevelLocation = -1;
    /**
     * Used until onOutputSizeChanged supplies the real size.
     */
    private float[] texelSize = {0.001f, 0.001f};
    private int texelSizeLocation = -1;

    public GPUImageBeautyFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        beautyLevelLocation = GLES20.glGetUniformLocation(getProgram(), "beautyLevel");
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setBeautyLevel(beautyLevel);
        setFloatVec2(texelSizeLocation, texelSize);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Math.max keeps a zero dimension from dividing by zero; a 1000 by 500 output gives 0.001
        // by 0.002.
        texelSize = new float[]{1.0f / Math.max(width, 1), 1.0f / Math.max(height, 1)};
        setFloatVec2(texelSizeLocation, texelSize);
    }

    public void setBeautyLevel(float beautyLevel) {
        this.beautyLevel = beautyLevel;
        setFloat(beautyLevelLocation, beautyLevel);
    }
}
