package com.dravidex.logoplus;

import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.OptionMenu;

/**
 * Applies the chosen language filter, then refreshes the filter button and the list.
 */
class LanguageMenuItemListener implements OptionMenuView.OnOptionMenuClickListener {
    final LanguageMenuClickListener outer;

    LanguageMenuItemListener(LanguageMenuClickListener outer) {
        this.outer = outer;
    }

    public boolean onOptionMenuClick(int position, OptionMenu item) {

        // An unmatched item id leaves languageFilter unchanged. These strings must equal the ones
        // LanguageMenuClickListener switches on.
        switch (item.getId()) {
            case R.id.all_languages:
                outer.activity.colorAdapter.styleFilter = null;
                break;
            case R.id.arabic:
                outer.activity.colorAdapter.styleFilter = "arabic";
                break;
            case R.id.bengali:
                outer.activity.colorAdapter.styleFilter = "bengali";
                break;
            case R.id.cyrillic:
                outer.activity.colorAdapter.styleFilter = "cyrillic";
                break;
            case R.id.devanagari:
                outer.activity.colorAdapter.styleFilter = "devanagari";
                break;
            case R.id.greek:
                outer.activity.colorAdapter.styleFilter = "greek";
                break;
            case R.id.gujarati:
                outer.activity.colorAdapter.styleFilter = "gujarati";
                break;
            case R.id.hebrew:
                outer.activity.colorAdapter.styleFilter = "hebrew";
                break;
            case R.id.korean:
                outer.activity.colorAdapter.styleFilter = "korean";
                break;
            case R.id.latin:
                outer.activity.colorAdapter.styleFilter = "latin";
                break;
            case R.id.tamil:
                outer.activity.colorAdapter.styleFilter = "tamil";
                break;
            case R.id.telugu:
                outer.activity.colorAdapter.styleFilter = "telugu";
                break;
            case R.id.thai:
                outer.activity.colorAdapter.styleFilter = "thai";
                break;
            case R.id.vietnamese:
                outer.activity.colorAdapter.styleFilter = "vietnamese";
                break;
        }
        // The button looks selected whenever any language filter is active.
        if (outer.activity.colorAdapter.styleFilter != null) {
            outer.activity.findViewById(R.id.filterWebFonts).setBackgroundResource(R.drawable.web_fonts_filter_button_selected);
        } else {
            outer.activity.findViewById(R.id.filterWebFonts).setBackgroundResource(R.drawable.web_fonts_filter_button);
        }
        // Re-filters with the current search text so the new language takes effect together with
        // it.
        outer.activity.colorAdapter.filter(outer.searchView.getQuery().toString());
        outer.activity.toolRecycler.getRecycledViewPool().clear();
        outer.activity.colorAdapter.notifyDataSetChanged();
        return true;
    }
}
