/*
 * Renders a pinwheel wipe in one fragment shader; setProgress stores the amount and onInitialized
 * re-sends it once the uniform location is known.
 */
package com.dravidex.logoplus.filter.custom_filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Pinwheel wipe: four curved vanes around the centre sweep the picture away as progress goes
 * from 0 to 1. The wiped part is transparent.
 */
public class PinWheelFilter extends GPUImageFilter {
    /**
     * f is a pixel's place within its vane, running 0 to 1 across each quarter turn and shifted by
     * twice the radius so the vane edges curve. Pixels with f below progress are dropped, so at
     * progress 0.25 the first 22.5 degrees of each 90-degree vane is gone. The exact centre gets
     * angle 0, since atan of a zero vector has no defined value.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float progress;\n" +
            "const float VANES = 4.0;\n" +
            "void main() {\n" +
            "    vec4 colour = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float p = clamp(progress, 0.0, 1.0);\n" +
            "    vec2 d = textureCoordinate - 0.5;\n" +
            "    float r = length(d);\n" +
            "    float angle = r > 0.00001 ? atan(d.y, d.x) : 0.0;\n" +
            "    float f = fract((angle - r * 2.0) / 6.2831853 * VANES);\n" +
            "    float keep = step(p, f);\n" +
            // A soft shadow along the edge of each vane once the wipe has started.
            "    float shadow = 0.4 * min(p * 20.0, 1.0) * (1.0 - smoothstep(0.0, 0.08, f - p));\n" +
            "    gl_FragColor = vec4(colour.rgb * (1.0 - shadow), colour.a) * keep;\n" +
            "}";

    private float progress = 0.5f;
    private int progressLocation = -1;

    public PinWheelFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        progressLocation = GLES20.glGetUniformLocation(getProgram(), "progress");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setProgress(progress);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        setFloat(progressLocation, progress);
    }
}
