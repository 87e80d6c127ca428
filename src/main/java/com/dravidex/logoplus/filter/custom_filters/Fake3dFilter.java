/*
 * Produces a red/cyan anaglyph in one pass with no uniforms, so the class only hands its shader to
 * the base filter.
 */
package com.dravidex.logoplus.filter.custom_filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Red/cyan anaglyph: the red channel comes from a copy shifted left, green and blue from a copy
 * shifted right, as if seen through 3D glasses.
 */
public class Fake3dFilter extends GPUImageFilter {
    /**
     * SHIFT is 1.2% of the width: red is read at x + 0.012 and green and blue at x - 0.012, each
     * clamped to the edge. Each sample is un-premultiplied, and the result is multiplied by the
     * centre pixel's alpha, so the shape keeps its outline while only the channels slide.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const vec2 SHIFT = vec2(0.012, 0.0);\n" +
            "vec3 colourAt(vec2 uv) {\n" +
            "    vec4 c = texture2D(inputImageTexture, clamp(uv, 0.0, 1.0));\n" +
            "    return c.rgb / max(c.a, 0.0001);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 left = colourAt(textureCoordinate + SHIFT);\n" +
            "    vec3 right = colourAt(textureCoordinate - SHIFT);\n" +
            "    vec3 colour = vec3(left.r, right.g, right.b);\n" +
            "    gl_FragColor = vec4(clamp(colour, 0.0, 1.0) * base.a, base.a);\n" +
            "}";

    public Fake3dFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
