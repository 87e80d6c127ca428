package com.dravidex.logoplus;

import android.view.View;
import android.widget.SearchView;

import androidx.appcompat.view.menu.g;

import me.kareluo.ui.a_2;
import me.kareluo.ui.b_2;

/**
 * Opens the font category menu with the current category's item marked.
 */
class CategoryMenuClickListener implements View.OnClickListener {
    final DraviDexActivity activity;
    final SearchView searchView;

    CategoryMenuClickListener(DraviDexActivity activity, SearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    public void onClick(View view) {
        activity.fontMenu = new b_2(activity.appContext, R.menu.filter_category_menu, new g(activity.appContext), DraviDexActivity.hideLetterSpacing);
        activity.fontMenu.a(new CategoryMenuItemListener(this));
        String category = activity.colorAdapter.categoryFilter;
        // Menu position of the current category; 0 is "all categories"
        int index = 0;
        if (category != null) {
            // The first switch gives the category's order, with -1 for unknown. The second shifts
            // it one past "all categories".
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
            // E.g. "serif" becomes 0 and then 1, while an unknown category falls back to 0.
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
        // Positions must match the item order in filter_category_menu.
        a_2 item = (a_2) activity.fontMenu.e().get(index);
        item.a(activity.getResources().getDrawable(R.drawable.web_font_language_selected));
        if (!activity.isFinishing() && DraviDexApplication.isActivityVisible()) {
            activity.fontMenu.a(view);
        }
    }
}
