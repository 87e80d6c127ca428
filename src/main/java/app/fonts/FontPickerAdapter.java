/*
 * Shows a picker in which each row previews the current design's text in that row's font, using
 * the design's bold and italic flags. The row's position decides the typeface: the first three
 * rows are the built-in monospace, sans-serif and serif families, and later rows load from
 * Utils.fontNames through the callback. The row matching the design's typeface index is
 * highlighted and shows the font name instead of the preview. A tap reports only the row's
 * position.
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
import com.dravidex.logoplus.Utils;
import com.dravidex.logoplus.designobjects.TextObject;

import java.util.List;

/**
 * Font picker adapter
 */

public class FontPickerAdapter extends RecyclerView.Adapter {

    public FontPickerCallback callback;
    /**
     * Only the names are read from these items; the typeface comes from the row position.
     */
    List items;

    public FontPickerAdapter(List<FontItem> items, FontPickerCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    public FontPickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_list_item, parent, false);
        return new FontPickerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void onItemClicked(FontPickerViewHolder holder, View v) {
        // Only the position identifies the font; isFreeFont is false, and the name and file name
        // are empty.
        callback.onFontSelected(holder.getBindingAdapterPosition(), false, "","");
    }

    /**
     * Indices 0 to 2 are the built-in families, and any other index is looked up in
     * Utils.fontNames, so fontIndex must fall inside that array. Bold and italic together map to
     * BOLD_ITALIC.
     */
    private Typeface createStyledTypeface(int fontIndex, boolean isBold, boolean isItalic) {
        Typeface tf = null;

        // Turns the two flags into one style: bold alone gives BOLD, italic alone ITALIC, both
        // BOLD_ITALIC, and neither leaves NORMAL.
        int style = Typeface.NORMAL;
        if (isBold && !isItalic) {
            style = Typeface.BOLD;
        }
        if (isItalic && !isBold) {
            style = Typeface.ITALIC;
        }
        if (isItalic && isBold) {
            style = Typeface.BOLD_ITALIC;
        }
        switch (fontIndex) {
            case 0:
                tf = Typeface.MONOSPACE;
                // NORMAL keeps the shared family constant, while any other style derives a styled
                // typeface with Typeface.create.
                if (style != Typeface.NORMAL) {
                    tf = Typeface.create(tf, style);
                }
                break;
            case 1:
                tf = Typeface.SANS_SERIF;
                if (style != Typeface.NORMAL) {
                    tf = Typeface.create(tf, style);
                }
                break;
            case 2:
                tf = Typeface.SERIF;
                if (style != Typeface.NORMAL) {
                    tf = Typeface.create(tf, style);
                }
                break;
            default:
                // Index 5, for example, loads Utils.fontNames[5]; false is passed as loadAssets,
                // unlike the true that the other adapters pass.
                tf = callback.createTypeface(false,Utils.fontNames[fontIndex], style);
        }

        return tf;
    }

    public static class FontPickerViewHolder extends RecyclerView.ViewHolder {

        public TextView idView;
        public TextView textView;

        public FontPickerViewHolder(View view) {
            super(view);
            idView = view.findViewById(R.id.rowID);
            textView = view.findViewById(R.id.rowText);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FontPickerViewHolder) holder, position);
    }

    public void bindItem(final FontPickerViewHolder viewHolder, final int position) {
        String fontName = ((FontItem) this.items.get(viewHolder.getBindingAdapterPosition())).getName();
        viewHolder.idView.setText(viewHolder.getBindingAdapterPosition() + 1 + ".");
        viewHolder.textView.setText(fontName);

        TextObject text = callback.getCurrentDesign();

        // With no current design, the row shows only the font name and its typeface is not set
        // here.
        if (text != null) {
            String[] lines = text.getText().split("\n");
            String first = lines[0];
            int len;
            // The preview is the first line of the design text cut to 30 characters:
            // "Hello\nWorld" shows "Hello", and a 45-character line shows its first 30.
            if (first.length() > 30) {
                len = 30;
            } else {
                len = first.length();
            }
            viewHolder.textView.setText(first.substring(0,len));
            // getTypeFace is compared with the row position, so the design's typeface is an index
            // into this list, and the same position picks the row's typeface below.
            if (text.getTypeFace() == viewHolder.getBindingAdapterPosition() ) {
                viewHolder.textView.setBackgroundColor(Color.parseColor("#89C3EF"));
                viewHolder.textView.setText(fontName);
            } else {
                viewHolder.textView.setBackgroundColor(Color.TRANSPARENT);
            }
            viewHolder.textView.setTypeface(createStyledTypeface(position, text.isBold(), text.isItalic()));
        }
        viewHolder.itemView.setOnClickListener(view -> onItemClicked(viewHolder, view));
    }

    public interface FontPickerCallback {
        void onFontSelected(int pos, boolean isFreeFont,String fontName,String filename);

        Typeface createTypeface(boolean loadAssets, String font, int styles);

        TextObject getCurrentDesign();
    }
}
