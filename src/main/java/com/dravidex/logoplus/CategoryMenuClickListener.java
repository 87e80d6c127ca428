/*
 * Opens a popup menu of font categories when its view is clicked, marks the item for the adapter's
 * current familyFilter with a selected icon, and hands item clicks to CategoryMenuItemListener,
 * which keeps a reference back here to reach the activity and search view. The popup is stored in
 * the activity's fontMenu field, replacing any earlier one. It is shown only while the activity is
 * not finishing and the application reports it visible.
 */
package com.dravidex.logoplus;

import com.dravidex.logoplus.activity.LogoMakerActivity;

import android.view.View;
import android.widget.SearchView;

import androidx.appcompat.view.menu.MenuBuilder;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.PopupMenuView;

public class CategoryMenuClickListener implements View.OnClickListener {
    final LogoMakerActivity activity;
    final SearchView searchView;

    public CategoryMenuClickListener(LogoMakerActivity activity, SearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    public void onClick(View view) {
        activity.fontMenu = new PopupMenuView(activity.appContext, R.menu.filter_category_menu, new MenuBuilder(activity.appContext), LogoMakerActivity.hideLetterSpacing);
        activity.fontMenu.setOnMenuClickListener(new CategoryMenuItemListener(this));
        String category = activity.webFontAdapter.familyFilter;
        // Menu position of the current category; 0 is "all categories"
        int index = 0;
        // A null filter keeps index 0. Otherwise two steps run: the first switch ranks each known
        // name, and the second shifts that rank by one to move past the "all" entry. For example,
        // "display" ranks 2 and ends at menu position 3, while an unknown name ranks -1 and falls
        // back to 0.
        if (category != null) {
            switch (category) {
                case "serif":
                    index = 0;
                    break;
                case "sans-serif":
                    index = 1;
                    break;
                case "display":
                    index = 2;
                    break;
                case "handwriting":
                    index = 3;
                    break;
                case "monospace":
                    index = 4;
                    break;
                default:
                    index = -1;
                    break;
            }
            switch (index) {
                case 0:
                    index = 1;
                    break;
                case 1:
                    index = 2;
                    break;
                case 2:
                    index = 3;
                    break;
                case 3:
                    index = 4;
                    break;
                case 4:
                    index = 5;
                    break;
                default:
                    index = 0;
                    break;
            }
        }
        // The icon goes on the computed position, so this relies on the menu resource listing its
        // items in that same order.
        OptionMenu item = activity.fontMenu.getMenuItems().get(index);
        item.setIcon(activity.getResources().getDrawable(R.drawable.web_font_language_selected));
        if (!activity.isFinishing() && DraviDexApplication.isActivityVisible()) {
            activity.fontMenu.show(view);
        }
    }
}
