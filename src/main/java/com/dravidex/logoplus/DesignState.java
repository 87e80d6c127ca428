/*
 * Carries everything one design is made of: its objects and the canvas and background settings,
 * all as public fields that other code reads and writes directly. The copy constructor makes a
 * snapshot by rebuilding each text, logo and picture through that object's own copy constructor
 * and then copying every setting field one by one. A new setting field therefore needs a matching
 * line in the copy constructor, or snapshots lose it.
 */
package com.dravidex.logoplus;

import android.content.Context;

import com.dravidex.logoplus.designobjects.PictureObject;
import com.dravidex.logoplus.designobjects.SvgLogoObject;
import com.dravidex.logoplus.designobjects.TextObject;

import java.util.Vector;

/**
 * One state of the design: its objects and the canvas and background settings.
 */
public class DesignState {
    /**
     * A raw Vector of design objects; the copy constructor keeps only TextObject, SvgLogoObject
     * and PictureObject items.
     */
    public Vector items = new Vector();
    public int canvasWidth;
    public int canvasHeight;
    /**
     * -1 is the colour int 0xFFFFFFFF, opaque white.
     */
    public int bgColor = -1;
    public int bgTextureDrawable;
    public String bgCustomTextureDrawable = "";
    public int bgTextureScale;
    public int bgTextureTileMode;
    /**
     * Boxed, unlike the other texture fields. It is 0 by default; the activity sets a built-in
     * texture's number from 1 up, or -1 for an own image whose path is in
     * bgCustomTextureBlendDrawable.
     */
    public Integer bgTextureBlendDrawable = 0;
    public String bgCustomTextureBlendDrawable = "";
    /**
     * Defaults: filter strength 50 and a full filter opacity of 255.
     */
    public int bgTextureFilterAdjuster = 50;
    public int bgTextureFilterOpacity = 255;
    public String bgTextureFilterType = "";
    public String bgGradient = "";
    public int bgOpacity = 255;
    public int bgBorderRadiusTopRight;
    public int bgBorderRadiusTopLeft;
    public int bgBorderRadiusBottomLeft;
    public int bgBorderRadiusBottomRight;
    public boolean multipleSelectionMode;
    public boolean showGrid;
    public int currentColor;

    /**
     * An empty design on a white background; the canvas size stays 0 until it is set.
     */
    public DesignState() {
    }

    /**
     * A snapshot of state: every object is copied with its id, so the copies share the cached
     * renders of the originals.
     */
    public DesignState(DesignState state, Context context) {
        // Items of any other kind are left out of the snapshot.
        for (Object object : state.items) {
            if (object instanceof TextObject) {
                items.add(new TextObject((TextObject) object, context, true));
            } else if (object instanceof SvgLogoObject) {
                items.add(new SvgLogoObject((SvgLogoObject) object, context, true));
            } else if (object instanceof PictureObject) {
                items.add(new PictureObject((PictureObject) object, context, true));
            }
        }
        // Strings and the boxed Integer are shared, not copied; they cannot change, so sharing
        // them leaves the snapshot independent of the original.
        canvasWidth = state.canvasWidth;
        canvasHeight = state.canvasHeight;
        bgColor = state.bgColor;
        bgTextureDrawable = state.bgTextureDrawable;
        bgCustomTextureDrawable = state.bgCustomTextureDrawable;
        bgTextureScale = state.bgTextureScale;
        bgTextureTileMode = state.bgTextureTileMode;
        bgTextureBlendDrawable = state.bgTextureBlendDrawable;
        bgCustomTextureBlendDrawable = state.bgCustomTextureBlendDrawable;
        bgTextureFilterAdjuster = state.bgTextureFilterAdjuster;
        bgTextureFilterOpacity = state.bgTextureFilterOpacity;
        bgTextureFilterType = state.bgTextureFilterType;
        bgGradient = state.bgGradient;
        bgOpacity = state.bgOpacity;
        bgBorderRadiusTopRight = state.bgBorderRadiusTopRight;
        bgBorderRadiusTopLeft = state.bgBorderRadiusTopLeft;
        bgBorderRadiusBottomLeft = state.bgBorderRadiusBottomLeft;
        bgBorderRadiusBottomRight = state.bgBorderRadiusBottomRight;
        multipleSelectionMode = state.multipleSelectionMode;
        showGrid = state.showGrid;
        currentColor = state.currentColor;
    }
}
