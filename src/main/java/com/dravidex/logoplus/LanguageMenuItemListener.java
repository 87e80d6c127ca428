/*
 * Handles a pick from the language popup. It stores the chosen language in the adapter's
 * styleFilter, or null for all languages, and sets the filter button's background to match. It
 * then rebuilds the font list: the list is refiltered with the search view's current text so the
 * language and the typed query apply together, and its recycled views are dropped before
 * notifyDataSetChanged rebinds every row.
 */
package com.dravidex.logoplus;

import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.OptionMenu;

class LanguageMenuItemListener implements OptionMenuView.OnOptionMenuClickListener {
    final LanguageMenuClickListener outer;

    LanguageMenuItemListener(LanguageMenuClickListener outer) {
        this.outer = outer;
    }

    public boolean onOptionMenuClick(int position, OptionMenu item) {

        // Each id maps to the lowercase name that LanguageMenuClickListener later reads back to
        // mark the selected item. An id not listed leaves styleFilter unchanged.
        switch (item.getId()) {
            case R.id.all_languages:
                outer.activity.webFontAdapter.styleFilter = null;
                break;
            case R.id.arabic:
                outer.activity.webFontAdapter.styleFilter = "arabic";
                break;
            case R.id.bengali:
                outer.activity.webFontAdapter.styleFilter = "bengali";
                break;
            case R.id.cyrillic:
                outer.activity.webFontAdapter.styleFilter = "cyrillic";
                break;
            case R.id.devanagari:
                outer.activity.webFontAdapter.styleFilter = "devanagari";
                break;
            case R.id.greek:
                outer.activity.webFontAdapter.styleFilter = "greek";
                break;
            case R.id.gujarati:
                outer.activity.webFontAdapter.styleFilter = "gujarati";
                break;
            case R.id.hebrew:
                outer.activity.webFontAdapter.styleFilter = "hebrew";
                break;
            case R.id.korean:
                outer.activity.webFontAdapter.styleFilter = "korean";
                break;
            case R.id.latin:
                outer.activity.webFontAdapter.styleFilter = "latin";
                break;
            case R.id.tamil:
                outer.activity.webFontAdapter.styleFilter = "tamil";
                break;
            case R.id.telugu:
                outer.activity.webFontAdapter.styleFilter = "telugu";
                break;
            case R.id.thai:
                outer.activity.webFontAdapter.styleFilter = "thai";
                break;
            case R.id.vietnamese:
                outer.activity.webFontAdapter.styleFilter = "vietnamese";
                break;
        }
        // The selected background shows whenever any language is active, that is, whenever
        // styleFilter is not null.
        if (outer.activity.webFontAdapter.styleFilter != null) {
            outer.activity.findViewById(R.id.filterWebFonts).setBackgroundResource(R.drawable.web_fonts_filter_button_selected);
        } else {
            outer.activity.findViewById(R.id.filterWebFonts).setBackgroundResource(R.drawable.web_fonts_filter_button);
        }
        outer.activity.webFontAdapter.filter(outer.searchView.getQuery().toString());
        outer.activity.toolRecycler.getRecycledViewPool().clear();
        outer.activity.webFontAdapter.notifyDataSetChanged();
        // Returning true marks the click as handled by this listener.
        return true;
    }
}
