/*
 * Applies a category chosen from the popup built by CategoryMenuClickListener. It sets or clears
 * the adapter's familyFilter, updates the category button's background, then refilters the font
 * list with the search view's current text and redraws it.
 */
package com.dravidex.logoplus;

import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.OptionMenu;

class CategoryMenuItemListener implements OptionMenuView.OnOptionMenuClickListener {
    final CategoryMenuClickListener outer;

    CategoryMenuItemListener(CategoryMenuClickListener outer) {
        this.outer = outer;
    }

    public boolean onOptionMenuClick(int position, OptionMenu item) {
        // The "all" item sets familyFilter to null, meaning no category filter. An id not listed
        // here leaves familyFilter as it was.
        switch (item.getId()) {
            case R.id.all_font_categories:
                outer.activity.webFontAdapter.familyFilter = null;
                break;
            case R.id.fc_display:
                outer.activity.webFontAdapter.familyFilter = "display";
                break;
            case R.id.fc_handwriting:
                outer.activity.webFontAdapter.familyFilter = "handwriting";
                break;
            case R.id.fc_monospace:
                outer.activity.webFontAdapter.familyFilter = "monospace";
                break;
            case R.id.fc_sans_serif:
                outer.activity.webFontAdapter.familyFilter = "sans-serif";
                break;
            case R.id.fc_serif:
                outer.activity.webFontAdapter.familyFilter = "serif";
                break;
        }
        // The selected background shows whenever any category is active.
        if (outer.activity.webFontAdapter.familyFilter != null) {
            outer.activity.findViewById(R.id.filterWebFontsCategory).setBackgroundResource(R.drawable.web_fonts_filter_button_selected);
        } else {
            outer.activity.findViewById(R.id.filterWebFontsCategory).setBackgroundResource(R.drawable.web_fonts_filter_button);
        }
        // The current query is reapplied so the category combines with whatever text is typed.
        // Clearing the recycled view pool discards cached item views before the full rebind.
        outer.activity.webFontAdapter.filter(outer.searchView.getQuery().toString());
        outer.activity.toolRecycler.getRecycledViewPool().clear();
        outer.activity.webFontAdapter.notifyDataSetChanged();
        // Returning true reports the click as handled.
        return true;
    }
}
