/*
 * Animates the picture as two doors opening away from the viewer, solving each door's perspective
 * per pixel in the shader. The only input is progress, kept in a field and sent as a uniform.
 * onInit looks it up, onInitialized replays the stored value, and setProgress changes the field
 * and the uniform together.
 */
package com.dravidex.logoplus.filter.custom_filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The picture split down the middle into two doors hinged at the outer edges that swing open
 * away from the viewer. Progress 1 is fully open; the doorway behind them is transparent.
 */
public class DoorWaylFilter extends GPUImageFilter {
    /**
     * doorPos inverts a pinhole projection with focal length F of a door turned p * 90 degrees
     * about its hinge at screen x = -1; the right door reuses it with x mirrored. At p = 0 the
     * denominator is F, so u = x + 1, and the left door covers x -1..0 and samples texture x =
     * u/2, the unchanged left half. As sn grows, y is scaled by (F + u*sn)/F to undo the
     * perspective. Pixels whose u or y fall outside a door see neither door and come out as zero,
     * so they are transparent. The left door wins where the two overlap, and the shade darkens
     * only colour, to 40% at full open.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float progress;\n" +
            "const float F = 2.5;\n" +
            "float safeDiv(float a, float b) {\n" +
            "    return a / (abs(b) < 0.00001 ? (b < 0.0 ? -0.00001 : 0.00001) : b);\n" +
            "}\n" +
            // Position across one door (0 at the hinge, 1 at the free edge) seen at screen x.
            "float doorPos(float x, float cs, float sn) {\n" +
            "    return safeDiv(F * (x + 1.0), F * cs - x * sn);\n" +
            "}\n" +
            "void main() {\n" +
            "    float p = clamp(progress, 0.0, 1.0);\n" +
            "    float cs = cos(p * 1.5707963);\n" +
            "    float sn = sin(p * 1.5707963);\n" +
            "    vec2 s = textureCoordinate * 2.0 - 1.0;\n" +
            "    float uL = doorPos(s.x, cs, sn);\n" +
            "    float uR = doorPos(-s.x, cs, sn);\n" +
            "    float yL = s.y * (F + uL * sn) / F;\n" +
            "    float yR = s.y * (F + uR * sn) / F;\n" +
            "    float onL = step(0.0, uL) * step(uL, 1.0) * step(abs(yL), 1.0);\n" +
            "    float onR = step(0.0, uR) * step(uR, 1.0) * step(abs(yR), 1.0);\n" +
            "    vec4 left = texture2D(inputImageTexture, clamp(vec2(uL * 0.5, yL * 0.5 + 0.5), 0.0, 1.0));\n" +
            "    vec4 right = texture2D(inputImageTexture, clamp(vec2(1.0 - uR * 0.5, yR * 0.5 + 0.5), 0.0, 1.0));\n" +
            "    float shade = 1.0 - 0.6 * sn;\n" +
            "    gl_FragColor = vec4(shade, shade, shade, 1.0) * (left * onL + right * onR * (1.0 - onL));\n" +
            "}";

    private float progress = 0.5f;
    private int progressLocation = -1;

    public DoorWaylFilter() {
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

    /**
     * Out-of-range values are kept; the shader clamps progress to 0..1.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        setFloat(progressLocation, progress);
    }
}
