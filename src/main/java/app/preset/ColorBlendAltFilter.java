/*
 * Recolours a picture as a GPUImage filter whose whole effect lives in the fragment shader below,
 * run once per pixel behind the library's pass-through vertex shader.
 */
package app.preset;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "colorify": the picture's luminance mapped onto a deep violet to warm gold blend, with a
 * little of the original colour left in.
 */
public class ColorBlendAltFilter extends GPUImageFilter {
    /**
     * Colour is treated as premultiplied: it is divided by alpha (at least 0.0001, so a clear
     * pixel divides by no zero) and multiplied back at the end. Luminance with weights 0.299,
     * 0.587, 0.114, eased by smoothstep, picks a point on the shadow-to-highlight blend, and 20%
     * of the original stays. Example: mid grey 0.5 gives tone (0.6, 0.425, 0.41) and colour about
     * (0.58, 0.44, 0.43).
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const vec3 SHADOW = vec3(0.2, 0.05, 0.42);\n" +
            "const vec3 HIGHLIGHT = vec3(1.0, 0.8, 0.4);\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 rgb = clamp(base.rgb / max(base.a, 0.0001), 0.0, 1.0);\n" +
            "    float lum = dot(rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    vec3 tone = mix(SHADOW, HIGHLIGHT, smoothstep(0.0, 1.0, lum));\n" +
            "    vec3 colour = mix(rgb, tone, 0.8);\n" +
            "    gl_FragColor = vec4(clamp(colour, 0.0, 1.0) * base.a, base.a);\n" +
            "}";

    public ColorBlendAltFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
