/*
 * Gives a picture a videotape look in one GPUImage fragment shader pass. TIME is a constant, so
 * the same picture always gets the same jitter and noise.
 */
package app.preset;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "vhs": videotape look. Lines jitter sideways, colour bleeds to the right of sharp luma,
 * red and blue are slightly misregistered, with scanlines, noise and washed-out tones.
 */
public class VhsFilter extends GPUImageFilter {
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const float TIME = 5.3;\n" +
            "float hash(vec2 p) {\n" +
            "    return fract(sin(dot(p, vec2(29.71, 143.33))) * 27183.281);\n" +
            "}\n" +
            "vec3 colourAt(vec2 uv) {\n" +
            "    vec4 c = texture2D(inputImageTexture, clamp(uv, 0.0, 1.0));\n" +
            "    return clamp(c.rgb / max(c.a, 0.0001), 0.0, 1.0);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float band = floor(textureCoordinate.y * 120.0);\n" +
            "    float jitter = (hash(vec2(band, TIME)) - 0.5) * 0.003;\n" +
            "    jitter += step(0.96, hash(vec2(band * 0.37, TIME + 1.0))) * 0.012;\n" +
            "    vec2 uv = vec2(textureCoordinate.x + jitter, textureCoordinate.y);\n" +
            "    vec3 sharp = colourAt(uv);\n" +
            "    float y = dot(sharp, vec3(0.299, 0.587, 0.114));\n" +
            // Chroma (I and Q of YIQ) is averaged over taps to the left, so colour smears right.
            "    vec2 iq = vec2(0.0);\n" +
            "    for (int i = 0; i < 6; i++) {\n" +
            "        vec3 c = colourAt(uv - vec2(float(i) * 0.003, 0.0));\n" +
            "        iq += vec2(dot(c, vec3(0.596, -0.274, -0.322)), dot(c, vec3(0.211, -0.523, 0.312)));\n" +
            "    }\n" +
            "    iq *= 0.85 / 6.0;\n" +
            "    vec3 colour = vec3(y + 0.956 * iq.x + 0.621 * iq.y,\n" +
            "                       y - 0.272 * iq.x - 0.647 * iq.y,\n" +
            "                       y - 1.106 * iq.x + 1.703 * iq.y);\n" +
            "    colour.r = mix(colour.r, colourAt(uv + vec2(0.004, 0.0)).r, 0.5);\n" +
            "    colour.b = mix(colour.b, colourAt(uv - vec2(0.004, 0.0)).b, 0.5);\n" +
            "    colour *= 0.9 + 0.1 * sin(textureCoordinate.y * 1507.9645);\n" +
            "    colour += (hash(textureCoordinate * vec2(311.7, 173.3) + TIME) - 0.5) * 0.08;\n" +
            "    colour = colour * 0.88 + vec3(0.05, 0.04, 0.07);\n" +
            "    gl_FragColor = vec4(clamp(colour, 0.0, 1.0) * base.a, base.a);\n" +
            "}";

    public VhsFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
