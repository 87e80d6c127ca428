/*
 * Builds a GPUImage filter from the library's pass-through vertex shader and the flame fragment
 * shader below. It has no uniforms of its own, so construction is all it needs, and the flames
 * look the same on every draw and at every output size.
 */
package com.dravidex.logoplus.filter.custom_filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Flames rising from the bottom of the picture, made from two layers of value noise frozen at a
 * fixed moment and added over the picture in fire colours.
 */
public class GPUImageFireFilter extends GPUImageFilter {
    /**
     * Each pixel is unpremultiplied, given a flame value f, and then multiplied again by its own
     * alpha, so transparent areas stay transparent. fbm sums five noise octaves with halving
     * weights, so it stays below 0.97, and n2 is shifted sideways by n1 to bend the tongues. f
     * loses 2.2 per unit of height: with n1+n2 = 1.0, f is 0.8 at height 0, 0.14 at height 0.3,
     * and about 0 from height 0.36. Red saturates once f passes 0.625, while blue needs f near 1.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const float TIME = 3.7;\n" +
            "float hash(vec2 p) {\n" +
            "    return fract(sin(dot(p, vec2(41.37, 289.13))) * 15731.743);\n" +
            "}\n" +
            "float noise(vec2 p) {\n" +
            "    vec2 i = floor(p);\n" +
            "    vec2 f = fract(p);\n" +
            "    f = f * f * (3.0 - 2.0 * f);\n" +
            "    return mix(mix(hash(i), hash(i + vec2(1.0, 0.0)), f.x),\n" +
            "               mix(hash(i + vec2(0.0, 1.0)), hash(i + vec2(1.0, 1.0)), f.x), f.y);\n" +
            "}\n" +
            "float fbm(vec2 p) {\n" +
            "    float v = 0.0;\n" +
            "    float amp = 0.5;\n" +
            "    for (int i = 0; i < 5; i++) {\n" +
            "        v += amp * noise(p);\n" +
            "        p = p * 2.03 + vec2(1.7, 9.2);\n" +
            "        amp *= 0.5;\n" +
            "    }\n" +
            "    return v;\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 rgb = base.rgb / max(base.a, 0.0001);\n" +
            // height is 0 at the bottom edge of the picture and 1 at the top.
            "    float height = 1.0 - textureCoordinate.y;\n" +
            "    float n1 = fbm(vec2(textureCoordinate.x * 5.0, height * 3.0 - TIME * 1.5));\n" +
            "    float n2 = fbm(vec2(textureCoordinate.x * 9.0 + n1, height * 5.0 - TIME * 2.3));\n" +
            "    float f = clamp((n1 + n2) * 1.1 - height * 2.2 - 0.3, 0.0, 1.0);\n" +
            "    vec3 fire = vec3(1.6 * f, 1.2 * f * f, 0.9 * f * f * f * f);\n" +
            "    vec3 colour = rgb * (1.0 - 0.3 * f) + fire;\n" +
            "    gl_FragColor = vec4(clamp(colour, 0.0, 1.0) * base.a, base.a);\n" +
            "}";

    public GPUImageFireFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
