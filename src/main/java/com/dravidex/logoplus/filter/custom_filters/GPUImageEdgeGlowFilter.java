/*
 * Draws glowing, direction-coloured edges over a dimmed copy of the picture. Two uniforms are kept
 * in fields: edgeWidth, changed through setEdgeWidth, and texelSize, recomputed from the output
 * size. onInit looks both up, and onInitialized re-sends the stored values.
 */
package com.dravidex.logoplus.filter.custom_filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Neon edges: a Sobel filter, sampled edgeWidth pixels apart, finds the edges, which glow in a
 * colour set by their direction over a darkened copy of the picture.
 */
public class GPUImageEdgeGlowFilter extends GPUImageFilter {
    /**
     * The eight neighbours sit edgeWidth texels from the centre, and gx and gy are the standard
     * Sobel kernels. Dividing by w clamped to 0.1..1 boosts the gradient when the spacing is under
     * a pixel; widths of 1 or more are not divided. The edge angle picks a hue from three cosines
     * 120 degrees apart: angle 0 gives (1, 0.25, 0.25), a red. Glow is mag * 0.6 capped at 1 and
     * is added at 1.4 times over the picture dimmed to 30%. Flat areas have mag 0 and get no glow,
     * so they only darken.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 texelSize;\n" +
            "uniform float edgeWidth;\n" +
            // Brightness mixed with coverage, so dark shapes on transparency still have edges.
            "float level(vec2 offset) {\n" +
            "    vec4 c = texture2D(inputImageTexture, clamp(textureCoordinate + offset, 0.0, 1.0));\n" +
            "    return mix(c.a, dot(c.rgb, vec3(0.299, 0.587, 0.114)), 0.7);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 rgb = base.rgb / max(base.a, 0.0001);\n" +
            "    float w = max(edgeWidth, 0.0);\n" +
            "    vec2 o = texelSize * w;\n" +
            "    float tl = level(vec2(-o.x, -o.y));\n" +
            "    float t = level(vec2(0.0, -o.y));\n" +
            "    float tr = level(vec2(o.x, -o.y));\n" +
            "    float l = level(vec2(-o.x, 0.0));\n" +
            "    float r = level(vec2(o.x, 0.0));\n" +
            "    float bl = level(vec2(-o.x, o.y));\n" +
            "    float b = level(vec2(0.0, o.y));\n" +
            "    float br = level(vec2(o.x, o.y));\n" +
            "    float gx = tr + 2.0 * r + br - tl - 2.0 * l - bl;\n" +
            "    float gy = bl + 2.0 * b + br - tl - 2.0 * t - tr;\n" +
            "    float mag = length(vec2(gx, gy)) / clamp(w, 0.1, 1.0);\n" +
            "    float angle = mag > 0.00001 ? atan(gy, gx) : 0.0;\n" +
            "    vec3 glowColour = 0.5 + 0.5 * cos(angle + vec3(0.0, 2.0944, 4.1888));\n" +
            "    float glow = clamp(mag * 0.6, 0.0, 1.0);\n" +
            "    vec3 colour = rgb * 0.3 + glowColour * glow * 1.4;\n" +
            "    gl_FragColor = vec4(clamp(colour, 0.0, 1.0) * base.a, base.a);\n" +
            "}";

    /**
     * Distance in pixels from the centre to the outer taps; the shader treats negative values as
     * 0.
     */
    private float edgeWidth = 1.0f;
    private int edgeWidthLocation = -1;
    private float[] texelSize = {0.001f, 0.001f};
    private int texelSizeLocation = -1;

    public GPUImageEdgeGlowFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        edgeWidthLocation = GLES20.glGetUniformLocation(getProgram(), "edgeWidth");
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setEdgeWidth(edgeWidth);
        setFloatVec2(texelSizeLocation, texelSize);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Math.max keeps a zero dimension from dividing by zero; a 2000-wide output gives a texel
        // width of 0.0005.
        texelSize = new float[]{1.0f / Math.max(width, 1), 1.0f / Math.max(height, 1)};
        setFloatVec2(texelSizeLocation, texelSize);
    }

    public void setEdgeWidth(float edgeWidth) {
        this.edgeWidth = edgeWidth;
        setFloat(edgeWidthLocation, edgeWidth);
    }
}
