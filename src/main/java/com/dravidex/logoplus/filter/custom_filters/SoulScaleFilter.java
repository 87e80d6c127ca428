/*
 * Blends a ghost copy of the picture over itself in one fixed fragment shader; it has no uniforms,
 * so nothing needs setting after init.
 */
package com.dravidex.logoplus.filter.custom_filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "Soul out": a faded copy of the picture, enlarged 1.2 times about the centre, floats over it
 * like a ghost leaving the body.
 */
public class SoulScaleFilter extends GPUImageFilter {
    /**
     * The ghost is read at 0.5 plus the offset divided by 1.2, so it never leaves 0.083 to 0.917
     * and needs no clamp. Its weight is 0.4 times its alpha, and the result keeps the base pixel's
     * alpha.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const float SCALE = 1.2;\n" +
            "const float STRENGTH = 0.4;\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec4 ghost = texture2D(inputImageTexture, 0.5 + (textureCoordinate - 0.5) / SCALE);\n" +
            "    vec3 rgb = base.rgb / max(base.a, 0.0001);\n" +
            "    vec3 ghostRgb = ghost.rgb / max(ghost.a, 0.0001);\n" +
            // Screen the ghost in so it reads as a light, translucent copy.
            "    vec3 lifted = 1.0 - (1.0 - rgb) * (1.0 - ghostRgb);\n" +
            "    vec3 colour = mix(rgb, mix(ghostRgb, lifted, 0.5), STRENGTH * ghost.a);\n" +
            "    gl_FragColor = vec4(clamp(colour, 0.0, 1.0) * base.a, base.a);\n" +
            "}";

    public SoulScaleFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
