/*
 * Adds logos to the editor from the logo list and checks what happens to their SVG data: a texture
 * fill, recolouring one colour group, a linear then radial gradient for it, and splitting a logo
 * into parts. It then builds a logo from a literal SVG whose gradients are referenced both from a
 * group and from a style attribute, and checks that each split part keeps only the gradient
 * definitions its shapes use. The logos are read back through getSvgData and the item list of
 * editor.logoEditor.state, whose order the index checks rely on.
 */
package com.dravidex.logoplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.StartApp;
import com.dravidex.logoplus.designobjects.SvgLogoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LogosTest {
    private LogoMakerActivity editor;

    @Test
    public void aUserAddsRecoloursTexturesAndSplitsLogos() throws Exception {
        editor = (LogoMakerActivity) StartApp.startEditor();
        SvgLogoObject pair = addLogo(0);
        // Shifts the first logo 300 units left, so that later it can be selected by a tap 30 units
        // left of its centre.
        pair.moveBy(-300, 0);
        SvgLogoObject star = addLogo(1);
        assertEquals(2, editor.logoEditor.state.items.size());

        // a texture fills the one-coloured star
        int before = pixelAt(star);
        Ui.click(editor, R.id.textColorButton);
        ((ViewGroup) editor.findViewById(R.id.textureRow)).getChildAt(2).performClick();
        assertEquals(3, (int) star.textureDrawable);
        assertNotEquals(before, pixelAt(star));

        // recolour a colour group of the circle and square
        Ui.click(editor, R.id.colorPanelDone);
        Ui.tap(editor, pair.getObjectX() - 30, pair.getObjectY());
        assertTrue(pair.isSelected());
        Ui.click(editor, R.id.textColorButton);
        // The selected group colour is read before recolouring, so its quoted value can be checked
        // as gone from the SVG once magenta is applied.
        String group = pair.getSelectedColor();
        editor.colorPickerView.setColor(Color.MAGENTA, true);
        assertTrue(pair.getSvgData().contains("#FF00FF"));
        assertFalse(pair.getSvgData().contains("\"" + group + "\""));

        // a linear, then a radial gradient for that group
        Ui.click(editor, R.id.gradientTab);
        // The linear gradient is waited for because it is not asserted to be present right after
        // the tab click.
        Ui.waitFor(() -> pair.getSvgData().contains("linearGradient"));
        editor.findViewById(R.id.radioOptionB).performClick();
        assertTrue(pair.getSvgData().contains("radialGradient"));
        assertFalse(pair.getSvgData().contains("linearGradient"));

        // split into its circle and square
        Ui.click(editor, R.id.colorPanelDone);
        Ui.click(editor, R.id.logoSplitButton);
        // The split removes the logo and adds its two parts after the star, so the first part is
        // at index 1.
        assertEquals(3, editor.logoEditor.state.items.size());
        assertFalse(editor.logoEditor.state.items.contains(pair));
        assertTrue(((SvgLogoObject) editor.logoEditor.state.items.get(1)).getSvgData().contains("radialGradient"));

        // a logo from elsewhere: a group whose shapes take two gradients, and a shape whose style
        // names its gradient after another property; each part keeps its gradients
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"200\" height=\"100\" viewBox=\"0 0 200 100\">"
                + gradient("a") + gradient("b") + gradient("c")
                + "<g><circle cx=\"30\" cy=\"50\" r=\"25\" fill=\"url(#a)\"/><circle cx=\"80\" cy=\"50\" r=\"25\" fill=\"url(#b)\"/></g>"
                + "<rect x=\"120\" y=\"25\" width=\"60\" height=\"50\" style=\"stroke:none;fill:url(#c)\"/></svg>";
        editor.logoEditor.addObject(new SvgLogoObject(svg, 300, 500, 800, 0, 0, 1, editor));
        Ui.tap(editor, 500, 800);
        Ui.click(editor, R.id.logoSplitButton);
        // The star, the two earlier parts and the two new parts make five; the group of circles
        // lands at index 3 and the rectangle at 4.
        assertEquals(5, editor.logoEditor.state.items.size());
        String circles = ((SvgLogoObject) editor.logoEditor.state.items.get(3)).getSvgData();
        assertTrue(circles.contains("id=\"a\"") && circles.contains("id=\"b\"") && !circles.contains("id=\"c\""));
        assertTrue(((SvgLogoObject) editor.logoEditor.state.items.get(4)).getSvgData().contains("id=\"c\""));
    }

    private static String gradient(String id) {
        // A two-stop linear gradient whose stop colours sit in style attributes.
        return "<linearGradient id=\"" + id + "\"><stop offset=\"0\" style=\"stop-color:#43A047\"/><stop offset=\"1\" style=\"stop-color:#1DE9B6\"/></linearGradient>";
    }

    /**
     * Opens the logo list and clicks the grid child at index; the added logo is taken as the last
     * item of the editor's list.
     */
    private SvgLogoObject addLogo(int index) {
        Ui.click(editor, R.id.tab_logo);
        Ui.click(editor, R.id.change_logo);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ((GridLayout) Ui.firstOf(list.getWindow().getDecorView(), GridLayout.class)).getChildAt(index).performClick();
        return (SvgLogoObject) editor.logoEditor.state.items.lastElement();
    }

    /** The colour the canvas shows at the logo's centre. */
    private int pixelAt(SvgLogoObject logo) {
        Bitmap shot = Ui.draw(editor.logoEditor);
        // The probe sits 30 canvas units below the logo's centre, read through the same screen
        // mapping the taps use.
        return shot.getPixel((int) Ui.screenX(editor, logo.getObjectX()), (int) Ui.screenY(editor, logo.getObjectY() + 30));
    }
}
