/*
 * A GPUImage filter whose fragment shader needs the output's width-to-height ratio. onInit looks
 * up the aspect uniform once the program exists, onInitialized sends the stored ratio, and every
 * output size change recomputes and resends it, so the firefly grid stays square in pixels.
 */
package com.dravidex.logoplus.filter.custom_filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Fireflies: glowing yellow-green dots with soft halos scattered over a slightly dimmed
 * picture, about half of the cells of a 9-row grid holding one.
 */
public class GPUImageFireFliesFilter extends GPUImageFilter {
    /**
     * p counts grid cells: 9 per unit of height and 9×aspect across, so a 1080×1920 output is
     * about 5 cells wide. Each cell has one candidate fly at a hashed spot inside it, lit when its
     * hash is at least 0.5. The 3×3 neighbour loop lets halos from adjacent cells spill over. The
     * core radius is 0.03 to 0.09 cells, and the halo falls to 1/e at about 2.8 radii. Each fly's
     * brightness is 0.4 to 1.0, added over the picture dimmed to 80%.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float aspect;\n" +
            "const float CELLS = 9.0;\n" +
            "float hash(vec2 p) {\n" +
            "    return fract(sin(dot(p, vec2(53.71, 197.39))) * 21713.137);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 rgb = base.rgb / max(base.a, 0.0001);\n" +
            "    vec2 p = vec2(textureCoordinate.x * max(aspect, 0.0001), textureCoordinate.y) * CELLS;\n" +
            "    vec2 cell = floor(p);\n" +
            "    float glow = 0.0;\n" +
            "    for (int y = -1; y <= 1; y++) {\n" +
            "        for (int x = -1; x <= 1; x++) {\n" +
            "            vec2 id = cell + vec2(float(x), float(y));\n" +
            "            vec2 pos = id + vec2(hash(id + 17.1), hash(id + 43.7));\n" +
            "            float size = 0.03 + 0.06 * hash(id + 91.3);\n" +
            "            float on = step(0.5, hash(id));\n" +
            "            float dist = length(p - pos);\n" +
            "            float core = 1.0 - smoothstep(0.0, size, dist);\n" +
            "            float halo = exp(-dist * dist / (size * size * 8.0));\n" +
            "            glow += on * (0.4 + 0.6 * hash(id + 5.9)) * (core + 0.5 * halo);\n" +
            "        }\n" +
            "    }\n" +
            "    vec3 colour = rgb * 0.8 + vec3(0.85, 1.0, 0.35) * glow;\n" +
            "    gl_FragColor = vec4(clamp(colour, 0.0, 1.0) * base.a, base.a);\n" +
            "}";

    private float aspect = 1.0f;
    private int aspectLocation = -1;

    public GPUImageFireFliesFilter() {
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
        // A height of 0 falls back to a ratio of 1 instead of dividing by zero.
        aspect = height > 0 ? (float) width / height : 1.0f;
        setFloat(aspectLocation, aspect);
    }
}
