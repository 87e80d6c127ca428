package me.kareluo.ui;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for an option of the popup menu library (me.kareluo.ui), which is not served: one
 * option of a PopupMenuView, with the id and title of its menu item and an optional icon.
 */
public class OptionMenu {
    private final int id;
    private final CharSequence title;
    private Drawable icon;

    OptionMenu(int id, CharSequence title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public CharSequence getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
