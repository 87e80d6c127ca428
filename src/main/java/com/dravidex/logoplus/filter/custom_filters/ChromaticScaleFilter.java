/*
 * Fakes chromatic aberration by reading each colour channel from a copy of the picture magnified
 * about the centre by a different amount. The red scale lives in a field and is pushed to the
 * shader's scaleR uniform. onInit looks up the uniform location, onInitialized re-sends the stored
 * value, and setScaleR updates both the field and the uniform.
 */
package com.dravidex.logoplus.filter.custom_filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Chromatic fringe: the red channel is enlarged about the centre by scaleR, green by half as
 * much and blue by a fifth, so the channels drift apart towards the edges.
 */
public class ChromaticScaleFilter extends GPUImageFilter {
    /**
     * Each channel is read at 0.5 + d / scale, so a scale above 1 pulls the sample toward the
     * centre and enlarges the picture; with scaleR 1.5, green uses mix(1, 1.5, 0.5) = 1.25 and
     * blue 1.1. Colours are un-premultiplied before the channels are combined and then multiplied
     * again by the pixel's own alpha, so the outline never moves. scaleR is floored at 0.01 to
     * keep the division finite.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float scaleR;\n" +
            "vec3 colourAt(vec2 d, float scale) {\n" +
            "    vec4 c = texture2D(inputImageTexture, clamp(0.5 + d / scale, 0.0, 1.0));\n" +
            "    return c.rgb / max(c.a, 0.0001);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float s = max(scaleR, 0.01);\n" +
            "    vec2 d = textureCoordinate - 0.5;\n" +
            "    float r = colourAt(d, s).r;\n" +
            "    float g = colourAt(d, mix(1.0, s, 0.5)).g;\n" +
            "    float b = colourAt(d, mix(1.0, s, 0.2)).b;\n" +
            "    gl_FragColor = vec4(clamp(vec3(r, g, b), 0.0, 1.0) * base.a, base.a);\n" +
            "}";

    private float scaleR = 1.5f;
    private int scaleRLocation = -1;

    public ChromaticScaleFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        scaleRLocation = GLES20.glGetUniformLocation(getProgram(), "scaleR");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setScaleR(scaleR);
    }

    /**
     * The field is written first so onInitialized can replay it; before onInit the location is
     * still -1, and GL ignores uniform writes to -1.
     */
    public void setScaleR(float scaleR) {
        this.scaleR = scaleR;
        setFloat(scaleRLocation, scaleR);
    }
}
