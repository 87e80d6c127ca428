/*
 * Builds and shows a popup of script languages for filtering web fonts, with
 * LanguageMenuItemListener handling the chosen item through its reference back here. Before
 * showing the popup, it puts the selected icon on the item that matches the adapter's styleFilter.
 * The popup replaces the activity's fontMenu field and is shown only while the activity is not
 * finishing and the application reports it visible.
 */
package com.dravidex.logoplus;

import com.dravidex.logoplus.activity.LogoMakerActivity;

import android.view.View;
import android.widget.SearchView;

import androidx.appcompat.view.menu.MenuBuilder;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.PopupMenuView;

public class LanguageMenuClickListener implements View.OnClickListener {
    final LogoMakerActivity activity;
    final SearchView searchView;

    public LanguageMenuClickListener(LogoMakerActivity activity, SearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    public void onClick(View view) {
        activity.fontMenu = new PopupMenuView(activity.appContext, R.menu.filter_language_menu, new MenuBuilder(activity.appContext), LogoMakerActivity.hideLetterSpacing);
        activity.fontMenu.setOnMenuClickListener(new LanguageMenuItemListener(this));
        String language = activity.webFontAdapter.styleFilter;
        // Menu position of the current language; 0 is "all languages"
        int index = 0;
        // There is no default case, so null or an unlisted language leaves index at 0. The listed
        // names take positions 1 to 13 in alphabetical order; for example, "greek" gives 5.
        if (language != null) {
            switch (language) {
                case "arabic":
                    index = 1;
                    break;
                case "bengali":
                    index = 2;
                    break;
                case "cyrillic":
                    index = 3;
                    break;
                case "devanagari":
                    index = 4;
                    break;
                case "greek":
                    index = 5;
                    break;
                case "gujarati":
                    index = 6;
                    break;
                case "hebrew":
                    index = 7;
                    break;
                case "korean":
                    index = 8;
                    break;
                case "latin":
                    index = 9;
                    break;
                case "tamil":
                    index = 10;
                    break;
                case "telugu":
                    index = 11;
                    break;
                case "thai":
                    index = 12;
                    break;
                case "vietnamese":
                    index = 13;
                    break;
            }
        }
        // The icon goes on the computed position, so the menu resource must list its items in that
        // same order.
        OptionMenu item = activity.fontMenu.getMenuItems().get(index);
        item.setIcon(activity.getResources().getDrawable(R.drawable.web_font_language_selected));
        if (!activity.isFinishing() && DraviDexApplication.isActivityVisible()) {
            activity.fontMenu.show(view);
        }
    }
}
