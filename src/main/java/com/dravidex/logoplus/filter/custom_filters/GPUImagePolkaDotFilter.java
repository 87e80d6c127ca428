/*
 * Feeds two uniforms to the halftone shader: fractionalWidth from the setter and aspect from the
 * output size. Both are kept in fields because their locations are only known after onInit, and
 * onInitialized pushes the stored values, so a width set before initialisation still takes effect.
 */
package com.dravidex.logoplus.filter.custom_filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Polka dot halftone: the picture cut into square cells fractionalWidth of the width across,
 * each drawn as a round dot in the colour at its centre on black.
 */
public class GPUImagePolkaDotFilter extends GPUImageFilter {
    /**
     * With w = 0.0275, each cell spans 2.75% of the width. Dividing by cellSize gives
     * cell-relative coordinates: the floor picks the cell, and the fraction minus 0.5 is the
     * offset from its centre. The whole cell takes the colour sampled at that centre, clamped
     * inside the texture. Pixels within 0.40 of a cell from the centre are fully dot, fading to
     * black at 0.45. w is floored at 0.001 to avoid dividing by zero.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float fractionalWidth;\n" +
            "uniform float aspect;\n" +
            "const float DOT_RADIUS = 0.45;\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float w = max(fractionalWidth, 0.001);\n" +
            // Cells are square in pixels, so they are aspect times taller in texture units.
            "    vec2 cellSize = vec2(w, w * max(aspect, 0.0001));\n" +
            "    vec2 f = textureCoordinate / cellSize;\n" +
            "    vec2 centre = clamp((floor(f) + 0.5) * cellSize, 0.0, 1.0);\n" +
            "    vec4 c = texture2D(inputImageTexture, centre);\n" +
            "    vec3 dotColour = c.rgb / max(c.a, 0.0001);\n" +
            "    float dist = length(fract(f) - 0.5);\n" +
            "    float inside = 1.0 - smoothstep(DOT_RADIUS - 0.05, DOT_RADIUS, dist);\n" +
            "    gl_FragColor = vec4(clamp(dotColour * inside, 0.0, 1.0) * base.a, base.a);\n" +
            "}";

    private float fractionalWidth = 0.0275f;
    private int fractionalWidthLocation = -1;
    private float aspect = 1.0f;
    private int aspectLocation = -1;

    public GPUImagePolkaDotFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        fractionalWidthLocation = GLES20.glGetUniformLocation(getProgram(), "fractionalWidth");
        aspectLocation = GLES20.glGetUniformLocation(getProgram(), "aspect");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFractionalWidth(fractionalWidth);
        setFloat(aspectLocation, aspect);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        aspect = height > 0 ? (float) width / height : 1.0f;
        setFloat(aspectLocation, aspect);
    }

    /**
     * Before onInit the location is still -1, and OpenGL ES ignores uniform writes to location -1.
     * The stored value is sent again in onInitialized.
     */
    public void setFractionalWidth(float fractionalWidth) {
        this.fractionalWidth = fractionalWidth;
        setFloat(fractionalWidthLocation, fractionalWidth);
    }
}
