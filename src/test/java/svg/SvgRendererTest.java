/*
 * Renders small inline SVGs through SvgRenderer under Robolectric and probes the result pixel by
 * pixel: size and stretching, the gradients it extracts, shadow, stroke, texture, opacity, and
 * refusal of text that is no SVG. Each test goes render, renderPicture at a chosen size and
 * padding, draw, then getPixel at points worked out from the SVG's coordinates. A pixel of 0 means
 * nothing was drawn there, since the bitmap made by draw starts fully transparent.
 */
package svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import others.SVGParseException;

@RunWith(RobolectricTestRunner.class)
public class SvgRendererTest {
    // a red square, a left-to-right blue-green square and a white-to-black circle
    private static final String LOGO = "<svg xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink' width='100' height='100' viewBox='0 0 100 100'>"
            + "<defs><linearGradient id='lin'><stop offset='0' stop-color='#00f'/><stop offset='100%' style='stop-color:#00ff00'/></linearGradient>"
            + "<linearGradient id='down' xlink:href='#lin' x2='0' y2='1'/>"
            + "<radialGradient id='rad' gradientTransform='translate(0.1 0)'><stop offset='0' stop-color='#fff'/><stop offset='1' stop-color='#000' stop-opacity='0.5'/></radialGradient></defs>"
            + "<rect x='10' y='10' width='30' height='30' fill='#FF0000'/>"
            + "<rect x='60' y='10' width='30' height='30' fill='url(#lin)'/>"
            + "<circle cx='50' cy='70' r='20' style='fill:url(#rad)'/></svg>";

    // a red square 25..75, scaled up from inside a group, styled the Inkscape way, inside two
    // unpainted frames at 0 and 5, one styled through a class the Illustrator way
    private static final String SQUARE = "<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 100 100'>"
            + "<style>.frame{fill:none;}</style><rect width='100' height='100' fill='none'/><rect class='frame' x='5' y='5' width='90' height='90'/>"
            + "<g transform='scale(2)'><rect x='12.5' y='12.5' width='25' height='25' style='fill:#ff0000;stroke:none;stroke-width:0.2'/></g></svg>";

    /**
     * The one offset serves both shadow axes; the black and blue passed here are the colours that
     * shadow and stroke pixels are told apart by from the red fill.
     */
    private static SvgRenderResult render(String svg, float shadowRadius, int shadowOffset, int opacity, Bitmap texture, int strokeWidth, boolean strokeOnly) {
        return SvgRenderer.render(svg, shadowRadius, shadowOffset, shadowOffset, Color.BLACK, opacity, texture, 0, 0, 0, strokeWidth, Color.BLUE, strokeOnly, 100, 100, 1, 1);
    }

    private static Bitmap draw(Picture picture) {
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPicture(picture);
        return bitmap;
    }

    @Test
    public void drawsTheSvgAtItsOwnSizeAndStretchedIntoThePadding() {
        SvgRenderResult result = render(LOGO, 0, 0, 255, null, 0, false);
        PictureDrawable drawable = result.getDrawable();
        assertEquals(100, drawable.getIntrinsicWidth());
        assertEquals(100, drawable.getIntrinsicHeight());
        assertFalse(result.isTiled());

        Bitmap plain = draw(result.renderPicture(100, 100, 0, 0));
        assertEquals(Color.RED, plain.getPixel(25, 25));
        // (50, 25) lies in the gap between the squares, 40..60, so it stays empty.
        assertEquals(0, plain.getPixel(50, 25));
        // The blue-to-green gradient runs across the second square, 60..90: x 62 is near its start
        // and 88 near its end.
        int left = plain.getPixel(62, 25), right = plain.getPixel(88, 25);
        assertTrue(Color.blue(left) > 200 && Color.green(left) < 50);
        assertTrue(Color.green(right) > 200 && Color.blue(right) < 50);
        assertTrue(Color.red(plain.getPixel(50, 70)) > 200);

        // 400 x 200 with 20 + 40 padding: the red square spans 50..170 x 40..100
        Bitmap stretched = draw(result.renderPicture(200, 400, 20, 40));
        // The picture is the second argument plus the third wide and the first plus the fourth
        // high: 400 + 20 by 200 + 40. The 100 box stretches 4 across and 2 down, and half of each
        // padding goes before it, so the square's 10..40 lands at 50..170 and 40..100.
        assertEquals(420, stretched.getWidth());
        assertEquals(240, stretched.getHeight());
        assertEquals(Color.RED, stretched.getPixel(52, 42));
        assertEquals(Color.RED, stretched.getPixel(168, 98));
        assertEquals(0, stretched.getPixel(48, 42));
        assertEquals(0, stretched.getPixel(52, 38));
    }

    @Test
    public void gradientsAreKeyedByIdInTheEditorsPercentUnits() {
        SvgRenderResult result = render(LOGO, 0, 0, 255, null, 0, false);
        // Every gradient is kept under its id, including one that only borrows another's stops.
        assertEquals(new HashSet<>(Arrays.asList("lin", "down", "rad")), result.getGradients().keySet());

        SvgRenderer.GradientDef lin = result.getGradients().get("lin");
        assertTrue(lin.linear);
        // Short and long hex forms, and stop-color as an attribute or in style, all come out as
        // opaque ARGB ints.
        assertEquals(Arrays.asList(0xFF0000FF, 0xFF00FF00), lin.colors);
        assertEquals(Arrays.asList(0f, 1f), lin.positions);
        assertFalse(lin.hasTransform);
        assertEquals(new RectF(0, 0, 100, 0), new RectF(lin.boundsLeft, lin.boundsTop, lin.boundsRight, lin.boundsBottom));

        // stops come through href, the direction is its own
        SvgRenderer.GradientDef down = result.getGradients().get("down");
        assertEquals(lin.colors, down.colors);
        // The x2 of 0 and y2 of 1 become 0 and 100, a top-to-bottom direction.
        assertEquals(new RectF(0, 0, 0, 100), new RectF(down.boundsLeft, down.boundsTop, down.boundsRight, down.boundsBottom));

        SvgRenderer.GradientDef rad = result.getGradients().get("rad");
        assertFalse(rad.linear);
        // A stop-opacity of 0.5 gives alpha 0x80, half of 255 rounded up.
        assertEquals(Arrays.asList(0xFFFFFFFF, 0x80000000), rad.colors);
        assertEquals(50, rad.radius, 0.01);
        assertTrue(rad.hasTransform);
        RectF box = new RectF(rad.rectLeft, rad.rectTop, rad.rectRight, rad.rectBottom);
        assertEquals(new RectF(0, 0, 100, 100), box);
        rad.matrix.mapRect(box);
        // The translate of 0.1 is in box units, so across the 100 box it moves 10.
        assertEquals(new RectF(10, 0, 110, 100), box);
        // The centre's x of 50 moved by those 10 is 60; the second point lies one radius, 50,
        // further right at 110.
        assertEquals(new RectF(60, 50, 110, 50), new RectF(rad.radialLeft, rad.radialTop, rad.radialRight, rad.radialBottom));
    }

    @Test
    public void shadowFallsBehindBlurredAndOffset() {
        // sizes go by sixtieths of 100: a blur of 5 px and an offset of 10 px; the square is 55..105
        Bitmap bitmap = draw(render(SQUARE, 3, 6, 255, null, 0, false).renderPicture(100, 100, 60, 60));
        // The square is painted over its shadow, so its middle and its edge at 104 stay red.
        assertEquals(Color.RED, bitmap.getPixel(80, 80));
        assertEquals(Color.RED, bitmap.getPixel(104, 104));
        // 110 is past the square's edge at 105 but inside the shadow's 65..115, so it is dark and
        // mostly opaque.
        int shadow = bitmap.getPixel(110, 110);
        assertTrue(Color.alpha(shadow) > 100 && Color.red(shadow) == 0);
        // 50 comes before both the square at 55 and the shadow at 65; 150 is past the blurred
        // shadow's end.
        assertEquals(0, bitmap.getPixel(50, 50));
        assertEquals(0, bitmap.getPixel(150, 150));
    }

    @Test
    public void strokeOutlinesTheVisibleShapesOrIsAllThatIsLeft() {
        // 100 thousandths of 100 px: a 10 px line on the square's edge at 35 and 85
        Bitmap outlined = draw(render(SQUARE, 0, 0, 255, null, 100, false).renderPicture(100, 100, 20, 20));
        assertEquals(Color.RED, outlined.getPixel(60, 60));
        // 36 lies on the line's inner half, 35..40, yet stays red: the fill is drawn over the
        // stroke, so only the outer half, 30..35, shows.
        assertEquals(Color.RED, outlined.getPixel(36, 60));
        assertEquals(Color.BLUE, outlined.getPixel(32, 60));
        assertEquals(Color.BLUE, outlined.getPixel(88, 60));
        assertEquals(0, outlined.getPixel(25, 60));
        // the unpainted frames at 10 and 15 get no outline
        assertEquals(0, outlined.getPixel(10, 60));
        assertEquals(0, outlined.getPixel(15, 60));

        Bitmap only = draw(render(SQUARE, 0, 0, 255, null, 100, true).renderPicture(100, 100, 20, 20));
        // With stroke only there is no fill: the middle is empty and the whole band 30..40 shows.
        assertEquals(0, only.getPixel(60, 60));
        assertEquals(Color.BLUE, only.getPixel(37, 60));
        assertEquals(Color.BLUE, only.getPixel(32, 60));
        assertEquals(0, only.getPixel(45, 60));
    }

    @Test
    public void textureFillsTheShapesAndOpacityFadesThem() {
        // columns 0, 1 green and 2, 3 yellow, repeated from the SVG's corner
        Bitmap texture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        texture.eraseColor(Color.GREEN);
        for (int y = 0; y < 4; y++) {
            texture.setPixel(2, y, Color.YELLOW);
            texture.setPixel(3, y, Color.YELLOW);
        }
        SvgRenderResult textured = render(SQUARE, 0, 0, 255, texture, 0, false);
        assertTrue(textured.isTiled());
        Bitmap bitmap = draw(textured.renderPicture(100, 100, 0, 0));
        // Tiles repeat every 4 px from the picture's corner: 40 mod 4 is 0, a green column, and 42
        // mod 4 is 2, a yellow one; counted from the square's corner at 25 they would swap.
        assertEquals(Color.GREEN, bitmap.getPixel(40, 40));
        assertEquals(Color.YELLOW, bitmap.getPixel(42, 40));
        assertEquals(0, bitmap.getPixel(20, 40));

        // Opacity 128 of 255 shows as the square's alpha at its centre, within 1.
        int faded = draw(render(SQUARE, 0, 0, 128, null, 0, false).renderPicture(100, 100, 0, 0)).getPixel(50, 50);
        assertEquals(128, Color.alpha(faded), 1);
    }

    @Test
    public void textThatIsNoSvgIsRefused() {
        // Each must throw SVGParseException; returning normally reaches fail, whose error the
        // catch does not take.
        for (String bad : new String[]{null, "", "logo", "<svg><rect", "<html/>"}) {
            try {
                render(bad, 0, 0, 255, null, 0, false);
                fail(bad);
            } catch (SVGParseException expected) {
                // refused
            }
        }
    }
}
