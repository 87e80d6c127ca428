/*
 * Turns filter names into configured GPUImage filters, lists them for menus, and converts a slider
 * percentage into each filter's own parameter. A name string goes through FilterType.fromName, and
 * createFilter switches on the resulting constant to build a new filter with fixed starting
 * values. Blend modes take their second image from the Bitmap argument, and a few cases load
 * curves or textures through the Context. A FilterAdjuster built around the returned filter picks
 * one IntensityAdjuster by instanceof, and each setIntensity call rescales the int with
 * scalePercent or scaleIntPercent before calling the matching setter. The only shared state is
 * FilterType's name index, filled once when the enum is initialised and only read after that.
 */
package app.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import app.preset.ColorBlendAltFilter;
import app.preset.EnchanterFilter;
import app.preset.RainbowFilter;
import app.preset.VhsFilter;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.filter.custom_filters.ChromaticScaleFilter;
import com.dravidex.logoplus.filter.custom_filters.CubeFilter;
import com.dravidex.logoplus.filter.custom_filters.DoorWaylFilter;
import com.dravidex.logoplus.filter.custom_filters.Fake3dFilter;
import com.dravidex.logoplus.filter.custom_filters.GPUImageBeautyFilter;
import com.dravidex.logoplus.filter.custom_filters.GPUImageBokehFilter;
import com.dravidex.logoplus.filter.custom_filters.GPUImageCoolFilter;
import com.dravidex.logoplus.filter.custom_filters.GPUImageEdgeGlowFilter;
import com.dravidex.logoplus.filter.custom_filters.GPUImageFireFilter;
import com.dravidex.logoplus.filter.custom_filters.GPUImageFireFliesFilter;
import com.dravidex.logoplus.filter.custom_filters.GPUImageGlitchFilter;
import com.dravidex.logoplus.filter.custom_filters.GPUImageGlitchMainFilter;
import com.dravidex.logoplus.filter.custom_filters.GPUImageGlitchWithBitmapMainFilter;
import com.dravidex.logoplus.filter.custom_filters.GPUImageOldTVScreenFilter;
import com.dravidex.logoplus.filter.custom_filters.GPUImagePolkaDotFilter;
import com.dravidex.logoplus.filter.custom_filters.GPUImageShakeFilter;
import com.dravidex.logoplus.filter.custom_filters.GPUImageSmoke1Filter;
import com.dravidex.logoplus.filter.custom_filters.GPUImageSnowFilter;
import com.dravidex.logoplus.filter.custom_filters.GlitchPresets;
import com.dravidex.logoplus.filter.custom_filters.HotImgFilter;
import com.dravidex.logoplus.filter.custom_filters.InvertedPageCurlFilter;
import com.dravidex.logoplus.filter.custom_filters.PinWheelFilter;
import com.dravidex.logoplus.filter.custom_filters.RotationBlurFilter;
import com.dravidex.logoplus.filter.custom_filters.SoulScaleFilter;
import com.dravidex.logoplus.filter.custom_filters.ZoomFarFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNonMaximumSuppressionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSolarizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSourceOverBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWeakPixelInclusionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter;

/**
 * Declared abstract and holds no instance state; every method is static. FilterListBuilder
 * collects menu entries, FilterType names every effect and resolves names, and FilterAdjuster ties
 * one filter to a slider. createFilter, isAdjustable and the menu methods all identify an effect
 * by its FilterType, so adding an effect touches the enum, the switch in createFilter, whichever
 * menu list shows it, isAdjustable if it should get a slider, and the instanceof chain in
 * FilterAdjuster if it needs its own slider mapping.
 */
public abstract class FilterFactory {
    /**
     * Answers whether a constant name belongs to the hand-kept set of adjustable effects. The name
     * passes through FilterType.fromName first, so it must be the exact, case-sensitive constant
     * name such as "SEPIA", not a menu label such as "Sepia". An unknown or null name gives a null
     * type, and contains(null) on this list is false because none of its elements is null, so such
     * names are reported as not adjustable.
     */
    public static boolean isAdjustable(String name) {
        FilterType type = FilterType.fromName(name);
        // A new fixed-size list is built on every call and contains walks it with equals until a
        // match, so a lookup costs a linear scan over well over a hundred entries. Membership here
        // is maintained separately from the instanceof chain in FilterAdjuster; the two are not
        // derived from each other, so a type added here also needs an adjuster branch before a
        // slider moves anything, and a branch added there is not reported here until the type is
        // listed.
        return Arrays.asList(
                FilterType.CONTRAST,
                FilterType.SHARPEN,
                FilterType.SATURATION,
                FilterType.BRIGHTNESS,
                FilterType.SEPIA,
                FilterType.SOBEL_EDGE_DETECTION,
                FilterType.THREE_X_THREE_CONVOLUTION,
                FilterType.EMBOSS,
                FilterType.POSTERIZE,
                FilterType.GAMMA,
                FilterType.HUE,
                FilterType.PIXELATION,
                FilterType.EXPOSURE,
                FilterType.HIGHLIGHT_SHADOW,
                FilterType.MONOCHROME,
                FilterType.OPACITY,
                FilterType.RGB,
                FilterType.WHITE_BALANCE,
                FilterType.VIGNETTE,
                FilterType.GAUSSIAN_BLUR,
                FilterType.CROSSHATCH,
                FilterType.TOON,
                FilterType.BULGE_DISTORTION,
                FilterType.GLASS_SPHERE,
                FilterType.HAZE,
                FilterType.LAPLACIAN,
                FilterType.NON_MAXIMUM_SUPPRESSION,
                FilterType.SPHERE_REFRACTION,
                FilterType.SWIRL,
                FilterType.WEAK_PIXEL_INCLUSION,
                FilterType.COLOR_BALANCE,
                FilterType.LEVELS_FILTER_MIN,
                FilterType.BILATERAL_BLUR,
                FilterType.SOLARIZE,
                FilterType.VIBRANCE,


                FilterType.BLEND_DISSOLVE,
                FilterType.HOTIMG,
                FilterType.ZOOMFAR,
                FilterType.FLASHWHITE,
                FilterType.ROUNDRECT,
                FilterType.CHROMATICSCALE,
                FilterType.CUBE,
                FilterType.DOORWAY,
                FilterType.PINWHEEL,
                FilterType.INVERTEDPAGECURL,
                FilterType.ROTATIONALBLUR,

                FilterType.GLITCH,
                FilterType.EDGE_GLOW,
                FilterType.SNOW,
                FilterType.BEAUTY,
                FilterType.MAGIC_BEAUTY,
                FilterType.AUTO_FIX,
                FilterType.SHAKE,
                FilterType.POLKA_DOT,
                FilterType.SMOKE,


                FilterType.glitch_blackwhite,
                FilterType.glitch_blackwhite_two,
                FilterType.glitch_blushing,
                FilterType.glitch_bokehdisc,
                FilterType.glitch_crtcurve,
                FilterType.glitch_crtscreen,
                FilterType.glitch_dawn_bringer,
                FilterType.glitch_dizzy,
                FilterType.glitch_droste,
                FilterType.glitch_fake_volumetirc,
                FilterType.glitch_flash,
                FilterType.glitch_game,
                FilterType.glitch_glitch,
                FilterType.glitch_glitchy_distortion,
                FilterType.glitch_greyscalemirrored,
                FilterType.glitch_heartbeat,
                FilterType.glitch_interlaced_glitch,
                FilterType.glitch_line_glitch,
                FilterType.glitch_lowbit_vs_dither_vs_truecolor,
                FilterType.glitch_mirror_four,
                FilterType.glitch_mirror_mix,
                FilterType.glitch_mirror_nine,
                FilterType.glitch_mirror_two,
                FilterType.glitch_mock_glitch,
                FilterType.glitch_money,
                FilterType.glitch_monitor,
                FilterType.glitch_mr0110,
                FilterType.glitch_noise_line,
                FilterType.glitch_nostalgia,
                FilterType.glitch_notecolor,
                FilterType.glitch_frosted_1,
                FilterType.glitch_num7_2,
                FilterType.glitch_num7_3,
                FilterType.glitch_num7_4,
                FilterType.glitch_num7_5,
                FilterType.glitch_num7_6,
                FilterType.glitch_num7_7,
                FilterType.glitch_oldtv,
                FilterType.glitch_particleblur,
                FilterType.glitch_pixelgame,
                FilterType.glitch_pixelshift,
                FilterType.glitch_psychedelicglass,
                FilterType.glitch_psychedeliclondon,
                FilterType.glitch_psychedelicshader,
                FilterType.glitch_raindrops,
                FilterType.glitch_raindropsonwindow,
                FilterType.glitch_ripple,
                FilterType.glitch_rotoscope_249_chars,
                FilterType.glitch_scanlines,
                FilterType.glitch_scanvibrate,
                FilterType.glitch_scary,
                FilterType.glitch_shadowing,
                FilterType.glitch_soul,
                FilterType.glitch_spooky,
                FilterType.glitch_star_psf,
                FilterType.glitch_tripleblur,
                FilterType.glitch_tripleflash,
                FilterType.glitch_tvglitch,
                FilterType.glitch_venue,
                FilterType.glitch_vhs,
                FilterType.glitch_vhsstreak,
                FilterType.glitch_wavytwist,
                FilterType.glitch_wm,
                FilterType.glitch_xray,
                FilterType.glitch_zoom,
                FilterType.glitch_zxspectrumloader,
                FilterType.glitch_a_tape,
                FilterType.glitch_a_tracking,
                FilterType.glitch_a_distortion,
                FilterType.glitch2_a_frosted_glass,
                FilterType.glitch2_frosted_glass,
                FilterType.glitch2_ascii_art,
                FilterType.glitch2_barrelblur,
                FilterType.glitch2_blue_orange,
                FilterType.glitch2_colorblindsimulation,
                FilterType.glitch2_crosshatch,
                FilterType.glitch2_distortedtv,
                FilterType.glitch2_night_vision,
                FilterType.glitch2_legofied,
                FilterType.glitch2_lichtenstein_esque,
                FilterType.glitch2_pixelated_edges,
                FilterType.glitch2_pixelize,
                FilterType.glitch2_pointillize,
                FilterType.glitch2_polygonization,
                FilterType.glitch2_vhsfilter,
                FilterType.glitch2_vhs_onefiveyear,
                FilterType.glitch2_triangles_mosaic,
                FilterType.glitch2_tile_mosaic,
                FilterType.glitch2_teal_orange,
                FilterType.glitch2_solarization,
                FilterType.glitch2_refraction,
                FilterType.glitch2_cracked,
                FilterType.glitch2_mapping

        ).contains(type);
    }

    // Instantiates a two-input blend filter and gives it the second image.
    private static GPUImageFilter createTwoInputFilter(Class theFilterClass, Bitmap bmp) {
        // newInstance needs an accessible no-argument constructor on the class passed in, and the
        // cast needs a subclass of GPUImageTwoInputFilter; every caller in createFilter passes one
        // of the library's blend filter classes. setBitmap gives the filter its second image,
        // which is the bmp handed to createFilter, so the same Bitmap object reaches whichever
        // blend mode is chosen.
        try {
            GPUImageTwoInputFilter theFilter = (GPUImageTwoInputFilter) theFilterClass.newInstance();
            theFilter.setBitmap(bmp);
            return theFilter;
        } catch (Exception ex) {
            // Any failure in instantiation, access, the cast or setBitmap ends up here: the stack
            // trace is printed and control falls through to return null. A blend type can
            // therefore yield null from createFilter in the same way as an unknown name, and
            // callers cannot tell the two apart from the result.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a new filter object on each call, so two calls with the same name never share filter
     * state. bmp is read only by the two-input blend cases, and context only by TONE_CURVE,
     * LOOKUP_AMATORKA, HOTIMG and the two glitch2 frosted-glass cases, which load resources
     * through it; every other case ignores both arguments, so null is acceptable there. The result
     * is null for a name that is not a constant name, for a constant with no case in the switch,
     * and when a blend filter cannot be built.
     */
    public static GPUImageFilter createFilter(Context context, String name, Bitmap bmp) {
        FilterType type = FilterType.fromName(name);
        // fromName returns null for anything that is not an exact constant name, including the
        // display labels stored in the menu lists and null itself. Returning here keeps the switch
        // below from ever seeing a null enum value, which would throw NullPointerException.
        if (type == null) {
            return null;
        }
        switch (type) {
            case CONTRAST:
                // Contrast starts at 2.0. ContrastAdjuster later maps the slider onto 0..2, so
                // this starting point is the value slider 100 would give, and slider 50 would give
                // the neutral 1.0.
                return new GPUImageContrastFilter(2.0f);
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SHARPEN:
                // Sharpness starts at 2.0. With SharpenAdjuster's range of -4..4 this corresponds
                // to slider 75, since 8 * 75 / 100 - 4 = 2.
                GPUImageSharpenFilter sharpness = new GPUImageSharpenFilter();
                sharpness.setSharpness(2.0f);
                return sharpness;
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case SOBEL_EDGE_DETECTION:
                return new GPUImageSobelEdgeDetectionFilter();
            case THREE_X_THREE_CONVOLUTION:
                // The outer columns of the kernel hold opposite signs, -1, -2, -1 against 1, 2, 1,
                // and the middle column is zero, so the nine weights sum to zero and a region of
                // uniform colour produces no response; only changes across the image show up. The
                // slider for this type reaches the line-size setter through the texture-sampling
                // branch of FilterAdjuster and does not touch these weights.
                GPUImage3x3ConvolutionFilter convolution = new GPUImage3x3ConvolutionFilter();
                convolution.setConvolutionKernel(new float[]{
                        -1.0f, 0.0f, 1.0f,
                        -2.0f, 0.0f, 2.0f,
                        -1.0f, 0.0f, 1.0f
                });
                return convolution;
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case POSTERIZE:
                return new GPUImagePosterizeFilter();
            case FILTER_GROUP:
                // GPUImageFilterGroup runs its filters in list order, each working on the previous
                // one's output: contrast with library defaults first, then the directional Sobel
                // edge pass, then grayscale. Reordering the three adds changes the result.
                List<GPUImageFilter> filters = new LinkedList<>();
                filters.add(new GPUImageContrastFilter());
                filters.add(new GPUImageDirectionalSobelEdgeDetectionFilter());
                filters.add(new GPUImageGrayscaleFilter());
                return new GPUImageFilterGroup(filters);
            case SATURATION:
                // Saturation 1.0 is the midpoint of SaturationAdjuster's 0..2 range, which slider
                // 50 also produces.
                return new GPUImageSaturationFilter(1.0f);
            case EXPOSURE:
                // Exposure starts at 0.0, the value slider 50 gives in ExposureAdjuster's -10..10
                // range: 20 * 50 / 100 - 10 = 0.
                return new GPUImageExposureFilter(0.0f);
            case GAMMA:
                // Gamma 2.0 sits about two thirds along GammaAdjuster's 0..3 range; slider 67
                // gives 3 * 67 / 100 = 2.01, the closest whole-number slider value.
                return new GPUImageGammaFilter(2.0f);
            case BRIGHTNESS:
                // BrightnessAdjuster later maps the slider onto -1..1, where slider 50 gives 0 and
                // slider 100 gives 1, so this starting 1.5 holds only until the first setIntensity
                // call replaces it.
                return new GPUImageBrightnessFilter(1.5f);
            case INVERT:
                return new GPUImageColorInvertFilter();
            case HUE:
                // Hue starts at 90 degrees, which HueAdjuster's 0..360 range reaches at slider 25.
                return new GPUImageHueFilter(90.0f);
            case PIXELATION:
                return new GPUImagePixelationFilter();
            case HIGHLIGHT_SHADOW:
                // Shadows start at 0.0 and highlights at 1.0. HighlightShadowAdjuster later sets
                // both to the same slider-derived value, so this split between the two lasts only
                // until the first adjustment.
                return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
            case MONOCHROME:
                // Starts at full intensity 1.0 with a four-component colour. MonochromeAdjuster
                // changes only the intensity, so nothing in this class alters the colour chosen
                // here afterwards.
                return new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
            case OPACITY:
                // Opacity starts at 1.0, the top of OpacityAdjuster's 0..1 range, so the filter
                // begins fully opaque.
                return new GPUImageOpacityFilter(1.0f);
            case RGB:
                // All three channel factors start at 1.0. RgbAdjuster later changes only the red
                // channel, so green and blue stay at 1.0 whatever the slider does.
                return new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
            case WHITE_BALANCE:
                // Temperature 5000 is the midpoint of WhiteBalanceAdjuster's 2000..8000 range, the
                // value slider 50 gives: 6000 * 50 / 100 + 2000 = 5000. Tint starts at 0 and no
                // adjuster here changes it.
                return new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
            case VIGNETTE:
                // The centre is given in normalised texture coordinates, so 0.5 on each axis is
                // the middle of the image whatever its pixel size.
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                // Black vignette colour with start 0.3 and end 0.75. VignetteAdjuster moves only
                // the start, over -0.5..0.7, so the end stays 0.75; a start of 0.3 lies near
                // slider 67, since 1.2 * 67 / 100 - 0.5 = 0.304.
                return new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
            case TONE_CURVE:
                GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                // The curve is read from a raw resource through the context's resources, so
                // context must be non-null for this type or the call throws NullPointerException
                // before any filter is returned.
                toneCurveFilter.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.tone_cuver_sample));
                return toneCurveFilter;
            case BLEND_COLOR_BURN:
                // Every blend case differs only in the class it passes; all go through
                // createTwoInputFilter, so all take bmp as their second image and all return null
                // if construction fails.
                return createTwoInputFilter(GPUImageColorBurnBlendFilter.class, bmp);
            case BLEND_COLOR_DODGE:
                return createTwoInputFilter(GPUImageColorDodgeBlendFilter.class, bmp);
            case BLEND_DARKEN:
                return createTwoInputFilter(GPUImageDarkenBlendFilter.class, bmp);
            case BLEND_DIFFERENCE:
                return createTwoInputFilter(GPUImageDifferenceBlendFilter.class, bmp);
            case BLEND_DISSOLVE:
                // Dissolve is the only blend type listed in isAdjustable, and FilterAdjuster gives
                // it DissolveAdjuster, which sets its mix over 0..1.
                return createTwoInputFilter(GPUImageDissolveBlendFilter.class, bmp);
            case BLEND_EXCLUSION:
                return createTwoInputFilter(GPUImageExclusionBlendFilter.class, bmp);
            case BLEND_SOURCE_OVER:
                // Source-over, chroma-key and normal blends are built here but have no labelled
                // entry in getBlendFilters, so only callers that pass the constant name directly
                // reach them.
                return createTwoInputFilter(GPUImageSourceOverBlendFilter.class, bmp);
            case BLEND_HARD_LIGHT:
                return createTwoInputFilter(GPUImageHardLightBlendFilter.class, bmp);
            case BLEND_LIGHTEN:
                return createTwoInputFilter(GPUImageLightenBlendFilter.class, bmp);
            case BLEND_ADD:
                return createTwoInputFilter(GPUImageAddBlendFilter.class, bmp);
            case BLEND_DIVIDE:
                return createTwoInputFilter(GPUImageDivideBlendFilter.class, bmp);
            case BLEND_MULTIPLY:
                return createTwoInputFilter(GPUImageMultiplyBlendFilter.class, bmp);
            case BLEND_OVERLAY:
                return createTwoInputFilter(GPUImageOverlayBlendFilter.class, bmp);
            case BLEND_SCREEN:
                return createTwoInputFilter(GPUImageScreenBlendFilter.class, bmp);
            case BLEND_ALPHA:
                return createTwoInputFilter(GPUImageAlphaBlendFilter.class, bmp);
            case BLEND_COLOR:
                return createTwoInputFilter(GPUImageColorBlendFilter.class, bmp);
            case BLEND_HUE:
                return createTwoInputFilter(GPUImageHueBlendFilter.class, bmp);
            case BLEND_SATURATION:
                return createTwoInputFilter(GPUImageSaturationBlendFilter.class, bmp);
            case BLEND_LUMINOSITY:
                return createTwoInputFilter(GPUImageLuminosityBlendFilter.class, bmp);
            case BLEND_LINEAR_BURN:
                return createTwoInputFilter(GPUImageLinearBurnBlendFilter.class, bmp);
            case BLEND_SOFT_LIGHT:
                return createTwoInputFilter(GPUImageSoftLightBlendFilter.class, bmp);
            case BLEND_SUBTRACT:
                return createTwoInputFilter(GPUImageSubtractBlendFilter.class, bmp);
            case BLEND_CHROMA_KEY:
                return createTwoInputFilter(GPUImageChromaKeyBlendFilter.class, bmp);
            case BLEND_NORMAL:
                return createTwoInputFilter(GPUImageNormalBlendFilter.class, bmp);
            case LOOKUP_AMATORKA:
                GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
                // The lookup table image is decoded from a drawable on every call, so context is
                // required and each filter gets its own Bitmap; BitmapFactory.decodeResource
                // returns null when the resource cannot be decoded.
                amatorka.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                return amatorka;
            case GAUSSIAN_BLUR:
                return new GPUImageGaussianBlurFilter();
            case CROSSHATCH:
                return new GPUImageCrosshatchFilter();
            case BOX_BLUR:
                return new GPUImageBoxBlurFilter();
            case CGA_COLORSPACE:
                return new GPUImageCGAColorspaceFilter();
            case DILATION:
                return new GPUImageDilationFilter();
            case KUWAHARA:
                return new GPUImageKuwaharaFilter();
            case RGB_DILATION:
                return new GPUImageRGBDilationFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case TOON:
                return new GPUImageToonFilter();
            case SMOOTH_TOON:
                return new GPUImageSmoothToonFilter();
            case BULGE_DISTORTION:
                return new GPUImageBulgeDistortionFilter();
            case GLASS_SPHERE:
                return new GPUImageGlassSphereFilter();
            case HAZE:
                return new GPUImageHazeFilter();
            case LAPLACIAN:
                return new GPUImageLaplacianFilter();
            case NON_MAXIMUM_SUPPRESSION:
                return new GPUImageNonMaximumSuppressionFilter();
            case SPHERE_REFRACTION:
                return new GPUImageSphereRefractionFilter();
            case SWIRL:
                return new GPUImageSwirlFilter();
            case WEAK_PIXEL_INCLUSION:
                return new GPUImageWeakPixelInclusionFilter();
            case FALSE_COLOR:
                return new GPUImageFalseColorFilter();
            case COLOR_BALANCE:
                return new GPUImageColorBalanceFilter();
            case LEVELS_FILTER_MIN:
                GPUImageLevelsFilter levelsFilter = new GPUImageLevelsFilter();
                // LevelsAdjuster later calls setMin with 0.0f and 1.0f as the first and third
                // arguments, the same ends used here. Only the middle argument follows the slider,
                // over 0..1.
                levelsFilter.setMin(0.0f, 3.0f, 1.0f);
                return levelsFilter;
            case HALFTONE:
                return new GPUImageHalftoneFilter();
            case BILATERAL_BLUR:
                return new GPUImageBilateralBlurFilter();
            case ZOOM_BLUR:
                return new GPUImageZoomBlurFilter();
            case SOLARIZE:
                return new GPUImageSolarizeFilter();
            case VIBRANCE:
                return new GPUImageVibranceFilter();
            case HOTIMG:
                HotImgFilter hotFilter = new HotImgFilter();
                // loadRampTexture is called with the context before the filter is returned, so
                // this case needs a non-null context, unlike ZOOMFAR and the other no-argument
                // custom filters that follow.
                hotFilter.loadRampTexture(context);
                return hotFilter;
            case ZOOMFAR:
                // ZOOMFAR through SOULSCALE build custom filters with no arguments, so their
                // starting parameters come from their own constructors. Most of them have an
                // adjuster branch in FilterAdjuster; Fake3dFilter and SoulScaleFilter are not
                // named by any branch.
                return new ZoomFarFilter();
            case CHROMATICSCALE:
                return new ChromaticScaleFilter();
            case CUBE:
                return new CubeFilter();
            case DOORWAY:
                return new DoorWaylFilter();
            case PINWHEEL:
                return new PinWheelFilter();
            case INVERTEDPAGECURL:
                return new InvertedPageCurlFilter();
            case ROTATIONALBLUR:
                return new RotationBlurFilter();
            case FAKE3D:
                return new Fake3dFilter();
            case SOULSCALE:
                return new SoulScaleFilter();
            case BOKEH:
                return new GPUImageBokehFilter();
            case OLD_TV_SCREEN:
                return new GPUImageOldTVScreenFilter();
            case GLITCH:
                // GLITCH appears in the glitch menu under the label "rainbow #2"; GlitchAdjuster
                // maps its slider to an integer sample count.
                return new GPUImageGlitchFilter();
            case EDGE_GLOW:
                // EDGE_GLOW, SMOKE, SNOW, SHAKE and POLKA_DOT each have an adjuster branch naming
                // their filter class; no branch names the classes built for BOKEH, OLD_TV_SCREEN,
                // FIRE or FIREFLIES.
                return new GPUImageEdgeGlowFilter();
            case SMOKE:
                return new GPUImageSmoke1Filter();
            case FIRE:
                return new GPUImageFireFilter();
            case FIREFLIES:
                return new GPUImageFireFliesFilter();
            case SNOW:
                return new GPUImageSnowFilter();
            case NIPPLE_ENCHANTER:
                return new EnchanterFilter();
            case RAINBOW:
                return new RainbowFilter();
            case VHS:
                return new VhsFilter();
            case black_and_white:
                // The six GPUImageCoolFilter cases differ only in the GlitchPresets constant
                // passed. None of these six constants is listed in isAdjustable, and no
                // FilterAdjuster branch names GPUImageCoolFilter.
                return new GPUImageCoolFilter(GlitchPresets.BLACK_AND_WHITE);
            case casting:
                return new GPUImageCoolFilter(GlitchPresets.CASTING);
            case chromatic_aberration:
                return new GPUImageCoolFilter(GlitchPresets.CHROMATIC_ABERRATION);
            case hexagon_mosaic:
                return new GPUImageCoolFilter(GlitchPresets.HEXAGON_MOSAIC);
            case mirror:
                return new GPUImageCoolFilter(GlitchPresets.MIRROR);
            case relief:
                return new GPUImageCoolFilter(GlitchPresets.RELIEF);
            case SHAKE:
                return new GPUImageShakeFilter();
            case POLKA_DOT:
                return new GPUImagePolkaDotFilter();
            case COLOR_BLEND_ALT:
                return new ColorBlendAltFilter();
            case glitch_blackwhite:
                // Each glitch_ and glitch2_ case passes the constant that selected the case
                // together with a preset. GlitchMainAdjuster later switches on the filter's
                // glitchType field to choose a per-type slider range, so the range is keyed on the
                // enum constant rather than on the preset.
                return new GPUImageGlitchMainFilter(type, GlitchPresets.BLACKWHITE);
            case glitch_blackwhite_two:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.BLACKWHITE_TWO);
            case glitch_blushing:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.BLUSHING);
            case glitch_bokehdisc:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.BOKEHDISC);
            case glitch_crtcurve:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.CRTCURVE);
            case glitch_crtscreen:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.CRTSCREEN);
            case glitch_dawn_bringer:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.DAWN_BRINGER);
            case glitch_dizzy:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.DIZZY);
            case glitch_droste:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.DROSTE);
            case glitch_fake_volumetirc:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.FAKE_VOLUMETRIC);
            case glitch_flash:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.FLASH);
            case glitch_game:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.GAME);
            case glitch_glitch:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.GLITCH);
            case glitch_glitchy_distortion:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.GLITCHY_DISTORTION);
            case glitch_greyscalemirrored:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.GREYSCALE_MIRRORED);
            case glitch_interlaced_glitch:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.INTERLACED_GLITCH);
            case glitch_line_glitch:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.LINE_GLITCH);
            case glitch_lowbit_vs_dither_vs_truecolor:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.LOWBIT_VS_DITHER_VS_TRUECOLOR);
            case glitch_mirror_four:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.MIRROR_FOUR);
            case glitch_mirror_mix:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.MIRROR_MIX);
            case glitch_mirror_nine:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.MIRROR_NINE);
            case glitch_mirror_two:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.MIRROR_TWO);
            case glitch_mock_glitch:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.MOCK_GLITCH);
            case glitch_money:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.MONEY);
            case glitch_monitor:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.MONITOR);
            case glitch_mr0110:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.MR0110);
            case glitch_noise_line:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.NOISE_LINE);
            case glitch_nostalgia:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.NOSTALGIA);
            case glitch_frosted_1:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.FROSTED_1);
            case glitch_num7_2:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.NUM7_2);
            case glitch_num7_3:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.NUM7_3);
            case glitch_num7_4:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.NUM7_4);
            case glitch_num7_5:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.NUM7_5);
            case glitch_num7_6:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.NUM7_6);
            case glitch_num7_7:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.NUM7_7);
            case glitch_oldtv:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.OLDTV);
            case glitch_pixelgame:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.PIXELGAME);
            case glitch_pixelshift:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.PIXELSHIFT);
            case glitch_psychedelicglass:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.PSYCHEDELIC_GLASS);
            case glitch_psychedeliclondon:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.PSYCHEDELIC_LONDON);
            case glitch_psychedelicshader:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.PSYCHEDELIC_SHADER);
            case glitch_raindrops:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.RAINDROPS);
            case glitch_raindropsonwindow:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.RAINDROPS_ON_WINDOW);
            case glitch_ripple:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.RIPPLE);
            case glitch_rotoscope_249_chars:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.ROTOSCOPE);
            case glitch_scanlines:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.SCANLINES);
            case glitch_scanvibrate:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.SCANVIBRATE);
            case glitch_scary:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.SCARY);
            case glitch_shadowing:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.SHADOWING);
            case glitch_tripleblur:
                // glitch_tripleblur is built here, but no case in GlitchMainAdjuster's switch
                // names it, so its slider falls to that switch's default range of -10..10.
                return new GPUImageGlitchMainFilter(type, GlitchPresets.TRIPLE_BLUR);
            case glitch_tripleflash:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.TRIPLE_FLASH);
            case glitch_vhs:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.VHS);
            case glitch_xray:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.XRAY);
            case glitch_zoom:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.ZOOM);
            case glitch_zxspectrumloader:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.ZX_SPECTRUM_LOADER);
            case glitch_a_tape:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.TAPE);
            case glitch_a_tracking:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.TRACKING);
            case glitch_a_distortion:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.DISTORTION);
            case glitch2_a_frosted_glass:
                // Both frosted-glass cases build GPUImageGlitchWithBitmapMainFilter instead of
                // GPUImageGlitchMainFilter and attach the same two drawables as textures 2 and 3;
                // they differ only in the preset. Each call decodes fresh bitmaps, and context
                // must be non-null.
                GPUImageGlitchWithBitmapMainFilter aFrostedGlass = new GPUImageGlitchWithBitmapMainFilter(type, GlitchPresets.A_FROSTED_GLASS);
                aFrostedGlass.setTexture2Bitmap(BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.glitch2_glass_1));
                aFrostedGlass.setTexture3Bitmap(BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.glitch2_glass_2));
                return aFrostedGlass;
            case glitch2_frosted_glass:
                GPUImageGlitchWithBitmapMainFilter frostedGlass = new GPUImageGlitchWithBitmapMainFilter(type, GlitchPresets.FROSTED_GLASS);
                frostedGlass.setTexture2Bitmap(BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.glitch2_glass_1));
                frostedGlass.setTexture3Bitmap(BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.glitch2_glass_2));
                return frostedGlass;
            case glitch2_ascii_art:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.ASCII_ART);
            case glitch2_barrelblur:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.BARREL_BLUR);
            case glitch2_blue_orange:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.BLUE_ORANGE);
            case glitch2_colorblindsimulation:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.COLORBLIND_SIMULATION);
            case glitch2_crosshatch:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.CROSSHATCH);
            case glitch2_distortedtv:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.DISTORTED_TV);
            case glitch2_night_vision:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.NIGHT_VISION);
            case glitch2_legofied:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.LEGOFIED);
            case glitch2_lichtenstein_esque:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.LICHTENSTEIN_ESQUE);
            case glitch2_pixelated_edges:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.PIXELATED_EDGES);
            case glitch2_pixelize:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.PIXELIZE);
            case glitch2_pointillize:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.POINTILLIZE);
            case glitch2_polygonization:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.POLYGONIZATION);
            case glitch2_vhsfilter:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.VHS_FILTER);
            case glitch2_vhs_onefiveyear:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.VHS_ONE_FIVE_YEAR);
            case glitch2_triangles_mosaic:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.TRIANGLES_MOSAIC);
            case glitch2_tile_mosaic:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.TILE_MOSAIC);
            case glitch2_teal_orange:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.TEAL_ORANGE);
            case glitch2_solarization:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.SOLARIZATION);
            case glitch2_refraction:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.REFRACTION);
            case glitch2_cracked:
                return new GPUImageGlitchMainFilter(type, GlitchPresets.CRACKED);

            // Constants with no case land here and yield null, for example NO_FILTER, ANTIQUE,
            // LOW_POLY, WATER_REFLECTION and glitch2_mapping, so callers have to handle a null
            // filter even for a valid name.
            default:
                return null;
        }
    }

    /**
     * Builds the blend-mode menu as FilterItem entries in display order. Each call makes a new
     * builder, so the returned list is independent and a caller may change it without affecting
     * later calls. The list is raw-typed, so elements come back as Object and need a cast to
     * FilterItem. Labels such as "Color Burn" are only for display; createFilter and isAdjustable
     * match on the FilterType constant name, not on these labels.
     */
    public static ArrayList getBlendFilters() {
        FilterListBuilder builder = new FilterListBuilder();
        builder.add("Difference", FilterType.BLEND_DIFFERENCE);
        builder.add("Color Burn", FilterType.BLEND_COLOR_BURN);
        builder.add("Color Dodge", FilterType.BLEND_COLOR_DODGE);
        builder.add("Darken", FilterType.BLEND_DARKEN);
        builder.add("Dissolve", FilterType.BLEND_DISSOLVE);
        builder.add("Exclusion", FilterType.BLEND_EXCLUSION);
        builder.add("Hard Light", FilterType.BLEND_HARD_LIGHT);
        builder.add("Lighten", FilterType.BLEND_LIGHTEN);
        builder.add("Add", FilterType.BLEND_ADD);
        builder.add("Divide", FilterType.BLEND_DIVIDE);
        builder.add("Multiply", FilterType.BLEND_MULTIPLY);
        builder.add("Overlay", FilterType.BLEND_OVERLAY);
        builder.add("Screen", FilterType.BLEND_SCREEN);
        builder.add("Alpha", FilterType.BLEND_ALPHA);
        builder.add("Color", FilterType.BLEND_COLOR);
        builder.add("Hue", FilterType.BLEND_HUE);
        builder.add("Saturation", FilterType.BLEND_SATURATION);
        builder.add("Luminosity", FilterType.BLEND_LUMINOSITY);
        builder.add("Linear Burn", FilterType.BLEND_LINEAR_BURN);
        builder.add("Soft Light", FilterType.BLEND_SOFT_LIGHT);
        builder.add("Subtract", FilterType.BLEND_SUBTRACT);
        return builder.entries;
    }

    /**
     * Effect menu in display order, built the same way as the blend list. OPACITY, FILTER_GROUP
     * and THREE_X_THREE_CONVOLUTION are built by createFilter but have no entry here, so no one
     * reaches them from this menu.
     */
    public static ArrayList getEffectFilters() {
        FilterListBuilder builder = new FilterListBuilder();
        builder.add("Sepia", FilterType.SEPIA);
        builder.add("Grayscale", FilterType.GRAYSCALE);
        builder.add("Sharpness", FilterType.SHARPEN);
        builder.add("Contrast", FilterType.CONTRAST);
        builder.add("Invert", FilterType.INVERT);
        builder.add("Pixelation", FilterType.PIXELATION);
        builder.add("Hue", FilterType.HUE);
        builder.add("Gamma", FilterType.GAMMA);
        builder.add("Brightness", FilterType.BRIGHTNESS);
        builder.add("Gaussian Blur", FilterType.GAUSSIAN_BLUR);
        builder.add("Sobel Edge Detection", FilterType.SOBEL_EDGE_DETECTION);
        builder.add("Emboss", FilterType.EMBOSS);
        builder.add("Posterize", FilterType.POSTERIZE);
        builder.add("CGA Color Space", FilterType.CGA_COLORSPACE);
        builder.add("Sketch", FilterType.SKETCH);
        builder.add("Halftone", FilterType.HALFTONE);
        builder.add("Weak Pixel Inclusion", FilterType.WEAK_PIXEL_INCLUSION);
        builder.add("Smooth Toon", FilterType.SMOOTH_TOON);
        builder.add("Saturation", FilterType.SATURATION);
        builder.add("Exposure", FilterType.EXPOSURE);
        builder.add("Highlight Shadow", FilterType.HIGHLIGHT_SHADOW);
        builder.add("Monochrome", FilterType.MONOCHROME);
        builder.add("RGB", FilterType.RGB);
        builder.add("White Balance", FilterType.WHITE_BALANCE);
        builder.add("Vignette", FilterType.VIGNETTE);
        builder.add("ToneCurve", FilterType.TONE_CURVE);
        builder.add("Lookup", FilterType.LOOKUP_AMATORKA);
        builder.add("Crosshatch", FilterType.CROSSHATCH);
        builder.add("Box Blur", FilterType.BOX_BLUR);
        builder.add("Dilation", FilterType.DILATION);
        builder.add("Kuwahara", FilterType.KUWAHARA);
        builder.add("RGB Dilation", FilterType.RGB_DILATION);
        builder.add("Toon", FilterType.TOON);
        builder.add("Bulge Distortion", FilterType.BULGE_DISTORTION);
        builder.add("Glass Sphere", FilterType.GLASS_SPHERE);
        builder.add("Haze", FilterType.HAZE);
        builder.add("Laplacian", FilterType.LAPLACIAN);
        builder.add("Non Max Suppression", FilterType.NON_MAXIMUM_SUPPRESSION);
        builder.add("Sphere Refraction", FilterType.SPHERE_REFRACTION);
        builder.add("Swirl", FilterType.SWIRL);
        builder.add("False Color", FilterType.FALSE_COLOR);
        builder.add("Color Balance", FilterType.COLOR_BALANCE);
        builder.add("Levels Min", FilterType.LEVELS_FILTER_MIN);
        builder.add("Bilateral Blur", FilterType.BILATERAL_BLUR);
        builder.add("Zoom Blur", FilterType.ZOOM_BLUR);
        builder.add("Solarize", FilterType.SOLARIZE);
        builder.add("Vibrance", FilterType.VIBRANCE);
        return builder.entries;
    }

    /**
     * Glitch menu, mostly alphabetical by label up to "zoom", followed by fixed groups of other
     * effects. Labels are not unique ("vhs" is used for both glitch2_vhsfilter and VHS) and are
     * stored exactly as written, including the trailing spaces in "scanvibrate " and "scary ", so
     * a label cannot serve as a key; only the FilterType paired with it identifies the effect.
     */
    public static ArrayList getGlitchFilters() {
        FilterListBuilder builder = new FilterListBuilder();
        builder.add("ascii art", FilterType.glitch2_ascii_art);
        builder.add("barrel blur", FilterType.glitch2_barrelblur);
        builder.add("blackwhite", FilterType.glitch_blackwhite);
        builder.add("blackwhite #2", FilterType.glitch_blackwhite_two);
        builder.add("blushing", FilterType.glitch_blushing);
        builder.add("bokehdisc", FilterType.glitch_bokehdisc);
        builder.add("colorblind simulation", FilterType.glitch2_colorblindsimulation);
        builder.add("cracked", FilterType.glitch2_cracked);
        builder.add("crosshatch", FilterType.glitch2_crosshatch);
        builder.add("crt curve", FilterType.glitch_crtcurve);
        builder.add("crt screen", FilterType.glitch_crtscreen);
        builder.add("dawn bringer", FilterType.glitch_dawn_bringer);
        builder.add("dizzy", FilterType.glitch_dizzy);
        builder.add("droste", FilterType.glitch_droste);
        builder.add("distorted tv", FilterType.glitch2_distortedtv);
        builder.add("distortion", FilterType.glitch_a_distortion);
        builder.add("distoblue", FilterType.glitch_glitchy_distortion);
        builder.add("esque", FilterType.glitch2_lichtenstein_esque);
        builder.add("endless", FilterType.glitch_num7_4);
        builder.add("fiveguys", FilterType.glitch_num7_2);
        builder.add("flash", FilterType.glitch_flash);
        builder.add("frosted #1", FilterType.glitch_frosted_1);
        builder.add("frosted #2", FilterType.glitch2_a_frosted_glass);
        builder.add("frosted #3", FilterType.glitch2_frosted_glass);
        builder.add("game", FilterType.glitch_game);
        builder.add("gray twins", FilterType.glitch_greyscalemirrored);
        builder.add("inside", FilterType.glitch_num7_3);
        builder.add("interlaced", FilterType.glitch_interlaced_glitch);
        builder.add("legofied", FilterType.glitch2_legofied);
        builder.add("line", FilterType.glitch_line_glitch);
        builder.add("ldt", FilterType.glitch_lowbit_vs_dither_vs_truecolor);
        builder.add("mirror4", FilterType.glitch_mirror_four);
        builder.add("mirrorx", FilterType.glitch_mirror_mix);
        builder.add("mirror9", FilterType.glitch_mirror_nine);
        builder.add("mirror2", FilterType.glitch_mirror_two);
        builder.add("mock", FilterType.glitch_mock_glitch);
        builder.add("money", FilterType.glitch_money);
        builder.add("monitor", FilterType.glitch_monitor);
        builder.add("night vision", FilterType.glitch2_night_vision);
        builder.add("noise line", FilterType.glitch_noise_line);
        builder.add("nostalgia", FilterType.glitch_nostalgia);
        builder.add("old tv", FilterType.glitch_oldtv);
        builder.add("orange blue", FilterType.glitch2_blue_orange);
        builder.add("pixel game", FilterType.glitch_pixelgame);
        builder.add("pixel shift", FilterType.glitch_pixelshift);
        builder.add("pixelated edges", FilterType.glitch2_pixelated_edges);
        builder.add("pixelize", FilterType.glitch2_pixelize);
        builder.add("pointillize", FilterType.glitch2_pointillize);
        builder.add("polygonization", FilterType.glitch2_polygonization);
        builder.add("psych glass", FilterType.glitch_psychedelicglass);
        builder.add("psych trio", FilterType.glitch_psychedeliclondon);
        builder.add("psych pixels", FilterType.glitch_psychedelicshader);
        builder.add("raindrops", FilterType.glitch_raindrops);
        builder.add("raindrops on window", FilterType.glitch_raindropsonwindow);
        builder.add("refraction", FilterType.glitch2_refraction);
        builder.add("ripple", FilterType.glitch_ripple);
        builder.add("rotoscope", FilterType.glitch_rotoscope_249_chars);
        builder.add("scanlines", FilterType.glitch_scanlines);
        builder.add("scanvibrate ", FilterType.glitch_scanvibrate);
        builder.add("scary ", FilterType.glitch_scary);
        builder.add("shadowing", FilterType.glitch_shadowing);
        builder.add("solarization", FilterType.glitch2_solarization);
        builder.add("spect", FilterType.glitch_zxspectrumloader);
        builder.add("sq lines", FilterType.glitch_mr0110);
        builder.add("sunny", FilterType.glitch_num7_6);
        builder.add("swirled", FilterType.glitch_num7_5);
        builder.add("tape", FilterType.glitch_a_tape);

        builder.add("teal orange", FilterType.glitch2_teal_orange);
        builder.add("tile mosaic", FilterType.glitch2_tile_mosaic);
        builder.add("triangle mosaic", FilterType.glitch2_triangles_mosaic);
        builder.add("tracking", FilterType.glitch_a_tracking);
        builder.add("triple flash", FilterType.glitch_tripleflash);
        builder.add("twins", FilterType.glitch_num7_7);
        builder.add("vhs", FilterType.glitch2_vhsfilter);
        builder.add("vhs one", FilterType.glitch2_vhs_onefiveyear);
        builder.add("vhs #2", FilterType.glitch_vhs);
        builder.add("volumetric", FilterType.glitch_fake_volumetirc);
        builder.add("wavy", FilterType.glitch_glitch);
        builder.add("xray", FilterType.glitch_xray);
        builder.add("zoom", FilterType.glitch_zoom);


        // From here on the entries are built from the custom filter classes and presets rather
        // than GPUImageGlitchMainFilter, except for the final glitch_tripleblur entry.
        builder.add("cube", FilterType.CUBE);
        builder.add("chromaticScale", FilterType.CHROMATICSCALE);
        builder.add("doorWay", FilterType.DOORWAY);
        builder.add("hot", FilterType.HOTIMG);
        builder.add("pageCurl", FilterType.INVERTEDPAGECURL);
        builder.add("pinWheel", FilterType.PINWHEEL);
        builder.add("rotationalBlur", FilterType.ROTATIONALBLUR);
        builder.add("zoomFar", FilterType.ZOOMFAR);
        builder.add("snow", FilterType.SNOW);
        builder.add("edge glow", FilterType.EDGE_GLOW);
        builder.add("smoke", FilterType.SMOKE);
        builder.add("shake", FilterType.SHAKE);
        builder.add("polka dot", FilterType.POLKA_DOT);

        builder.add("bokeh", FilterType.BOKEH);
        builder.add("rainbow #2", FilterType.GLITCH);

        builder.add("old tv #2", FilterType.OLD_TV_SCREEN);
        builder.add("fire", FilterType.FIRE);
        builder.add("fireflies", FilterType.FIREFLIES);
        builder.add("fake3D", FilterType.FAKE3D);
        builder.add("soulScale", FilterType.SOULSCALE);


        builder.add("hexagon", FilterType.hexagon_mosaic);
        builder.add("mirror", FilterType.mirror);
        builder.add("relief", FilterType.relief);
        builder.add("enchanter", FilterType.NIPPLE_ENCHANTER);
        builder.add("rainbow", FilterType.RAINBOW);
        builder.add("vhs", FilterType.VHS);
        builder.add("colorify", FilterType.COLOR_BLEND_ALT);
        builder.add("black & white", FilterType.black_and_white);
        builder.add("casting", FilterType.casting);
        builder.add("chromatic aberration", FilterType.chromatic_aberration);
        // glitch_tripleblur comes last instead of in alphabetical position; its filter is a
        // GPUImageGlitchMainFilter that uses the default -10..10 slider range.
        builder.add("triple blur", FilterType.glitch_tripleblur);
        return builder.entries;
    }

    /**
     * Collects label and FilterType pairs as FilterItem objects in insertion order. entries is
     * public and the get*Filters methods return it directly, and each of those methods creates its
     * own builder, so the lists they hand out never share storage.
     */
    public static class FilterListBuilder {
        public ArrayList entries = new ArrayList<>();

        /**
         * Appends without any check, so adding the same label or type twice gives two entries, and
         * a null type is stored as given.
         */
        public void add(String name, FilterType filterType) {
            entries.add(new FilterItem(name, filterType));
        }
    }

    /**
     * Names every effect the factory knows. The exact name() of a constant is the string that
     * createFilter, isAdjustable and fromName expect, so renaming a constant changes the string
     * callers must pass, and upper-case and lower-case constants are matched exactly as written.
     * Nothing shown depends on declaration order. Some constants have no case in createFilter, and
     * some appear in no menu list.
     */
    public enum FilterType {
        CONTRAST,
        GRAYSCALE,
        SHARPEN,
        SEPIA,
        SOBEL_EDGE_DETECTION,
        THREE_X_THREE_CONVOLUTION,
        FILTER_GROUP,
        EMBOSS,
        POSTERIZE,
        GAMMA,
        BRIGHTNESS,
        INVERT,
        HUE,
        PIXELATION,
        SATURATION,
        EXPOSURE,
        HIGHLIGHT_SHADOW,
        MONOCHROME,
        OPACITY,
        RGB,
        WHITE_BALANCE,
        VIGNETTE,
        TONE_CURVE,

        BLEND_COLOR_BURN,
        BLEND_COLOR_DODGE,
        BLEND_DARKEN,
        BLEND_DIFFERENCE,
        BLEND_DISSOLVE,
        BLEND_EXCLUSION,
        BLEND_SOURCE_OVER,
        BLEND_HARD_LIGHT,
        BLEND_LIGHTEN,
        BLEND_ADD,
        BLEND_DIVIDE,
        BLEND_MULTIPLY,
        BLEND_OVERLAY,
        BLEND_SCREEN,
        BLEND_ALPHA,
        BLEND_COLOR,
        BLEND_HUE,
        BLEND_SATURATION,
        BLEND_LUMINOSITY,
        BLEND_LINEAR_BURN,
        BLEND_SOFT_LIGHT,
        BLEND_SUBTRACT,
        BLEND_CHROMA_KEY,
        BLEND_NORMAL,

        LOOKUP_AMATORKA,
        GAUSSIAN_BLUR,
        CROSSHATCH,
        BOX_BLUR,
        CGA_COLORSPACE,
        DILATION,
        KUWAHARA,
        RGB_DILATION,
        SKETCH,
        TOON,
        SMOOTH_TOON,
        BULGE_DISTORTION,
        GLASS_SPHERE,
        HAZE,
        LAPLACIAN,
        NON_MAXIMUM_SUPPRESSION,
        SPHERE_REFRACTION,
        SWIRL,
        WEAK_PIXEL_INCLUSION,
        FALSE_COLOR,

        COLOR_BALANCE,
        LEVELS_FILTER_MIN,
        BILATERAL_BLUR,
        HALFTONE,
        NO_FILTER,
        ZOOM_BLUR,
        SOLARIZE,
        VIBRANCE,
        BEAUTY,
        MAGIC_BEAUTY,
        AUTO_FIX,
        HOTIMG,
        ZOOMFAR,

        FLASHWHITE,
        ROUNDRECT,
        CHROMATICSCALE,
        CUBE,
        DOORWAY,
        PINWHEEL,
        INVERTEDPAGECURL,
        ROTATIONALBLUR,
        FAKE3D,
        SOULSCALE,
        BOKEH,
        OLD_TV_SCREEN,
        GLITCH,
        ANTIQUE,
        EDGE_GLOW,
        COLOR_SKETCH,
        SMOKE,
        FIRE,
        FIREFLIES,
        SNOW,
        LOW_POLY,
        NIPPLE_ENCHANTER,
        RAINBOW,
        VHS,

        black_and_white,
        casting,
        chromatic_aberration,

        EM_INTERFERENCE,
        hexagon_mosaic,
        mirror,
        relief,
        WATER_REFLECTION,
        SHAKE,
        POLKA_DOT,
        COLOR_BLEND_ALT,

        glitch_blackwhite,
        glitch_blackwhite_two,
        glitch_blushing,
        glitch_bokehdisc,
        glitch_crtcurve,
        glitch_crtscreen,
        glitch_dawn_bringer,
        glitch_dizzy,
        glitch_droste,
        glitch_fake_volumetirc,
        glitch_flash,
        glitch_game,
        glitch_glitch,
        glitch_glitchy_distortion,
        glitch_greyscalemirrored,
        glitch_heartbeat,
        glitch_interlaced_glitch,
        glitch_line_glitch,
        glitch_lowbit_vs_dither_vs_truecolor,
        glitch_mirror_four,
        glitch_mirror_mix,
        glitch_mirror_nine,
        glitch_mirror_two,
        glitch_mock_glitch,
        glitch_money,
        glitch_monitor,
        glitch_mr0110,
        glitch_noise_line,
        glitch_nostalgia,
        glitch_notecolor,
        glitch_frosted_1,
        glitch_num7_2,
        glitch_num7_3,
        glitch_num7_4,
        glitch_num7_5,
        glitch_num7_6,
        glitch_num7_7,
        glitch_oldtv,
        glitch_particleblur,
        glitch_pixelgame,
        glitch_pixelshift,
        glitch_psychedelicglass,
        glitch_psychedeliclondon,
        glitch_psychedelicshader,
        glitch_raindrops,
        glitch_raindropsonwindow,
        glitch_ripple,
        glitch_rotoscope_249_chars,
        glitch_scanlines,
        glitch_scanvibrate,
        glitch_scary,
        glitch_shadowing,
        glitch_soul,
        glitch_spooky,
        glitch_star_psf,
        glitch_tripleblur,
        glitch_tripleflash,
        glitch_tvglitch,
        glitch_venue,
        glitch_vhs,
        glitch_vhsstreak,
        glitch_wavytwist,
        glitch_wm,
        glitch_xray,
        glitch_zoom,
        glitch_zxspectrumloader,
        glitch_a_tape,
        glitch_a_tracking,
        glitch_a_distortion,

        glitch2_a_frosted_glass,
        glitch2_frosted_glass,
        glitch2_ascii_art,
        glitch2_barrelblur,
        glitch2_blue_orange,
        glitch2_colorblindsimulation,
        glitch2_crosshatch,
        glitch2_distortedtv,
        glitch2_night_vision,
        glitch2_legofied,
        glitch2_lichtenstein_esque,
        glitch2_pixelated_edges,
        glitch2_pixelize,
        glitch2_pointillize,
        glitch2_polygonization,
        glitch2_vhsfilter,
        glitch2_vhs_onefiveyear,
        glitch2_triangles_mosaic,
        glitch2_tile_mosaic,
        glitch2_teal_orange,

        glitch2_solarization,
        glitch2_refraction,
        glitch2_cracked,
        glitch2_mapping;

        /**
         * Maps each constant's name() to the constant. It has to be declared before the static
         * block: enum constants are created first, then the remaining static initialisers run in
         * source order, so the map exists when the block fills it. It is written only during class
         * initialisation and read by fromName afterwards.
         */
        private static final Map nameIndex = new HashMap();

        static {
            // EnumSet.allOf yields each constant once, and enum names are unique, so the map ends
            // up with exactly one key per constant and no entry overwrites another.
            for (FilterType type : EnumSet.allOf(FilterType.class)) {
                nameIndex.put(type.name(), type);
            }
        }

        /**
         * Exact, case-sensitive lookup: "SEPIA" finds SEPIA, while "Sepia", " SEPIA" and null all
         * return null, since HashMap accepts a null key and finds no entry for it. Unlike
         * Enum.valueOf, an unknown name gives null rather than throwing IllegalArgumentException.
         */
        public static FilterType fromName(String name) {
            return (FilterType) nameIndex.get(name);
        }
    }

    /**
     * Ties one filter to a slider: the constructor picks the adjuster once and the final field
     * keeps it, so a FilterAdjuster always drives the filter it was built with. To control another
     * filter, build a new FilterAdjuster.
     */
    public static class FilterAdjuster {
        private final IntensityAdjuster adjuster;

        /**
         * Branches are tested top to bottom and the first instanceof match wins, so a class that
         * extends another tested class must be tested before its parent. The
         * GPUImage3x3TextureSamplingFilter branch comes after the emboss branch; any filter of
         * that base type that no earlier branch catches, such as the convolution filter built for
         * THREE_X_THREE_CONVOLUTION, gets the line-size adjuster. A null filter fails every test
         * and leaves adjuster null.
         */
        public FilterAdjuster(GPUImageFilter filter) {
            if (filter instanceof GPUImageSharpenFilter) {
                adjuster = new SharpenAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageSepiaToneFilter) {
                adjuster = new SepiaAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageContrastFilter) {
                adjuster = new ContrastAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageGammaFilter) {
                adjuster = new GammaAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageBrightnessFilter) {
                adjuster = new BrightnessAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageSobelEdgeDetectionFilter) {
                adjuster = new SobelEdgeAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageEmbossFilter) {
                adjuster = new EmbossAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImage3x3TextureSamplingFilter) {
                adjuster = new Convolution3x3Adjuster().setFilter(filter);
            } else if (filter instanceof GPUImageHueFilter) {
                adjuster = new HueAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImagePosterizeFilter) {
                adjuster = new PosterizeAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImagePixelationFilter) {
                adjuster = new PixelationAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageSaturationFilter) {
                adjuster = new SaturationAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageExposureFilter) {
                adjuster = new ExposureAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                adjuster = new HighlightShadowAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageMonochromeFilter) {
                adjuster = new MonochromeAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageOpacityFilter) {
                adjuster = new OpacityAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageRGBFilter) {
                adjuster = new RgbAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                adjuster = new WhiteBalanceAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageVignetteFilter) {
                adjuster = new VignetteAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageDissolveBlendFilter) {
                adjuster = new DissolveAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                adjuster = new GaussianBlurAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageCrosshatchFilter) {
                adjuster = new CrosshatchAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageBulgeDistortionFilter) {
                adjuster = new BulgeDistortionAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageGlassSphereFilter) {
                adjuster = new GlassSphereAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageHazeFilter) {
                adjuster = new HazeAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageSphereRefractionFilter) {
                adjuster = new SphereRefractionAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageSwirlFilter) {
                adjuster = new SwirlAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageColorBalanceFilter) {
                adjuster = new ColorBalanceAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageLevelsFilter) {
                adjuster = new LevelsAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageBilateralBlurFilter) {
                adjuster = new BilateralBlurAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageSolarizeFilter) {
                adjuster = new SolarizeAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageVibranceFilter) {
                adjuster = new VibranceAdjuster().setFilter(filter);
            } else if (filter instanceof CubeFilter) {
                adjuster = new CubeAdjuster().setFilter(filter);
            } else if (filter instanceof DoorWaylFilter) {
                adjuster = new DoorWayAdjuster().setFilter(filter);
            } else if (filter instanceof ZoomFarFilter) {
                adjuster = new ZoomFarAdjuster().setFilter(filter);
            } else if (filter instanceof HotImgFilter) {
                adjuster = new HotImgAdjuster().setFilter(filter);
            } else if (filter instanceof ChromaticScaleFilter) {
                adjuster = new ChromaticScaleAdjuster().setFilter(filter);
            } else if (filter instanceof PinWheelFilter) {
                adjuster = new PinWheelAdjuster().setFilter(filter);
            } else if (filter instanceof InvertedPageCurlFilter) {
                adjuster = new PageCurlAdjuster().setFilter(filter);
            } else if (filter instanceof RotationBlurFilter) {
                adjuster = new RotationBlurAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageBeautyFilter) {
                adjuster = new BeautyAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageGlitchFilter) {
                adjuster = new GlitchAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageEdgeGlowFilter) {
                adjuster = new EdgeGlowAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageSnowFilter) {
                adjuster = new SnowAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageShakeFilter) {
                adjuster = new ShakeAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImagePolkaDotFilter) {
                adjuster = new PolkaDotAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageSmoke1Filter) {
                adjuster = new SmokeAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageGlitchMainFilter) {
                adjuster = new GlitchMainAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageGlitchWithBitmapMainFilter) {
                adjuster = new GlitchBitmapAdjuster().setFilter(filter);
            } else {
                // Filters no branch matches, such as the grayscale filter, also end here; with a
                // null adjuster, setIntensity ignores every value, so callers need not check
                // first.
                adjuster = null;
            }
        }

        /**
         * Passes the value unchanged to the chosen adjuster. Nothing clamps it: the helpers treat
         * it as a percentage and extend their ranges linearly outside 0..100, so 150 on a 0..1
         * range gives 1.5 and -10 gives -0.1. Each call overwrites the parameter, so only the
         * latest value matters.
         */
        public void setIntensity(int intensity) {
            if (this.adjuster != null) {
                this.adjuster.apply(intensity);
            }
        }

        private static class SharpenAdjuster extends IntensityAdjuster {
            private SharpenAdjuster() {
                super();
            }

            /**
             * Sharpness over -4..4: slider 0 gives -4, 50 gives 0 and 100 gives 4, so the lower
             * half of the slider supplies negative sharpness values.
             */
            @Override
            public void apply(int value) {
                ((GPUImageSharpenFilter) getFilter()).setSharpness(scalePercent(value, -4.0f, 4.0f));
            }
        }

        private static class SepiaAdjuster extends IntensityAdjuster {
            private SepiaAdjuster() {
                super();
            }

            /**
             * Sepia intensity over 0..2; slider 50 gives 1.0 and slider 100 gives 2.0.
             */
            @Override
            public void apply(int value) {
                ((GPUImageSepiaToneFilter) getFilter()).setIntensity(scalePercent(value, 0.0f, 2.0f));
            }
        }

        private static class ContrastAdjuster extends IntensityAdjuster {
            private ContrastAdjuster() {
                super();
            }

            /**
             * Contrast over 0..2; slider 50 gives 1.0, and the 2.0 that createFilter starts with
             * is what slider 100 produces.
             */
            @Override
            public void apply(int value) {
                ((GPUImageContrastFilter) getFilter()).setContrast(scalePercent(value, 0.0f, 2.0f));
            }
        }

        private static class GammaAdjuster extends IntensityAdjuster {
            private GammaAdjuster() {
                super();
            }

            /**
             * Gamma over 0..3; slider 0 gives 0, slider 50 gives 1.5 and slider 100 gives 3.
             */
            @Override
            public void apply(int value) {
                ((GPUImageGammaFilter) getFilter()).setGamma(scalePercent(value, 0.0f, 3.0f));
            }
        }

        private static class BrightnessAdjuster extends IntensityAdjuster {
            private BrightnessAdjuster() {
                super();
            }

            /**
             * Brightness over -1..1; slider 25 gives -0.5, 50 gives 0 and 75 gives 0.5.
             */
            @Override
            public void apply(int value) {
                ((GPUImageBrightnessFilter) getFilter()).setBrightness(scalePercent(value, -1.0f, 1.0f));
            }
        }

        private static class SobelEdgeAdjuster extends IntensityAdjuster {
            private SobelEdgeAdjuster() {
                super();
            }

            /**
             * Line size over 0..5; slider 20 gives 1.0 and slider 100 gives 5.0.
             */
            @Override
            public void apply(int value) {
                ((GPUImageSobelEdgeDetectionFilter) getFilter()).setLineSize(scalePercent(value, 0.0f, 5.0f));
            }
        }

        private static class EmbossAdjuster extends IntensityAdjuster {
            private EmbossAdjuster() {
                super();
            }

            /**
             * Emboss intensity over 0..4; slider 25 gives 1.0. This branch is tested before the
             * texture-sampling branch in the constructor, so an emboss filter gets this adjuster
             * rather than the line-size one.
             */
            @Override
            public void apply(int value) {
                ((GPUImageEmbossFilter) getFilter()).setIntensity(scalePercent(value, 0.0f, 4.0f));
            }
        }

        private static class Convolution3x3Adjuster extends IntensityAdjuster {
            private Convolution3x3Adjuster() {
                super();
            }

            /**
             * Casts to the texture-sampling base type, so one adjuster serves every filter of that
             * type that reaches this branch; all of them get line size over 0..5, where slider 20
             * gives 1.0.
             */
            @Override
            public void apply(int value) {
                ((GPUImage3x3TextureSamplingFilter) getFilter()).setLineSize(scalePercent(value, 0.0f, 5.0f));
            }
        }

        private static class HueAdjuster extends IntensityAdjuster {
            private HueAdjuster() {
                super();
            }

            /**
             * Hue angle over 0..360; slider 50 gives 180, and slider 100 gives 360, a full turn
             * that leaves the same hue as 0.
             */
            @Override
            public void apply(int value) {
                ((GPUImageHueFilter) getFilter()).setHue(scalePercent(value, 0.0f, 360.0f));
            }
        }

        private static class PosterizeAdjuster extends IntensityAdjuster {
            private PosterizeAdjuster() {
                super();
            }

            /**
             * Colour levels as an integer over 1..25 through scaleIntPercent: (24 * value) / 100 +
             * 1. Slider 0 gives 1, 50 gives 13 and 99 gives 24; only slider 100 reaches 25,
             * because the division truncates.
             */
            @Override
            public void apply(int value) {
                ((GPUImagePosterizeFilter) getFilter()).setColorLevels(scaleIntPercent(value, 1, 25));
            }
        }

        private static class PixelationAdjuster extends IntensityAdjuster {
            private PixelationAdjuster() {
                super();
            }

            /**
             * Pixel size over 1..100 as a float; slider 0 gives 1.0, 50 gives 50.5 and 100 gives
             * 100.
             */
            @Override
            public void apply(int value) {
                ((GPUImagePixelationFilter) getFilter()).setPixel(scalePercent(value, 1.0f, 100.0f));
            }
        }

        private static class SaturationAdjuster extends IntensityAdjuster {
            private SaturationAdjuster() {
                super();
            }

            /**
             * Saturation over 0..2; slider 50 gives 1.0, the value createFilter starts with.
             */
            @Override
            public void apply(int value) {
                ((GPUImageSaturationFilter) getFilter()).setSaturation(scalePercent(value, 0.0f, 2.0f));
            }
        }

        private static class ExposureAdjuster extends IntensityAdjuster {
            private ExposureAdjuster() {
                super();
            }

            /**
             * Exposure over -10..10, so each slider step moves it by 0.2; slider 55 gives 1.0 and
             * slider 50 gives 0.
             */
            @Override
            public void apply(int value) {
                ((GPUImageExposureFilter) getFilter()).setExposure(scalePercent(value, -10.0f, 10.0f));
            }
        }

        private static class HighlightShadowAdjuster extends IntensityAdjuster {
            private HighlightShadowAdjuster() {
                super();
            }

            /**
             * Shadows and highlights both take the same 0..1 value, so slider 30 sets each to 0.3;
             * the two setters are independent, so their order here does not change the result.
             */
            @Override
            public void apply(int value) {
                ((GPUImageHighlightShadowFilter) getFilter()).setShadows(scalePercent(value, 0.0f, 1.0f));
                ((GPUImageHighlightShadowFilter) getFilter()).setHighlights(scalePercent(value, 0.0f, 1.0f));
            }
        }

        private static class MonochromeAdjuster extends IntensityAdjuster {
            private MonochromeAdjuster() {
                super();
            }

            /**
             * Only the intensity changes, over 0..1; the colour set in createFilter stays as it
             * was.
             */
            @Override
            public void apply(int value) {
                ((GPUImageMonochromeFilter) getFilter()).setIntensity(scalePercent(value, 0.0f, 1.0f));
            }
        }

        private static class OpacityAdjuster extends IntensityAdjuster {
            private OpacityAdjuster() {
                super();
            }

            /**
             * Opacity over 0..1; slider 0 gives 0 and slider 100 restores the starting 1.0.
             */
            @Override
            public void apply(int value) {
                ((GPUImageOpacityFilter) getFilter()).setOpacity(scalePercent(value, 0.0f, 1.0f));
            }
        }

        private static class RgbAdjuster extends IntensityAdjuster {
            private RgbAdjuster() {
                super();
            }

            /**
             * Only the red factor changes, over 0..1; slider 50 gives 0.5 while green and blue
             * keep the values set in createFilter.
             */
            @Override
            public void apply(int value) {
                ((GPUImageRGBFilter) getFilter()).setRed(scalePercent(value, 0.0f, 1.0f));
            }
        }

        private static class WhiteBalanceAdjuster extends IntensityAdjuster {
            private WhiteBalanceAdjuster() {
                super();
            }

            /**
             * Temperature over 2000..8000, so each slider step adds 60; slider 50 gives the
             * starting 5000 and slider 0 gives 2000.
             */
            @Override
            public void apply(int value) {
                ((GPUImageWhiteBalanceFilter) getFilter()).setTemperature(scalePercent(value, 2000.0f, 8000.0f));
            }
        }

        private static class VignetteAdjuster extends IntensityAdjuster {
            private VignetteAdjuster() {
                super();
            }

            /**
             * Vignette start over -0.5..0.7; slider 0 gives -0.5, 50 gives 0.1 and 100 gives 0.7,
             * while the end stays at 0.75.
             */
            @Override
            public void apply(int value) {
                ((GPUImageVignetteFilter) getFilter()).setVignetteStart(scalePercent(value, -0.5f, 0.7f));
            }
        }

        private static class DissolveAdjuster extends IntensityAdjuster {
            private DissolveAdjuster() {
                super();
            }

            /**
             * Mix over 0..1; slider 0 gives 0, and slider 50 gives an even 0.5 mix.
             */
            @Override
            public void apply(int value) {
                ((GPUImageDissolveBlendFilter) getFilter()).setMix(scalePercent(value, 0.0f, 1.0f));
            }
        }

        private static class GaussianBlurAdjuster extends IntensityAdjuster {
            private GaussianBlurAdjuster() {
                super();
            }

            /**
             * Blur size over 0..10; slider 10 gives 1.0 and slider 100 gives 10.
             */
            @Override
            public void apply(int value) {
                ((GPUImageGaussianBlurFilter) getFilter()).setBlurSize(scalePercent(value, 0.0f, 10.0f));
            }
        }

        private static class CrosshatchAdjuster extends IntensityAdjuster {
            private CrosshatchAdjuster() {
                super();
            }

            /**
             * Spacing and line width follow the same slider, so spacing is always ten times the
             * width: slider 50 gives spacing 0.03 and width 0.003, and slider 0 sets both to 0.
             */
            @Override
            public void apply(int value) {
                ((GPUImageCrosshatchFilter) getFilter()).setCrossHatchSpacing(scalePercent(value, 0.0f, 0.06f));
                ((GPUImageCrosshatchFilter) getFilter()).setLineWidth(scalePercent(value, 0.0f, 0.006f));
            }
        }

        /**
         * Both bulge parameters follow the one slider, so size and strength move together: slider
         * 0 gives radius 0 and scale -1, slider 100 gives radius 1 and scale 1.
         */
        private static class BulgeDistortionAdjuster extends IntensityAdjuster {
            private BulgeDistortionAdjuster() {
                super();
            }

            /**
             * The two calls use different ranges. At slider 50, the radius gets 0.5 and the scale 0.0.
             */
            @Override
            public void apply(int value) {
                ((GPUImageBulgeDistortionFilter) getFilter()).setRadius(scalePercent(value, 0.0f, 1.0f));
                ((GPUImageBulgeDistortionFilter) getFilter()).setScale(scalePercent(value, -1.0f, 1.0f));
            }
        }

        private static class GlassSphereAdjuster extends IntensityAdjuster {
            private GlassSphereAdjuster() {
                super();
            }

            /**
             * Radius over 0..1; slider 50 gives 0.5.
             */
            @Override
            public void apply(int value) {
                ((GPUImageGlassSphereFilter) getFilter()).setRadius(scalePercent(value, 0.0f, 1.0f));
            }
        }

        private static class HazeAdjuster extends IntensityAdjuster {
            private HazeAdjuster() {
                super();
            }

            /**
             * Distance and slope both take the same value over -0.3..0.3; slider 50 gives 0 for
             * both and slider 100 gives 0.3 for both.
             */
            @Override
            public void apply(int value) {
                ((GPUImageHazeFilter) getFilter()).setDistance(scalePercent(value, -0.3f, 0.3f));
                ((GPUImageHazeFilter) getFilter()).setSlope(scalePercent(value, -0.3f, 0.3f));
            }
        }

        private static class SphereRefractionAdjuster extends IntensityAdjuster {
            private SphereRefractionAdjuster() {
                super();
            }

            /**
             * Radius over 0..1; slider 0 gives radius 0 and slider 100 gives 1.
             */
            @Override
            public void apply(int value) {
                ((GPUImageSphereRefractionFilter) getFilter()).setRadius(scalePercent(value, 0.0f, 1.0f));
            }
        }

        private static class SwirlAdjuster extends IntensityAdjuster {
            private SwirlAdjuster() {
                super();
            }

            /**
             * Angle over 0..2; slider 50 gives 1.0.
             */
            @Override
            public void apply(int value) {
                ((GPUImageSwirlFilter) getFilter()).setAngle(scalePercent(value, 0.0f, 2.0f));
            }
        }

        private static class ColorBalanceAdjuster extends IntensityAdjuster {
            private ColorBalanceAdjuster() {
                super();
            }

            /**
             * One slider sets all three midtone components, but the second and third divide the
             * int by 2 and 3 before scaling, and that integer division truncates: slider 75 gives
             * {0.75, 0.37, 0.25}, slider 1 gives {0.01, 0, 0}, and slider 100 tops out at {1.0,
             * 0.5, 0.33}.
             */
            @Override
            public void apply(int value) {
                ((GPUImageColorBalanceFilter) getFilter()).setMidtones(new float[]{
                        scalePercent(value, 0.0f, 1.0f),
                        scalePercent(value / 2, 0.0f, 1.0f),
                        scalePercent(value / 3, 0.0f, 1.0f)});
            }
        }

        private static class LevelsAdjuster extends IntensityAdjuster {
            private LevelsAdjuster() {
                super();
            }

            /**
             * Slider 50 gives a middle argument of 0.5 and slider 25 gives 0.25; each call
             * replaces the whole triple.
             */
            @Override
            public void apply(int value) {
                ((GPUImageLevelsFilter) getFilter()).setMin(0.0f, scalePercent(value, 0.0f, 1.0f), 1.0f);
            }
        }

        private static class BilateralBlurAdjuster extends IntensityAdjuster {
            private BilateralBlurAdjuster() {
                super();
            }

            /**
             * Distance normalisation factor over -15..15; slider 50 gives 0 and slider 60 gives
             * 3.0.
             */
            @Override
            public void apply(int value) {
                ((GPUImageBilateralBlurFilter) getFilter()).setDistanceNormalizationFactor(scalePercent(value, -15.0f, 15.0f));
            }
        }

        private static class SolarizeAdjuster extends IntensityAdjuster {
            private SolarizeAdjuster() {
                super();
            }

            /**
             * Threshold over 0..1; slider 50 gives 0.5.
             */
            @Override
            public void apply(int value) {
                ((GPUImageSolarizeFilter) getFilter()).setThreshold(scalePercent(value, 0.0f, 1.0f));
            }
        }

        private static class VibranceAdjuster extends IntensityAdjuster {
            private VibranceAdjuster() {
                super();
            }

            /**
             * Vibrance over -1.2..1.2; slider 50 gives 0 and slider 75 gives 0.6.
             */
            @Override
            public void apply(int value) {
                ((GPUImageVibranceFilter) getFilter()).setVibrance(scalePercent(value, -1.2f, 1.2f));
            }
        }

        private static class CubeAdjuster extends IntensityAdjuster {
            private CubeAdjuster() {
                super();
            }

            /**
             * Progress over 0..1; the door, pinwheel and page-curl adjusters below map the slider
             * the same way, so slider 50 gives 0.5 for each.
             */
            @Override
            public void apply(int value) {
                ((CubeFilter) getFilter()).setProgress(scalePercent(value, 0.0f, 1.0f));
            }
        }

        private static class DoorWayAdjuster extends IntensityAdjuster {
            private DoorWayAdjuster() {
                super();
            }

            @Override
            public void apply(int value) {
                ((DoorWaylFilter) getFilter()).setProgress(scalePercent(value, 0.0f, 1.0f));
            }
        }

        private static class ZoomFarAdjuster extends IntensityAdjuster {
            private ZoomFarAdjuster() {
                super();
            }

            /**
             * Blur size over 0..100, where the span equals 100 and the minimum is 0, so the result
             * is just the slider value as a float: 37 gives 37.0.
             */
            @Override
            public void apply(int value) {
                ((ZoomFarFilter) getFilter()).setBlurSize(scalePercent(value, 0.0f, 100.0f));
            }
        }

        private static class HotImgAdjuster extends IntensityAdjuster {
            private HotImgAdjuster() {
                super();
            }

            /**
             * Value over 0..10; slider 50 gives 5.0.
             */
            @Override
            public void apply(int value) {
                ((HotImgFilter) getFilter()).setValue(scalePercent(value, 0.0f, 10.0f));
            }
        }

        private static class ChromaticScaleAdjuster extends IntensityAdjuster {
            private ChromaticScaleAdjuster() {
                super();
            }

            /**
             * Only the red scale changes, over 1..2; slider 0 gives 1.0 and slider 50 gives 1.5.
             */
            @Override
            public void apply(int value) {
                ((ChromaticScaleFilter) getFilter()).setScaleR(scalePercent(value, 1.0f, 2.0f));
            }
        }

        private static class PinWheelAdjuster extends IntensityAdjuster {
            private PinWheelAdjuster() {
                super();
            }

            @Override
            public void apply(int value) {
                ((PinWheelFilter) getFilter()).setProgress(scalePercent(value, 0.0f, 1.0f));
            }
        }

        private static class PageCurlAdjuster extends IntensityAdjuster {
            private PageCurlAdjuster() {
                super();
            }

            @Override
            public void apply(int value) {
                ((InvertedPageCurlFilter) getFilter()).setProgress(scalePercent(value, 0.0f, 1.0f));
            }
        }

        private static class RotationBlurAdjuster extends IntensityAdjuster {
            private RotationBlurAdjuster() {
                super();
            }

            /**
             * Intensity over -12..14; the range is not centred on zero, so slider 50 gives 1.0 (26
             * * 50 / 100 - 12), not 0.
             */
            @Override
            public void apply(int value) {
                ((RotationBlurFilter) getFilter()).setIntensity(scalePercent(value, -12.0f, 14.0f));
            }
        }

        private static class BeautyAdjuster extends IntensityAdjuster {
            private BeautyAdjuster() {
                super();
            }

            /**
             * Beauty level over 0..1; slider 50 gives 0.5.
             */
            @Override
            public void apply(int value) {
                ((GPUImageBeautyFilter) getFilter()).setBeautyLevel(scalePercent(value, 0.0f, 1.0f));
            }
        }

        private static class GlitchAdjuster extends IntensityAdjuster {
            private GlitchAdjuster() {
                super();
            }

            /**
             * Sample count as an integer over 1..40: (39 * value) / 100 + 1, so slider 0 gives 1,
             * 50 gives 20 and 100 gives 40.
             */
            @Override
            public void apply(int value) {
                ((GPUImageGlitchFilter) getFilter()).setNumSamples(scaleIntPercent(value, 1, 40));
            }
        }

        private static class EdgeGlowAdjuster extends IntensityAdjuster {
            private EdgeGlowAdjuster() {
                super();
            }

            /**
             * Edge width over 0.1..2.0, so it never drops below 0.1 for sliders 0..100; slider 50
             * gives 1.05.
             */
            @Override
            public void apply(int value) {
                ((GPUImageEdgeGlowFilter) getFilter()).setEdgeWidth(scalePercent(value, 0.1f, 2.0f));
            }
        }

        private static class SnowAdjuster extends IntensityAdjuster {
            private SnowAdjuster() {
                super();
            }

            /**
             * Intensity over 0.1..2.0, the same mapping as edge glow; slider 0 gives 0.1 and
             * slider 100 gives 2.0.
             */
            @Override
            public void apply(int value) {
                ((GPUImageSnowFilter) getFilter()).setIntensity(scalePercent(value, 0.1f, 2.0f));
            }
        }

        private static class ShakeAdjuster extends IntensityAdjuster {
            private ShakeAdjuster() {
                super();
            }

            /**
             * Offset over 0..0.5; slider 50 gives 0.25.
             */
            @Override
            public void apply(int value) {
                ((GPUImageShakeFilter) getFilter()).setOffset(scalePercent(value, 0.0f, 0.5f));
            }
        }

        private static class PolkaDotAdjuster extends IntensityAdjuster {
            private PolkaDotAdjuster() {
                super();
            }

            /**
             * Fractional width over 0.005..0.05; slider 0 gives 0.005 and slider 50 gives 0.0275.
             */
            @Override
            public void apply(int value) {
                ((GPUImagePolkaDotFilter) getFilter()).setFractionalWidth(scalePercent(value, 0.005f, 0.05f));
            }
        }

        private static class SmokeAdjuster extends IntensityAdjuster {
            private SmokeAdjuster() {
                super();
            }

            /**
             * Smoke alpha over 0..0.95, so slider 100 gives 0.95 and never a full 1.0.
             */
            @Override
            public void apply(int value) {
                ((GPUImageSmoke1Filter) getFilter()).setSmokeAlpha(scalePercent(value, 0.0f, 0.95f));
            }
        }

        // Each glitch preset maps the slider onto its own intensity range.
        private static class GlitchMainAdjuster extends IntensityAdjuster {
            private GlitchMainAdjuster() {
                super();
            }

            @Override
            public void apply(int value) {

                // These bounds stay in force for a case that assigns only one of them:
                // glitch_mock_glitch ends up with -0.25..1 and glitch_rotoscope_249_chars with
                // 0..2.
                float minValue = 0.0f;
                float maxValue = 1.0f;

                // glitchType must be non-null, since switching on a null enum throws
                // NullPointerException before any range is chosen. A constant not named in any
                // case, such as glitch_tripleblur, takes the default branch at the end.
                switch (((GPUImageGlitchMainFilter) getFilter()).glitchType) {
                    case glitch_blackwhite:
                    case glitch_droste:
                    case glitch_flash:
                    case glitch_game:
                    case glitch_glitchy_distortion:
                    case glitch_greyscalemirrored:
                    case glitch_lowbit_vs_dither_vs_truecolor:
                    case glitch_money:
                    case glitch_monitor:
                    case glitch_mr0110:
                    case glitch_frosted_1:
                    case glitch_num7_2:
                    case glitch_num7_3:
                    case glitch_num7_4:
                    case glitch_num7_5:
                    case glitch_num7_6:
                    case glitch_num7_7:
                    case glitch_oldtv:
                    case glitch_pixelgame:
                    case glitch_pixelshift:
                    case glitch_psychedelicglass:
                    case glitch_psychedeliclondon:
                    case glitch_raindrops:
                    case glitch_raindropsonwindow:
                    case glitch_ripple:
                    case glitch_scanlines:
                    case glitch_scanvibrate:
                    case glitch_shadowing:
                    case glitch_tripleflash:
                    case glitch_vhs:
                    case glitch_xray:
                    case glitch_zoom:
                    case glitch2_vhs_onefiveyear:
                    case glitch2_tile_mosaic:
                    case glitch2_cracked:
                        // For this largest group, slider 0 gives -8, 50 gives 1.0 (18 * 50 / 100 -
                        // 8) and 100 gives 10.
                        minValue = -8.0f;
                        maxValue = 10.0f;
                        break;
                    case glitch_blackwhite_two:
                        maxValue = 7.0f;
                        minValue = -3.0f;
                        break;
                    case glitch_blushing:
                        minValue = -15.0f;
                        maxValue = 17.0f;
                        break;
                    case glitch_bokehdisc:
                        maxValue = 14.0f;
                        minValue = -10.0f;
                        break;
                    // Assigns nothing, so the preset keeps 0..1 and slider 50 gives 0.5.
                    case glitch_crtcurve:
                        break;
                    case glitch_crtscreen:
                    case glitch_dizzy:
                    case glitch2_blue_orange:
                    case glitch2_night_vision:
                        maxValue = 5.0f;
                        minValue = -3.0f;
                        break;
                    case glitch_dawn_bringer:
                        maxValue = 16.0f;
                        minValue = -10.0f;
                        break;
                    case glitch_fake_volumetirc:
                        minValue = -1.0f;
                        maxValue = 5.0f;
                        break;
                    case glitch_glitch:
                    case glitch_line_glitch:
                        minValue = -6.0f;
                        maxValue = 10.0f;
                        break;
                    case glitch_interlaced_glitch:
                    case glitch_a_tracking:
                        minValue = -4.0f;
                        maxValue = 10.0f;
                        break;
                    case glitch_mirror_four:
                    case glitch_mirror_nine:
                    case glitch_noise_line:
                    case glitch_nostalgia:
                    case glitch2_colorblindsimulation:
                        maxValue = 4.0f;
                        minValue = -2.0f;
                        break;
                    case glitch_mirror_mix:
                        // A narrow span of 0.75: slider 50 gives 0.125 and slider 100 gives 0.5.
                        maxValue = 0.5f;
                        minValue = -0.25f;
                        break;
                    case glitch_mirror_two:
                        maxValue = 0.4f;
                        minValue = -0.25f;
                        break;
                    case glitch_mock_glitch:
                        minValue = -0.25f;
                        break;
                    case glitch_psychedelicshader:
                        maxValue = 14.0f;
                        minValue = -6.0f;
                        break;
                    case glitch_rotoscope_249_chars:
                        maxValue = 2.0f;
                        break;
                    case glitch_scary:
                        minValue = -9.0f;
                        maxValue = 10.0f;
                        break;
                    case glitch_zxspectrumloader:
                        // A span of 17.4: slider 50 gives 0.5 and slider 0 gives -8.2.
                        minValue = -8.2f;
                        maxValue = 9.2f;
                        break;
                    case glitch_a_tape:
                        maxValue = 8.0f;
                        minValue = -4.0f;
                        break;
                    case glitch_a_distortion:
                        minValue = -2.0f;
                        maxValue = 10.0f;
                        break;
                    case glitch2_ascii_art:
                        maxValue = 2.0f;
                        minValue = -1.0f;
                        break;
                    case glitch2_barrelblur:
                        maxValue = 3.0f;
                        minValue = -2.0f;
                        break;
                    case glitch2_crosshatch:
                        maxValue = 7.0f;
                        minValue = -5.0f;
                        break;
                    case glitch2_distortedtv:
                    case glitch2_legofied:
                    case glitch2_pointillize:
                    case glitch2_solarization:
                        maxValue = 6.0f;
                        minValue = -4.0f;
                        break;
                    case glitch2_lichtenstein_esque:
                        maxValue = 6.0f;
                        minValue = -2.0f;
                        break;
                    case glitch2_pixelated_edges:
                        maxValue = 8.0f;
                        minValue = -2.0f;
                        break;
                    case glitch2_pixelize:
                        minValue = -5.0f;
                        maxValue = 10.0f;
                        break;
                    case glitch2_polygonization:
                        maxValue = 12.0f;
                        minValue = -10.0f;
                        break;
                    case glitch2_vhsfilter:
                        maxValue = 12.0f;
                        minValue = -6.0f;
                        break;
                    case glitch2_triangles_mosaic:
                    case glitch2_teal_orange:
                        maxValue = 8.0f;
                        minValue = -6.0f;
                        break;
                    // An uneven span of 30: slider 50 gives 5.0 rather than 0.
                    case glitch2_refraction:
                        maxValue = 20.0f;
                        minValue = -10.0f;
                        break;
                    // The fallback for unnamed constants: a span of 20 centred on zero, so slider
                    // 50 gives 0 and each step moves the intensity by 0.2.
                    default:
                        minValue = -10.0f;
                        maxValue = 10.0f;
                        break;
                }

                ((GPUImageGlitchMainFilter) getFilter()).setIntensity(scalePercent(value, minValue, maxValue));
            }
        }


        private static class GlitchBitmapAdjuster extends IntensityAdjuster {
            private GlitchBitmapAdjuster() {
                super();
            }

            /**
             * Both frosted-glass constants share this single 0..5 range instead of the per-type
             * table in GlitchMainAdjuster; slider 50 gives 2.5.
             */
            @Override
            public void apply(int value) {
                ((GPUImageGlitchWithBitmapMainFilter) getFilter()).setIntensity(scalePercent(value, 0.0f, 5.0f));
            }
        }

        /**
         * Base for every slider mapping. It holds the bound filter, and each subclass casts
         * getFilter() to the type that FilterAdjuster matched before choosing it. The constructors
         * are private, so only code inside FilterFactory creates adjusters. apply must run only
         * after setFilter, or getFilter returns null and the setter call throws
         * NullPointerException.
         */
        private static abstract class IntensityAdjuster {
            private GPUImageFilter filter;

            public abstract void apply(int value);

            /**
             * Returns this so the constructor of FilterAdjuster can create and bind an adjuster in
             * one expression; calling it again simply rebinds to another filter.
             */
            public IntensityAdjuster setFilter(GPUImageFilter filter) {
                this.filter = filter;
                return this;
            }

            public GPUImageFilter getFilter() {
                return this.filter;
            }

            // Maps a 0-100 percentage onto the given range.
            protected float scalePercent(int value, float rangeMin, float rangeMax) {
                // The value becomes a float before multiplying, so nothing truncates: with -4..4
                // and value 25 the result is 8 * 25 / 100 - 4 = -2. Value 0 returns rangeMin, and
                // 100 returns rangeMax up to float rounding.
                return ((rangeMax - rangeMin) * ((float) value)) / 100.0f + rangeMin;
            }

            /**
             * Integer version: it multiplies before dividing, so only the final division
             * truncates, toward zero. With 1..25, value 50 gives 1200 / 100 + 1 = 13; value -50
             * gives -1200 / 100 + 1 = -11.
             */
            protected int scaleIntPercent(int value, int rangeMin, int rangeMax) {
                return ((rangeMax - rangeMin) * value) / 100 + rangeMin;
            }
        }
    }
}
