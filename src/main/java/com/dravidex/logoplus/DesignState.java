package com.dravidex.logoplus;

import android.content.Context;

import com.dravidex.logoplus.designobjects.PictureObject;
import com.dravidex.logoplus.designobjects.SvgLogoObject;
import com.dravidex.logoplus.designobjects.TextObject;

import java.util.Vector;

/**
 * One state of the design: its objects and the canvas and background settings. LogoEditor's
 * getters say which field holds which setting (the canvas size is in primaryColor and
 * secondaryColor, the grid switch in visible, the background colour in selectedIndex, ...).
 */
public class DesignState {
    public Vector items = new Vector();
    public int primaryColor;
    public int secondaryColor;
    public int selectedIndex = -1;
    public int type;
    public String label = "";
    public int fontIndex;
    public int alignment;
    public Integer shadowColor = 0;
    public String fontPath = "";
    public int spacing = 50;
    public int alpha = 255;
    public String fontFamily = "";
    public String tag = "";
    public int alphaLevel = 255;
    public int scaleX;
    public int rotation;
    public int scaleY;
    public int offsetX;
    public boolean locked;
    public boolean visible;
    public int color;

    public DesignState() {
    }

    /**
     * A snapshot of state: every object is copied with its id, so the copies share the cached
     * renders of the originals.
     */
    public DesignState(DesignState state, Context context) {
        for (Object object : state.items) {
            if (object instanceof TextObject) {
                items.add(new TextObject((TextObject) object, context, true));
            } else if (object instanceof SvgLogoObject) {
                items.add(new SvgLogoObject((SvgLogoObject) object, context, true));
            } else if (object instanceof PictureObject) {
                items.add(new PictureObject((PictureObject) object, context, true));
            }
        }
        primaryColor = state.primaryColor;
        secondaryColor = state.secondaryColor;
        selectedIndex = state.selectedIndex;
        type = state.type;
        label = state.label;
        fontIndex = state.fontIndex;
        alignment = state.alignment;
        shadowColor = state.shadowColor;
        fontPath = state.fontPath;
        spacing = state.spacing;
        alpha = state.alpha;
        fontFamily = state.fontFamily;
        tag = state.tag;
        alphaLevel = state.alphaLevel;
        scaleX = state.scaleX;
        rotation = state.rotation;
        scaleY = state.scaleY;
        offsetX = state.offsetX;
        locked = state.locked;
        visible = state.visible;
        color = state.color;
    }
}
