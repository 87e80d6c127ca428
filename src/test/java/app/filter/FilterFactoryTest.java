/*
 * Robolectric tests of FilterFactory over every entry of the blend, effect and glitch menus. They
 * check that each name builds a filter FilterAdjuster accepts, that names match exactly, that
 * slider values land on each preset's range, and that every fragment shader passes the external
 * glslangValidator. Private filter fields are read by reflection, searched up the class chain. The
 * shader test needs glslangValidator on the PATH.
 */
package app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.dravidex.logoplus.filter.custom_filters.GPUImageGlitchFilter;
import com.dravidex.logoplus.filter.custom_filters.GPUImageGlitchMainFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Bitmap blend = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

    private static List<FilterItem> allMenuItems() {
        List<FilterItem> items = new ArrayList<>();
        items.addAll(FilterFactory.getBlendFilters());
        items.addAll(FilterFactory.getEffectFilters());
        items.addAll(FilterFactory.getGlitchFilters());
        return items;
    }

    @Test
    public void everyMenuEntryBuildsAnAdjustableFilter() {
        for (FilterItem item : allMenuItems()) {
            // The enum constant's name is the string createFilter looks up, so menu entries and
            // factory names must agree.
            GPUImageFilter filter = FilterFactory.createFilter(context, item.type.name(), blend);
            assertNotNull(item.label, filter);
            // Only checks that the midpoint value is accepted by every filter type without an
            // exception.
            new FilterFactory.FilterAdjuster(filter).setIntensity(50);
        }
    }

    @Test
    public void namesAreExactAndUnknownOnesBuildNothing() {
        // Matching is case-sensitive and a null name gives null: lowercase "vhs" builds nothing
        // while "VHS" does, and "BEAUTY" builds nothing either.
        assertNull(FilterFactory.createFilter(context, "vhs", blend));
        assertNull(FilterFactory.createFilter(context, null, blend));
        assertNull(FilterFactory.createFilter(context, "BEAUTY", blend));
        assertNotNull(FilterFactory.createFilter(context, "VHS", blend));
        // isAdjustable takes lowercase glitch_ names; it answers true for glitch_vhs and false for
        // GRAYSCALE.
        assertTrue(FilterFactory.isAdjustable("glitch_vhs"));
        assertFalse(FilterFactory.isAdjustable("GRAYSCALE"));
    }

    @Test
    public void sliderMapsOntoEachPresetsRange() throws Exception {
        GPUImageGlitchMainFilter blushing = (GPUImageGlitchMainFilter) FilterFactory.createFilter(context, "glitch_blushing", blend);
        // The preset starts at 1.0, the middle of the range checked next: 0 maps to -15 and 100 to
        // 17, a span of 32, and -15 + 32 / 2 = 1.
        assertEquals(1.0f, floatField(blushing, "intensity"), 1e-5f);
        FilterFactory.FilterAdjuster adjuster = new FilterFactory.FilterAdjuster(blushing);
        adjuster.setIntensity(0);
        assertEquals(-15.0f, floatField(blushing, "intensity"), 1e-5f);
        adjuster.setIntensity(100);
        assertEquals(17.0f, floatField(blushing, "intensity"), 1e-5f);

        GPUImageGlitchMainFilter crtCurve = (GPUImageGlitchMainFilter) FilterFactory.createFilter(context, "glitch_crtcurve", blend);
        new FilterFactory.FilterAdjuster(crtCurve).setIntensity(50);
        // This preset has another range: 50 lands on 0.5.
        assertEquals(0.5f, floatField(crtCurve, "intensity"), 1e-5f);

        GPUImageGlitchFilter rainbow = (GPUImageGlitchFilter) FilterFactory.createFilter(context, "GLITCH", blend);
        FilterFactory.FilterAdjuster samples = new FilterFactory.FilterAdjuster(rainbow);
        // numSamples is an int field: slider 2 gives 1 and 50 gives 20.
        samples.setIntensity(2);
        assertEquals(1, intField(rainbow, "numSamples"));
        samples.setIntensity(50);
        assertEquals(20, intField(rainbow, "numSamples"));
    }

    /**
     * Every shader of the three menus compiles as GLSL ES 1.00, the app's own with loops bounded by
     * constants as devices may insist (GL itself does not run here).
     */
    @Test
    public void everyMenuShaderCompiles() throws Exception {
        // Failures are gathered so one run reports every failing shader instead of stopping at the
        // first.
        StringBuilder failures = new StringBuilder();
        File limits = File.createTempFile("limits", ".conf");
        // glslangValidator -c prints its default limits; start throws an IOException if the tool
        // is not on the PATH.
        Process defaults = new ProcessBuilder("glslangValidator", "-c").start();
        // The replace is literal: if the printed text lacks exactly "nonInductiveForLoops 1", the
        // limits file keeps the default and the loop rule is not tightened.
        Files.write(limits.toPath(), new String(defaults.getInputStream().readAllBytes(), "UTF-8")
                .replace("nonInductiveForLoops 1", "nonInductiveForLoops 0").getBytes("UTF-8"));
        for (FilterItem item : allMenuItems()) {
            for (GPUImageFilter filter : leaves(FilterFactory.createFilter(context, item.type.name(), blend))) {
                File shader = File.createTempFile("shader", ".frag");
                // The directive selects GLSL ES 1.00 for the validator; the shader text comes from
                // the filter's private fragmentShader field.
                Files.write(shader.toPath(), ("#version 100\n" + stringField(filter, "fragmentShader")).getBytes("UTF-8"));
                List<String> command = new ArrayList<>(List.of("glslangValidator", "-S", "frag", shader.getPath()));
                // Only the app's own filter classes get the tightened limits file; library filters
                // are checked with the validator's defaults.
                if (filter.getClass().getName().startsWith("com.dravidex.")) {
                    command.add(limits.getPath());
                }
                // stderr is merged into stdout so one read captures every message, and reading to
                // the end before waitFor keeps the process from blocking on a full pipe.
                Process validator = new ProcessBuilder(command)
                        .redirectErrorStream(true).start();
                String output = new String(validator.getInputStream().readAllBytes(), "UTF-8");
                if (validator.waitFor() != 0) {
                    failures.append(item.label).append(": ").append(output).append('\n');
                }
                shader.delete();
            }
        }
        assertEquals("", failures.toString());
    }

    /**
     * Recurses into nested groups so that only non-group filters, each with its own shader, are
     * returned; a non-group filter comes back as a one-item list.
     */
    private static List<GPUImageFilter> leaves(GPUImageFilter filter) {
        List<GPUImageFilter> result = new ArrayList<>();
        if (filter instanceof GPUImageFilterGroup) {
            for (GPUImageFilter inner : ((GPUImageFilterGroup) filter).getFilters()) {
                result.addAll(leaves(inner));
            }
        } else {
            result.add(filter);
        }
        return result;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField sees only one class, so the loop climbs superclasses until one declares
        // the name and throws once the chain ends in null.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static float floatField(Object o, String name) throws Exception {
        return field(o.getClass(), name).getFloat(o);
    }

    private static int intField(Object o, String name) throws Exception {
        return field(o.getClass(), name).getInt(o);
    }

    private static String stringField(Object o, String name) throws Exception {
        return (String) field(o.getClass(), name).get(o);
    }
}
