package com.dravidex.logoplus;

import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.a_2;

class CategoryMenuItemListener implements OptionMenuView.a_2 {
    final CategoryMenuClickListener outer;

    CategoryMenuItemListener(CategoryMenuClickListener outer) {
        this.outer = outer;
    }

    /**
     * Unmatched ids leave categoryFilter as it was. These strings must equal the ones
     * CategoryMenuClickListener expects.
     */
    public boolean a(int menuId, a_2 item) {
        switch (item.a()) {
            case R.id.all_font_categories:
                outer.activity.colorAdapter.categoryFilter = null;
                break;
            case R.id.fc_display:
                outer.activity.colorAdapter.categoryFilter = "display";
                break;
            case R.id.fc_handwriting:
                outer.activity.colorAdapter.categoryFilter = "handwriting";
                break;
            case R.id.fc_monospace:
                outer.activity.colorAdapter.categoryFilter = "monospace";
                break;
            case R.id.fc_sans_serif:
                outer.activity.colorAdapter.categoryFilter = "sans-serif";
                break;
            case R.id.fc_serif:
                outer.activity.colorAdapter.categoryFilter = "serif";
                break;
        }
        // The button is highlighted while any category filter is set.
        if (outer.activity.colorAdapter.categoryFilter != null) {
            outer.activity.findViewById(R.id.filterWebFontsCategory).setBackgroundResource(R.drawable.web_fonts_filter_button_selected);
        } else {
            outer.activity.findViewById(R.id.filterWebFontsCategory).setBackgroundResource(R.drawable.web_fonts_filter_button);
        }
        // The search query is reapplied so the new category takes effect together with the current
        // search text.
        outer.activity.colorAdapter.filter(outer.searchView.getQuery().toString());
        outer.activity.toolRecycler.getRecycledViewPool().b();
        outer.activity.colorAdapter.notifyDataSetChanged();
        return true;
    }
}
