/*
 * Renders a radial zoom blur in one fragment shader; setBlurSize stores the amount and
 * onInitialized re-sends it once the uniform location is known.
 */
package com.dravidex.logoplus.filter.custom_filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Radial zoom blur: each pixel is averaged along the line to the centre. blurSize 0 leaves the
 * picture alone, 100 smears it over 40% of the distance to the centre.
 */
public class ZoomFarFilter extends GPUImageFilter {
    /**
     * blurSize is clamped to 0 to 100 and scaled by 0.004, so 100 gives 0.4. The 20 samples step
     * from the pixel itself toward the centre: with blurSize 50, a pixel 0.4 right of centre
     * averages samples from 0.9 down to 0.82. Colour is divided by the summed alpha, then
     * re-multiplied by the pixel's alpha.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float blurSize;\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float reach = clamp(blurSize, 0.0, 100.0) * 0.004;\n" +
            "    vec2 d = textureCoordinate - 0.5;\n" +
            "    vec4 sum = vec4(0.0);\n" +
            "    for (int i = 0; i < 20; i++) {\n" +
            "        float k = 1.0 - reach * float(i) / 19.0;\n" +
            "        sum += texture2D(inputImageTexture, clamp(0.5 + d * k, 0.0, 1.0));\n" +
            "    }\n" +
            "    vec3 colour = sum.rgb / max(sum.a, 0.0001);\n" +
            "    gl_FragColor = vec4(clamp(colour, 0.0, 1.0) * base.a, base.a);\n" +
            "}";

    private float blurSize = 50.0f;
    private int blurSizeLocation = -1;

    public ZoomFarFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        blurSizeLocation = GLES20.glGetUniformLocation(getProgram(), "blurSize");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setBlurSize(blurSize);
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
        setFloat(blurSizeLocation, blurSize);
    }
}
