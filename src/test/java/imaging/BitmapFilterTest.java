package imaging;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import app.filter.FilterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapFilterTest {

    @Test
    public void aBitmapRendersThroughAFilterToAResultOfItsSize() {
        Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        for (String name : new String[]{"glitch2_frosted_glass", "OLD_TV_SCREEN", "HOTIMG", "BLEND_MULTIPLY"}) {
            BitmapFilter filter = new BitmapFilter();
            filter.setFilter(FilterFactory.createFilter(RuntimeEnvironment.getApplication(), name, picture));
            filter.setImage(picture);
            Bitmap result = filter.getFilteredBitmap();
            assertEquals(name, 30, result.getWidth());
            assertEquals(name, 20, result.getHeight());
        }
    }
}
