/*
 * Lists fonts for selection, with each row numbered from 1, drawn in its own typeface, and the
 * font currently in use highlighted. The displayed list can be narrowed by a case-insensitive name
 * filter, which rebuilds it from a copy taken at construction. A tap reports the font through
 * FontListCallback.onFontSelected, and a long press reports it through onFontRequested.
 */
package app.fonts;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Font list adapter
 */

public class FontListAdapter extends RecyclerView.Adapter {

    public FontListCallback callback;
    /**
     * The shown rows; filter clears and refills this same list object, which is the one passed to
     * the constructor.
     */
    public List items;
    /**
     * Snapshot of the fonts given at construction and the source for every filter pass; later
     * changes to items do not reach it.
     */
    List allItems;

    public FontListAdapter(List<FontItem> items, FontListCallback callback) {
        this.items = items;
        this.callback = callback;
        this.allItems = Collections.synchronizedList(new ArrayList());
        if (items.size() > 0) {
            this.allItems.addAll(items);
        }
    }

    @Override
    public FontListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_list_item, parent, false);
        return new FontListViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void onFontClicked(FontItem font, View v) {
        // Position -1 and isFreeFont true; the font is identified only by its name and file name.
        callback.onFontSelected(-1, true, font.getName(), font.getFileName());
    }

    private boolean onFontLongClicked(FontItem font, View v) {
        // Returning true consumes the long press, so the click listener does not also fire.
        callback.onFontRequested(font.getName(), font.getFileName(),null);
        return true;
    }

    /**
     * Changes the list without notifying observers, so the view redraws only when told. An empty
     * text restores all fonts, and "ser" keeps every name containing it in any case, such as
     * "Serif".
     */
    public void filter(final String text) {

        if(items!=null && allItems!=null ) {
            // Clear the filter list
            items.clear();

            // If there is no filter word
            if (text.isEmpty()) {
                // Return to default list
                items.addAll(allItems);
            } else {
                String word = text.toLowerCase();
                // Iterate in search list
                for (FontItem item : (List<FontItem>) allItems) {
                    // If searched char sequence is a subset of default item   ignore case
                    if (item.getName().toLowerCase().contains(word)) {
                        // add it to items
                        items.add(item);
                    }
                }
            }
        }
    }

    /**
     * Returns the position of the font with the given file name, -1 if not found
     * @param fontName the file name of the font
     * @return the position of the font with the given file name, -1 if not found
     */
    public int indexOfFont(String fontName) {
        // An exact, case-sensitive file-name match, searched in the currently filtered rows, so
        // the result is a position in the filtered view.
        for (FontItem font : (List<FontItem>) items) {
            if (font.getFileName().equals(fontName)) {
                return items.indexOf(font);
            }
        }
        return -1;
    }

    public static class FontListViewHolder extends RecyclerView.ViewHolder {

        public TextView idView;
        public TextView textView;

        public FontListViewHolder(View view) {
            super(view);
            idView = view.findViewById(R.id.rowID);
            textView = view.findViewById(R.id.rowText);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FontListViewHolder) holder, position);
    }

    public void bindItem(final FontListViewHolder viewHolder, final int position) {
        FontItem item = (FontItem) items.get(position);
        viewHolder.idView.setText(viewHolder.getBindingAdapterPosition() + 1 + ".");
        viewHolder.textView.setText(item.getName());
        viewHolder.textView.setTypeface(callback.createTypeface(true, item.getFileName(), Typeface.NORMAL));

        // Highlights only the row whose file name equals the callback's current font name; every
        // other row is reset to transparent, since rows are recycled.
        if (callback.getCurrentFontName().equals(item.getFileName())) {
            viewHolder.textView.setBackgroundColor(Color.parseColor("#89C3EF"));
        } else {
            viewHolder.textView.setBackgroundColor(Color.TRANSPARENT);
        }

        viewHolder.itemView.setOnClickListener(view -> onFontClicked(item, view));
        viewHolder.itemView.setOnLongClickListener(view -> onFontLongClicked(item, view));
    }

    /**
     * Host hooks called by both this adapter and CustomFontAdapter; delete and reorder events
     * arrive here with the CustomFontAdapter, or with null from a long press in this list.
     */
    public interface FontListCallback {
        void onFontSelected(int pos, boolean isFreeFont, String fontName, String filename);

        String getCurrentFontName();

        Typeface createTypeface(boolean loadAssets, String fontDisplayName, int styles);

        void onFontRequested(String fontName, String filename, CustomFontAdapter customFontAdapter);


        void onOrderChanged();
    }
}
