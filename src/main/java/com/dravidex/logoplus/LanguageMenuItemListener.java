package com.dravidex.logoplus;

import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.a_2;

/**
 * Applies the chosen language filter, then refreshes the filter button and the list.
 */
class LanguageMenuItemListener implements OptionMenuView.a_2 {
    final LanguageMenuClickListener outer;

    LanguageMenuItemListener(LanguageMenuClickListener outer) {
        this.outer = outer;
    }

    public boolean a(int menuId, a_2 item) {

        // An unmatched item id leaves languageFilter unchanged. These strings must equal the ones
        // LanguageMenuClickListener switches on.
        switch (item.a()) {
            case R.id.all_languages:
                outer.activity.colorAdapter.languageFilter = null;
                break;
            case R.id.arabic:
                outer.activity.colorAdapter.languageFilter = "arabic";
                break;
            case R.id.bengali:
                outer.activity.colorAdapter.languageFilter = "bengali";
                break;
            case R.id.cyrillic:
                outer.activity.colorAdapter.languageFilter = "cyrillic";
                break;
            case R.id.devanagari:
                outer.activity.colorAdapter.languageFilter = "devanagari";
                break;
            case R.id.greek:
                outer.activity.colorAdapter.languageFilter = "greek";
                break;
            case R.id.gujarati:
                outer.activity.colorAdapter.languageFilter = "gujarati";
                break;
            case R.id.hebrew:
                outer.activity.colorAdapter.languageFilter = "hebrew";
                break;
            case R.id.korean:
                outer.activity.colorAdapter.languageFilter = "korean";
                break;
            case R.id.latin:
                outer.activity.colorAdapter.languageFilter = "latin";
                break;
            case R.id.tamil:
                outer.activity.colorAdapter.languageFilter = "tamil";
                break;
            case R.id.telugu:
                outer.activity.colorAdapter.languageFilter = "telugu";
                break;
            case R.id.thai:
                outer.activity.colorAdapter.languageFilter = "thai";
                break;
            case R.id.vietnamese:
                outer.activity.colorAdapter.languageFilter = "vietnamese";
                break;
        }
        // The button looks selected whenever any language filter is active.
        if (outer.activity.colorAdapter.languageFilter != null) {
            outer.activity.findViewById(R.id.filterWebFonts).setBackgroundResource(R.drawable.web_fonts_filter_button_selected);
        } else {
            outer.activity.findViewById(R.id.filterWebFonts).setBackgroundResource(R.drawable.web_fonts_filter_button);
        }
        // Re-filters with the current search text so the new language takes effect together with
        // it.
        outer.activity.colorAdapter.filter(outer.searchView.getQuery().toString());
        outer.activity.toolRecycler.getRecycledViewPool().b();
        outer.activity.colorAdapter.notifyDataSetChanged();
        return true;
    }
}
