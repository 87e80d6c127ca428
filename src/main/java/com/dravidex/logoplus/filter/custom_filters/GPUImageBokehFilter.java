/*
 * Blurs the picture into bokeh by averaging taps spread over a disc, favouring bright taps. The
 * only state is the width/height aspect, recomputed whenever the output size changes and re-sent
 * on initialisation so the disc stays round.
 */
package com.dravidex.logoplus.filter.custom_filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Bokeh blur: 48 taps spread over a round disc (2.5% of the width across the radius), with
 * bright taps weighted up so highlights open into discs.
 */
public class GPUImageBokehFilter extends GPUImageFilter {
    /**
     * Tap i sits at radius sqrt((i + 0.5) / 48) * RADIUS, which gives each tap an equal share of
     * area. The y offset is multiplied by aspect so the disc is round in pixels rather than in
     * texture units. Weight rises from 1 for black to 9 for full luminance, and the fourth power
     * keeps mid tones near 1: luminance 0.5 gives 1.5. Premultiplied samples are summed and then
     * divided by the summed alpha, which un-premultiplies the average.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float aspect;\n" +
            "const float RADIUS = 0.025;\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec4 sum = vec4(0.0);\n" +
            "    for (int i = 0; i < 48; i++) {\n" +
            "        float fi = float(i);\n" +
            // Golden-angle spiral keeps the taps evenly spread over the disc.
            "        float r = sqrt((fi + 0.5) / 48.0) * RADIUS;\n" +
            "        float a = fi * 2.3999632;\n" +
            "        vec2 offset = vec2(cos(a), sin(a) * max(aspect, 0.0001)) * r;\n" +
            "        vec4 s = texture2D(inputImageTexture, clamp(textureCoordinate + offset, 0.0, 1.0));\n" +
            "        float lum = dot(s.rgb / max(s.a, 0.0001), vec3(0.299, 0.587, 0.114));\n" +
            "        float w = 1.0 + 8.0 * pow(clamp(lum, 0.0, 1.0), 4.0);\n" +
            "        sum += s * w;\n" +
            "    }\n" +
            "    vec3 colour = sum.rgb / max(sum.a, 0.0001);\n" +
            "    gl_FragColor = vec4(clamp(colour, 0.0, 1.0) * base.a, base.a);\n" +
            "}";

    private float aspect = 1.0f;
    private int aspectLocation = -1;

    public GPUImageBokehFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        aspectLocation = GLES20.glGetUniformLocation(getProgram(), "aspect");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(aspectLocation, aspect);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // A zero height falls back to 1 instead of dividing by zero; 1080 by 1920 gives 0.5625.
        aspect = height > 0 ? (float) width / height : 1.0f;
        setFloat(aspectLocation, aspect);
    }
}
