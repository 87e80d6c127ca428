/*
 * Wraps a caller-supplied glitch fragment shader in a pass-through vertex shader and feeds it two
 * uniforms: a float intensity and an iResolution vec3. The constructor picks an intensity range
 * from the FilterType and starts intensity at its midpoint. onInit() finds the intensity location
 * and onInitialized() uploads the stored value. onOutputSizeChanged() sets iResolution to the
 * output width and height whenever the size changes, and setIntensity() only updates the field.
 */
package com.dravidex.logoplus.filter.custom_filters;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.filter.FilterFactory;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageGlitchMainFilter extends GPUImageFilter {
    /**
     * The constructor overwrites this, so the CONTRAST initializer is never seen after
     * construction.
     */
    public FilterFactory.FilterType glitchType = FilterFactory.FilterType.CONTRAST;
    /**
     * The constructor's midpoint calculation also overwrites this, and it gives the same 2.5 for
     * any type without its own case.
     */
    float intensity = 2.5f;

    public GPUImageGlitchMainFilter(FilterFactory.FilterType glitchType, String fragmentShader) {
        // The vertex shader copies the position and the texture coordinate's xy straight through,
        // so the whole effect lives in fragmentShader. That shader should declare intensity and
        // iResolution uniforms for them to have any effect, because GL ignores uniform calls at
        // location -1, the value returned for a missing name.
        super("attribute vec4  position;\nattribute vec4  inputTextureCoordinate;\nvarying vec2    textureCoordinate;\n\nvoid main() {\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                fragmentShader);
        this.glitchType = glitchType;
        // Intensity range per glitch type; the starting intensity is the middle of that range
        float min = 0;
        // These defaults apply to any type with no case below, such as CONTRAST, and give a start
        // of (0 + 5) / 2 = 2.5.
        float max = 5;
        switch (glitchType) {
            case glitch_zxspectrumloader:
                min = -8.2f;
                max = 9.2f;
                break;
            case glitch_a_distortion:
                min = -2;
                max = 10;
                break;
            case glitch2_barrelblur:
                min = -2;
                max = 3;
                break;
            case glitch_a_tape:
                min = -4;
                max = 8;
                break;
            case glitch_money:
            case glitch_game:
            case glitch_vhs:
            case glitch2_cracked:
            case glitch_raindrops:
            case glitch_glitchy_distortion:
            case glitch_psychedelicglass:
            case glitch_psychedeliclondon:
            case glitch_frosted_1:
            case glitch_xray:
            case glitch_monitor:
            case glitch_tripleflash:
            case glitch_raindropsonwindow:
            case glitch_lowbit_vs_dither_vs_truecolor:
            case glitch_flash:
            case glitch_mr0110:
            case glitch_pixelshift:
            case glitch_pixelgame:
            case glitch_ripple:
            case glitch_scanvibrate:
            case glitch_scanlines:
            case glitch_num7_7:
            case glitch_num7_6:
            case glitch_num7_5:
            case glitch_num7_4:
            case glitch_num7_3:
            case glitch_num7_2:
            case glitch_oldtv:
            case glitch2_tile_mosaic:
            case glitch_greyscalemirrored:
            case glitch_droste:
            case glitch_zoom:
            case glitch_blackwhite:
            case glitch_shadowing:
            case glitch2_vhs_onefiveyear:
                min = -8;
                max = 10;
                break;
            case glitch_a_tracking:
            case glitch_interlaced_glitch:
                min = -4;
                max = 10;
                break;
            case glitch_glitch:
            case glitch_line_glitch:
                min = -6;
                max = 10;
                break;
            case glitch_scary:
                min = -9;
                max = 10;
                break;
            case glitch_rotoscope_249_chars:
                min = 0;
                max = 2;
                break;
            case glitch_crtcurve:
                min = 0;
                max = 1;
                break;
            case glitch_mirror_mix:
                min = -0.25f;
                max = 0.5f;
                break;
            case glitch_mirror_two:
                min = -0.25f;
                max = 0.4f;
                break;
            case glitch_mock_glitch:
                min = -0.25f;
                max = 1;
                break;
            case glitch_blackwhite_two:
                min = -3f;
                max = 7f;
                break;
            case glitch_bokehdisc:
                min = -10;
                max = 14;
                break;
            case glitch_psychedelicshader:
                min = -6;
                max = 14;
                break;
            case glitch_dawn_bringer:
                min = -10;
                max = 16;
                break;
            // max is assigned before min here, but the order does not matter because only the
            // midpoint, (-15 + 17) / 2 = 1, is kept.
            case glitch_blushing:
                max = 17;
                min = -15;
                break;
            // solarization, legofied, distortedtv and pointillize share the range -4..6, so each
            // of them starts at 1.
            case glitch2_solarization:
                min = -4;
                max = 6;
                break;
            case glitch2_legofied:
            case glitch2_distortedtv:
                min = -4;
                max = 6;
                break;
            case glitch2_pointillize:
                min = -4;
                max = 6;
                break;
            case glitch2_pixelize:
                min = -5;
                max = 10;
                break;
            case glitch2_pixelated_edges:
                min = -2;
                max = 8;
                break;
            case glitch2_lichtenstein_esque:
                min = -2;
                max = 6;
                break;
            case glitch2_ascii_art:
                min = -1;
                max = 2;
                break;
            case glitch2_refraction:
                min = -10;
                max = 20;
                break;
            case glitch2_colorblindsimulation:
            case glitch_mirror_four:
            case glitch_mirror_nine:
            case glitch_noise_line:
            case glitch_nostalgia:
                min = -2;
                max = 4;
                break;
            case glitch2_triangles_mosaic:
            case glitch2_teal_orange:
                min = -6;
                max = 8;
                break;
            case glitch2_crosshatch:
                min = -5;
                max = 7;
                break;
            case glitch2_blue_orange:
                min = -3;
                max = 5;
                break;
            case glitch2_night_vision:
            case glitch_crtscreen:
            case glitch_dizzy:
                min = -3;
                max = 5;
                break;
            case glitch2_polygonization:
                min = -10;
                max = 12;
                break;
            case glitch2_vhsfilter:
                min = -6;
                max = 12;
                break;
            case glitch_fake_volumetirc:
                min = -1;
                max = 5;
                break;
        }
        // Only the midpoint survives; min and max are not stored, so setIntensity() is not held to
        // them. For glitch_zxspectrumloader the start is (-8.2 + 9.2) / 2 = 0.5, for
        // glitch_crtcurve it is (0 + 1) / 2 = 0.5, and for glitch_mirror_two it is (-0.25 + 0.4) /
        // 2 = 0.075.
        intensity = (min + max) / 2.0f;
    }

    @Override
    public void onInit() {
        super.onInit();
        // This must run before onInitialized(), which sends the intensity to this location.
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // The stored intensity is sent on every onInitialized() call, so setIntensity itself needs no GL
        // context.
        setFloat(intensityLocation, intensity);
    }

    /**
     * Set in onInit(); it holds -1 if the shader has no intensity uniform.
     */
    int intensityLocation;


    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The location is looked up on every size change rather than cached, and the z component
        // is fixed at 1.
        int resolutionLocation = GLES20.glGetUniformLocation(getProgram(), "iResolution");
        FloatBuffer resolutionBuffer = FloatBuffer.wrap(new float[]{width, height, 1});
        GLES20.glUniform3fv(resolutionLocation, 1, resolutionBuffer);
    }

    /**
     * Accepts any float, including values outside the range the constructor chose for the type.
     */
    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
