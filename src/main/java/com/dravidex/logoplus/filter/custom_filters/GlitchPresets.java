/*
 * Holds the menu's effects as complete GLSL ES fragment programs in string constants, with no Java
 * logic. Most programs map the raw slider value to a 0–1 strength s by clamp((intensity + a) / b),
 * so the useful range differs per effect and values outside it are clipped; a few use intensity
 * unscaled and unclamped. Resolution is floored at one pixel per axis before any division by it.
 * Randomness comes from fract(sin(dot)) hashes and fixed time constants, so each effect is a
 * still, repeatable pattern for a given image size.
 */
package com.dravidex.logoplus.filter.custom_filters;

/**
 * Fragment shaders of the glitch menu. Each reads textureCoordinate and inputImageTexture; the
 * GPUImageGlitchMainFilter ones also the slider's intensity, and iResolution (width, height, 1) in
 * pixels; the frosted-glass ones also inputImageTexture2 and inputImageTexture3.
 */
public final class GlitchPresets {
    /**
     * Private and empty, so the class cannot be instantiated from outside; it only holds
     * constants.
     */
    private GlitchPresets() {
    }

    /**
     * Grey is the luma, moved halfway toward its own smoothstep. That leaves 0, 0.5 and 1 in
     * place, while 0.25 falls to about 0.20 and 0.75 rises to about 0.80. There is no intensity or
     * resolution uniform, so the look is fixed, and alpha passes through unchanged from the source
     * pixel.
     */
    public static final String BLACK_AND_WHITE =
            "// Black & white: luminance grayscale with a gentle contrast S-curve.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float g = dot(src.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    g = mix(g, smoothstep(0.0, 1.0, g), 0.5);\n" +
            "    gl_FragColor = vec4(vec3(g), src.a);\n" +
            "}\n";

    /**
     * px is 1.5 pixels per axis, so dx and dy are central luma differences across 3 pixels, and
     * multiplying them by 5 steepens the normal. On a flat area the normal is (0,0,1) and diff is
     * 0.7/1.049 ≈ 0.67, so spec is 0.67^24 ≈ 0.00006 and highlights appear only on slopes facing
     * the light. t blends luma 55% with lighting 45%: luma 0.5 on a flat area gives t ≈ 0.58,
     * where the bronze ramp is nearly full and the gold ramp has just begun. Only alpha is kept
     * from the source.
     */
    public static final String CASTING =
            "// Casting: the picture looks cast in bronze - embossed metal shading with a dark-bronze-to-gold ramp.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec3 iResolution;\n" +
            "float lum(vec2 uv) {\n" +
            "    return dot(texture2D(inputImageTexture, clamp(uv, 0.0, 1.0)).rgb, vec3(0.299, 0.587, 0.114));\n" +
            "}\n" +
            "void main() {\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    vec2 px = 1.5 / max(iResolution.xy, vec2(1.0));\n" +
            "    vec4 src = texture2D(inputImageTexture, uv);\n" +
            "    float l = lum(uv);\n" +
            "    float dx = lum(uv + vec2(px.x, 0.0)) - lum(uv - vec2(px.x, 0.0));\n" +
            "    float dy = lum(uv + vec2(0.0, px.y)) - lum(uv - vec2(0.0, px.y));\n" +
            "    vec3 n = normalize(vec3(-dx * 5.0, -dy * 5.0, 1.0));\n" +
            "    float diff = max(dot(n, normalize(vec3(-0.5, -0.6, 0.7))), 0.0);\n" +
            "    float spec = pow(max(diff, 0.001), 24.0);\n" +
            "    float t = clamp(l * 0.55 + diff * 0.45, 0.0, 1.0);\n" +
            "    vec3 col = mix(vec3(0.18, 0.09, 0.04), vec3(0.78, 0.48, 0.2), smoothstep(0.0, 0.6, t));\n" +
            "    col = mix(col, vec3(1.0, 0.88, 0.6), smoothstep(0.55, 1.0, t));\n" +
            "    col += spec * vec3(0.6, 0.5, 0.35);\n" +
            "    gl_FragColor = vec4(clamp(col, 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * off grows with distance from the centre, using the factor 0.015 plus 0.06 times the squared
     * distance. Nothing moves at the centre. At the corner d = (0.5,0.5), the squared distance 0.5
     * gives a factor of 0.045, so red is read 0.0225 further out on each axis and blue 0.0225
     * further in. Shifted reads are clamped to the edge. Green and alpha come from the unshifted
     * pixel, and the strength is fixed because there is no intensity uniform.
     */
    public static final String CHROMATIC_ABERRATION =
            "// Chromatic aberration: red and blue channels pushed apart radially, stronger towards the edges.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    vec2 d = uv - 0.5;\n" +
            "    vec2 off = d * (0.015 + 0.06 * dot(d, d));\n" +
            "    vec4 src = texture2D(inputImageTexture, uv);\n" +
            "    float r = texture2D(inputImageTexture, clamp(uv + off, 0.0, 1.0)).r;\n" +
            "    float b = texture2D(inputImageTexture, clamp(uv - off, 0.0, 1.0)).b;\n" +
            "    gl_FragColor = vec4(r, src.g, b, src.a);\n" +
            "}\n";

    /**
     * p counts hexagon units of 18 pixels, fixed regardless of intensity. Hex centres form two
     * rectangular lattices of period (1, √3), the second shifted by half a period. a and b are the
     * offsets to the nearest centre in each, and the shorter wins, so d is the offset to the true
     * nearest centre c. The whole cell takes the colour at c. e is the hexagon's distance
     * function, darkening the pixel by up to 25% as e goes from 0.44 to the border at 0.5.
     */
    public static final String HEXAGON_MOSAIC =
            "// Hexagon mosaic: the image is split into flat-colored hexagonal cells with faint borders.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec3 iResolution;\n" +
            "void main() {\n" +
            "    vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "    float size = 18.0;\n" +
            "    vec2 p = textureCoordinate * res / size;\n" +
            "    vec2 r = vec2(1.0, 1.7320508);\n" +
            "    vec2 h = r * 0.5;\n" +
            "    vec2 a = mod(p, r) - h;\n" +
            "    vec2 b = mod(p - h, r) - h;\n" +
            "    vec2 d = dot(a, a) < dot(b, b) ? a : b;\n" +
            "    vec2 c = p - d;\n" +
            "    vec4 src = texture2D(inputImageTexture, clamp(c * size / res, 0.0, 1.0));\n" +
            "    // distance to hex border (pointy-top hexagon, inradius 0.5)\n" +
            "    vec2 q = abs(d);\n" +
            "    float e = max(q.x, dot(q, vec2(0.5, 0.8660254)));\n" +
            "    float edge = smoothstep(0.44, 0.5, e);\n" +
            "    gl_FragColor = vec4(src.rgb * (1.0 - 0.25 * edge), src.a);\n" +
            "}\n";

    /**
     * x past 0.5 is replaced by 1 − x, so x = 0.7 reads 0.3 and the two halves meet at 0.5 without
     * a seam. The full sample is copied, alpha included, and with no intensity uniform the fold
     * always sits at the centre.
     */
    public static final String MIRROR =
            "// Mirror: the left half of the picture is reflected onto the right half.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    uv.x = uv.x < 0.5 ? uv.x : 1.0 - uv.x;\n" +
            "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
            "}\n";

    /**
     * a is read 1.5 pixels back and b 1.5 pixels forward on both axes, so the luma difference
     * measures the slope along one diagonal. Doubling it and adding 0.5 puts flat areas at
     * mid-grey; a luma step of 0.25 across the pair reaches pure white or black, and larger steps
     * are clamped. If iResolution is zero, the floor of 1 makes px 1.5 texture units, and both
     * reads land on clamped corners.
     */
    public static final String RELIEF =
            "// Relief: gray embossed stone look from the diagonal brightness gradient.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec3 iResolution;\n" +
            "void main() {\n" +
            "    vec2 px = 1.5 / max(iResolution.xy, vec2(1.0));\n" +
            "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 a = texture2D(inputImageTexture, clamp(textureCoordinate - px, 0.0, 1.0)).rgb;\n" +
            "    vec3 b = texture2D(inputImageTexture, clamp(textureCoordinate + px, 0.0, 1.0)).rgb;\n" +
            "    float g = dot(a - b, vec3(0.299, 0.587, 0.114)) * 2.0 + 0.5;\n" +
            "    gl_FragColor = vec4(vec3(clamp(g, 0.0, 1.0)), src.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18, so −8 gives 0, 1 gives 0.5 and 10 gives 1. The picture is cut into 36
     * horizontal bands with fixed hashes. A band tears when its hash is at least 1−0.55s (about
     * 55% of bands at s = 1) and slides up to ±0.125 of the width, wrapping round the edge through
     * fract. About 15% of bands invert at s = 1. At s = 0 both tests need a hash of 1, which fract
     * never returns, leaving a plain luma threshold at 0.5.
     */
    public static final String BLACKWHITE =
            "// Blackwhite: hard black/white threshold with random horizontal slices torn sideways and inverted; intensity = amount of tearing.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "float hash(vec2 p) { return fract(sin(dot(p, vec2(41.31, 289.17))) * 45758.37); }\n" +
            "void main() {\n" +
            "    float s = clamp((intensity + 8.0) / 18.0, 0.0, 1.0);\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    float band = floor(uv.y * 36.0);\n" +
            "    float h = hash(vec2(band, 3.0));\n" +
            "    float torn = step(1.0 - 0.55 * s, h);\n" +
            "    float shift = torn * (hash(vec2(band, 7.0)) - 0.5) * 0.25 * s;\n" +
            "    vec4 src = texture2D(inputImageTexture, vec2(fract(uv.x + shift), uv.y));\n" +
            "    float l = dot(src.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    float g = step(0.5, l);\n" +
            "    float inv = step(1.0 - 0.15 * s, hash(vec2(band, 11.0)));\n" +
            "    g = mix(g, 1.0 - g, inv);\n" +
            "    gl_FragColor = vec4(vec3(g), src.a);\n" +
            "}\n";

    /**
     * s = (intensity+3)/10, full at 7. Rows in 60 bands jitter up to ±0.006 of the width. Contrast
     * around 0.5 is multiplied by 1+2.5s, up to 3.5, and per-pixel grain adds up to ±0.175. In
     * every 3-pixel row period, the part where fract(y/3) ≥ 0.5 is darkened by 25%·s. The bar is a
     * Gaussian centred at y = 0.62 that falls to 1/e at ±0.11 and adds up to 0.2. At s = 0 the
     * result is plain luma grey.
     */
    public static final String BLACKWHITE_TWO =
            "// Blackwhite #2: contrasty monochrome with film grain, scanlines and a bright rolling bar; intensity = contrast/grain strength.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float hash(vec2 p) { return fract(sin(dot(p, vec2(27.13, 171.71))) * 43711.51); }\n" +
            "void main() {\n" +
            "    float s = clamp((intensity + 3.0) / 10.0, 0.0, 1.0);\n" +
            "    vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    float jit = (hash(vec2(floor(uv.y * 60.0), 5.0)) - 0.5) * 0.012 * s;\n" +
            "    vec4 src = texture2D(inputImageTexture, vec2(clamp(uv.x + jit, 0.0, 1.0), uv.y));\n" +
            "    float l = dot(src.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    l = (l - 0.5) * (1.0 + 2.5 * s) + 0.5;\n" +
            "    l += (hash(floor(uv * res)) - 0.5) * 0.35 * s;\n" +
            "    l *= 1.0 - 0.25 * s * step(0.5, fract(uv.y * res.y / 3.0));\n" +
            "    float by = (uv.y - 0.62) * 9.0;\n" +
            "    float bar = exp(-by * by);\n" +
            "    l += bar * 0.2 * s;\n" +
            "    gl_FragColor = vec4(vec3(clamp(l, 0.0, 1.0)), src.a);\n" +
            "}\n";

    /**
     * s = (intensity+15)/32, full at 17. The blur averages 12 samples at 30° steps (12 × 0.5236
     * rad is one turn), alternating between 6 and 12 pixels out. Red is pulled from up to 6 pixels
     * to the right. glow screens the colour with a pink-weighted blur, then a pink
     * multiply-and-add tint follows, then an oval centre flush that is full inside 0.2 and gone at
     * 0.5, with y stretched 1.4×. Every step scales with s, so s = 0 returns the source colour.
     */
    public static final String BLUSHING =
            "// Blushing: soft dreamy glow with a rosy pink tint and pink-red fringes; intensity = how pink and glowing.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main() {\n" +
            "    float s = clamp((intensity + 15.0) / 32.0, 0.0, 1.0);\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    vec2 px = 6.0 / max(iResolution.xy, vec2(1.0));\n" +
            "    vec4 src = texture2D(inputImageTexture, uv);\n" +
            "    vec3 blur = vec3(0.0);\n" +
            "    for (int i = 0; i < 12; i++) {\n" +
            "        float a = float(i) * 0.5235988;\n" +
            "        vec2 o = vec2(cos(a), sin(a)) * px * (1.0 + mod(float(i), 2.0));\n" +
            "        blur += texture2D(inputImageTexture, clamp(uv + o, 0.0, 1.0)).rgb;\n" +
            "    }\n" +
            "    blur /= 12.0;\n" +
            "    float r = texture2D(inputImageTexture, clamp(uv + vec2(px.x, 0.0) * s, 0.0, 1.0)).r;\n" +
            "    vec3 col = vec3(mix(src.r, r, s), src.g, src.b);\n" +
            "    vec3 glow = 1.0 - (1.0 - col) * (1.0 - blur * vec3(1.0, 0.55, 0.7) * 0.8);\n" +
            "    col = mix(col, glow, s);\n" +
            "    col = mix(col, col * vec3(1.05, 0.78, 0.86) + vec3(0.16, 0.03, 0.08), s);\n" +
            "    vec2 d = (uv - 0.5) * vec2(1.0, 1.4);\n" +
            "    col += vec3(0.25, 0.02, 0.08) * s * smoothstep(0.5, 0.2, length(d));\n" +
            "    gl_FragColor = vec4(clamp(col, 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * s = (intensity+10)/24, and the disc radius runs from 1 pixel at s = 0 to 23 at s = 1. The 64
     * samples lie on a spiral whose radius grows with the square root of the index, spreading them
     * evenly over the disc area. Each weight is 1+6·luma⁴, so a white sample counts 7 times as
     * much as a black one and bright points spread into visible discs. Colour and alpha are both
     * weight-averaged, and the floor on wsum guards the division.
     */
    public static final String BOKEHDISC =
            "// Bokeh disc: lens blur with round discs where bright spots bloom into bokeh; intensity = disc radius.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main() {\n" +
            "    float s = clamp((intensity + 10.0) / 24.0, 0.0, 1.0);\n" +
            "    vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "    float radius = 1.0 + 22.0 * s;\n" +
            "    vec4 acc = vec4(0.0);\n" +
            "    float wsum = 0.0;\n" +
            "    for (int i = 0; i < 64; i++) {\n" +
            "        float fi = float(i);\n" +
            "        float r = sqrt((fi + 0.5) / 64.0) * radius;\n" +
            "        float a = fi * 2.3999632;\n" +
            "        vec2 tc = clamp(textureCoordinate + vec2(cos(a), sin(a)) * r / res, 0.0, 1.0);\n" +
            "        vec4 c = texture2D(inputImageTexture, tc);\n" +
            "        float l = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "        float w = 1.0 + 6.0 * l * l * l * l;\n" +
            "        acc += c * w;\n" +
            "        wsum += w;\n" +
            "    }\n" +
            "    acc /= max(wsum, 0.0001);\n" +
            "    gl_FragColor = vec4(clamp(acc.rgb, 0.0, 1.0), acc.a);\n" +
            "}\n";

    /**
     * Unlike most presets, intensity itself is clamped to 0–1, so negative values act as 0. Each
     * axis is stretched by 1+0.45k times the other axis squared. At k = 1 the corner (1,1) moves
     * to 1.45, giving tc = 1.225, outside the screen, where the 1% edge mask turns it black. The
     * cosine scanline has a period of 2 output pixels and keeps a depth of 0.1 even at k = 0, so k
     * = 0 is not a plain copy. Vignette and the 15% boost scale with k.
     */
    public static final String CRTCURVE =
            "// CRT curve: bulging tube screen with barrel distortion, rounded dark edges and scanlines; intensity = curvature.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main() {\n" +
            "    float k = clamp(intensity, 0.0, 1.0);\n" +
            "    vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "    vec2 p = textureCoordinate * 2.0 - 1.0;\n" +
            "    p *= 1.0 + k * 0.45 * (p.yx * p.yx);\n" +
            "    vec2 tc = p * 0.5 + 0.5;\n" +
            "    vec2 e = smoothstep(vec2(0.0), vec2(0.01), tc) * smoothstep(vec2(0.0), vec2(0.01), 1.0 - tc);\n" +
            "    float inside = e.x * e.y;\n" +
            "    vec4 src = texture2D(inputImageTexture, clamp(tc, 0.0, 1.0));\n" +
            "    float scan = 1.0 - (0.1 + 0.25 * k) * (0.5 + 0.5 * cos(tc.y * res.y * 3.14159265));\n" +
            "    float vig = clamp(1.0 - k * 0.6 * dot(p * 0.7, p * 0.7), 0.0, 1.0);\n" +
            "    vec3 col = src.rgb * scan * vig * inside * (1.0 + 0.15 * k);\n" +
            "    gl_FragColor = vec4(clamp(col, 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * s = (intensity+3)/8, full at 5. Colour is taken from the centres of 3×3-pixel cells and
     * blended in by s. The mask lights one channel per pixel column, red, green and blue in turn
     * by x mod 3; at s = 1 the lit channel is scaled by 1.35 and the others by 0.15. The third row
     * of each 3-row group loses 60%·s, and a 1+0.5s gain offsets the dimming. At s = 0 the mask
     * and scanline are both 1, so the source comes back unchanged.
     */
    public static final String CRTSCREEN =
            "// CRT screen: picture shown through an RGB phosphor stripe mask with dark scanlines; intensity = mask/scanline strength.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main() {\n" +
            "    float s = clamp((intensity + 3.0) / 8.0, 0.0, 1.0);\n" +
            "    vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "    vec2 pix = textureCoordinate * res;\n" +
            "    float cell = 3.0;\n" +
            "    vec2 cellC = (floor(pix / cell) + 0.5) * cell;\n" +
            "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 c = texture2D(inputImageTexture, clamp(cellC / res, 0.0, 1.0)).rgb;\n" +
            "    c = mix(src.rgb, c, s);\n" +
            "    float m = mod(floor(pix.x), 3.0);\n" +
            "    vec3 mask = vec3(1.0 - step(0.5, m), step(0.5, m) * (1.0 - step(1.5, m)), step(1.5, m));\n" +
            "    mask = mix(vec3(1.0), mask * 1.2 + 0.15, s);\n" +
            "    float row = mod(floor(pix.y), cell);\n" +
            "    float scan = 1.0 - 0.6 * s * step(cell - 1.5, row);\n" +
            "    vec3 col = c * mask * scan * (1.0 + 0.5 * s);\n" +
            "    gl_FragColor = vec4(clamp(col, 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * s = (intensity+10)/26, and the pixel size is 1+floor(6s), from 1 to 7 pixels. The dither
     * threshold bay comes from the parity of the cell and of the cell halved, giving 16 levels
     * from 0 to 15/16 over a 4×4 block. The colour is nudged by (bay−0.47) times 0.05–0.25. pal
     * divides each entry by 255, weights the channel differences 0.8, 1 and 0.6, and keeps the
     * nearest entry in the globals best and bd. bd must be reset before the 16 calls, and on ties
     * the earlier entry stays.
     */
    public static final String DAWN_BRINGER =
            "// Dawn bringer: pixel-art look - chunky pixels reduced to the 16-colour DawnBringer palette with ordered dithering; intensity = pixel size and dither.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "vec3 best; float bd;\n" +
            "void pal(vec3 c, vec3 p) {\n" +
            "    p /= 255.0;\n" +
            "    vec3 d = (c - p) * vec3(0.8, 1.0, 0.6);\n" +
            "    float e = dot(d, d);\n" +
            "    if (e < bd) { bd = e; best = p; }\n" +
            "}\n" +
            "void main() {\n" +
            "    float s = clamp((intensity + 10.0) / 26.0, 0.0, 1.0);\n" +
            "    vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "    float ps = 1.0 + floor(s * 6.0);\n" +
            "    vec2 cell = floor(textureCoordinate * res / ps);\n" +
            "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 c = texture2D(inputImageTexture, clamp((cell + 0.5) * ps / res, 0.0, 1.0)).rgb;\n" +
            "    vec2 a = mod(cell, 2.0);\n" +
            "    vec2 b = mod(floor(cell / 2.0), 2.0);\n" +
            "    float bay = (4.0 * mod(2.0 * a.x + 3.0 * a.y, 4.0) + mod(2.0 * b.x + 3.0 * b.y, 4.0)) / 16.0;\n" +
            "    c += (bay - 0.47) * (0.05 + 0.2 * s);\n" +
            "    bd = 100.0; best = vec3(0.0);\n" +
            "    pal(c, vec3(20.0, 12.0, 28.0));   pal(c, vec3(68.0, 36.0, 52.0));\n" +
            "    pal(c, vec3(48.0, 52.0, 109.0));  pal(c, vec3(78.0, 74.0, 78.0));\n" +
            "    pal(c, vec3(133.0, 76.0, 48.0));  pal(c, vec3(52.0, 101.0, 36.0));\n" +
            "    pal(c, vec3(208.0, 70.0, 72.0));  pal(c, vec3(117.0, 113.0, 97.0));\n" +
            "    pal(c, vec3(89.0, 125.0, 206.0)); pal(c, vec3(210.0, 125.0, 44.0));\n" +
            "    pal(c, vec3(133.0, 149.0, 161.0)); pal(c, vec3(109.0, 170.0, 44.0));\n" +
            "    pal(c, vec3(210.0, 170.0, 153.0)); pal(c, vec3(109.0, 194.0, 202.0));\n" +
            "    pal(c, vec3(218.0, 212.0, 94.0)); pal(c, vec3(222.0, 238.0, 214.0));\n" +
            "    gl_FragColor = vec4(best, src.a);\n" +
            "}\n";

    /**
     * intensity is used directly, signed and unclamped; 0 gives the source. x is multiplied by
     * width/height before rotating, so the swirl is round in pixels, and divided back afterwards.
     * The twist is 0.8k radians at the centre, fading to nothing at a radius of 0.75 heights. The
     * second sample turns 1.35 times as far plus 0.04k, with the wobble reversed. It is blended in
     * by 0.35|k|, capped at 0.4 from |k| ≈ 1.14. Reads are clamped to the edge.
     */
    public static final String DIZZY =
            "// Dizzy: the centre is twisted into a swirl with a wobbling, rotated ghost double image; intensity = signed twist amount.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "vec2 rot(vec2 p, float a) { float c = cos(a), s = sin(a); return vec2(c * p.x - s * p.y, s * p.x + c * p.y); }\n" +
            "void main() {\n" +
            "    vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "    float asp = res.x / res.y;\n" +
            "    vec2 p = textureCoordinate - 0.5;\n" +
            "    p.x *= asp;\n" +
            "    float r = length(p);\n" +
            "    float k = intensity;\n" +
            "    float tw = k * 0.8 * smoothstep(0.75, 0.0, r);\n" +
            "    vec2 wob = 0.006 * k * vec2(sin(p.y * 23.0 + 1.3), cos(p.x * 19.0 + 0.7));\n" +
            "    vec2 p1 = rot(p, tw) + wob;\n" +
            "    vec2 p2 = rot(p, tw * 1.35 + 0.04 * k) - wob;\n" +
            "    p1.x /= asp; p2.x /= asp;\n" +
            "    vec4 a = texture2D(inputImageTexture, clamp(p1 + 0.5, 0.0, 1.0));\n" +
            "    vec4 b = texture2D(inputImageTexture, clamp(p2 + 0.5, 0.0, 1.0));\n" +
            "    float g = clamp(abs(k) * 0.35, 0.0, 0.4);\n" +
            "    gl_FragColor = vec4(mix(a.rgb, b.rgb, g), mix(a.a, b.a, g));\n" +
            "}\n";

    /**
     * Each nested copy is 0.45 times the size of the one around it, and L = ln(1/0.45) ≈ 0.80. The
     * spiral turns each point by intensity × 0.12 × ln(r), so rings at different radii turn by
     * different amounts. m is the square (max-axis) radius. k counts how many times the point can
     * be enlarged by 1/0.45 and stay inside the 0.5 box; for example, m = 0.1 gives
     * floor(1.61/0.80) = 2 and an enlargement of 4.94, landing at 0.494. Points pushed past 0.5 by
     * the rotation get k = −1 and shrink. Pixels between 0.225 and 0.255 are darkened toward 0.55.
     */
    public static final String DROSTE =
            "// Droste: the picture repeats inside itself in ever smaller nested frames, bent into a spiral; intensity = signed spiral twist.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main() {\n" +
            "    vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "    float asp = res.x / res.y;\n" +
            "    const float ratio = 0.45;\n" +
            "    float L = log(1.0 / ratio);\n" +
            "    vec2 p = textureCoordinate - 0.5;\n" +
            "    float ang = intensity * 0.12 * log(max(length(p), 0.0001));\n" +
            "    p.x *= asp;\n" +
            "    float c = cos(ang), s = sin(ang);\n" +
            "    p = vec2(c * p.x - s * p.y, s * p.x + c * p.y);\n" +
            "    p.x /= asp;\n" +
            "    float m = max(max(abs(p.x), abs(p.y)), 0.0001);\n" +
            "    float k = floor(log(0.5 / m) / L);\n" +
            "    p *= pow(1.0 / ratio, k);\n" +
            "    float m2 = max(abs(p.x), abs(p.y));\n" +
            "    float shade = mix(0.55, 1.0, smoothstep(0.5 * ratio, 0.5 * ratio + 0.03, m2));\n" +
            "    vec4 col = texture2D(inputImageTexture, clamp(p + 0.5, 0.0, 1.0));\n" +
            "    gl_FragColor = vec4(col.rgb * shade, col.a);\n" +
            "}\n";

    /**
     * s = (intensity+1)/6, full at 5. From each pixel the shader takes 40 steps toward the light
     * at (0.5, 0.45), covering 15% of the distance at s = 0 and 90% at s = 1. Only samples with
     * luma above 0.35 add light, scaled by their alpha and by a decay of 0.96 per step, which is
     * about 0.20 by the last step. The sum over 40 steps is boosted 0.5× to 4× and warm-tinted. At
     * the light point itself all samples coincide.
     */
    public static final String FAKE_VOLUMETRIC =
            "// Volumetric: bright parts cast glowing light shafts radiating out from the centre; intensity = ray length and brightness.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "void main() {\n" +
            "    float s = clamp((intensity + 1.0) / 6.0, 0.0, 1.0);\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    vec2 light = vec2(0.5, 0.45);\n" +
            "    vec2 dir = (uv - light) * (0.15 + 0.75 * s) / 40.0;\n" +
            "    vec4 src = texture2D(inputImageTexture, uv);\n" +
            "    vec3 acc = vec3(0.0);\n" +
            "    float decay = 1.0;\n" +
            "    for (int i = 0; i < 40; i++) {\n" +
            "        vec2 tc = clamp(uv - dir * float(i), 0.0, 1.0);\n" +
            "        vec4 c = texture2D(inputImageTexture, tc);\n" +
            "        float l = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "        acc += c.rgb * smoothstep(0.35, 1.0, l) * c.a * decay;\n" +
            "        decay *= 0.96;\n" +
            "    }\n" +
            "    acc /= 40.0;\n" +
            "    vec3 col = src.rgb + acc * vec3(1.0, 0.95, 0.85) * (0.5 + 3.5 * s);\n" +
            "    gl_FragColor = vec4(clamp(col, 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18, and distance is aspect-corrected from (0.5, 0.42). The hot spot
     * e^(−7r²) is 0.53 at r = 0.3; at the centre the gain is 1+s(0.4+2.2), which is 3.6× at s = 1.
     * After 40%·s desaturation, 1−e^(−1.3x) compresses the result, mapping 1 to 0.73 and 3.6 to
     * 0.99. This curve runs even at s = 0, so s = 0 still dims whites. The glare adds thin
     * horizontal and vertical streaks, half-strength diagonal ones that fade with distance, and a
     * tight core.
     */
    public static final String FLASH =
            "// Flash: a camera flash burst - blown-out hot spot, washed-out colours and a star-shaped glare; intensity = flash power.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main() {\n" +
            "    float s = clamp((intensity + 8.0) / 18.0, 0.0, 1.0);\n" +
            "    vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "    vec2 p = textureCoordinate - vec2(0.5, 0.42);\n" +
            "    p.x *= res.x / res.y;\n" +
            "    float r2 = dot(p, p);\n" +
            "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float spot = exp(-r2 * 7.0);\n" +
            "    vec3 col = src.rgb * (1.0 + s * (0.4 + 2.2 * spot));\n" +
            "    float l = dot(col, vec3(0.299, 0.587, 0.114));\n" +
            "    col = mix(col, vec3(l), 0.4 * s);\n" +
            "    col = 1.0 - exp(-col * 1.3);\n" +
            "    vec2 q = abs(p);\n" +
            "    float star = exp(-q.y * 90.0) * exp(-q.x * 4.0) + exp(-q.x * 90.0) * exp(-q.y * 4.0);\n" +
            "    vec2 d = abs(vec2(p.x + p.y, p.x - p.y)) * 0.7071;\n" +
            "    star += 0.5 * (exp(-d.x * 120.0) + exp(-d.y * 120.0)) * exp(-length(p) * 6.0);\n" +
            "    col += s * (star * 0.7 + exp(-r2 * 60.0) * 0.8) * vec3(1.0, 0.97, 0.92);\n" +
            "    gl_FragColor = vec4(clamp(col, 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18, and cells are 2+floor(12s) pixels, from 2 to 14. Each cell takes the
     * colour at its centre. Saturation is pushed 1.4× away from luma and clamped, then every
     * channel is rounded to four levels: 0, 1/3, 2/3 and 1. When a cell is 4 pixels or larger, its
     * last pixel column and row are darkened by 30% to draw the grid; smaller cells get no grid.
     */
    public static final String GAME =
            "// Game: retro 8-bit console look - big square pixels, few colour levels and a faint pixel grid; intensity = pixel size.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main() {\n" +
            "    float s = clamp((intensity + 8.0) / 18.0, 0.0, 1.0);\n" +
            "    vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "    float ps = 2.0 + floor(s * 12.0);\n" +
            "    vec2 pix = textureCoordinate * res;\n" +
            "    vec2 cell = floor(pix / ps);\n" +
            "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 c = texture2D(inputImageTexture, clamp((cell + 0.5) * ps / res, 0.0, 1.0)).rgb;\n" +
            "    float l = dot(c, vec3(0.299, 0.587, 0.114));\n" +
            "    c = clamp(mix(vec3(l), c, 1.4), 0.0, 1.0);\n" +
            "    c = floor(c * 3.0 + 0.5) / 3.0;\n" +
            "    vec2 f = mod(pix, ps);\n" +
            "    float grid = (ps > 3.0) ? step(ps - 1.0, max(f.x, f.y)) : 0.0;\n" +
            "    gl_FragColor = vec4(c * (1.0 - 0.3 * grid), src.a);\n" +
            "}\n";

    /**
     * s = (intensity+6)/16, full at 10. w is a sum of three sines of y and stays within ±1.75, and
     * the row moves by 0.03·s·w, at most 0.0525 of the width. fract wraps pixels that leave one
     * edge back in at the other. Red and blue are read a further 0.008·s·(1+|w|) right and left,
     * so the split widens where the wave is strongest. T is a fixed phase, and s = 0 returns the
     * source.
     */
    public static final String GLITCH =
            "// Wavy: rows are pushed sideways by layered sine waves with red/blue channels splitting apart; intensity = wave amplitude.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "void main() {\n" +
            "    float s = clamp((intensity + 6.0) / 16.0, 0.0, 1.0);\n" +
            "    const float T = 1.7;\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    float w = sin(uv.y * 22.0 + T) + 0.5 * sin(uv.y * 61.0 + 2.3 * T) + 0.25 * sin(uv.y * 143.0 - T);\n" +
            "    float off = w * 0.03 * s;\n" +
            "    float sp = 0.008 * s * (1.0 + abs(w));\n" +
            "    vec4 src = texture2D(inputImageTexture, vec2(fract(uv.x + off), uv.y));\n" +
            "    float r = texture2D(inputImageTexture, vec2(fract(uv.x + off + sp), uv.y)).r;\n" +
            "    float b = texture2D(inputImageTexture, vec2(fract(uv.x + off - sp), uv.y)).b;\n" +
            "    gl_FragColor = vec4(r, src.g, b, src.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18. Of the 22 bands, those whose hash is at least 0.6 (about 40%,
     * regardless of s) are hit and shift up to ±0.08·s. Every 2-pixel row also jitters by up to
     * ±0.004·s, and a sine adds 0.006·s. Blue is read 0.035·s to the right and 0.01·s lower, and
     * the larger blue value wins. The cold tint is blended by 0.45·s, or by the full s in hit
     * bands. At s = 0 all offsets vanish and the source comes back.
     */
    public static final String GLITCHY_DISTORTION =
            "// Distoblue: torn, jittering horizontal bands with the blue channel pulled out of place and a cold blue cast; intensity = distortion.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float hash(vec2 p) { return fract(sin(dot(p, vec2(63.7, 157.3))) * 43758.55); }\n" +
            "void main() {\n" +
            "    float s = clamp((intensity + 8.0) / 18.0, 0.0, 1.0);\n" +
            "    vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    float band = floor(uv.y * 22.0);\n" +
            "    float n = hash(vec2(band, 1.0));\n" +
            "    float hit = step(0.6, n);\n" +
            "    float shift = hit * (hash(vec2(band, 2.0)) - 0.5) * 0.16 * s;\n" +
            "    shift += (hash(vec2(floor(uv.y * res.y / 2.0), 3.0)) - 0.5) * 0.008 * s;\n" +
            "    shift += sin(uv.y * 40.0 + 1.1) * 0.006 * s;\n" +
            "    vec4 src = texture2D(inputImageTexture, vec2(fract(uv.x + shift), uv.y));\n" +
            "    float b = texture2D(inputImageTexture, vec2(fract(uv.x + shift + 0.035 * s), clamp(uv.y - 0.01 * s, 0.0, 1.0))).b;\n" +
            "    vec3 col = vec3(src.r, src.g, max(src.b, b));\n" +
            "    col = mix(col, col * vec3(0.55, 0.8, 1.25) + vec3(0.0, 0.05, 0.18), s * mix(0.45, 1.0, hit));\n" +
            "    gl_FragColor = vec4(clamp(col, 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * axis = 0.5 + 0.02·intensity, unclamped, so intensity 5 puts the fold at 0.6. Pixels right of
     * the axis read tri(2·axis − x), a triangle wave that reflects out-of-range coordinates back
     * into 0–1. With the axis at 0.6, x = 0.9 reads 0.3, and a negative coordinate such as −0.2
     * reads 0.2. Grey gets a 40% S-curve, and the mirrored side is dimmed to 92% so the fold stays
     * visible.
     */
    public static final String GREYSCALE_MIRRORED =
            "// Gray twins: grayscale picture folded at a vertical axis so the left side meets its mirror twin; intensity = signed shift of the mirror axis.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "float tri(float x) { return 1.0 - abs(1.0 - mod(x, 2.0)); }\n" +
            "void main() {\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    float axis = 0.5 + intensity * 0.02;\n" +
            "    float x = uv.x < axis ? uv.x : tri(2.0 * axis - uv.x);\n" +
            "    vec4 src = texture2D(inputImageTexture, vec2(x, uv.y));\n" +
            "    float g = dot(src.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    g = mix(g, smoothstep(0.0, 1.0, g), 0.4);\n" +
            "    g *= uv.x < axis ? 1.0 : 0.92;\n" +
            "    gl_FragColor = vec4(vec3(g), src.a);\n" +
            "}\n";

    /**
     * s = (intensity+4)/14, full at 10. line numbers 2-pixel rows, so lines alternate every 2
     * pixels. d is +1 for odd lines and −1 for even ones, times 0.03·s·amt, where amt runs from
     * 0.3 to 2.0 and is fixed for each of 14 bands. The opposite signs slide neighbouring lines
     * apart by up to 0.06 each way, wrapped with fract. Odd lines also take red from a further
     * 0.01·s and lose 35%·s of their brightness.
     */
    public static final String INTERLACED_GLITCH =
            "// Interlaced: alternate scanlines slide in opposite directions by band-random amounts, odd lines dimmed and colour-split; intensity = shift amount.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float hash(vec2 p) { return fract(sin(dot(p, vec2(19.19, 231.7))) * 41879.13); }\n" +
            "void main() {\n" +
            "    float s = clamp((intensity + 4.0) / 14.0, 0.0, 1.0);\n" +
            "    vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    float line = floor(uv.y * res.y / 2.0);\n" +
            "    float odd = mod(line, 2.0);\n" +
            "    float band = floor(uv.y * 14.0);\n" +
            "    float amt = 0.3 + hash(vec2(band, 4.0)) * 1.7;\n" +
            "    float d = (odd * 2.0 - 1.0) * 0.03 * s * amt;\n" +
            "    vec2 tc = vec2(fract(uv.x + d), uv.y);\n" +
            "    vec4 src = texture2D(inputImageTexture, tc);\n" +
            "    float r = texture2D(inputImageTexture, vec2(fract(tc.x + 0.01 * s * odd), uv.y)).r;\n" +
            "    vec3 col = vec3(mix(src.r, r, odd), src.g, src.b);\n" +
            "    col *= 1.0 - 0.35 * s * odd;\n" +
            "    gl_FragColor = vec4(col, src.a);\n" +
            "}\n";

    /**
     * s = (intensity+6)/16. A 3-pixel line is hit if its fine hash reaches 1−0.22s or its band
     * (one of 30) reaches 1−0.12s, roughly 22% and 12% of lines at s = 1; at s = 0 nothing is hit.
     * id combines the two, so each hit line gets its own hashes: a shift of up to ±0.15·s and,
     * when k ≥ 0.6, a smear. The smear replaces x with a random spot plus 5% of x's distance from
     * 0.5, stretching a narrow strip across the line. mode then inverts, rotates channels or
     * tints.
     */
    public static final String LINE_GLITCH =
            "// Line: random thin horizontal lines are smeared, shifted and colour-flipped like a broken signal; intensity = how many lines and how far.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float hash(vec2 p) { return fract(sin(dot(p, vec2(12.71, 311.7))) * 43758.23); }\n" +
            "void main() {\n" +
            "    float s = clamp((intensity + 6.0) / 16.0, 0.0, 1.0);\n" +
            "    vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    float fine = floor(uv.y * res.y / 3.0);\n" +
            "    float coarse = floor(uv.y * 30.0);\n" +
            "    float nf = hash(vec2(fine, 1.0));\n" +
            "    float nc = hash(vec2(coarse, 2.0));\n" +
            "    float hit = max(step(1.0 - 0.22 * s, nf), step(1.0 - 0.12 * s, nc));\n" +
            "    float id = fine + coarse * 7.0;\n" +
            "    float k = hash(vec2(id, 3.0));\n" +
            "    vec2 tc = uv;\n" +
            "    tc.x = fract(uv.x + hit * (k - 0.5) * 0.3 * s);\n" +
            "    float smear = hit * step(0.6, k);\n" +
            "    tc.x = mix(tc.x, hash(vec2(id, 5.0)) + (tc.x - 0.5) * 0.05, smear);\n" +
            "    vec4 src = texture2D(inputImageTexture, clamp(tc, 0.0, 1.0));\n" +
            "    vec3 col = src.rgb;\n" +
            "    float mode = hash(vec2(id, 9.0));\n" +
            "    col = mix(col, mode < 0.33 ? 1.0 - col : (mode < 0.66 ? col.gbr : col * vec3(0.4, 1.3, 1.2)), hit);\n" +
            "    gl_FragColor = vec4(clamp(col, 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18, and n = 1+round(4s) gives 1 to 5 steps per channel, so n = 1 leaves
     * only 0 or 1. The left third rounds to the nearest step. The middle third adds a 4×4 ordered
     * threshold before flooring; it has 16 values from 0.03 to 0.97 and is laid over 2×2-pixel
     * cells. The right third is untouched. sep marks pixels within 1.5 pixels of either third
     * line, drawing white dividers 3 pixels wide.
     */
    public static final String LOWBIT_VS_DITHER_VS_TRUECOLOR =
            "// LDT: three panels side by side - low-bit posterized, the same bit depth with ordered dithering, and true colour; intensity = colour levels.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main() {\n" +
            "    float s = clamp((intensity + 8.0) / 18.0, 0.0, 1.0);\n" +
            "    vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    vec4 src = texture2D(inputImageTexture, uv);\n" +
            "    float n = 1.0 + floor(s * 4.0 + 0.5);\n" +
            "    vec3 col = src.rgb;\n" +
            "    vec2 cell = floor(uv * res / 2.0);\n" +
            "    vec2 a = mod(cell, 2.0);\n" +
            "    vec2 b = mod(floor(cell / 2.0), 2.0);\n" +
            "    float bay = (4.0 * mod(2.0 * a.x + 3.0 * a.y, 4.0) + mod(2.0 * b.x + 3.0 * b.y, 4.0) + 0.5) / 16.0;\n" +
            "    if (uv.x < 1.0 / 3.0) {\n" +
            "        col = floor(col * n + 0.5) / n;\n" +
            "    } else if (uv.x < 2.0 / 3.0) {\n" +
            "        col = clamp(floor(col * n + bay) / n, 0.0, 1.0);\n" +
            "    }\n" +
            "    float px = 1.5 / res.x;\n" +
            "    float sep = step(abs(uv.x - 1.0 / 3.0), px) + step(abs(uv.x - 2.0 / 3.0), px);\n" +
            "    col = mix(col, vec3(1.0), clamp(sep, 0.0, 1.0));\n" +
            "    gl_FragColor = vec4(col, src.a);\n" +
            "}\n";

    /**
     * s = (intensity+2)/6, full at 4, and scale runs from 0.5 to 1.5. q is the per-axis distance
     * from the centre, 0 there and 1 at the edges, so all four quadrants show the same mirrored
     * image. At scale 1 the centre shows texture corner (0,0) and the edges show 1. At 1.5 the
     * edge reaches 1.5 and tri reflects it back to 0.5. At 0.5 only the 0–0.5 part of the texture
     * is shown, enlarged.
     */
    public static final String MIRROR_FOUR =
            "// Mirror4: four mirrored copies meeting at the centre like a kaleidoscope; intensity = zoom of each copy.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "vec2 tri(vec2 x) { return 1.0 - abs(1.0 - mod(x, 2.0)); }\n" +
            "void main() {\n" +
            "    float s = clamp((intensity + 2.0) / 6.0, 0.0, 1.0);\n" +
            "    float scale = mix(0.5, 1.5, s);\n" +
            "    vec2 q = abs(textureCoordinate * 2.0 - 1.0);\n" +
            "    vec2 tc = tri(q * scale);\n" +
            "    gl_FragColor = texture2D(inputImageTexture, clamp(tc, 0.0, 1.0));\n" +
            "}\n";

    /**
     * intensity shifts the mirror copy directly in texture units, since the mirror reads tri(1 − x
     * + intensity). With intensity 0.1, x = 0.2 reads 0.9. Values past the edges reflect instead
     * of clamping, so 1.2 reads 0.8. Colours are averaged 50/50, and alpha comes from the
     * unmirrored pixel only. With intensity 0 the centre column maps to itself.
     */
    public static final String MIRROR_MIX =
            "// Mirrorx: the picture blended half-and-half with its own horizontal mirror image; intensity = signed sideways offset of the mirror copy.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "float tri(float x) { return 1.0 - abs(1.0 - mod(x, 2.0)); }\n" +
            "void main() {\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    vec4 src = texture2D(inputImageTexture, uv);\n" +
            "    vec4 m = texture2D(inputImageTexture, vec2(tri(1.0 - uv.x + intensity), uv.y));\n" +
            "    gl_FragColor = vec4(mix(src.rgb, m.rgb, 0.5), src.a);\n" +
            "}\n";

    /**
     * s = (intensity+2)/6, and n runs from about 2 to 4 tiles across. The +1.5 term centres the
     * grid: at n = 3, x = 0 maps to 0, the centre to 1.5 and x = 1 to 3. tri reverses every other
     * unit, so at n = 3 the outer tiles are straight copies and the middle tile is a reflected
     * copy centred on texture 0.5, all joining without seams.
     */
    public static final String MIRROR_NINE =
            "// Mirror9: a 3x3 grid of alternately mirrored copies that join seamlessly; intensity = zoom (fewer/more tiles).\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "vec2 tri(vec2 x) { return 1.0 - abs(1.0 - mod(x, 2.0)); }\n" +
            "void main() {\n" +
            "    float s = clamp((intensity + 2.0) / 6.0, 0.0, 1.0);\n" +
            "    float n = 3.0 * mix(0.67, 1.33, s);\n" +
            "    vec2 tc = tri((textureCoordinate - 0.5) * n + 1.5);\n" +
            "    gl_FragColor = texture2D(inputImageTexture, clamp(tc, 0.0, 1.0));\n" +
            "}\n";

    /**
     * axis = 0.5 + intensity, clamped to 0.05–0.95, so intensity moves the axis one-for-one in
     * texture units and at least 5% of either side remains. Right of the axis, x reads tri(2·axis
     * − x), so an axis at 0.7 makes x = 0.9 read 0.5. The full sample, alpha included, is copied,
     * with no grey conversion or dimming.
     */
    public static final String MIRROR_TWO =
            "// Mirror2: the left part is reflected onto the right part around a vertical axis; intensity = signed shift of the axis from the centre.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "float tri(float x) { return 1.0 - abs(1.0 - mod(x, 2.0)); }\n" +
            "void main() {\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    float axis = clamp(0.5 + intensity, 0.05, 0.95);\n" +
            "    float x = uv.x < axis ? uv.x : tri(2.0 * axis - uv.x);\n" +
            "    gl_FragColor = texture2D(inputImageTexture, vec2(x, uv.y));\n" +
            "}\n";

    /**
     * s = (intensity+0.25)/1.25, so this slider is expected in roughly −0.25 to 1. The picture is
     * split into 8×18 blocks. A block is hit by its own hash (≥1−0.45s) or by its row's hash
     * (≥1−0.3s), with the sum clamped to 1. Hit blocks move up to ±0.1 horizontally and ±0.02
     * vertically, wrapped on both axes. Their split grows from 0.3 to 1.3 times 0.012s, and about
     * 45% of them are inverted or cut to four levels per channel. Noise per 2-pixel row adds up to
     * ±0.075s.
     */
    public static final String MOCK_GLITCH =
            "// Mock: digital-corruption look - random blocks displaced, RGB-split, inverted or posterized, plus noisy scanlines; intensity = amount of corruption.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float hash(vec2 p) { return fract(sin(dot(p, vec2(37.1, 213.9))) * 47453.77); }\n" +
            "void main() {\n" +
            "    float s = clamp((intensity + 0.25) / 1.25, 0.0, 1.0);\n" +
            "    vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    vec2 blk = floor(uv * vec2(8.0, 18.0));\n" +
            "    float n = hash(blk);\n" +
            "    float row = hash(vec2(blk.y, 17.0));\n" +
            "    float hit = step(1.0 - 0.45 * s, n) + step(1.0 - 0.3 * s, row);\n" +
            "    hit = clamp(hit, 0.0, 1.0);\n" +
            "    vec2 off = hit * (vec2(hash(blk + 3.1), hash(blk + 7.7)) - 0.5) * vec2(0.2, 0.04) * s;\n" +
            "    vec2 tc = fract(uv + off);\n" +
            "    float sp = 0.012 * s * (0.3 + hit);\n" +
            "    vec4 src = texture2D(inputImageTexture, tc);\n" +
            "    float r = texture2D(inputImageTexture, fract(tc + vec2(sp, 0.0))).r;\n" +
            "    float b = texture2D(inputImageTexture, fract(tc - vec2(sp, 0.0))).b;\n" +
            "    vec3 col = vec3(r, src.g, b);\n" +
            "    float m = hash(blk + 11.3);\n" +
            "    vec3 alt = m < 0.5 ? 1.0 - col : floor(col * 3.0 + 0.5) / 3.0;\n" +
            "    col = mix(col, alt, hit * step(0.55, hash(blk + 5.9)));\n" +
            "    col += (hash(vec2(floor(uv.y * res.y / 2.0), 23.0)) - 0.5) * 0.15 * s;\n" +
            "    gl_FragColor = vec4(clamp(col, 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18, and the line spacing sp shrinks from 9 pixels to 3.5. d1 is the
     * distance from the nearest wavy line, 0 on it and 1 midway between lines. Ink covers d1 below
     * (1−l)·0.95 with a soft edge 0.25 wide, so white areas keep only faint line centres while
     * black areas fill almost completely. A second, diagonal set adds ink only where l ≤ 0.55.
     * Only alpha is kept from the source; the colour is either paper or ink.
     */
    public static final String MONEY =
            "// Money: banknote engraving - wavy guilloche line pattern whose lines thicken in dark areas, green ink on pale paper; intensity = line density.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main() {\n" +
            "    float s = clamp((intensity + 8.0) / 18.0, 0.0, 1.0);\n" +
            "    vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "    vec2 p = textureCoordinate * res;\n" +
            "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float l = dot(src.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    l = smoothstep(0.05, 0.95, l);\n" +
            "    float sp = mix(9.0, 3.5, s);\n" +
            "    float y = p.y + sin(p.x * 0.045) * 4.0 + sin(p.x * 0.011 + p.y * 0.017) * 9.0;\n" +
            "    float d1 = abs(fract(y / sp) - 0.5) * 2.0;\n" +
            "    float ink = 1.0 - smoothstep(0.0, 0.25, d1 - (1.0 - l) * 0.95);\n" +
            "    float x = p.x + sin(p.y * 0.05 + 1.0) * 3.0;\n" +
            "    float d2 = abs(fract((x + p.y) * 0.7071 / sp) - 0.5) * 2.0;\n" +
            "    ink = max(ink, (1.0 - smoothstep(0.0, 0.25, d2 - (0.55 - l) * 1.6)) * step(l, 0.55));\n" +
            "    vec3 paper = vec3(0.86, 0.9, 0.78);\n" +
            "    vec3 inkc = vec3(0.08, 0.28, 0.17);\n" +
            "    gl_FragColor = vec4(mix(paper, inkc, clamp(ink, 0.0, 1.0)), src.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18. The bulge is 0.12s, gentler than CRTCURVE, and e masks a 0.8% edge
     * strip after sampling at clamped coordinates. glow averages four neighbours 2 pixels away and
     * is mixed 35% into luma, then scaled by 1.15. Scanlines dim half of every 3-pixel group by
     * 0.15 to 0.6, grain adds ±0.06s, and a vignette follows. At s = 0 the picture is still green,
     * with 15% scanlines.
     */
    public static final String MONITOR =
            "// Monitor: old green-phosphor monochrome monitor - slightly curved glowing screen, scanlines, vignette and faint noise; intensity = strength of the CRT artefacts.\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float hash(vec2 p) { return fract(sin(dot(p, vec2(17.3, 93.9))) * 43758.5); }\n" +
            "void main() {\n" +
            "    float s = clamp((intensity + 8.0) / 18.0, 0.0, 1.0);\n" +
            "    vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "    vec2 p = textureCoordinate * 2.0 - 1.0;\n" +
            "    p *= 1.0 + 0.12 * s * (p.yx * p.yx);\n" +
            "    vec2 tc = p * 0.5 + 0.5;\n" +
            "    vec2 e = smoothstep(vec2(0.0), vec2(0.008), tc) * smoothstep(vec2(0.0), vec2(0.008), 1.0 - tc);\n" +
            "    tc = clamp(tc, 0.0, 1.0);\n" +
            "    vec4 src = texture2D(inputImageTexture, tc);\n" +
            "    vec2 px = 2.0 / res;\n" +
            "    float glow = 0.0;\n" +
            "    glow += dot(texture2D(inputImageTexture, clamp(tc + vec2(px.x, 0.0), 0.0, 1.0)).rgb, vec3(0.333));\n" +
            "    glow += dot(texture2D(inputImageTexture, clamp(tc - vec2(px.x, 0.0), 0.0, 1.0)).rgb, vec3(0.333));\n" +
            "    glow += dot(texture2D(inputImageTexture, clamp(tc + vec2(0.0, px.y), 0.0, 1.0)).rgb, vec3(0.333));\n" +
            "    glow += dot(texture2D(inputImageTexture, clamp(tc - vec2(0.0, px.y), 0.0, 1.0)).rgb, vec3(0.333));\n" +
            "    float l = dot(src.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    l = mix(l, glow * 0.25, 0.35) * 1.15;\n" +
            "    l *= 1.0 - (0.15 + 0.45 * s) * step(0.5, fract(tc.y * res.y / 3.0));\n" +
            "    l += (hash(floor(tc * res)) - 0.5) * 0.12 * s;\n" +
            "    l *= clamp(1.0 - (0.2 + 0.5 * s) * dot(p * 0.7, p * 0.7), 0.0, 1.0);\n" +
            "    vec3 col = vec3(0.25, 1.0, 0.35) * l + vec3(0.0, 0.04, 0.01);\n" +
            "    gl_FragColor = vec4(clamp(col * e.x * e.y, 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18, and tiles are 16 to 64 pixels. A tile is active when its hash reaches
     * 1−0.5s, so up to half the tiles at s = 1. Only the sampling moves, by up to ±0.15s
     * horizontally with a 0.012s split; the tile grid stays put. Within 1.5 pixels of an active
     * tile's border the channels rotate to brg. Separately, about 8%·s of 2-pixel rows are
     * inverted. Every effect is gated by a step that fails at s = 0, so s = 0 returns the source.
     */
    public static final String MR0110 =
            "// Square-block glitch: random square tiles slide sideways with RGB split, crossed by thin inverted scan lines\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float h(vec2 p){return fract(sin(dot(p,vec2(12.9898,78.233)))*43758.5453);}\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  vec4 src=texture2D(inputImageTexture,uv);\n" +
            "  float px=mix(16.0,64.0,s);\n" +
            "  vec2 g=uv*res/px;\n" +
            "  vec2 c=floor(g);\n" +
            "  float on=step(1.0-0.5*s,h(c));\n" +
            "  float sh=on*(h(c+7.1)-0.5)*0.3*s;\n" +
            "  float sp=0.012*s*on;\n" +
            "  vec2 q=vec2(fract(uv.x+sh),uv.y);\n" +
            "  vec3 col=vec3(texture2D(inputImageTexture,vec2(fract(q.x+sp),q.y)).r,\n" +
            "                texture2D(inputImageTexture,q).g,\n" +
            "                texture2D(inputImageTexture,vec2(fract(q.x-sp),q.y)).b);\n" +
            "  vec2 f=fract(g);\n" +
            "  float e=min(min(f.x,f.y),min(1.0-f.x,1.0-f.y));\n" +
            "  col=mix(col,col.brg,on*step(e,1.5/px));\n" +
            "  float row=floor(uv.y*res.y/2.0);\n" +
            "  float ln=step(1.0-0.08*s,h(vec2(row,3.3)));\n" +
            "  col=mix(col,1.0-col,ln);\n" +
            "  gl_FragColor=vec4(col,src.a);\n" +
            "}\n";

    /**
     * s = (intensity+2)/6, full at 4. A band (one of 24) is active when its hash reaches 1−0.45s.
     * Every 3-pixel row jitters up to ±0.01s, and active bands slide up to ±0.125s, wrapped.
     * Static, one hash per 2×2 pixels, replaces about 55% of rows inside active bands and about
     * 4%·s of rows anywhere, blended by 0.35+0.5s. Alpha is taken from the unshifted pixel.
     */
    public static final String NOISE_LINE =
            "// Noise lines: horizontal bands tear sideways and fill with streaks of TV static\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "const float T=1.7;\n" +
            "float h(vec2 p){return fract(sin(dot(p,vec2(12.9898,78.233)))*43758.5453);}\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+2.0)/6.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  float row=floor(uv.y*res.y/3.0);\n" +
            "  float band=floor(uv.y*24.0);\n" +
            "  float b=h(vec2(band,T));\n" +
            "  float act=step(1.0-0.45*s,b);\n" +
            "  float sh=(h(vec2(row,5.1))-0.5)*0.02*s+act*(h(vec2(band,9.3))-0.5)*0.25*s;\n" +
            "  vec2 q=vec2(fract(uv.x+sh),uv.y);\n" +
            "  vec4 src=texture2D(inputImageTexture,q);\n" +
            "  vec3 col=src.rgb;\n" +
            "  float n=h(floor(uv*res/2.0)+T);\n" +
            "  float ln=act*step(0.45,h(vec2(row,T+2.0)));\n" +
            "  ln=max(ln,step(1.0-0.04*s,h(vec2(row,T+4.0))));\n" +
            "  col=mix(col,vec3(n),ln*(0.35+0.5*s));\n" +
            "  gl_FragColor=vec4(col,texture2D(inputImageTexture,uv).a);\n" +
            "}\n";

    /**
     * s = (intensity+2)/6, full at 4. Sepia is built from luma, so 0.5 becomes (0.585, 0.47,
     * 0.33). It is blended in at 30% to 90%, so even s = 0 keeps a 30% sepia cast. At s = 1 blacks
     * are lifted to 0.08 and whites held to 0.93. The light leak glows from (0, 0.15) and fades
     * out 0.7 away. The vignette darkens by up to 80% between 0.3 and 0.85 from the centre, and
     * grain adds ±0.05s.
     */
    public static final String NOSTALGIA =
            "// Nostalgia: faded sepia photo with lifted blacks, warm light leak, vignette and film grain\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float h(vec2 p){return fract(sin(dot(p,vec2(12.9898,78.233)))*43758.5453);}\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+2.0)/6.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  vec4 src=texture2D(inputImageTexture,uv);\n" +
            "  float l=dot(src.rgb,vec3(0.299,0.587,0.114));\n" +
            "  vec3 sep=vec3(l*1.07+0.05,l*0.88+0.03,l*0.66);\n" +
            "  vec3 col=mix(src.rgb,sep,0.3+0.6*s);\n" +
            "  col=mix(col,vec3(0.93,0.86,0.72),0.15*s);\n" +
            "  col=col*(1.0-0.15*s)+0.08*s;\n" +
            "  col+=vec3(0.35,0.14,0.0)*s*smoothstep(0.7,0.0,length(uv-vec2(0.0,0.15)));\n" +
            "  col*=1.0-0.8*s*smoothstep(0.3,0.85,length(uv-0.5));\n" +
            "  col+=(h(floor(uv*res))-0.5)*0.1*s;\n" +
            "  gl_FragColor=vec4(clamp(col,0.0,1.0),src.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18, and the scatter radius runs from 1 to 16 pixels. Four reads per pixel
     * are offset by hashes of the integer pixel position, each within ±rad pixels on each axis,
     * and averaged. Because the hash is keyed on pixel coordinates, the grain is fixed for a given
     * size but changes when the resolution does. A 12%·s white haze follows, and alpha comes from
     * the unscattered pixel.
     */
    public static final String FROSTED_1 =
            "// Frosted glass: each pixel is scattered by random per-pixel jitter, with a light milky haze\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float h(vec2 p){return fract(sin(dot(p,vec2(12.9898,78.233)))*43758.5453);}\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  vec2 p=floor(uv*res);\n" +
            "  float rad=mix(1.0,16.0,s);\n" +
            "  vec4 acc=vec4(0.0);\n" +
            "  for(int i=0;i<4;i++){\n" +
            "    float k=float(i)*7.31;\n" +
            "    vec2 o=vec2(h(p+k),h(p+k+17.3))-0.5;\n" +
            "    acc+=texture2D(inputImageTexture,clamp(uv+o*2.0*rad/res,0.0,1.0));\n" +
            "  }\n" +
            "  acc*=0.25;\n" +
            "  vec3 col=mix(acc.rgb,vec3(1.0),0.12*s);\n" +
            "  gl_FragColor=vec4(col,texture2D(inputImageTexture,uv).a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18, and the ring radius d runs from 0.01 to 0.13 of the height. x is
     * scaled by height/width so the ring is round in pixels. Copies sit at 72° steps starting from
     * 0.3 rad. Each tint is 0.5+0.5cos(angle + a third of a turn per channel). Over five equally
     * spaced angles the cosines cancel, so each channel's tints sum to 2.5, and dividing by 2.5
     * keeps a flat colour unchanged. Alpha is the largest of the five.
     */
    public static final String NUM7_2 =
            "// Five guys: five rainbow-tinted copies of the image fanned out in a ring; intensity spreads them apart\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  float d=0.01+0.12*s;\n" +
            "  vec2 asp=vec2(res.y/res.x,1.0);\n" +
            "  vec3 col=vec3(0.0);\n" +
            "  float a=0.0;\n" +
            "  for(int i=0;i<5;i++){\n" +
            "    float ang=6.2832*float(i)/5.0+0.3;\n" +
            "    vec4 t=texture2D(inputImageTexture,clamp(uv+vec2(cos(ang),sin(ang))*d*asp,0.0,1.0));\n" +
            "    col+=t.rgb*(0.5+0.5*cos(ang+vec3(0.0,2.094,4.189)));\n" +
            "    a=max(a,t.a);\n" +
            "  }\n" +
            "  gl_FragColor=vec4(clamp(col/2.5,0.0,1.0),a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18. Each step zooms by 1/f (from 1/0.85 up to 2) and turns by up to 0.2
     * rad. A step is taken only while the result stays inside the half-unit box; once one fails,
     * later ones test the same point and fail too. depth counts the steps taken: with f = 0.5 and
     * no turn, m = 0.1 goes to 0.2 and then 0.4, and 0.8 is refused, so depth is 2. Each level
     * darkens by 6%. Frames are drawn only at depth ≥1, as an opaque dark band over the last 0.015
     * before the box edge.
     */
    public static final String NUM7_3 =
            "// Inside: the picture repeats inside itself as nested, slightly rotated framed copies\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  float f=mix(0.85,0.5,s);\n" +
            "  float a=0.2*s;\n" +
            "  mat2 r=mat2(cos(a),sin(a),-sin(a),cos(a));\n" +
            "  vec2 p=textureCoordinate-0.5;\n" +
            "  float depth=0.0;\n" +
            "  for(int i=0;i<8;i++){\n" +
            "    vec2 q=r*p/f;\n" +
            "    if(max(abs(q.x),abs(q.y))<0.5){p=q;depth+=1.0;}\n" +
            "  }\n" +
            "  vec4 t=texture2D(inputImageTexture,clamp(p+0.5,0.0,1.0));\n" +
            "  float m=max(abs(p.x),abs(p.y));\n" +
            "  float frame=step(0.0,depth-0.5)*smoothstep(0.485,0.5,m);\n" +
            "  vec3 col=t.rgb*(1.0-0.06*depth);\n" +
            "  col=mix(col,vec3(0.05),frame);\n" +
            "  gl_FragColor=vec4(col,max(t.a,frame));\n" +
            "}\n";

    /**
     * s = (intensity+8)/18, and n runs from 1 to 5 copies across, scaled about the centre. The
     * fold 1−|1−mod(p,2)| mirrors every other copy; at n = 1, p equals the texture coordinate and
     * the image is unchanged. A radial darkening of up to 35%·s grows from 0.2 to 0.75 away from
     * the centre. Alpha comes from the folded sample.
     */
    public static final String NUM7_4 =
            "// Endless: the image is mirrored and tiled endlessly outwards from the centre; intensity = how many tiles\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  float n=mix(1.0,5.0,s);\n" +
            "  vec2 p=(textureCoordinate-0.5)*n+0.5;\n" +
            "  vec2 q=1.0-abs(1.0-mod(p,2.0));\n" +
            "  vec4 t=texture2D(inputImageTexture,clamp(q,0.0,1.0));\n" +
            "  float d=length(textureCoordinate-0.5);\n" +
            "  vec3 col=t.rgb*(1.0-0.35*s*smoothstep(0.2,0.75,d));\n" +
            "  gl_FragColor=vec4(col,t.a);\n" +
            "}\n";

    /**
     * The angle is (intensity+2)·0.8·k², so intensity −2, not 0, gives no twist, and 0 gives 1.6
     * rad at the centre. k falls linearly from 1 at the centre to 0 at R, which is half the longer
     * side in height units plus 0.1, so the corners barely move. Halfway out, k is 0.5 and the
     * turn is a quarter of the central one. Intensity is not clamped. The rotation is done in
     * aspect-corrected space, so the twist is round in pixels.
     */
    public static final String NUM7_5 =
            "// Swirled: twists the image around its centre; intensity is the signed twist angle\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main(){\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  float asp=res.x/res.y;\n" +
            "  vec2 p=(textureCoordinate-0.5)*vec2(asp,1.0);\n" +
            "  float r=length(p);\n" +
            "  float R=0.5*max(asp,1.0)+0.1;\n" +
            "  float k=clamp(1.0-r/R,0.0,1.0);\n" +
            "  float a=(intensity+2.0)*0.8*k*k;\n" +
            "  p=mat2(cos(a),sin(a),-sin(a),cos(a))*p;\n" +
            "  vec4 t=texture2D(inputImageTexture,clamp(p/vec2(asp,1.0)+0.5,0.0,1.0));\n" +
            "  gl_FragColor=t;\n" +
            "}\n";

    /**
     * s = (intensity+8)/18. At s = 1 the grade multiplies red by 1.25, green by 1.1 and blue by
     * 0.8 and adds 0.06. The sun sits at texture (0.82, 0.18), aspect-corrected, and the 1e-4
     * nudge keeps atan away from (0,0). sin(14·angle) gives 14 rays, raised to the fourth power to
     * narrow them and faded by e^(−3d). The glow is a tight Gaussian plus a wider e^(−4d) halo.
     * Every term scales with s, so s = 0 returns the source.
     */
    public static final String NUM7_6 =
            "// Sunny: warm golden grading plus a glowing sun with soft rays in the upper corner\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  vec4 src=texture2D(inputImageTexture,uv);\n" +
            "  vec3 col=src.rgb*vec3(1.0+0.25*s,1.0+0.1*s,1.0-0.2*s)+0.06*s;\n" +
            "  vec2 p=(uv-vec2(0.82,0.18))*vec2(res.x/res.y,1.0);\n" +
            "  float d=length(p);\n" +
            "  if(d<1e-4)p=vec2(1e-4,0.0);\n" +
            "  float ang=atan(p.y,p.x);\n" +
            "  float ray=0.5+0.5*sin(ang*14.0+1.3);\n" +
            "  ray=ray*ray*ray*ray*exp(-d*3.0);\n" +
            "  float glow=exp(-d*d*18.0)+0.35*exp(-d*4.0);\n" +
            "  col+=vec3(1.0,0.82,0.45)*(glow*1.2+ray*0.6)*s;\n" +
            "  gl_FragColor=vec4(clamp(col,0.0,1.0),src.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18, and each copy is shifted 0.02 to 0.22 of the width, so even s = 0
     * shows a slight double. Colours are averaged with each copy's alpha as its weight, so a
     * transparent copy does not darken the other. When the two alphas sum to 1e-4 or less, the
     * plain average is used to avoid dividing by zero. Contrast rises 10% about 0.5, and alpha is
     * the larger of the two.
     */
    public static final String NUM7_7 =
            "// Twins: two identical copies of the image side by side, overlapping; intensity pulls them apart\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  float d=0.02+0.2*s;\n" +
            "  vec4 a=texture2D(inputImageTexture,clamp(uv+vec2(d,0.0),0.0,1.0));\n" +
            "  vec4 b=texture2D(inputImageTexture,clamp(uv-vec2(d,0.0),0.0,1.0));\n" +
            "  float w=a.a+b.a;\n" +
            "  vec3 col=w>1e-4?(a.rgb*a.a+b.rgb*b.a)/w:0.5*(a.rgb+b.rgb);\n" +
            "  col=clamp((col-0.5)*1.1+0.5,0.0,1.0);\n" +
            "  gl_FragColor=vec4(col,max(a.a,b.a));\n" +
            "}\n";

    /**
     * s = (intensity+8)/18. The barrel factor 1+0.18s·|p|² moves the corner (1,1) to 1.36, outside
     * the screen, where inside blacks it out. Red and blue split by 0.004s, colour drops 50%·s
     * toward grey, and sin(y·res.y·2.094) draws scanlines with a 3-pixel period. Grain adds ±0.1s.
     * Brightness gains 10%·s, plus up to 30% in a bar within 0.12 of q.y = 0.35, and then a
     * vignette removes 30%·s·|p|². Alpha comes from the undistorted pixel.
     */
    public static final String OLDTV =
            "// Old TV: curved CRT screen with scanlines, faded colour, static noise, rolling bar and dark corners\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "const float T=1.7;\n" +
            "float h(vec2 p){return fract(sin(dot(p,vec2(12.9898,78.233)))*43758.5453);}\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  vec4 src=texture2D(inputImageTexture,uv);\n" +
            "  vec2 p=uv*2.0-1.0;\n" +
            "  p*=1.0+0.18*s*dot(p,p);\n" +
            "  vec2 q=p*0.5+0.5;\n" +
            "  float inside=step(0.0,q.x)*step(q.x,1.0)*step(0.0,q.y)*step(q.y,1.0);\n" +
            "  q=clamp(q,0.0,1.0);\n" +
            "  float o=0.004*s;\n" +
            "  vec3 col=vec3(texture2D(inputImageTexture,vec2(clamp(q.x+o,0.0,1.0),q.y)).r,\n" +
            "                texture2D(inputImageTexture,q).g,\n" +
            "                texture2D(inputImageTexture,vec2(clamp(q.x-o,0.0,1.0),q.y)).b);\n" +
            "  float l=dot(col,vec3(0.299,0.587,0.114));\n" +
            "  col=mix(col,vec3(l),0.5*s);\n" +
            "  col*=1.0-0.3*s*(0.5+0.5*sin(q.y*res.y*2.094));\n" +
            "  col+=(h(floor(uv*res)+T)-0.5)*0.2*s;\n" +
            "  col*=1.0+0.1*s+0.3*s*smoothstep(0.12,0.0,abs(q.y-0.35));\n" +
            "  col*=1.0-0.3*s*dot(p,p);\n" +
            "  gl_FragColor=vec4(clamp(col,0.0,1.0)*inside,src.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18. Pixels grow from 2 to 24 screen pixels, and levels per channel fall
     * from 8 to 3, floored at 1. floor(c·L+0.5)/L rounds to the nearest level, so at L = 3 every
     * channel becomes 0, 1/3, 2/3 or 1. The first pixel column and row of each cell darken by 25%,
     * but only for cells of 4 pixels or more. The whole cell, alpha included, takes its centre
     * sample.
     */
    public static final String PIXELGAME =
            "// Pixel game: chunky retro pixels with a reduced colour palette and a faint pixel grid; intensity = pixel size\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  float px=floor(mix(2.0,24.0,s));\n" +
            "  vec2 g=uv*res/px;\n" +
            "  vec4 t=texture2D(inputImageTexture,clamp((floor(g)+0.5)*px/res,0.0,1.0));\n" +
            "  float L=max(floor(mix(8.0,3.0,s)),1.0);\n" +
            "  vec3 col=floor(t.rgb*L+0.5)/L;\n" +
            "  vec2 f=fract(g);\n" +
            "  float edge=step(4.0,px)*step(min(f.x,f.y),1.0/px);\n" +
            "  col*=1.0-0.25*edge;\n" +
            "  gl_FragColor=vec4(col,t.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18. Strips are 4 to 40 pixels tall and are active when their hash reaches
     * 0.75−0.4s: about 25% at s = 0 and 65% at s = 1. Active strips are sampled in horizontal
     * blocks of 3 to 17 pixels, so they stay blocky even at s = 0. Other strips use 1-pixel
     * blocks, which is the plain image. Red, green and blue move 1.3, 1 and 0.7 times a shift of
     * up to ±0.15s, plus an extra ±0.015s split. Alpha is unshifted.
     */
    public static final String PIXELSHIFT =
            "// Pixel shift: random horizontal strips are pixel-blocked and slid sideways with an RGB split\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float h(vec2 p){return fract(sin(dot(p,vec2(12.9898,78.233)))*43758.5453);}\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  float bh=mix(4.0,40.0,s);\n" +
            "  float row=floor(uv.y*res.y/bh);\n" +
            "  float on=step(0.75-0.4*s,h(vec2(row,1.3)));\n" +
            "  float sh=on*(h(vec2(row,4.7))-0.5)*0.3*s;\n" +
            "  float bw=mix(2.0,16.0,s)*on+1.0;\n" +
            "  float x=(floor(uv.x*res.x/bw)+0.5)*bw/res.x;\n" +
            "  vec2 q=vec2(x,uv.y);\n" +
            "  float sp=0.015*s*on;\n" +
            "  vec3 col=vec3(texture2D(inputImageTexture,vec2(fract(q.x+sh*1.3+sp),q.y)).r,\n" +
            "                texture2D(inputImageTexture,vec2(fract(q.x+sh),q.y)).g,\n" +
            "                texture2D(inputImageTexture,vec2(fract(q.x+sh*0.7-sp),q.y)).b);\n" +
            "  gl_FragColor=vec4(col,texture2D(inputImageTexture,uv).a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18. a and b are wave sums of the aspect-corrected position at 14 units per
     * height, each within ±2, and they displace the read by up to 0.06s. Their sum also drives the
     * rainbow phase, so the colour bands follow the distortion. The picture moves 25% to 75%
     * toward half of itself plus 0.6 rainbow, so s = 0 still tints. A sharp highlight,
     * 0.5+0.25(a−b) to the sixth power, adds up to 0.4s where a exceeds b.
     */
    public static final String PSYCHEDELIC_GLASS =
            "// Psych glass: looks through wavy melted glass whose thickness paints rainbow colour bands\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "const float T=1.7;\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  vec2 p=uv*vec2(res.x/res.y,1.0)*14.0;\n" +
            "  float a=sin(p.y+T)+sin((p.x+p.y)*0.7-T);\n" +
            "  float b=cos(p.x-T*0.5)+sin((p.x-p.y)*0.6+T);\n" +
            "  vec2 o=vec2(a,b)*0.03*s;\n" +
            "  vec4 t=texture2D(inputImageTexture,clamp(uv+o,0.0,1.0));\n" +
            "  vec3 rb=0.5+0.5*cos(6.2832*(0.25*(a+b)+vec3(0.0,0.33,0.67)));\n" +
            "  vec3 col=mix(t.rgb,t.rgb*0.5+rb*0.6,0.25+0.5*s);\n" +
            "  col+=pow(clamp(0.5+0.25*(a-b),0.0,1.0),6.0)*0.4*s;\n" +
            "  gl_FragColor=vec4(clamp(col,0.0,1.0),t.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18. tr maps a coordinate about the centre in aspect-corrected space,
     * rotating by a and dividing by z, so z > 1 enlarges. Red is turned +a (0.02 to 0.17 rad) and
     * enlarged by 1+z. Blue is turned −a and shrunk by 1−z, with z from 0.01 to 0.09. Green keeps
     * the source. Contrast about 0.5 is then multiplied by 1.2 to 1.8, and saturation about the
     * channel mean by 1 to 1.8, each clamped.
     */
    public static final String PSYCHEDELIC_LONDON =
            "// Psych trio: red, green and blue layers become three separate copies, rotated and scaled apart, with boosted contrast\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "vec2 tr(vec2 uv,float a,float z,float asp){\n" +
            "  vec2 p=(uv-0.5)*vec2(asp,1.0);\n" +
            "  p=mat2(cos(a),sin(a),-sin(a),cos(a))*p/z;\n" +
            "  return clamp(p/vec2(asp,1.0)+0.5,0.0,1.0);\n" +
            "}\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  float asp=res.x/res.y;\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  vec4 src=texture2D(inputImageTexture,uv);\n" +
            "  float a=0.02+0.15*s;\n" +
            "  float z=0.01+0.08*s;\n" +
            "  vec3 col=vec3(texture2D(inputImageTexture,tr(uv,a,1.0+z,asp)).r,\n" +
            "                src.g,\n" +
            "                texture2D(inputImageTexture,tr(uv,-a,1.0-z,asp)).b);\n" +
            "  col=clamp((col-0.5)*(1.2+0.6*s)+0.5,0.0,1.0);\n" +
            "  float l=dot(col,vec3(0.333));\n" +
            "  col=clamp(mix(vec3(l),col,1.0+0.8*s),0.0,1.0);\n" +
            "  gl_FragColor=vec4(col,src.a);\n" +
            "}\n";

    /**
     * s = (intensity+6)/20, full at 14. Cells are 3 to 24 pixels. Because px never drops below 3,
     * step(3.0, px) is always 1, and every cell keeps a border on its first pixel column and row,
     * darkened by 35%. Hue is luma × 3, plus 0.04 per diagonal cell step, plus a fixed phase, so
     * neighbouring cells drift through the rainbow. The neon colour is scaled by 0.35+0.9·luma and
     * blended in at 55% to 95%.
     */
    public static final String PSYCHEDELIC_SHADER =
            "// Psych pixels: square pixel cells recoloured by brightness into cycling neon rainbow hues\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "const float T=1.7;\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+6.0)/20.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  float px=floor(mix(3.0,24.0,s));\n" +
            "  vec2 g=uv*res/px;\n" +
            "  vec2 c=floor(g);\n" +
            "  vec4 t=texture2D(inputImageTexture,clamp((c+0.5)*px/res,0.0,1.0));\n" +
            "  float l=dot(t.rgb,vec3(0.299,0.587,0.114));\n" +
            "  float hue=l*3.0+(c.x+c.y)*0.04+T*0.1;\n" +
            "  vec3 neon=0.5+0.5*cos(6.2832*(hue+vec3(0.0,0.33,0.67)));\n" +
            "  vec3 col=mix(t.rgb,neon*(0.35+0.9*l),0.55+0.4*s);\n" +
            "  vec2 f=fract(g);\n" +
            "  col*=1.0-0.35*step(3.0,px)*step(min(f.x,f.y),1.0/px);\n" +
            "  gl_FragColor=vec4(clamp(col,0.0,1.0),t.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18. Two offset grids, of 7 and 13 cells per unit of height, hold at most
     * one drop per cell, present when the hash is at most 0.15+0.55s. A drop's centre moves up to
     * ±0.1 cell, and its radius of 0.12–0.30 is scaled by 0.7–1.3. Inside a drop, off =
     * −1.5·d·rad/n reads from the opposite side of the centre, flipping the view. The second layer
     * overwrites the first where both cover a pixel. The rim darkens up to 45%, and a highlight
     * sits at (−0.35, −0.4) radii from the centre.
     */
    public static final String RAINDROPS =
            "// Raindrops: round water drops sit on the picture, each a tiny lens showing a flipped view with rim and highlight\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float h(vec2 p){return fract(sin(dot(p,vec2(12.9898,78.233)))*43758.5453);}\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 asp=vec2(res.x/res.y,1.0);\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  vec4 src=texture2D(inputImageTexture,uv);\n" +
            "  vec2 off=vec2(0.0);\n" +
            "  float m=0.0,rim=0.0,hl=0.0;\n" +
            "  for(int L=0;L<2;L++){\n" +
            "    float fl=float(L);\n" +
            "    float n=7.0+6.0*fl;\n" +
            "    vec2 p=uv*asp*n+fl*3.7;\n" +
            "    vec2 c=floor(p)+fl*11.0;\n" +
            "    vec2 f=fract(p)-0.5;\n" +
            "    float on=step(h(c),0.15+0.55*s);\n" +
            "    vec2 ctr=(vec2(h(c+1.3),h(c+2.7))-0.5)*0.2;\n" +
            "    float rad=(0.12+0.18*h(c+5.1))*(0.7+0.6*s);\n" +
            "    vec2 d=(f-ctr)/rad;\n" +
            "    float q=dot(d,d);\n" +
            "    float k=on*smoothstep(1.0,0.85,q);\n" +
            "    if(k>0.0){\n" +
            "      off=-1.5*d*rad/n/asp;\n" +
            "      m=k;\n" +
            "      rim=smoothstep(0.5,1.0,q)*0.45;\n" +
            "      hl=smoothstep(0.3,0.0,length(d-vec2(-0.35,-0.4)));\n" +
            "    }\n" +
            "  }\n" +
            "  vec3 drop=texture2D(inputImageTexture,clamp(uv+off,0.0,1.0)).rgb*(1.0-rim)+hl*0.7;\n" +
            "  vec3 col=mix(src.rgb,drop,m);\n" +
            "  gl_FragColor=vec4(clamp(col,0.0,1.0),src.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18. The fog blurs 12 spiral samples within R, from 2 to 16 pixels, then
     * mixes 10–25% toward a pale blue-grey. The drop grids have 5 and 14 cells per height, with
     * drops where the hash is at most 0.3+0.5s. Only the coarse layer draws trails. A trail is a
     * strip narrower than 0.35 radii, on the side where f.y is below the drop centre, and it fades
     * with distance, revealing the sharp picture by up to 80%. Drops refract with a factor of −1.2
     * and carry a highlight.
     */
    public static final String RAINDROPS_ON_WINDOW =
            "// Raindrops on window: the view is fogged and blurred; clear refracting drops and their trickle trails cut through\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float h(vec2 p){return fract(sin(dot(p,vec2(12.9898,78.233)))*43758.5453);}\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 asp=vec2(res.x/res.y,1.0);\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  vec4 src=texture2D(inputImageTexture,uv);\n" +
            "  float R=mix(2.0,16.0,s);\n" +
            "  vec3 blur=vec3(0.0);\n" +
            "  for(int i=0;i<12;i++){\n" +
            "    float fi=float(i);\n" +
            "    float a=fi*2.39996;\n" +
            "    blur+=texture2D(inputImageTexture,clamp(uv+vec2(cos(a),sin(a))*sqrt((fi+0.5)/12.0)*R/res,0.0,1.0)).rgb;\n" +
            "  }\n" +
            "  blur=mix(blur/12.0,vec3(0.8,0.85,0.9),0.1+0.15*s);\n" +
            "  vec2 off=vec2(0.0);\n" +
            "  float m=0.0,tr=0.0,hl=0.0;\n" +
            "  for(int L=0;L<2;L++){\n" +
            "    float fl=float(L);\n" +
            "    float n=5.0+9.0*fl;\n" +
            "    vec2 p=uv*asp*n+fl*2.3;\n" +
            "    vec2 c=floor(p)+fl*7.0;\n" +
            "    vec2 f=fract(p)-0.5;\n" +
            "    float on=step(h(c),0.3+0.5*s);\n" +
            "    vec2 ctr=vec2(h(c+1.3)-0.5,h(c+2.7)*0.3)*0.4;\n" +
            "    float rad=0.1+0.15*h(c+5.1);\n" +
            "    vec2 d=(f-ctr)/rad;\n" +
            "    float q=dot(d,d);\n" +
            "    float k=on*smoothstep(1.0,0.8,q);\n" +
            "    tr=max(tr,on*(1.0-fl)*smoothstep(0.35,0.1,abs(f.x-ctr.x)/rad)*step(f.y,ctr.y)*(1.0-(ctr.y-f.y)));\n" +
            "    if(k>0.0){off=-1.2*d*rad/n/asp;m=k;hl=smoothstep(0.3,0.0,length(d-vec2(-0.3,-0.4)));}\n" +
            "  }\n" +
            "  vec3 col=mix(blur,src.rgb,clamp(tr,0.0,1.0)*0.8);\n" +
            "  vec3 drop=texture2D(inputImageTexture,clamp(uv+off,0.0,1.0)).rgb+hl*0.6;\n" +
            "  col=mix(col,drop,m);\n" +
            "  gl_FragColor=vec4(clamp(col,0.0,1.0),src.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18. The phase is r·45 minus a fixed offset, so one wavelength is 2π/45 ≈
     * 0.14 of the height, and the amplitude falls as e^(−1.2r). Each pixel is pushed along its
     * radius by sin(phase) times 0.003 to 0.028, converted back from aspect units. It is also
     * brightened or darkened by 0.18s·cos(phase). The 1e-4 check avoids normalising a zero vector
     * at the centre. Even s = 0 leaves a faint 0.003 ripple.
     */
    public static final String RIPPLE =
            "// Ripple: concentric water ripples spread from the centre, bending and shading the image; intensity = wave height\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "const float T=1.7;\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 asp=vec2(res.x/res.y,1.0);\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  vec2 p=(uv-0.5)*asp;\n" +
            "  float r=length(p);\n" +
            "  vec2 dir=r>1e-4?p/r:vec2(0.0);\n" +
            "  float ph=r*45.0-T*3.0;\n" +
            "  float fall=exp(-r*1.2);\n" +
            "  float amp=0.003+0.025*s;\n" +
            "  vec4 t=texture2D(inputImageTexture,clamp(uv+dir/asp*sin(ph)*amp*fall,0.0,1.0));\n" +
            "  vec3 col=t.rgb+0.18*s*cos(ph)*fall;\n" +
            "  gl_FragColor=vec4(clamp(col,0.0,1.0),t.a);\n" +
            "}\n";

    /**
     * s is intensity/2, clamped, so the slider acts over 0–2. uv and px are globals that L reads,
     * so main must set them before the first call to L. Sobel gradients of luma, at a spacing of 1
     * to 2 pixels, give e; a hard black-to-white step gives 4. The colour is 50% centre plus 12.5%
     * from each of four neighbours, rounded to between 8 and 3 levels. Edge lines start where
     * e·(0.6+0.8s) passes 0.15 and darken by 40% to 100%.
     */
    public static final String ROTOSCOPE =
            "// Rotoscope: cartoon look with flat posterized colour areas outlined by dark ink edges\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "vec2 uv;\n" +
            "vec2 px;\n" +
            "float L(float x,float y){return dot(texture2D(inputImageTexture,clamp(uv+vec2(x,y)*px,0.0,1.0)).rgb,vec3(0.299,0.587,0.114));}\n" +
            "void main(){\n" +
            "  float s=clamp(intensity/2.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  uv=textureCoordinate;\n" +
            "  px=(1.0+s)/res;\n" +
            "  vec4 src=texture2D(inputImageTexture,uv);\n" +
            "  float gx=L(1.0,-1.0)+2.0*L(1.0,0.0)+L(1.0,1.0)-L(-1.0,-1.0)-2.0*L(-1.0,0.0)-L(-1.0,1.0);\n" +
            "  float gy=L(-1.0,1.0)+2.0*L(0.0,1.0)+L(1.0,1.0)-L(-1.0,-1.0)-2.0*L(0.0,-1.0)-L(1.0,-1.0);\n" +
            "  float e=length(vec2(gx,gy));\n" +
            "  vec3 c=src.rgb*0.5;\n" +
            "  c+=0.125*texture2D(inputImageTexture,clamp(uv+vec2(px.x,0.0),0.0,1.0)).rgb;\n" +
            "  c+=0.125*texture2D(inputImageTexture,clamp(uv-vec2(px.x,0.0),0.0,1.0)).rgb;\n" +
            "  c+=0.125*texture2D(inputImageTexture,clamp(uv+vec2(0.0,px.y),0.0,1.0)).rgb;\n" +
            "  c+=0.125*texture2D(inputImageTexture,clamp(uv-vec2(0.0,px.y),0.0,1.0)).rgb;\n" +
            "  float n=floor(mix(8.0,3.0,s));\n" +
            "  vec3 col=floor(c*n+0.5)/n;\n" +
            "  float line=smoothstep(0.15,0.45,e*(0.6+0.8*s));\n" +
            "  col*=1.0-line*(0.4+0.6*s);\n" +
            "  gl_FragColor=vec4(col,src.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18, and the period is 2 to 7 pixel rows. A row is dark when its position
     * in the period plus 0.5 is at most half the period. Period 2 darkens row 0 of each pair;
     * period 7 darkens rows 0–2 of every seven. Dark rows lose 20% to 80%, and the other rows gain
     * up to 20%·s to keep the overall brightness.
     */
    public static final String SCANLINES =
            "// Scanlines: dark horizontal CRT lines across the image; intensity = line spacing and darkness\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  vec4 src=texture2D(inputImageTexture,uv);\n" +
            "  float period=floor(mix(2.0,7.0,s));\n" +
            "  float y=floor(uv.y*res.y);\n" +
            "  float dark=step(mod(y,period)+0.5,period*0.5);\n" +
            "  vec3 col=src.rgb*(1.0-(0.2+0.6*s)*dark)*(1.0+0.2*s*(1.0-dark));\n" +
            "  gl_FragColor=vec4(clamp(col,0.0,1.0),src.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18. Each 2-pixel row gets a hashed jitter of up to ±0.0075s plus a sine of
     * 0.008s. Within 0.06 of y = 0.62 a slower wave adds up to 0.03s more. Red, green and blue are
     * read at 1.6, 1 and 0.4 times that jitter, so the colour fringe widens with it. Odd rows dim
     * by 20%·s. Alpha is taken from the unshifted pixel, and s = 0 returns the source.
     */
    public static final String SCANVIBRATE =
            "// Scan vibrate: every scan line jitters sideways by a different amount with colour fringes, like a shaking signal\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "const float T=1.7;\n" +
            "float h(vec2 p){return fract(sin(dot(p,vec2(12.9898,78.233)))*43758.5453);}\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  float row=floor(uv.y*res.y/2.0);\n" +
            "  float j=(h(vec2(row,T))-0.5)*0.015*s+sin(uv.y*90.0+T)*0.008*s;\n" +
            "  j+=0.03*s*sin(uv.y*7.0+T)*smoothstep(0.06,0.0,abs(uv.y-0.62));\n" +
            "  vec3 col=vec3(texture2D(inputImageTexture,vec2(fract(uv.x+j*1.6),uv.y)).r,\n" +
            "                texture2D(inputImageTexture,vec2(fract(uv.x+j),uv.y)).g,\n" +
            "                texture2D(inputImageTexture,vec2(fract(uv.x+j*0.4),uv.y)).b);\n" +
            "  col*=1.0-0.2*s*mod(row,2.0);\n" +
            "  gl_FragColor=vec4(col,texture2D(inputImageTexture,uv).a);\n" +
            "}\n";

    /**
     * s = (intensity+9)/19, full at 10. The ghost is read (0.015, −0.008)·(0.3+s) away, and its
     * luma, weighted 0.3(0.3+s), is added to 75% of the pixel's luma. Contrast about 0.5 is
     * multiplied by 1.3 to 2.5 and recentred at 0.45. The red monochrome is blended in at 50% to
     * 100%, so even s = 0 is half red. A vignette removes up to 90%·s between 0.25 and 0.8 from
     * the centre, and grain adds ±0.06s.
     */
    public static final String SCARY =
            "// Scary: harsh blood-red monochrome with a shaky ghost double, deep black vignette and grain\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float h(vec2 p){return fract(sin(dot(p,vec2(12.9898,78.233)))*43758.5453);}\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+9.0)/19.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  vec4 src=texture2D(inputImageTexture,uv);\n" +
            "  vec3 g=texture2D(inputImageTexture,clamp(uv+vec2(0.015,-0.008)*(0.3+s),0.0,1.0)).rgb;\n" +
            "  vec3 w=vec3(0.299,0.587,0.114);\n" +
            "  float v=dot(src.rgb,w)*0.75+dot(g,w)*0.3*(0.3+s);\n" +
            "  v=clamp((v-0.5)*(1.3+1.2*s)+0.45,0.0,1.0);\n" +
            "  vec3 col=mix(src.rgb,v*vec3(1.0,0.22,0.18)+vec3(0.05,0.0,0.0)*v,0.5+0.5*s);\n" +
            "  col*=1.0-0.9*s*smoothstep(0.25,0.8,length(uv-0.5));\n" +
            "  col+=(h(floor(uv*res))-0.5)*0.12*s;\n" +
            "  gl_FragColor=vec4(clamp(col,0.0,1.0),src.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18. dir steps diagonally by 0.003 to 0.018 of the height, with x scaled by
     * height/width. Each of five earlier samples casts a shadow weighted by (1−k/6)(0.35+0.45s),
     * its alpha, and twice how much darker it is than the pixel; shade keeps the strongest. sa,
     * the largest weighted alpha, is composited under the pixel, so a transparent pixel behind a
     * shape becomes a black shadow. At k = 1 and s = 0.5 that shadow's alpha is 0.48. The division
     * by a is floored at 1e-4.
     */
    public static final String SHADOWING =
            "// Shadowing: a trail of fading dark echo shadows falls diagonally behind the shapes; intensity = trail length\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  vec4 src=texture2D(inputImageTexture,uv);\n" +
            "  vec3 W=vec3(0.299,0.587,0.114);\n" +
            "  float l0=dot(src.rgb,W);\n" +
            "  vec2 dir=vec2(res.y/res.x,1.0)*(0.003+0.015*s);\n" +
            "  float shade=1.0,sa=0.0;\n" +
            "  for(int i=1;i<6;i++){\n" +
            "    float k=float(i);\n" +
            "    vec4 t=texture2D(inputImageTexture,clamp(uv-dir*k,0.0,1.0));\n" +
            "    float w=(1.0-k/6.0)*(0.35+0.45*s);\n" +
            "    shade=min(shade,1.0-w*t.a*clamp((l0-dot(t.rgb,W))*2.0,0.0,1.0));\n" +
            "    sa=max(sa,t.a*w);\n" +
            "  }\n" +
            "  float a=src.a+sa*(1.0-src.a);\n" +
            "  vec3 col=src.rgb*shade*src.a/max(a,1e-4);\n" +
            "  gl_FragColor=vec4(col,a);\n" +
            "}\n";

    /**
     * s = (intensity+10)/20, full at 10. Each channel is averaged over 8 samples running from the
     * pixel out to 0.004–0.034 of the height, each in its own direction, 120° apart, with red
     * along +x. x is scaled by height/width so the angles hold in pixels. Alpha comes from the
     * centre pixel, and even s = 0 leaves a slight smear.
     */
    public static final String TRIPLE_BLUR =
            "// Triple blur: red, green and blue are each smeared and pushed in three different directions\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+10.0)/20.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 asp=vec2(res.y/res.x,1.0);\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  vec4 src=texture2D(inputImageTexture,uv);\n" +
            "  float d=0.004+0.03*s;\n" +
            "  vec2 dr=vec2(1.0,0.0)*asp*d;\n" +
            "  vec2 dg=vec2(-0.5,0.866)*asp*d;\n" +
            "  vec2 db=vec2(-0.5,-0.866)*asp*d;\n" +
            "  vec3 col=vec3(0.0);\n" +
            "  for(int i=0;i<8;i++){\n" +
            "    float t=float(i)/7.0;\n" +
            "    col.r+=texture2D(inputImageTexture,clamp(uv+dr*t,0.0,1.0)).r;\n" +
            "    col.g+=texture2D(inputImageTexture,clamp(uv+dg*t,0.0,1.0)).g;\n" +
            "    col.b+=texture2D(inputImageTexture,clamp(uv+db*t,0.0,1.0)).b;\n" +
            "  }\n" +
            "  gl_FragColor=vec4(col/8.0,src.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18. The copies are read d, 2d and 3d to the left, with d from 0.01 to
     * 0.06, so they trail to the right. Each copy is washed halfway to white and scaled by
     * 0.15–0.5 and by 0.75, 0.5 and 0.25 for the three steps. It is then screened over the colour,
     * weighted by its alpha, which can only brighten. Alpha rises to at least 0.45, 0.3 and 0.15
     * of each copy's alpha.
     */
    public static final String TRIPLE_FLASH =
            "// Triple flash: three bright, washed-out strobe copies trail beside the image with an overexposed glow\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  vec4 src=texture2D(inputImageTexture,uv);\n" +
            "  float d=0.01+0.05*s;\n" +
            "  vec3 col=src.rgb;\n" +
            "  float a=src.a;\n" +
            "  for(int i=1;i<4;i++){\n" +
            "    float k=float(i);\n" +
            "    vec4 t=texture2D(inputImageTexture,clamp(uv-vec2(d*k,0.0),0.0,1.0));\n" +
            "    vec3 fl=mix(t.rgb,vec3(1.0),0.5)*(0.15+0.35*s)*(1.0-0.25*k);\n" +
            "    col=1.0-(1.0-col)*(1.0-fl*t.a);\n" +
            "    a=max(a,t.a*(0.6-0.15*k));\n" +
            "  }\n" +
            "  col=clamp(col*(1.0+0.1*s),0.0,1.0);\n" +
            "  gl_FragColor=vec4(col,a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18. x jitters per 2-pixel row by ±0.002s, plus a 0.002s sine, plus up to
     * 0.06s inside the tracking band around y = 0.82. Luma y comes from the sharp sample. The two
     * colour-difference components in iq are averaged over six reads trailing 0.004 to 0.019 to
     * the left, scaled by 0.3+s, and then reduced by 30%·s. They are recombined with y, so colour
     * smears while detail stays sharp. In the band, rows with hash ≥0.4 blend 60%·s toward noise
     * from 3×1-pixel blocks; grain and odd-row dimming follow.
     */
    public static final String VHS =
            "// VHS: smeared, offset colour over a sharp picture, line wobble, a noisy tracking band and tape grain\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "const float T=1.7;\n" +
            "float h(vec2 p){return fract(sin(dot(p,vec2(12.9898,78.233)))*43758.5453);}\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  float row=floor(uv.y*res.y/2.0);\n" +
            "  float band=smoothstep(0.05,0.0,abs(uv.y-0.82));\n" +
            "  float x=uv.x+(h(vec2(row,T))-0.5)*0.004*s+sin(uv.y*40.0+T)*0.002*s+band*0.06*s*h(vec2(row,3.1));\n" +
            "  vec4 src=texture2D(inputImageTexture,vec2(fract(x),uv.y));\n" +
            "  float y=dot(src.rgb,vec3(0.299,0.587,0.114));\n" +
            "  vec2 iq=vec2(0.0);\n" +
            "  for(int k=0;k<6;k++){\n" +
            "    vec3 c=texture2D(inputImageTexture,vec2(fract(x-(0.004+float(k)*0.003)*(0.3+s)),uv.y)).rgb;\n" +
            "    iq+=vec2(dot(c,vec3(0.596,-0.274,-0.322)),dot(c,vec3(0.211,-0.523,0.312)));\n" +
            "  }\n" +
            "  iq*=(1.0-0.3*s)/6.0;\n" +
            "  vec3 col=vec3(y+0.956*iq.x+0.621*iq.y,y-0.272*iq.x-0.647*iq.y,y-1.106*iq.x+1.703*iq.y);\n" +
            "  float n=h(floor(uv*res/vec2(3.0,1.0))+T);\n" +
            "  col=mix(col,vec3(n),band*s*0.6*step(0.4,h(vec2(row,7.7))));\n" +
            "  col+=(n-0.5)*0.08*s;\n" +
            "  col*=1.0-0.12*s*mod(row,2.0);\n" +
            "  gl_FragColor=vec4(clamp(col,0.0,1.0),texture2D(inputImageTexture,uv).a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18. Luma is inverted, its contrast about 0.5 is raised by a factor of 1 to
     * 2.5, and an S-curve smooths it. e sums the absolute luma differences 1.5 pixels apart on
     * both axes and is added at 1 to 4 times, so outlines glow. A flat mid-grey gives v = 0.5,
     * scaled to 0.425, and a colour of about (0.29, 0.44, 0.56).
     */
    public static final String XRAY =
            "// X-ray: inverted brightness in cold cyan-blue with glowing edges, like a radiograph\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float L(vec2 p){return dot(texture2D(inputImageTexture,clamp(p,0.0,1.0)).rgb,vec3(0.299,0.587,0.114));}\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  vec2 px=1.5/res;\n" +
            "  vec4 src=texture2D(inputImageTexture,uv);\n" +
            "  float l=dot(src.rgb,vec3(0.299,0.587,0.114));\n" +
            "  float e=abs(L(uv+vec2(px.x,0.0))-L(uv-vec2(px.x,0.0)))+abs(L(uv+vec2(0.0,px.y))-L(uv-vec2(0.0,px.y)));\n" +
            "  float v=1.0-l;\n" +
            "  v=clamp((v-0.5)*(1.0+1.5*s)+0.5,0.0,1.0);\n" +
            "  v=v*v*(3.0-2.0*v);\n" +
            "  v=clamp(v*0.85+e*(1.0+3.0*s),0.0,1.0);\n" +
            "  vec3 col=vec3(0.02,0.05,0.12)+v*vec3(0.6,0.88,1.0)+v*v*v*0.2;\n" +
            "  gl_FragColor=vec4(clamp(col,0.0,1.0),src.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18, and the strength runs from 0.02 to 0.27. The 12 reads scale the offset
     * from the centre from 1 down to 1−str, averaging along the line toward the centre, so the
     * centre itself stays sharp. Alpha is the larger of the average and the original pixel, so the
     * streaks do not thin the edges of opaque shapes.
     */
    public static final String ZOOM =
            "// Zoom: radial zoom blur streaking outwards from the centre, as if the camera zoomed during exposure\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.0)/18.0,0.0,1.0);\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  float str=0.02+0.25*s;\n" +
            "  vec4 acc=vec4(0.0);\n" +
            "  for(int i=0;i<12;i++){\n" +
            "    float t=float(i)/11.0;\n" +
            "    acc+=texture2D(inputImageTexture,clamp(0.5+(uv-0.5)*(1.0-str*t),0.0,1.0));\n" +
            "  }\n" +
            "  acc/=12.0;\n" +
            "  gl_FragColor=vec4(acc.rgb,max(acc.a,texture2D(inputImageTexture,uv).a));\n" +
            "}\n";

    /**
     * s = (intensity+8.2)/17.4, full at 9.2. The border is 0.03 to 0.14 of the height on every
     * side; bb converts it to width units so it is equally thick in pixels, and p maps the inner
     * picture to 0–1. Border stripes are 3 to 12 pixels high, each yellow or blue by hash. The
     * picture is sampled on a 256×192 grid at s = 0 and 128×96 at s = 1. A 2×2 threshold of 0.125,
     * 0.625, 0.875 and 0.375 turns each channel on or off, at level 1.0 above luma 0.6 and 0.84
     * otherwise. Where p.y > 1−0.4s the picture is mono.
     */
    public static final String ZX_SPECTRUM_LOADER =
            "// Spectrum loader: ZX Spectrum tape-loading screen - striped flashing border, dithered 8-colour picture, unloaded bottom still mono\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float h(vec2 p){return fract(sin(dot(p,vec2(12.9898,78.233)))*43758.5453);}\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+8.2)/17.4,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  vec4 src=texture2D(inputImageTexture,uv);\n" +
            "  float b=mix(0.03,0.14,s);\n" +
            "  vec2 bb=vec2(b*res.y/res.x,b);\n" +
            "  vec2 p=(uv-bb)/max(1.0-2.0*bb,vec2(1e-3));\n" +
            "  float inside=step(0.0,p.x)*step(p.x,1.0)*step(0.0,p.y)*step(p.y,1.0);\n" +
            "  float w=mix(3.0,12.0,s);\n" +
            "  float st=floor(uv.y*res.y/w);\n" +
            "  vec3 border=h(vec2(st,1.0))>0.5?vec3(0.84,0.84,0.0):vec3(0.0,0.0,0.84);\n" +
            "  vec2 grid=vec2(256.0,192.0)*mix(1.0,0.5,s);\n" +
            "  vec2 c=floor(clamp(p,0.0,0.9999)*grid);\n" +
            "  vec3 t=texture2D(inputImageTexture,clamp(bb+(c+0.5)/grid*(1.0-2.0*bb),0.0,1.0)).rgb;\n" +
            "  float th=(mod(mod(c.x,2.0)*2.0+mod(c.y,2.0)*3.0,4.0)+0.5)/4.0;\n" +
            "  float l=dot(t,vec3(0.299,0.587,0.114));\n" +
            "  vec3 pal=step(vec3(th),t)*(l>0.6?1.0:0.84);\n" +
            "  vec3 mono=vec3(step(th,l)*0.84);\n" +
            "  vec3 pic=p.y>1.0-0.4*s?mono:pal;\n" +
            "  vec3 col=mix(border,pic,inside);\n" +
            "  gl_FragColor=vec4(col,max(src.a,1.0-inside));\n" +
            "}\n";

    /**
     * s = (intensity+4)/12, full at 8. Two sines warp each row. In the smear band, from y = 0.58
     * to 0.58+0.08s, reads are pulled 85% toward y = 0.58 and moved 0.03s to the right. The
     * head-switch zone fades in above 0.96−0.04s; it shifts rows by up to 0.15s times 0.5 to 1.5
     * and blends in 50%·s noise. About 3%·s of 2-pixel rows get a white dropout that starts at a
     * hashed x and runs 0.05 to 0.3 of the width.
     */
    public static final String TAPE =
            "// Tape: worn video tape - wavy warped lines, a stretched smear band, white dropout streaks and head-switch noise at the bottom\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "const float T=1.7;\n" +
            "float h(vec2 p){return fract(sin(dot(p,vec2(12.9898,78.233)))*43758.5453);}\n" +
            "void main(){\n" +
            "  float s=clamp((intensity+4.0)/12.0,0.0,1.0);\n" +
            "  vec2 res=max(iResolution.xy,vec2(1.0));\n" +
            "  vec2 uv=textureCoordinate;\n" +
            "  float row=floor(uv.y*res.y/2.0);\n" +
            "  vec2 q=uv;\n" +
            "  q.x+=sin(uv.y*30.0+T)*0.004*s+sin(uv.y*4.0+T*2.0)*0.01*s;\n" +
            "  float sb=step(0.58,uv.y)*step(uv.y,0.58+0.08*s);\n" +
            "  q.y=mix(q.y,0.58,sb*0.85);\n" +
            "  q.x+=sb*0.03*s;\n" +
            "  float hs=smoothstep(0.96-0.04*s,1.0,uv.y);\n" +
            "  q.x+=hs*0.15*s*(h(vec2(row,2.0))+0.5);\n" +
            "  q=vec2(fract(q.x),clamp(q.y,0.0,1.0));\n" +
            "  vec3 col=vec3(texture2D(inputImageTexture,vec2(fract(q.x+0.003*s),q.y)).r,\n" +
            "                texture2D(inputImageTexture,q).g,\n" +
            "                texture2D(inputImageTexture,vec2(fract(q.x-0.003*s),q.y)).b);\n" +
            "  col=mix(col,vec3(dot(col,vec3(0.333))),0.25*s)*vec3(1.0+0.05*s,1.0-0.05*s,1.0+0.05*s);\n" +
            "  float r=h(vec2(row,5.0));\n" +
            "  float x0=h(vec2(row,6.0));\n" +
            "  float drop=step(1.0-0.03*s,r)*step(x0,uv.x)*step(uv.x,x0+0.05+0.25*h(vec2(row,8.0)));\n" +
            "  col=mix(col,vec3(0.9+0.1*h(uv*res)),drop);\n" +
            "  col=mix(col,vec3(h(floor(uv*res)+T)),hs*0.5*s);\n" +
            "  gl_FragColor=vec4(clamp(col,0.0,1.0),texture2D(inputImageTexture,uv).a);\n" +
            "}\n";

    /**
     * s = (intensity+4)/14, full at 10. Rows are counted as 320 lines whatever the resolution. The
     * shift adds four parts: ±0.015s per each of 24 bands, a 0.006s sine, a bar within 0.1 of y =
     * 0.62 that shifts each line by (h−0.3)·0.15s, biased to the right, and a foot below y = 0.07
     * adding 0.04–0.09s. Reads are clamped, not wrapped, so edges stretch. The red/blue split
     * grows inside the bar. Noise blocks 1/180 of the width wide replace pixels whose hash reaches
     * 0.55, weighted by the bar and foot.
     */
    public static final String TRACKING =
            "// VHS tracking error: rows slip sideways, a noisy tracking bar crosses the frame, colours fringe; intensity = how badly it mistracks\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "float h(float n) { return fract(sin(n * 127.1 + 3.7) * 43758.5453); }\n" +
            "void main() {\n" +
            "  float s = clamp((intensity + 4.0) / 14.0, 0.0, 1.0);\n" +
            "  vec2 uv = textureCoordinate;\n" +
            "  float y = uv.y;\n" +
            "  float line = floor(y * 320.0);\n" +
            "  float bar = 1.0 - smoothstep(0.0, 0.1, abs(y - 0.62));\n" +
            "  float foot = 1.0 - smoothstep(0.0, 0.07, y);\n" +
            "  float shift = (h(floor(y * 24.0)) - 0.5) * 0.03 * s\n" +
            "              + sin(y * 37.0 + 1.7) * 0.006 * s\n" +
            "              + bar * (h(line) - 0.3) * 0.15 * s\n" +
            "              + foot * (0.04 + 0.05 * h(line + 9.0)) * s;\n" +
            "  float ca = (0.004 + 0.012 * bar) * s;\n" +
            "  vec2 p = clamp(vec2(uv.x + shift, y), 0.0, 1.0);\n" +
            "  vec4 src = texture2D(inputImageTexture, p);\n" +
            "  float r = texture2D(inputImageTexture, clamp(p + vec2(ca, 0.0), 0.0, 1.0)).r;\n" +
            "  float b = texture2D(inputImageTexture, clamp(p - vec2(ca, 0.0), 0.0, 1.0)).b;\n" +
            "  vec3 c = vec3(r, src.g, b);\n" +
            "  float n = h(line * 3.1 + floor(uv.x * 180.0) * 0.37);\n" +
            "  c = mix(c, vec3(n), (bar + foot) * s * 0.7 * step(0.55, n));\n" +
            "  c += (h(line + 0.5) - 0.5) * 0.08 * s;\n" +
            "  gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * s = (intensity+2)/12, full at 10. The warp moves x by two sines of y, up to ±1.5·0.045s, and
     * y by a sine of x, up to ±0.027s. Blocks of a 5×22 grid whose hash reaches 0.8 add
     * (hash−0.9)·0.4s, up to ±0.04s. Red and blue are split by 40% of the warp plus 0.005s
     * sideways, so the fringe follows the distortion. Reads are clamped to the edge.
     */
    public static final String DISTORTION =
            "// Glitch distortion: sine-warped rows/columns, torn blocks and an RGB split; intensity = warp strength\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "float h2(vec2 p) { return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453); }\n" +
            "void main() {\n" +
            "  float s = clamp((intensity + 2.0) / 12.0, 0.0, 1.0);\n" +
            "  vec2 uv = textureCoordinate;\n" +
            "  float a = 0.045 * s;\n" +
            "  vec2 off = vec2(sin(uv.y * 17.0 + 1.3) + 0.5 * sin(uv.y * 53.0 + 4.0),\n" +
            "                  0.6 * sin(uv.x * 13.0 + 0.7)) * a;\n" +
            "  float blk = h2(floor(vec2(uv.x * 5.0, uv.y * 22.0)) + 3.0);\n" +
            "  off.x += step(0.8, blk) * (blk - 0.9) * 0.4 * s;\n" +
            "  vec2 p = clamp(uv + off, 0.0, 1.0);\n" +
            "  vec2 ca = off * 0.4 + vec2(0.005 * s, 0.0);\n" +
            "  vec4 src = texture2D(inputImageTexture, p);\n" +
            "  float r = texture2D(inputImageTexture, clamp(p + ca, 0.0, 1.0)).r;\n" +
            "  float b = texture2D(inputImageTexture, clamp(p - ca, 0.0, 1.0)).b;\n" +
            "  gl_FragColor = vec4(r, src.g, b, src.a);\n" +
            "}\n";

    /**
     * t = (intensity+1)/3, full at 2, and cells are 5 to 18 pixels. Luma picks the level lv =
     * floor(7L), so L = 0.5 gives 3. Glyphs build up by level: a low dot, then a second dot, then
     * a plus that replaces them, then a diagonal cross added to the plus, then a double-bar grid
     * that replaces it, then a ring with a centre disc. Below luma 1/7 the cell is empty. Glyph
     * pixels take the cell colour ×1.2 on black, and the sum of the crossed bars is clamped to 1.
     */
    public static final String ASCII_ART =
            "// Coloured ASCII art: each cell becomes a glyph (space . : + * # @) picked by brightness; intensity = character size\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float box(vec2 p, vec2 b) { vec2 d = abs(p) - b; return step(max(d.x, d.y), 0.0); }\n" +
            "void main() {\n" +
            "  float t = clamp((intensity + 1.0) / 3.0, 0.0, 1.0);\n" +
            "  vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "  float sz = mix(5.0, 18.0, t);\n" +
            "  vec2 px = textureCoordinate * res;\n" +
            "  vec2 cell = floor(px / sz);\n" +
            "  vec4 src = texture2D(inputImageTexture, clamp((cell + 0.5) * sz / res, 0.0, 1.0));\n" +
            "  vec2 p = fract(px / sz) * 2.0 - 1.0;\n" +
            "  float L = dot(src.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "  float lv = floor(clamp(L, 0.0, 0.999) * 7.0);\n" +
            "  float g = 0.0;\n" +
            "  if (lv > 0.5) g = step(length(p - vec2(0.0, -0.55)), 0.2);\n" +
            "  if (lv > 1.5) g = max(g, step(length(p - vec2(0.0, 0.45)), 0.2));\n" +
            "  if (lv > 2.5) g = max(box(p, vec2(0.13, 0.7)), box(p, vec2(0.7, 0.13)));\n" +
            "  if (lv > 3.5) g = max(g, box(vec2(p.x - p.y, p.x + p.y) * 0.7071, vec2(0.1, 0.7)) + box(vec2(p.x + p.y, p.x - p.y) * 0.7071, vec2(0.1, 0.7)));\n" +
            "  if (lv > 4.5) g = max(box(abs(p) - vec2(0.35, 0.0), vec2(0.1, 0.75)), box(abs(p) - vec2(0.0, 0.35), vec2(0.75, 0.1)));\n" +
            "  if (lv > 5.5) g = max(step(abs(length(p) - 0.62), 0.13), step(length(p), 0.25));\n" +
            "  g = clamp(g, 0.0, 1.0);\n" +
            "  gl_FragColor = vec4(src.rgb * g * 1.2, src.a);\n" +
            "}\n";

    /**
     * k = 0.5·intensity, signed and unclamped: 0 gives the source, and negative values pull
     * inward. Ten reads scale the offset from the centre by 1 + k(0.4 to 1.0)·2r². At a corner (r²
     * = 0.5) with k = 1 they span 1.4× to 2×, while the centre never moves. Red weights the outer
     * reads most, blue the inner ones and green the middle; the 0.15 floor keeps every weight
     * positive. Each channel is normalised by its own weight sum, and alpha is a plain average.
     */
    public static final String BARREL_BLUR =
            "// Barrel blur: lens bulge that smears radially with colour fringes toward the edges; intensity = signed lens strength (negative = pincushion)\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "void main() {\n" +
            "  float k = intensity * 0.5;\n" +
            "  vec2 d = textureCoordinate - 0.5;\n" +
            "  float r2 = dot(d, d);\n" +
            "  vec3 acc = vec3(0.0);\n" +
            "  vec3 wsum = vec3(0.0);\n" +
            "  float a = 0.0;\n" +
            "  for (int i = 0; i < 10; i++) {\n" +
            "    float f = float(i) / 9.0;\n" +
            "    vec2 p = clamp(0.5 + d * (1.0 + k * (0.4 + 0.6 * f) * r2 * 2.0), 0.0, 1.0);\n" +
            "    vec4 s = texture2D(inputImageTexture, p);\n" +
            "    vec3 w = vec3(f, 1.0 - abs(f - 0.5) * 2.0, 1.0 - f) + 0.15;\n" +
            "    acc += s.rgb * w;\n" +
            "    wsum += w;\n" +
            "    a += s.a;\n" +
            "  }\n" +
            "  gl_FragColor = vec4(acc / wsum, a / 10.0);\n" +
            "}\n";

    /**
     * s = (intensity+3)/8, and the blend amount is min(1.6s, 1), reaching full strength at s =
     * 0.625, which is intensity 2. The target tone slides from blue below luma 0.15 to orange
     * above 0.85. The overlay is per channel: below 0.5 it doubles c·tone, and above 0.5 it
     * screens. For example, c = 0.25 with tone 0.85 gives 0.425.
     */
    public static final String BLUE_ORANGE =
            "// Orange/blue split-tone: shadows pushed to blue, highlights to orange (overlay grade); intensity = grade amount\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "void main() {\n" +
            "  float s = clamp((intensity + 3.0) / 8.0, 0.0, 1.0);\n" +
            "  vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  vec3 c = src.rgb;\n" +
            "  float L = dot(c, vec3(0.299, 0.587, 0.114));\n" +
            "  vec3 tone = mix(vec3(0.05, 0.3, 0.85), vec3(1.0, 0.55, 0.1), smoothstep(0.15, 0.85, L));\n" +
            "  vec3 lo = 2.0 * c * tone;\n" +
            "  vec3 hi = 1.0 - 2.0 * (1.0 - c) * (1.0 - tone);\n" +
            "  vec3 g = mix(lo, hi, step(0.5, c));\n" +
            "  gl_FragColor = vec4(clamp(mix(c, g, min(s * 1.6, 1.0)), 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * s = 3·(intensity+2)/6, from 0 to 3, full at intensity 4. The three blends are chained: from
     * 0 to 1, s fades to the first matrix; from 1 to 2, from there to the second; from 2 to 3, to
     * the third. So intensity 1 (s = 1.5) is fully the first matrix blended halfway to the second,
     * and at s = 3 only the third remains. Each matrix row is a weighted sum of the input
     * channels.
     */
    public static final String COLORBLIND_SIMULATION =
            "// Colour-blindness simulation: intensity sweeps normal -> protanopia -> deuteranopia -> tritanopia\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "void main() {\n" +
            "  float s = clamp((intensity + 2.0) / 6.0, 0.0, 1.0) * 3.0;\n" +
            "  vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  vec3 c = src.rgb;\n" +
            "  vec3 pro = vec3(dot(c, vec3(0.567, 0.433, 0.0)), dot(c, vec3(0.558, 0.442, 0.0)), dot(c, vec3(0.0, 0.242, 0.758)));\n" +
            "  vec3 deu = vec3(dot(c, vec3(0.625, 0.375, 0.0)), dot(c, vec3(0.7, 0.3, 0.0)), dot(c, vec3(0.0, 0.3, 0.7)));\n" +
            "  vec3 tri = vec3(dot(c, vec3(0.95, 0.05, 0.0)), dot(c, vec3(0.0, 0.433, 0.567)), dot(c, vec3(0.0, 0.475, 0.525)));\n" +
            "  vec3 o = mix(c, pro, clamp(s, 0.0, 1.0));\n" +
            "  o = mix(o, deu, clamp(s - 1.0, 0.0, 1.0));\n" +
            "  o = mix(o, tri, clamp(s - 2.0, 0.0, 1.0));\n" +
            "  gl_FragColor = vec4(clamp(o, 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * t = (intensity+5)/12, full at 7. Lines are sp = 4 to 16 pixels apart and max(1, 0.2·sp)
     * wide; hatch is 1 where the coordinate modulo sp falls within that width. Layers add as luma
     * falls: one diagonal below 0.8, the other diagonal below 0.6, horizontal lines below 0.4, and
     * vertical lines offset half a spacing below 0.2. Ink is the source at 20% brightness, and
     * paper is cream with 20% of the source mixed in.
     */
    public static final String CROSSHATCH =
            "// Pen crosshatch: darker tones get more layers of hatching lines on tinted paper; intensity = line spacing\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float hatch(float v, float sp, float w) { return step(mod(v, sp), w); }\n" +
            "void main() {\n" +
            "  float t = clamp((intensity + 5.0) / 12.0, 0.0, 1.0);\n" +
            "  vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "  vec2 px = textureCoordinate * res;\n" +
            "  float sp = mix(4.0, 16.0, t);\n" +
            "  float w = max(1.0, sp * 0.2);\n" +
            "  vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  float L = dot(src.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "  float ink = 0.0;\n" +
            "  if (L < 0.8) ink = max(ink, hatch(px.x + px.y, sp, w));\n" +
            "  if (L < 0.6) ink = max(ink, hatch(px.x - px.y, sp, w));\n" +
            "  if (L < 0.4) ink = max(ink, hatch(px.y, sp, w));\n" +
            "  if (L < 0.2) ink = max(ink, hatch(px.x + sp * 0.5, sp, w));\n" +
            "  vec3 paper = mix(vec3(1.0, 0.98, 0.93), src.rgb, 0.2);\n" +
            "  gl_FragColor = vec4(mix(paper, src.rgb * 0.2, ink), src.a);\n" +
            "}\n";

    /**
     * s = (intensity+4)/10, full at 6. The barrel bulge is 0.35s·|d|². x wobbles by two sines, and
     * bands (one of 40) whose hash reaches 0.85 tear by up to ±0.06s. Pixels pushed outside are
     * blacked out by inside. Red and blue split by 0.006s, scanlines have a 2-pixel period, and
     * grain uses the undistorted pixel grid. The dark bar lies where fract(uv.y+0.51) is near 0.5,
     * around uv.y 0.99. The vignette removes up to 0.6s at the corners.
     */
    public static final String DISTORTED_TV =
            "// Distorted CRT TV: curved screen, wobbling/torn lines, RGB split, scanlines, static and vignette; intensity = amount of distortion\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "const float T = 1.7;\n" +
            "float h(float n) { return fract(sin(n * 91.7 + 1.3) * 43758.5453); }\n" +
            "float h2(vec2 p) { return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453); }\n" +
            "void main() {\n" +
            "  float s = clamp((intensity + 4.0) / 10.0, 0.0, 1.0);\n" +
            "  vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "  vec2 d = textureCoordinate - 0.5;\n" +
            "  vec2 uv = 0.5 + d * (1.0 + 0.35 * s * dot(d, d));\n" +
            "  float band = floor(uv.y * 40.0);\n" +
            "  uv.x += sin(uv.y * 28.0 + T * 5.0) * 0.007 * s + sin(uv.y * 140.0 + T * 13.0) * 0.002 * s;\n" +
            "  uv.x += step(0.85, h(band + 2.0)) * (h(band) - 0.5) * 0.12 * s;\n" +
            "  float inside = step(0.0, uv.x) * step(uv.x, 1.0) * step(0.0, uv.y) * step(uv.y, 1.0);\n" +
            "  vec2 p = clamp(uv, 0.0, 1.0);\n" +
            "  float ca = 0.006 * s;\n" +
            "  vec4 src = texture2D(inputImageTexture, p);\n" +
            "  vec3 c = vec3(texture2D(inputImageTexture, clamp(p + vec2(ca, 0.0), 0.0, 1.0)).r, src.g,\n" +
            "                texture2D(inputImageTexture, clamp(p - vec2(ca, 0.0), 0.0, 1.0)).b);\n" +
            "  c *= 1.0 - 0.3 * s * (0.5 + 0.5 * sin(uv.y * res.y * 3.14159));\n" +
            "  c += (h2(floor(textureCoordinate * res)) - 0.5) * 0.25 * s;\n" +
            "  c *= 1.0 - 0.25 * (1.0 - smoothstep(0.0, 0.15, abs(fract(uv.y + T * 0.3) - 0.5))) * s;\n" +
            "  c *= 1.0 - s * 1.2 * dot(d, d);\n" +
            "  gl_FragColor = vec4(clamp(c, 0.0, 1.0) * inside, src.a);\n" +
            "}\n";

    /**
     * s = (intensity+3)/8, full at 5. The gain g runs from 1 to 7, and v = L(1+g)/(1+Lg) keeps 0
     * and 1 fixed while lifting darks: at g = 7, L = 0.1 becomes 0.47. Grain adds ±0.05 to ±0.175,
     * and a ripple with a 2-pixel period adds 10%. r measures distance from the centre against
     * half the longer side, and the round vignette fades out between 0.6 and 1.1 of it. v is
     * capped at 1.2, and values above 0.85 add a pale bloom.
     */
    public static final String NIGHT_VISION =
            "// Night-vision goggles: amplified green phosphor image with grain, scanlines and a round vignette; intensity = light gain and grain\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float h2(vec2 p) { return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453); }\n" +
            "void main() {\n" +
            "  float s = clamp((intensity + 3.0) / 8.0, 0.0, 1.0);\n" +
            "  vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "  vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  float L = dot(src.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "  float g = 1.0 + 6.0 * s;\n" +
            "  float v = L * (1.0 + g) / (1.0 + L * g);\n" +
            "  v += (h2(floor(textureCoordinate * res)) - 0.5) * (0.1 + 0.25 * s);\n" +
            "  v *= 0.9 + 0.1 * sin(textureCoordinate.y * res.y * 3.14159);\n" +
            "  vec2 d = (textureCoordinate - 0.5) * vec2(res.x / res.y, 1.0);\n" +
            "  float r = length(d) / max(0.5 * max(res.x / res.y, 1.0), 0.001);\n" +
            "  v *= (1.0 - smoothstep(0.6, 1.1, r));\n" +
            "  vec3 c = vec3(0.12, 1.0, 0.25) * clamp(v, 0.0, 1.2) + vec3(0.6, 1.0, 0.6) * max(v - 0.85, 0.0);\n" +
            "  gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * t = (intensity+4)/10, full at 6, and bricks are 8 to 40 pixels. Colour is rounded to seven
     * levels, 0 to 1 in sixths. Within a radius of 0.3 the stud is shaded at 1.05, plus up to ±0.3
     * near its rim depending on facing direction. Just outside the stud, a shadow offset by (0.06,
     * −0.06) dims to 0.7. In the 6% border strips, low-x and high-y edges light to 1.2 and high-x
     * and low-y edges darken to 0.65. Where both apply, the dark test runs last and wins.
     */
    public static final String LEGOFIED =
            "// Legofied: image rebuilt from coloured plastic bricks with shaded studs and bevelled edges; intensity = brick size\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main() {\n" +
            "  float t = clamp((intensity + 4.0) / 10.0, 0.0, 1.0);\n" +
            "  vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "  float sz = mix(8.0, 40.0, t);\n" +
            "  vec2 px = textureCoordinate * res;\n" +
            "  vec2 cell = floor(px / sz);\n" +
            "  vec4 src = texture2D(inputImageTexture, clamp((cell + 0.5) * sz / res, 0.0, 1.0));\n" +
            "  vec3 col = floor(src.rgb * 6.0 + 0.5) / 6.0;\n" +
            "  vec2 q = fract(px / sz);\n" +
            "  vec2 p = q - 0.5;\n" +
            "  float r = length(p);\n" +
            "  float shade = 1.0;\n" +
            "  float sh = length(p - vec2(0.06, -0.06));\n" +
            "  if (r > 0.3 && sh < 0.3) shade = 0.7;\n" +
            "  if (r < 0.3) shade = 1.05 + 0.3 * dot(p, vec2(-0.7071, 0.7071)) / max(r, 0.0001) * smoothstep(0.2, 0.3, r);\n" +
            "  float e = 0.06;\n" +
            "  if (q.x < e || q.y > 1.0 - e) shade = 1.2;\n" +
            "  if (q.x > 1.0 - e || q.y < e) shade = 0.65;\n" +
            "  gl_FragColor = vec4(clamp(col * shade, 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * t = (intensity+2)/8, full at 6. Dots sit on a grid of 4 to 14 pixels rotated 45°;
     * multiplying by rot on the right applies the inverse rotation and brings each cell centre
     * back to texture space. Coverage, 1.15 − luma at that centre, sets the dot radius at
     * 0.7071·√cov cells, so cov = 1 reaches the cell corners and dark areas merge. Dots show a
     * saturated, four-level version of the pixel's colour on cream. Luma gradients 1.5 pixels
     * apart start a black outline above 0.12 that is full at 0.3.
     */
    public static final String LICHTENSTEIN_ESQUE =
            "// Pop-art comic: posterised bold colours printed as Ben-Day dots on paper with black ink outlines; intensity = dot size\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float lum(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }\n" +
            "void main() {\n" +
            "  float t = clamp((intensity + 2.0) / 8.0, 0.0, 1.0);\n" +
            "  vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "  vec2 uv = textureCoordinate;\n" +
            "  float sp = mix(4.0, 14.0, t);\n" +
            "  vec2 px = uv * res;\n" +
            "  mat2 rot = mat2(0.7071, 0.7071, -0.7071, 0.7071);\n" +
            "  vec2 rp = rot * px / sp;\n" +
            "  vec2 ctr = (floor(rp) + 0.5);\n" +
            "  vec2 cuv = clamp((ctr * sp) * rot / res, 0.0, 1.0);\n" +
            "  vec4 src = texture2D(inputImageTexture, uv);\n" +
            "  vec3 cc = texture2D(inputImageTexture, cuv).rgb;\n" +
            "  vec3 pop = clamp(mix(vec3(lum(src.rgb)), src.rgb, 1.8), 0.0, 1.0);\n" +
            "  pop = floor(pop * 3.0 + 0.5) / 3.0;\n" +
            "  float cov = clamp(1.15 - lum(cc), 0.0, 1.0);\n" +
            "  float dotm = step(length(rp - ctr), 0.7071 * sqrt(cov));\n" +
            "  vec3 c = mix(vec3(1.0, 0.97, 0.88), pop, dotm);\n" +
            "  vec2 o = vec2(1.5) / res;\n" +
            "  float ex = lum(texture2D(inputImageTexture, clamp(uv + vec2(o.x, 0.0), 0.0, 1.0)).rgb) - lum(texture2D(inputImageTexture, clamp(uv - vec2(o.x, 0.0), 0.0, 1.0)).rgb);\n" +
            "  float ey = lum(texture2D(inputImageTexture, clamp(uv + vec2(0.0, o.y), 0.0, 1.0)).rgb) - lum(texture2D(inputImageTexture, clamp(uv - vec2(0.0, o.y), 0.0, 1.0)).rgb);\n" +
            "  c *= 1.0 - smoothstep(0.12, 0.3, length(vec2(ex, ey)));\n" +
            "  gl_FragColor = vec4(c, src.a);\n" +
            "}\n";

    /**
     * t = (intensity+2)/10, full at 8, and blocks are 2 to 14 pixels. res and sz are globals read
     * by blk, so main sets them before any call. The edge value sums the luma gradient between
     * neighbouring blocks and the alpha difference, so a shape's outline against transparency also
     * counts; the sum is multiplied by 3 and clamped. Flat areas keep 30% of their colour, and
     * full edges give c + 0.3.
     */
    public static final String PIXELATED_EDGES =
            "// Pixelated edges: the image is blocked into pixels and edges between blocks glow in their colour over a dimmed mosaic; intensity = block size\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "vec2 res;\n" +
            "float sz;\n" +
            "vec4 blk(vec2 cell) { return texture2D(inputImageTexture, clamp((cell + 0.5) * sz / res, 0.0, 1.0)); }\n" +
            "float lum(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }\n" +
            "void main() {\n" +
            "  float t = clamp((intensity + 2.0) / 10.0, 0.0, 1.0);\n" +
            "  res = max(iResolution.xy, vec2(1.0));\n" +
            "  sz = mix(2.0, 14.0, t);\n" +
            "  vec2 cell = floor(textureCoordinate * res / sz);\n" +
            "  vec4 c = blk(cell);\n" +
            "  float gx = lum(blk(cell + vec2(1.0, 0.0)).rgb) - lum(blk(cell - vec2(1.0, 0.0)).rgb);\n" +
            "  float gy = lum(blk(cell + vec2(0.0, 1.0)).rgb) - lum(blk(cell - vec2(0.0, 1.0)).rgb);\n" +
            "  float ga = blk(cell + vec2(1.0, 0.0)).a - blk(cell - vec2(1.0, 0.0)).a + blk(cell + vec2(0.0, 1.0)).a - blk(cell - vec2(0.0, 1.0)).a;\n" +
            "  float e = clamp((length(vec2(gx, gy)) + abs(ga)) * 3.0, 0.0, 1.0);\n" +
            "  vec3 rgb = c.rgb * 0.3 + e * (c.rgb * 0.7 + 0.3);\n" +
            "  gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), c.a);\n" +
            "}\n";

    /**
     * t = (intensity+5)/15, full at 10. The block size sz runs from 1 to 40 pixels and need not be
     * a whole number. Every pixel copies the full sample, alpha included, from the centre of its
     * block. At sz = 1 that is the pixel's own centre, so the picture is essentially unchanged.
     */
    public static final String PIXELIZE =
            "// Pixelize: the image is rebuilt from big square pixels sampled at each block centre; intensity = pixel size\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main() {\n" +
            "  float t = clamp((intensity + 5.0) / 15.0, 0.0, 1.0);\n" +
            "  vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "  float sz = mix(1.0, 40.0, t);\n" +
            "  vec2 cell = floor(textureCoordinate * res / sz);\n" +
            "  gl_FragColor = texture2D(inputImageTexture, clamp((cell + 0.5) * sz / res, 0.0, 1.0));\n" +
            "}\n";

    /**
     * t = (intensity+4)/10, and grid cells are 4 to 20 pixels. The background is 80% cream and 20%
     * source. Each of the 3×3 neighbouring cells holds a dot centred 0.2–0.8 into it, with a
     * radius of 0.45–0.7 cells. k is distance divided by radius, and because best starts at 1,
     * only pixels inside some dot are painted, by the dot with the smallest k. The dot colour is
     * the saturated sample at its centre, up to 10% brighter toward the middle.
     */
    public static final String POINTILLIZE =
            "// Pointillism: scattered round paint dots of the local colour on pale paper; intensity = dot size\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float h2(vec2 p) { return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453); }\n" +
            "void main() {\n" +
            "  float t = clamp((intensity + 4.0) / 10.0, 0.0, 1.0);\n" +
            "  vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "  float sz = mix(4.0, 20.0, t);\n" +
            "  vec2 g = textureCoordinate * res / sz;\n" +
            "  vec2 ic = floor(g);\n" +
            "  vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  vec3 c = mix(src.rgb, vec3(1.0, 0.98, 0.94), 0.8);\n" +
            "  float best = 1.0;\n" +
            "  for (int j = -1; j <= 1; j++) {\n" +
            "    for (int i = -1; i <= 1; i++) {\n" +
            "      vec2 cell = ic + vec2(float(i), float(j));\n" +
            "      vec2 ctr = cell + 0.2 + 0.6 * vec2(h2(cell), h2(cell + 17.3));\n" +
            "      float rad = 0.45 + 0.25 * h2(cell + 5.1);\n" +
            "      float k = length(g - ctr) / rad;\n" +
            "      if (k < best) {\n" +
            "        best = k;\n" +
            "        vec3 dc = texture2D(inputImageTexture, clamp(ctr * sz / res, 0.0, 1.0)).rgb;\n" +
            "        float L = dot(dc, vec3(0.299, 0.587, 0.114));\n" +
            "        c = clamp(mix(vec3(L), dc, 1.3), 0.0, 1.0) * (0.9 + 0.1 * (1.0 - k));\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "  gl_FragColor = vec4(c, src.a);\n" +
            "}\n";

    /**
     * t = (intensity+10)/22, full at 12, and cells are 6 to 60 pixels. Each neighbouring cell
     * holds one seed 0.1–0.9 into it. d1 and d2 track the nearest and second-nearest seeds; both
     * start at 10, beyond any distance in the 3×3 block. The polygon takes the colour and alpha at
     * its seed, with a brightness of 0.9 to 1.1 per seed. Where d2−d1 is under 1.5/sz cell units,
     * the seam dims to 60%.
     */
    public static final String POLYGONIZATION =
            "// Polygonization: the image is cut into flat-coloured irregular Voronoi polygons with thin seams; intensity = polygon size\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float h2(vec2 p) { return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453); }\n" +
            "void main() {\n" +
            "  float t = clamp((intensity + 10.0) / 22.0, 0.0, 1.0);\n" +
            "  vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "  float sz = mix(6.0, 60.0, t);\n" +
            "  vec2 g = textureCoordinate * res / sz;\n" +
            "  vec2 ic = floor(g);\n" +
            "  float d1 = 10.0;\n" +
            "  float d2 = 10.0;\n" +
            "  vec2 best = ic;\n" +
            "  for (int j = -1; j <= 1; j++) {\n" +
            "    for (int i = -1; i <= 1; i++) {\n" +
            "      vec2 cell = ic + vec2(float(i), float(j));\n" +
            "      vec2 ctr = cell + 0.1 + 0.8 * vec2(h2(cell), h2(cell + 17.3));\n" +
            "      float d = length(g - ctr);\n" +
            "      if (d < d1) { d2 = d1; d1 = d; best = ctr; }\n" +
            "      else if (d < d2) { d2 = d; }\n" +
            "    }\n" +
            "  }\n" +
            "  vec4 pc = texture2D(inputImageTexture, clamp(best * sz / res, 0.0, 1.0));\n" +
            "  vec3 c = pc.rgb * (0.9 + 0.2 * h2(floor(best * 7.0)));\n" +
            "  c *= mix(0.6, 1.0, smoothstep(0.0, 1.5 / sz, d2 - d1));\n" +
            "  gl_FragColor = vec4(clamp(c, 0.0, 1.0), pc.a);\n" +
            "}\n";

    /**
     * s = (intensity+6)/18, full at 12, and there are 240 rows per picture regardless of
     * resolution. The foot below y = 0.06 shifts up to 0.06s and blends 60%·s toward noise. The
     * chroma keeps only each read's colour minus its luma, averaged over five reads 0.005s apart
     * and added to the sharp luma, so at s = 0 the source comes back. A warm tint follows, then
     * 15%·s dimming of every other pixel row, ±0.075s grain, and white specks in about 0.4% of the
     * 200 cells per row.
     */
    public static final String VHS_FILTER =
            "// VHS tape look: jittery lines, smeared offset chroma, head-switch noise at the bottom, scanlines and static; intensity = tape wear\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float h(float n) { return fract(sin(n * 91.7 + 1.3) * 43758.5453); }\n" +
            "float h2(vec2 p) { return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453); }\n" +
            "float lum(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }\n" +
            "void main() {\n" +
            "  float s = clamp((intensity + 6.0) / 18.0, 0.0, 1.0);\n" +
            "  vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "  vec2 uv = textureCoordinate;\n" +
            "  float row = floor(uv.y * 240.0);\n" +
            "  float foot = 1.0 - smoothstep(0.0, 0.06, uv.y);\n" +
            "  uv.x += (h(row) - 0.5) * 0.006 * s + sin(uv.y * 9.0 + 1.7) * 0.004 * s + foot * 0.06 * s * h(row + 3.0);\n" +
            "  vec4 src = texture2D(inputImageTexture, clamp(uv, 0.0, 1.0));\n" +
            "  vec3 ch = vec3(0.0);\n" +
            "  for (int i = 0; i < 5; i++) {\n" +
            "    vec3 k = texture2D(inputImageTexture, clamp(uv + vec2((float(i) - 1.0) * 0.005 * s, 0.0), 0.0, 1.0)).rgb;\n" +
            "    ch += k - lum(k);\n" +
            "  }\n" +
            "  vec3 c = lum(src.rgb) + ch * 0.2 * (1.0 + 0.2 * s);\n" +
            "  c = mix(c, c * vec3(1.05, 1.0, 0.9) + 0.04, s);\n" +
            "  c *= 1.0 - 0.15 * s * step(0.5, fract(textureCoordinate.y * res.y * 0.5));\n" +
            "  c += (h2(floor(textureCoordinate * res)) - 0.5) * 0.15 * s;\n" +
            "  c += step(0.996, h2(vec2(floor(uv.x * 200.0), row))) * s;\n" +
            "  c = mix(c, vec3(h2(vec2(floor(uv.x * 300.0), row))), foot * 0.6 * s);\n" +
            "  gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * s = (intensity+8)/18, and there are 200 rows per picture. A crease within 0.04 of y = 0.3
     * tears rows by up to ±0.05s and mixes in 50%·s noise. Four reads spaced 0.003s apart smear
     * the colour to one side. Red is then blended 60% with a read 0.012s away, which at s = 0 is
     * the same pixel. A ghost 0.035s the other way adds 20%·s. Colour fades 45%·s and darkens
     * 20%·s with a yellow lift, and about 1.2%·s of the 12 segments per row drop out to white.
     */
    public static final String VHS_ONE_FIVE_YEAR =
            "// Worn old VHS tape: wobbling picture, ghost image, washed-out yellowed colour, tape crease band and dropout streaks; intensity = tape age/wear\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float h2(vec2 p) { return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453); }\n" +
            "void main() {\n" +
            "  float s = clamp((intensity + 8.0) / 18.0, 0.0, 1.0);\n" +
            "  vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "  vec2 uv = textureCoordinate;\n" +
            "  float row = floor(uv.y * 200.0);\n" +
            "  float crease = 1.0 - smoothstep(0.0, 0.04, abs(uv.y - 0.3));\n" +
            "  uv.x += sin(uv.y * 6.0 + 2.3) * 0.01 * s + crease * (h2(vec2(row, 4.0)) - 0.5) * 0.1 * s;\n" +
            "  uv.y += sin(uv.x * 4.0 + 0.5) * 0.004 * s;\n" +
            "  vec4 src = texture2D(inputImageTexture, clamp(uv, 0.0, 1.0));\n" +
            "  vec3 c = vec3(0.0);\n" +
            "  for (int i = 0; i < 4; i++) {\n" +
            "    c += texture2D(inputImageTexture, clamp(uv + vec2(float(i) * 0.003 * s, 0.0), 0.0, 1.0)).rgb;\n" +
            "  }\n" +
            "  c *= 0.25;\n" +
            "  c.r = mix(c.r, texture2D(inputImageTexture, clamp(uv + vec2(0.012 * s, 0.0), 0.0, 1.0)).r, 0.6);\n" +
            "  c = mix(c, texture2D(inputImageTexture, clamp(uv - vec2(0.035 * s, 0.0), 0.0, 1.0)).rgb, 0.2 * s);\n" +
            "  float L = dot(c, vec3(0.299, 0.587, 0.114));\n" +
            "  c = mix(c, vec3(L), 0.45 * s);\n" +
            "  c = c * (1.0 - 0.2 * s) + vec3(0.1, 0.07, 0.0) * s;\n" +
            "  c += (h2(floor(textureCoordinate * res)) - 0.5) * 0.2 * s;\n" +
            "  float drop = step(1.0 - 0.012 * s, h2(vec2(floor(uv.x * 12.0), row)));\n" +
            "  c = mix(c, vec3(0.95), drop);\n" +
            "  c = mix(c, vec3(h2(vec2(floor(uv.x * 150.0), row))), crease * 0.5 * s);\n" +
            "  gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * t = (intensity+6)/14, and cells are 8 to 64 pixels. flip mirrors x on alternate cells of a
     * checkerboard, so the diagonals alternate direction. up picks the triangle where m.y ≥ m.x,
     * and cen is that triangle's centroid, (1/3, 2/3) or (2/3, 1/3), mirrored back before
     * sampling. edge is the pixel distance to the diagonal or the cell border; within one pixel of
     * it, brightness drops toward 0.75. The two triangles of a cell are lit at 1.07 and 0.93.
     */
    public static final String TRIANGLES_MOSAIC =
            "// Triangle mosaic: square cells split diagonally (alternating) into two flat-coloured, slightly shaded triangles; intensity = triangle size\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main() {\n" +
            "  float t = clamp((intensity + 6.0) / 14.0, 0.0, 1.0);\n" +
            "  vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "  float sz = mix(8.0, 64.0, t);\n" +
            "  vec2 g = textureCoordinate * res / sz;\n" +
            "  vec2 cell = floor(g);\n" +
            "  vec2 q = fract(g);\n" +
            "  float flip = mod(cell.x + cell.y, 2.0);\n" +
            "  vec2 m = vec2(mix(q.x, 1.0 - q.x, flip), q.y);\n" +
            "  float up = step(m.x, m.y);\n" +
            "  vec2 cen = mix(vec2(2.0 / 3.0, 1.0 / 3.0), vec2(1.0 / 3.0, 2.0 / 3.0), up);\n" +
            "  cen.x = mix(cen.x, 1.0 - cen.x, flip);\n" +
            "  vec4 c = texture2D(inputImageTexture, clamp((cell + cen) * sz / res, 0.0, 1.0));\n" +
            "  float edge = min(abs(m.y - m.x) * 0.7071, min(min(q.x, 1.0 - q.x), min(q.y, 1.0 - q.y))) * sz;\n" +
            "  vec3 rgb = c.rgb * mix(0.93, 1.07, up) * mix(0.75, 1.0, smoothstep(0.0, 1.0, edge));\n" +
            "  gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), c.a);\n" +
            "}\n";

    /**
     * t = (intensity+8)/18, and tiles are 6 to 50 pixels. Colour and alpha are the average of four
     * reads at the tile's quarter points, and each tile varies from 0.92 to 1.08 by hash. e is the
     * pixel distance to the nearest tile edge. Grout fills e ≤ gw, where gw = max(1, 8% of the
     * tile), in a grey tinted by the tile. Between gw and 3gw a bevel brightens or darkens by up
     * to 25%, depending on which side of the tile's (−1, 1) diagonal the pixel lies.
     */
    public static final String TILE_MOSAIC =
            "// Tile mosaic: square ceramic tiles of averaged colour with bevelled edges set in grout; intensity = tile size\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float h2(vec2 p) { return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453); }\n" +
            "void main() {\n" +
            "  float t = clamp((intensity + 8.0) / 18.0, 0.0, 1.0);\n" +
            "  vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "  float sz = mix(6.0, 50.0, t);\n" +
            "  vec2 g = textureCoordinate * res / sz;\n" +
            "  vec2 cell = floor(g);\n" +
            "  vec4 c = vec4(0.0);\n" +
            "  for (int j = 0; j < 2; j++) {\n" +
            "    for (int i = 0; i < 2; i++) {\n" +
            "      c += texture2D(inputImageTexture, clamp((cell + vec2(0.25 + 0.5 * float(i), 0.25 + 0.5 * float(j))) * sz / res, 0.0, 1.0));\n" +
            "    }\n" +
            "  }\n" +
            "  c *= 0.25;\n" +
            "  vec2 lp = fract(g) * sz;\n" +
            "  float gw = max(1.0, sz * 0.08);\n" +
            "  float e = min(min(lp.x, sz - lp.x), min(lp.y, sz - lp.y));\n" +
            "  vec3 rgb = c.rgb * (0.92 + 0.16 * h2(cell));\n" +
            "  float bev = 1.0 - smoothstep(gw, gw * 3.0, e);\n" +
            "  rgb *= 1.0 + bev * 0.25 * clamp(dot(lp / sz - 0.5, vec2(-1.0, 1.0)) * 8.0, -1.0, 1.0);\n" +
            "  rgb = mix(rgb, vec3(0.82, 0.8, 0.76) * (0.5 + 0.5 * c.rgb), step(e, gw));\n" +
            "  gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), c.a);\n" +
            "}\n";

    /**
     * s is 1.5·(intensity+6)/14, capped at 1, so full strength starts near intensity 3.33. warm
     * comes from red minus blue: it is 0.5 when they are equal and 1 once red leads by 0.25, and
     * it is scaled down in shadows. The target colour is rescaled to the pixel's own luma, with
     * the division guarded at 0.001. It is blended 55% with the original saturated 1.2×, and half
     * an S-curve then adds contrast.
     */
    public static final String TEAL_ORANGE =
            "// Teal & orange film grade: warm tones/highlights pushed to orange, cool tones/shadows to teal, with extra contrast; intensity = grade amount\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "float lum(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }\n" +
            "void main() {\n" +
            "  float s = min(clamp((intensity + 6.0) / 14.0, 0.0, 1.0) * 1.5, 1.0);\n" +
            "  vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  vec3 c = src.rgb;\n" +
            "  float L = lum(c);\n" +
            "  float warm = clamp((c.r - c.b) * 2.0 + 0.5, 0.0, 1.0) * smoothstep(0.05, 0.6, L);\n" +
            "  vec3 tgt = mix(vec3(0.0, 0.55, 0.6), vec3(1.0, 0.58, 0.25), warm);\n" +
            "  vec3 tinted = tgt * (L / max(lum(tgt), 0.001));\n" +
            "  vec3 g = mix(clamp(mix(vec3(L), c, 1.2), 0.0, 1.0), clamp(tinted, 0.0, 1.0), 0.55);\n" +
            "  g = mix(g, g * g * (3.0 - 2.0 * g), 0.5);\n" +
            "  gl_FragColor = vec4(clamp(mix(c, g, s), 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * t = (intensity+4)/10, and the threshold th = 1.02 − 1.04t runs from 1.02 down to −0.02. At t
     * = 0 the soft step starts at 1.0, which no channel in 0–1 gets past, so the image is
     * unchanged. At t = 1 everything inverts, and intensity 1 gives th = 0.5. Each channel
     * switches over a 0.04-wide band around th, so the inversion is per channel and can change the
     * hue.
     */
    public static final String SOLARIZATION =
            "// Solarization: tones brighter than a threshold are inverted per channel (Sabattier look); intensity lowers the threshold = more inversion\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "void main() {\n" +
            "  float t = clamp((intensity + 4.0) / 10.0, 0.0, 1.0);\n" +
            "  float th = 1.02 - 1.04 * t;\n" +
            "  vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  vec3 c = src.rgb;\n" +
            "  vec3 k = smoothstep(vec3(th - 0.02), vec3(th + 0.02), c);\n" +
            "  gl_FragColor = vec4(mix(c, 1.0 - c, k), src.a);\n" +
            "}\n";

    /**
     * intensity is used signed and unclamped: 0 returns the source, and negative values bend the
     * other way. ht is a sum of three sines of the aspect-corrected position, and n is its
     * gradient from forward differences of 0.01. The read moves by gradient × intensity × 0.0006,
     * red by 1.15 times that and blue by 0.85 times. The glint compares a normal tilted by 0.1 of
     * the gradient with a fixed light, raises the result to the 40th power, and adds it at up to
     * min(0.05|intensity|, 0.5).
     */
    public static final String REFRACTION =
            "// Refraction through rippled water/glass: a wave height field bends the image with slight dispersion and glints; intensity = signed refraction strength\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float ht(vec2 p) {\n" +
            "  return sin(p.x * 9.0 + sin(p.y * 7.0) * 1.5) + 0.7 * sin(p.y * 11.0 + p.x * 3.0 + 1.7) + 0.4 * sin((p.x - p.y) * 17.0 + 0.4);\n" +
            "}\n" +
            "void main() {\n" +
            "  vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "  vec2 uv = textureCoordinate;\n" +
            "  vec2 p = uv * vec2(res.x / res.y, 1.0);\n" +
            "  float e = 0.01;\n" +
            "  float h0 = ht(p);\n" +
            "  vec2 n = vec2(ht(p + vec2(e, 0.0)) - h0, ht(p + vec2(0.0, e)) - h0) / e;\n" +
            "  vec2 off = n * intensity * 0.0006;\n" +
            "  vec4 src = texture2D(inputImageTexture, clamp(uv + off, 0.0, 1.0));\n" +
            "  float r = texture2D(inputImageTexture, clamp(uv + off * 1.15, 0.0, 1.0)).r;\n" +
            "  float b = texture2D(inputImageTexture, clamp(uv + off * 0.85, 0.0, 1.0)).b;\n" +
            "  float glint = pow(clamp(dot(normalize(vec3(-n * 0.1, 1.0)), normalize(vec3(0.4, 0.5, 0.77))), 0.0, 1.0), 40.0);\n" +
            "  vec3 c = vec3(r, src.g, b) + glint * min(abs(intensity) * 0.05, 0.5);\n" +
            "  gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * t = (intensity+8)/18. Shards are Voronoi cells on a grid of 3 to 12 cells per height,
     * centred on the picture, and id is the cell that owns the nearest seed. Each shard reads from
     * an offset of up to ±(0.003 + 0.015t) and varies from 0.88 to 1.12 in brightness, and about a
     * quarter of them get +0.08. e = d2 − d1 is near 0 on a boundary: below 0.05 it turns dark,
     * and a bright line of up to 60% runs where e is about 0.06.
     */
    public static final String CRACKED =
            "// Cracked glass: the image is broken into shards that shift and catch light differently, separated by bright/dark crack lines; intensity = crack density and shard displacement\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "float h2(vec2 p) { return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453); }\n" +
            "void main() {\n" +
            "  float t = clamp((intensity + 8.0) / 18.0, 0.0, 1.0);\n" +
            "  vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "  vec2 uv = textureCoordinate;\n" +
            "  vec2 g = (uv - 0.5) * vec2(res.x / res.y, 1.0) * mix(3.0, 12.0, t);\n" +
            "  vec2 ic = floor(g);\n" +
            "  float d1 = 10.0;\n" +
            "  float d2 = 10.0;\n" +
            "  vec2 id = ic;\n" +
            "  for (int j = -1; j <= 1; j++) {\n" +
            "    for (int i = -1; i <= 1; i++) {\n" +
            "      vec2 cell = ic + vec2(float(i), float(j));\n" +
            "      vec2 ctr = cell + 0.1 + 0.8 * vec2(h2(cell), h2(cell + 17.3));\n" +
            "      float d = length(g - ctr);\n" +
            "      if (d < d1) { d2 = d1; d1 = d; id = cell; }\n" +
            "      else if (d < d2) { d2 = d; }\n" +
            "    }\n" +
            "  }\n" +
            "  vec2 off = (vec2(h2(id + 3.1), h2(id + 7.7)) - 0.5) * (0.006 + 0.03 * t);\n" +
            "  vec4 src = texture2D(inputImageTexture, clamp(uv + off, 0.0, 1.0));\n" +
            "  vec3 c = src.rgb * (0.88 + 0.24 * h2(id + 1.9)) + 0.08 * step(0.75, h2(id + 4.2));\n" +
            "  float e = d2 - d1;\n" +
            "  c = mix(c, vec3(0.05), 1.0 - smoothstep(0.0, 0.05, e));\n" +
            "  c = mix(c, vec3(1.0), (1.0 - smoothstep(0.0, 0.025, abs(e - 0.06))) * 0.6);\n" +
            "  gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * t = intensity/5, clamped, so 0 to 5 maps to 0–1 and negative values act as 0.
     * inputImageTexture2 is tiled twice per height and inputImageTexture3 1.7 times as often with
     * a shift, both wrapped by fract. Their channels, centred on 0.5, give an offset of up to
     * ±0.025t. Three reads, at that offset, at half of it turned a quarter, and at −0.6 times it,
     * are averaged. frost is the mean of six map channels and blends up to 25%·t toward pale blue.
     * At t = 0 all reads coincide and the source comes back.
     */
    public static final String A_FROSTED_GLASS =
            "// Frosted glass #2: bumpy glass from the two texture maps refracts and softens the image with a light frost sheen; intensity = glass bumpiness/blur\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main() {\n" +
            "  float t = clamp(intensity / 5.0, 0.0, 1.0);\n" +
            "  vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "  vec2 uv = textureCoordinate;\n" +
            "  vec2 tuv = uv * vec2(res.x / res.y, 1.0) * 2.0;\n" +
            "  vec4 n1 = texture2D(inputImageTexture2, fract(tuv));\n" +
            "  vec4 n2 = texture2D(inputImageTexture3, fract(tuv * 1.7 + 0.31));\n" +
            "  vec2 off = ((n1.rg - 0.5) * 0.7 + (n2.gb - 0.5) * 0.3) * 0.05 * t;\n" +
            "  vec4 src = texture2D(inputImageTexture, uv);\n" +
            "  vec3 c = vec3(0.0);\n" +
            "  c += texture2D(inputImageTexture, clamp(uv + off, 0.0, 1.0)).rgb;\n" +
            "  c += texture2D(inputImageTexture, clamp(uv + off * 0.5 + vec2(off.y, -off.x) * 0.5, 0.0, 1.0)).rgb;\n" +
            "  c += texture2D(inputImageTexture, clamp(uv - off * 0.6, 0.0, 1.0)).rgb;\n" +
            "  c /= 3.0;\n" +
            "  float frost = dot(n1.rgb + n2.rgb, vec3(0.1667));\n" +
            "  c = mix(c, vec3(0.95, 0.97, 1.0), 0.25 * t * frost);\n" +
            "  gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n" +
            "}\n";

    /**
     * t = intensity/5, clamped. Each of the eight reads is offset by n, the sum of a texture2 and
     * a texture3 lookup minus 1, which lies in −1 to 1 per axis, times 0.035t. Each read samples
     * the maps at a different scale and shift, so the offsets differ. Colour and alpha are
     * averaged, then the colour is cooled and lifted by 0.08t, and frost from texture3's red adds
     * up to 20%·t white. The output alpha is half the original and half the average; at t = 0 the
     * source comes back.
     */
    public static final String FROSTED_GLASS =
            "// Frosted glass #3: heavy icy diffusion - pixels are scattered randomly by both texture maps, then tinted cold with a frost overlay; intensity = scatter radius and frost\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 iResolution;\n" +
            "void main() {\n" +
            "  float t = clamp(intensity / 5.0, 0.0, 1.0);\n" +
            "  vec2 res = max(iResolution.xy, vec2(1.0));\n" +
            "  vec2 uv = textureCoordinate;\n" +
            "  vec2 tuv = uv * vec2(res.x / res.y, 1.0);\n" +
            "  vec4 src = texture2D(inputImageTexture, uv);\n" +
            "  vec3 c = vec3(0.0);\n" +
            "  float a = 0.0;\n" +
            "  for (int i = 0; i < 8; i++) {\n" +
            "    float fi = float(i);\n" +
            "    vec2 n = texture2D(inputImageTexture2, fract(tuv * (3.0 + fi) + fi * 0.37)).rg\n" +
            "           + texture2D(inputImageTexture3, fract(tuv * (5.0 - fi * 0.3) + fi * 0.61)).gr - 1.0;\n" +
            "    vec4 s = texture2D(inputImageTexture, clamp(uv + n * 0.035 * t, 0.0, 1.0));\n" +
            "    c += s.rgb;\n" +
            "    a += s.a;\n" +
            "  }\n" +
            "  c /= 8.0;\n" +
            "  float frost = texture2D(inputImageTexture3, fract(tuv * 1.5)).r;\n" +
            "  c = mix(c, c * vec3(0.9, 0.97, 1.05) + 0.08, t);\n" +
            "  c = mix(c, vec3(1.0), 0.2 * t * frost);\n" +
            "  gl_FragColor = vec4(clamp(c, 0.0, 1.0), mix(src.a, a / 8.0, 0.5));\n" +
            "}\n";
}
