/*
 * Renders a page-curl transition in one fragment shader driven by a single progress uniform, which
 * onInitialized re-sends once the program exists.
 */
package com.dravidex.logoplus.filter.custom_filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The picture curls back from the bottom-right corner around a cylinder, showing its pale,
 * mirrored back side. Progress 1 has the whole page curled away; the bared area is transparent.
 */
public class InvertedPageCurlFilter extends GPUImageFilter {
    /**
     * d is each pixel's distance along the diagonal, from 0 up to about 1.414 at the far corner.
     * The curl axis moves from 1.414 at progress 0 to -R at progress 1. Pixels with d up to the
     * axis are flat page, possibly covered by the folded-over part, those within R beyond it lie
     * on the cylinder, and the rest are transparent. Progress 0.5 puts the axis at 0.647, so a
     * pixel at d 0.7 is on the curl. inPage drops samples that fall off the picture, since the
     * clamped lookups would otherwise repeat edge pixels.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float progress;\n" +
            "const float R = 0.12;\n" +
            "const float PI = 3.1415926;\n" +
            "float inPage(vec2 p) {\n" +
            "    return step(0.0, p.x) * step(p.x, 1.0) * step(0.0, p.y) * step(p.y, 1.0);\n" +
            "}\n" +
            "vec4 backSide(vec4 c, float shade) {\n" +
            "    return vec4(mix(c.rgb, vec3(c.a), 0.6) * shade, c.a);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    vec2 dir = vec2(0.7071068);\n" +
            "    float p = clamp(progress, 0.0, 1.0);\n" +
            "    float axis = mix(1.4142136, -R, p);\n" +
            "    float d = dot(uv, dir);\n" +
            // Where along dir each layer's page point comes from: the flat part folded over the
            // top, the upper half of the curl and the lower half of the curl.
            "    float th = asin(clamp((d - axis) / R, -1.0, 1.0));\n" +
            "    vec2 uvFold = uv + (2.0 * axis - 2.0 * d + PI * R) * dir;\n" +
            "    vec2 uvTop = uv + (axis + R * (PI - th) - d) * dir;\n" +
            "    vec2 uvLow = uv + (axis + R * th - d) * dir;\n" +
            "    vec4 base = texture2D(inputImageTexture, uv);\n" +
            "    vec4 fold = backSide(texture2D(inputImageTexture, clamp(uvFold, 0.0, 1.0)), 1.0);\n" +
            "    vec4 top = backSide(texture2D(inputImageTexture, clamp(uvTop, 0.0, 1.0)), 0.75 + 0.25 * cos(th));\n" +
            "    vec4 low = texture2D(inputImageTexture, clamp(uvLow, 0.0, 1.0));\n" +
            "    low.rgb *= 0.55 + 0.45 * cos(th);\n" +
            "    float shadow = 1.0 - 0.45 * min(p * 10.0, 1.0) * (1.0 - smoothstep(0.0, R, axis - d));\n" +
            "    base.rgb *= shadow;\n" +
            "    vec4 onFlat = mix(base, fold, inPage(uvFold));\n" +
            "    vec4 onCurl = mix(low * inPage(uvLow), top, inPage(uvTop));\n" +
            "    gl_FragColor = d <= axis ? onFlat : (d <= axis + R ? onCurl : vec4(0.0));\n" +
            "}";

    /**
     * Kept so the value survives until the program exists and is re-sent on each init.
     */
    private float progress = 0.5f;
    private int progressLocation = -1;

    public InvertedPageCurlFilter() {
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
     * Values outside 0 to 1 are accepted here; the shader clamps them.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        setFloat(progressLocation, progress);
    }
}
