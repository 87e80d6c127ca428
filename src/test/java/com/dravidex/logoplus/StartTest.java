/*
 * One check that the launcher reaches the editor and that its canvas and tab pager are set up.
 */
package com.dravidex.logoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravidex.logoplus.activity.LogoMakerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherOpensTheEditorWithItsCanvasAndFiveTabPages() throws Exception {
        LogoMakerActivity editor = (LogoMakerActivity) StartApp.startEditor();

        assertTrue(editor.logoEditor.isShown());
        // The canvas keeps a fixed width of 1000 while its view width equals the static
        // displayWidth.
        assertEquals(1000, editor.logoEditor.getCanvasWidth());
        assertEquals(editor.logoEditor.getWidth(), LogoMakerActivity.displayWidth);
        assertEquals(5, editor.viewPager.getAdapter().getCount());
        // The save tab selects the last page, index 4 of 0 to 4.
        editor.findViewById(R.id.tab_save).performClick();
        assertEquals(4, editor.viewPager.getCurrentItem());
    }
}
