/*
 * Sends a single offset uniform to the shake shader. The value is kept in a field, so a value set
 * before the program exists is sent again from onInitialized.
 */
package com.dravidex.logoplus.filter.custom_filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Camera shake: the picture zoomed in slightly, with the red and blue channels taken from
 * copies pushed apart diagonally. offset sets both the zoom and the split.
 */
public class GPUImageShakeFilter extends GPUImageFilter {
    /**
     * offset is clamped to 0–0.5, so larger values look like 0.5. With the default 0.25, the
     * picture is magnified 1.05× about its centre, red is read (0.015, 0.0075) ahead of the pixel
     * and blue the same distance behind. At 0.5 the zoom is 1.1× and the split doubles. Reads are
     * clamped to the edge, and colour is unpremultiplied and then multiplied again by the pixel's
     * own alpha.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float offset;\n" +
            "vec3 colourAt(vec2 uv) {\n" +
            "    vec4 c = texture2D(inputImageTexture, clamp(uv, 0.0, 1.0));\n" +
            "    return c.rgb / max(c.a, 0.0001);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float k = clamp(offset, 0.0, 0.5);\n" +
            "    vec2 uv = 0.5 + (textureCoordinate - 0.5) / (1.0 + 0.2 * k);\n" +
            "    vec2 split = vec2(0.06, 0.03) * k;\n" +
            "    float r = colourAt(uv + split).r;\n" +
            "    float g = colourAt(uv).g;\n" +
            "    float b = colourAt(uv - split).b;\n" +
            "    gl_FragColor = vec4(clamp(vec3(r, g, b), 0.0, 1.0) * base.a, base.a);\n" +
            "}";

    private float offset = 0.25f;
    private int offsetLocation = -1;

    public GPUImageShakeFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        offsetLocation = GLES20.glGetUniformLocation(getProgram(), "offset");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setOffset(offset);
    }

    public void setOffset(float offset) {
        this.offset = offset;
        setFloat(offsetLocation, offset);
    }
}
