/*
 * Softens a picture and makes its light parts glow, all in one GPUImage fragment shader pass
 * behind the pass-through vertex shader.
 */
package app.preset;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "enchanter": a dreamy soft-focus look. Bright parts bloom into a soft glow, the whole picture
 * is softened a little and tinted warm pink with lifted shadows.
 */
public class EnchanterFilter extends GPUImageFilter {
    /**
     * colourAt clamps coordinates to the edge and returns premultiplied colour, so transparent
     * neighbours darken the blur, while rgb is the centre pixel unpremultiplied. The step
     * 0.5235988 is 2π/12, or 30°, so the 12 taps go once round each ring, at radii 0.006 and 0.016
     * of the texture's size. Only the part of each tap above 0.5 feeds the bloom: a channel at 0.8
     * adds 0.3. The bloom, scaled by 1.2, is screen-blended over a 35% blur and then tinted, so
     * black ends at (0.07, 0.02, 0.05).
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "vec3 colourAt(vec2 uv) {\n" +
            "    vec4 c = texture2D(inputImageTexture, clamp(uv, 0.0, 1.0));\n" +
            "    return clamp(c.rgb / max(c.a, 0.0001), 0.0, 1.0) * c.a;\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 rgb = clamp(base.rgb / max(base.a, 0.0001), 0.0, 1.0);\n" +
            "    vec3 soft = vec3(0.0);\n" +
            "    vec3 bloom = vec3(0.0);\n" +
            // Two rings of 12 taps; the outer ring only feeds the bloom.
            "    for (int i = 0; i < 12; i++) {\n" +
            "        float a = float(i) * 0.5235988;\n" +
            "        vec2 dir = vec2(cos(a), sin(a));\n" +
            "        vec3 inner = colourAt(textureCoordinate + dir * 0.006);\n" +
            "        vec3 outer = colourAt(textureCoordinate + dir * 0.016);\n" +
            "        soft += inner;\n" +
            "        bloom += max(inner - 0.5, 0.0) + max(outer - 0.5, 0.0);\n" +
            "    }\n" +
            "    soft /= 12.0;\n" +
            "    bloom /= 12.0;\n" +
            "    vec3 colour = mix(rgb, soft, 0.35);\n" +
            "    colour = 1.0 - (1.0 - colour) * (1.0 - clamp(bloom * 1.2, 0.0, 1.0));\n" +
            "    colour = colour * vec3(1.03, 0.93, 0.97) + vec3(0.07, 0.02, 0.05);\n" +
            "    gl_FragColor = vec4(clamp(colour, 0.0, 1.0) * base.a, base.a);\n" +
            "}";

    public EnchanterFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
