/*
 * Draws the picture on two neighbouring faces of a unit cube by casting a ray per pixel against
 * the front plane z = 1 and the side plane x = 1, with the turn set by progress. The Java side
 * only holds progress and forwards it to the shader. onInit finds the uniform, onInitialized
 * re-sends the stored value, and setProgress updates the field and the uniform together.
 */
package com.dravidex.logoplus.filter.custom_filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The picture on the faces of a cube turning a quarter turn to the left. Progress 0 shows the
 * front face, 1 the next face (the same picture); what the cube does not cover is transparent.
 */
public class CubeFilter extends GPUImageFilter {
    /**
     * progress is clamped to 0..1 and mapped to 0..90 degrees, and the camera origin and ray are
     * rotated about the y axis rather than the cube. The ray aims at screen point s on z = 1, so
     * at p = 0 (no back-off, since sin(0) = 0) it hits at t = 1 with hA = s, and the front face
     * exactly fills the screen. tA and tB are the distances to the two planes; a hit counts only
     * ahead of the camera and inside the face's ±1 square. Where both faces are hit, the nearer
     * one wins. A pixel that misses both gets faceA * 0, which is fully transparent.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float progress;\n" +
            "const float CAM = 3.5;\n" +
            "float safeDiv(float a, float b) {\n" +
            "    return a / (abs(b) < 0.00001 ? (b < 0.0 ? -0.00001 : 0.00001) : b);\n" +
            "}\n" +
            "void main() {\n" +
            "    float p = clamp(progress, 0.0, 1.0);\n" +
            "    float cs = cos(p * 1.5707963);\n" +
            "    float sn = sin(p * 1.5707963);\n" +
            "    vec2 s = textureCoordinate * 2.0 - 1.0;\n" +
            // Camera ray in the cube's own frame; the cube backs off a little while it turns.
            "    vec3 ro = vec3(0.0, 0.0, CAM + 0.6 * sin(p * 3.1415926));\n" +
            "    vec3 rd = vec3(s, 1.0 - CAM);\n" +
            "    ro = vec3(ro.x * cs + ro.z * sn, ro.y, -ro.x * sn + ro.z * cs);\n" +
            "    rd = vec3(rd.x * cs + rd.z * sn, rd.y, -rd.x * sn + rd.z * cs);\n" +
            "    float tA = safeDiv(1.0 - ro.z, rd.z);\n" +
            "    float tB = safeDiv(1.0 - ro.x, rd.x);\n" +
            "    vec3 hA = ro + tA * rd;\n" +
            "    vec3 hB = ro + tB * rd;\n" +
            "    float onA = step(0.0, tA) * step(abs(hA.x), 1.0) * step(abs(hA.y), 1.0);\n" +
            "    float onB = step(0.0, tB) * step(abs(hB.z), 1.0) * step(abs(hB.y), 1.0);\n" +
            "    vec4 faceA = texture2D(inputImageTexture, clamp(hA.xy * 0.5 + 0.5, 0.0, 1.0));\n" +
            "    vec4 faceB = texture2D(inputImageTexture, clamp(vec2(-hB.z, hB.y) * 0.5 + 0.5, 0.0, 1.0));\n" +
            "    faceA.rgb *= 1.0 - 0.5 * sn;\n" +
            "    faceB.rgb *= 1.0 - 0.5 * cs;\n" +
            "    float useB = onB * (1.0 - onA * step(tA, tB));\n" +
            "    gl_FragColor = mix(faceA * onA, faceB, useB);\n" +
            "}";

    private float progress = 0.5f;
    private int progressLocation = -1;

    public CubeFilter() {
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
     * Values outside 0..1 are stored as given; the shader does the clamping.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        setFloat(progressLocation, progress);
    }
}
