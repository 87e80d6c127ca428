/*
 * Lays rainbow bands over a picture in one GPUImage fragment shader pass behind the pass-through
 * vertex shader.
 */
package app.preset;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "rainbow": diagonal bands of rainbow hues laid over the picture with an overlay blend, so
 * the picture's light and shade stay visible.
 */
public class RainbowFilter extends GPUImageFilter {
    /**
     * hue rises by 0.9 across the width and by 0.35 down the height, and the colour repeats at
     * each whole step of hue. The cosine, with phases a third apart, gives each channel its own
     * wave: at hue 0 the band is (1, 0.25, 0.25). The overlay doubles the product for channels
     * below 0.5 and screens those above, chosen per channel by step, and 70% of it replaces the
     * original.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 rgb = clamp(base.rgb / max(base.a, 0.0001), 0.0, 1.0);\n" +
            "    float hue = textureCoordinate.x * 0.9 + textureCoordinate.y * 0.35;\n" +
            "    vec3 rainbow = 0.5 + 0.5 * cos(6.2831853 * (hue + vec3(0.0, 0.6667, 0.3333)));\n" +
            "    vec3 low = 2.0 * rgb * rainbow;\n" +
            "    vec3 high = 1.0 - 2.0 * (1.0 - rgb) * (1.0 - rainbow);\n" +
            "    vec3 overlay = mix(low, high, step(0.5, rgb));\n" +
            "    vec3 colour = mix(rgb, overlay, 0.7);\n" +
            "    gl_FragColor = vec4(clamp(colour, 0.0, 1.0) * base.a, base.a);\n" +
            "}";

    public RainbowFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
