/*
 * Exposes the smoke opacity as a uniform. The setter stores the value and sends it, and
 * onInitialized sends the stored value again once onInit has looked up the location, so calls made
 * before initialisation are not lost.
 */
package com.dravidex.logoplus.filter.custom_filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Drifting smoke over the picture: domain-warped value noise frozen at a fixed moment, laid
 * over the picture in greys with smokeAlpha as its opacity.
 */
public class GPUImageSmoke1Filter extends GPUImageFilter {
    /**
     * The picture is mapped onto a 3×3 noise domain. Two fbm values offset the final fbm lookup by
     * up to 2.5 times themselves, which curls the smoke. d stays below 0.97 and sets both where
     * smoke appears (none under 0.3, full above 0.8) and its grey, from 0.55 to 0.95. smokeAlpha
     * is clamped to 0–0.95, so the picture always shows through; at the default 0.5, dense smoke
     * replaces half the colour. TIME only shifts the noise, giving one fixed frame.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float smokeAlpha;\n" +
            "const float TIME = 2.3;\n" +
            "float hash(vec2 p) {\n" +
            "    return fract(sin(dot(p, vec2(37.93, 251.71))) * 19123.457);\n" +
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
            "        p = p * 2.02 + vec2(3.1, 1.3);\n" +
            "        amp *= 0.5;\n" +
            "    }\n" +
            "    return v;\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 rgb = base.rgb / max(base.a, 0.0001);\n" +
            "    vec2 p = textureCoordinate * 3.0;\n" +
            "    vec2 warp = vec2(fbm(p + vec2(0.0, TIME * 0.2)), fbm(p + vec2(5.2, 1.3) - TIME * 0.1));\n" +
            "    float d = fbm(p + 2.5 * warp + vec2(TIME * 0.15, 0.0));\n" +
            "    float smoke = smoothstep(0.3, 0.8, d);\n" +
            "    vec3 smokeColour = mix(vec3(0.55), vec3(0.95), d);\n" +
            "    vec3 colour = mix(rgb, smokeColour, smoke * clamp(smokeAlpha, 0.0, 0.95));\n" +
            "    gl_FragColor = vec4(clamp(colour, 0.0, 1.0) * base.a, base.a);\n" +
            "}";

    /**
     * Default opacity, used until setSmokeAlpha is called and sent again on initialisation.
     */
    private float smokeAlpha = 0.5f;
    private int smokeAlphaLocation = -1;

    public GPUImageSmoke1Filter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        smokeAlphaLocation = GLES20.glGetUniformLocation(getProgram(), "smokeAlpha");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setSmokeAlpha(smokeAlpha);
    }

    public void setSmokeAlpha(float smokeAlpha) {
        this.smokeAlpha = smokeAlpha;
        setFloat(smokeAlphaLocation, smokeAlpha);
    }
}
