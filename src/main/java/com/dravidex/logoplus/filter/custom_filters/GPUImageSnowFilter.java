/*
 * Feeds the snowfall shader two uniforms: intensity from the setter and the output aspect ratio
 * from onOutputSizeChanged. Both are cached in fields and pushed again in onInitialized, because
 * uniform locations only exist after onInit has queried the compiled program.
 */
package com.dravidex.logoplus.filter.custom_filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Snowfall: three layers of soft round flakes of different sizes over the picture. intensity
 * sets how many grid cells hold a flake and how opaque the flakes are.
 */
public class GPUImageSnowFilter extends GPUImageFilter {
    /**
     * intensity is clamped to 0–2 and sets the share of cells holding a flake, 0.1 + 0.3k: 40% at
     * the default of 1, 70% at 2. Three offset grids of 8, 15 and 22 cells per unit of height hold
     * at most one flake per cell. Centres stay 0.2–0.8 into the cell and radii stay under 0.18, so
     * a flake never crosses into a neighbour and no neighbour loop is needed. Deeper layers are
     * 15% smaller and 20% fainter. Coverage is scaled by 0.5 + 0.35k, 0.85 at the default, then
     * blended toward white.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform float aspect;\n" +
            "float hash(vec2 p) {\n" +
            "    return fract(sin(dot(p, vec2(71.93, 213.57))) * 31517.913);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 rgb = base.rgb / max(base.a, 0.0001);\n" +
            "    float k = clamp(intensity, 0.0, 2.0);\n" +
            "    float density = 0.1 + 0.3 * k;\n" +
            "    vec2 uv = vec2(textureCoordinate.x * max(aspect, 0.0001), textureCoordinate.y);\n" +
            "    float snow = 0.0;\n" +
            "    for (int i = 0; i < 3; i++) {\n" +
            "        float layer = float(i);\n" +
            "        vec2 p = uv * (8.0 + layer * 7.0) + vec2(layer * 7.31, layer * 3.17);\n" +
            "        vec2 id = floor(p);\n" +
            "        float h = hash(id + layer * 13.1);\n" +
            "        vec2 pos = id + 0.2 + 0.6 * vec2(hash(id + 3.1 + layer), hash(id + 8.7 - layer));\n" +
            "        float size = (0.07 + 0.11 * hash(id + 5.3)) * (1.0 - layer * 0.15);\n" +
            "        float flake = 1.0 - smoothstep(size * 0.35, size, length(p - pos));\n" +
            "        snow += flake * step(1.0 - density, h) * (1.0 - layer * 0.2);\n" +
            "    }\n" +
            "    float a = clamp(snow * (0.5 + 0.35 * k), 0.0, 1.0);\n" +
            "    vec3 colour = mix(rgb, vec3(1.0), a);\n" +
            "    gl_FragColor = vec4(clamp(colour, 0.0, 1.0) * base.a, base.a);\n" +
            "}";

    private float intensity = 1.0f;
    private int intensityLocation = -1;
    private float aspect = 1.0f;
    private int aspectLocation = -1;

    public GPUImageSnowFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        aspectLocation = GLES20.glGetUniformLocation(getProgram(), "aspect");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
        setFloat(aspectLocation, aspect);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // A height of 0 leaves the ratio at 1.
        aspect = height > 0 ? (float) width / height : 1.0f;
        setFloat(aspectLocation, aspect);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat(intensityLocation, intensity);
    }
}
