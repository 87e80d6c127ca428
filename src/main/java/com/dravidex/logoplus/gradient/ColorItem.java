/*
 * Holds a key and a color as public, nullable Integer fields.
 */
package com.dravidex.logoplus.gradient;

public class ColorItem {
    public Integer key;
    public Integer color;

    public ColorItem(Integer key, Integer color) {
        this.key = key;
        this.color = color;
    }
}
