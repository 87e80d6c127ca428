package com.dravidex.logoplus.view;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrushViewTest {

    @Test
    public void lassoPathFollowsTheCursorAboveTheFinger() {
        BrushView brush = new BrushView(RuntimeEnvironment.getApplication(), null);
        brush.startPathAt(100, 300);
        brush.lineTo(200, 400);

        RectF bounds = new RectF();
        brush.cropPath.computeBounds(bounds, true);
        assertEquals(new RectF(100, 300 - brush.yOffset, 200, 400 - brush.yOffset), bounds);
    }
}
