/*
 * Backs a reorderable, multi-select list of custom fonts for a RecyclerView driven by the
 * advrecyclerview drag manager. Each row shows its 1-based position, the font name drawn in its
 * own typeface, a checkbox and a delete control. Checkbox presses update each FontItem's selected
 * flag and report the new count through CustomFontListener. Drags that start on a row's handle
 * move the item in the list, save the new order through Utils and notify the FontListCallback.
 * Delete clicks and typeface creation also go to that callback, which receives this adapter along
 * with the font.
 */
package app.fonts;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.Utils;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomFontAdapter extends RecyclerView.Adapter implements DraggableItemAdapter {

    /**
     * Rows in display order; drag moves, selection and lookups all read and change this list in
     * place, and setFonts replaces it.
     */
    List items;
    public FontListAdapter.FontListCallback fontCallback;
    public CustomFontListener selectionListener;

    SharedPreferences prefs;

    public CustomFontAdapter(List<FontItem> items, FontListAdapter.FontListCallback callback, CustomFontListener selectionListener, SharedPreferences prefs) {
        // Stable ids let RecyclerView keep track of rows as they move, and getItemId supplies them
        // from each FontItem's id.
        this.setHasStableIds(true);
        this.prefs = prefs;
        this.items = items;
        // Every font starts unselected, so the caller's FontItem objects lose any earlier
        // selection when the adapter is built.
        for (FontItem font : items) {
            font.setSelected(false);
        }
        this.fontCallback = callback;
        this.selectionListener = selectionListener;
    }

    @Override
    public CustomFontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_font_list_item, parent, false);
        return new CustomFontViewHolder(view);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        return getDraggableRange((CustomFontViewHolder) holder, position);
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        return isTouchInsideHandle((CustomFontViewHolder) holder, position, x, y);
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean dropped) {

    }

    @Override
    public void onItemDragStarted(int position) {

    }

    @Override
    public boolean onCheckCanDrop(int fromPosition, int toPosition) {
        return false;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Removing and then inserting shifts the rows in between. With [A, B, C], moving 0 to 2
        // removes A to give [B, C], then inserts it at 2 for [B, C, A].
        FontItem moved = (FontItem) items.remove(fromPosition);
        items.add(toPosition, moved);
        Utils.saveCustomFontsOrder(this.items, prefs);
        // A full refresh rather than a single move notice, since every row's number label depends
        // on its position.
        notifyDataSetChanged();
        fontCallback.onOrderChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The FontItem id converted with intValue; two fonts with the same id would share a stable
        // id.
        return ((FontItem) items.get(position)).getId().intValue();
    }

    public ItemDraggableRange getDraggableRange(CustomFontViewHolder holder, int position) {
        return null;
    }

    public boolean isTouchInsideHandle(CustomFontViewHolder holder, int position, int touchX, int touchY) {
        View dragHandle = holder.dragHandle;
        int w = dragHandle.getWidth();
        int h = dragHandle.getHeight();
        int x0 = dragHandle.getLeft();
        int y0 = dragHandle.getTop();

        // Half-open bounds taken from the handle's own left and top: a handle at left 10 with
        // width 40 accepts x from 10 to 49, but not 50.
        return touchX >= x0 && touchX < x0 + w &&
                touchY >= y0 && touchY < y0 + h;
    }

    /**
     * Marks every row, redraws them all and reports the resulting count, which is the list size
     * when selecting and 0 when clearing.
     */
    public void setAllSelected(boolean isSelected) {
        for (FontItem itm : (List<FontItem>) items) {
            itm.setSelected(isSelected);
        }
        this.notifyDataSetChanged();
        selectionListener.onSelectionCountChanged(countSelected());
    }

    /**
     * Swaps in a new list and clears its selection; setAllSelected already redraws and reports 0,
     * and the listener is then told 0 again directly.
     */
    public void setFonts(List<FontItem> items) {
        this.items = items;
        setAllSelected(false);
        selectionListener.onSelectionCountChanged(0);
        this.notifyDataSetChanged();;
    }

    public int countSelected() {
        int count = 0;
        for (FontItem itm : (List<FontItem>) items) {
            if (itm.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the index of the first font whose name contains the query, ignoring case; 0 if none matches
     * @param fontName the query to look for in the font names
     * @return the index of the first matching font, 0 if none matches
     */
    public int indexOfMatch(String fontName) {
        for (FontItem font : (List<FontItem>) items) {
            // Both sides are lowercased, so a query of "ser" matches "Serif", and an empty query
            // matches the first font.
            if (font.getName().toLowerCase().contains(fontName.toLowerCase())) {
                return items.indexOf(font);
            }
        }
        return 0;
    }

    public interface CustomFontListener {
        void onSelectionCountChanged(int count);
    }

    public List getSelectedFonts() {
        // A new list of the selected fonts in display order; adding or removing entries in it
        // leaves the adapter's own list as it is.
        List selected = Collections.synchronizedList(new ArrayList<>());

        for (FontItem font : (List<FontItem>) items) {
            if (font.isSelected()) {
                selected.add(font);
            }
        }
        return selected;
    }

    public static class CustomFontViewHolder extends AbstractDraggableItemViewHolder {

        TextView idView;
        TextView nameView;
        View dragHandle;
        View deleteButton;
        CheckBox checkBox;

        public CustomFontViewHolder(View view) {
            super(view);
            idView = view.findViewById(R.id.fontId);
            nameView = view.findViewById(R.id.fontName);
            dragHandle = view.findViewById(R.id.dragHandle);
            deleteButton = view.findViewById(R.id.deleteFont);
            checkBox = view.findViewById(R.id.fontCheckbox);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCustomItem((CustomFontViewHolder) holder, position);
    }

    public void bindCustomItem(final CustomFontViewHolder viewHolder, final int position) {
        final FontItem item = (FontItem) items.get(position);
        // Labels count from 1 by binding position, so a moved row's number is right only after the
        // full refresh in onMoveItem.
        viewHolder.idView.setText(viewHolder.getBindingAdapterPosition() + 1 + "");
        viewHolder.nameView.setText(item.getName());
        viewHolder.nameView.setTypeface(fontCallback.createTypeface(true, item.getFileName(), Typeface.NORMAL));
        viewHolder.deleteButton.setOnClickListener(view -> onDeleteClicked(item, view));
        // The checkbox state is set before the new listener is attached, so a listener left from
        // an earlier bind can still fire here; onCheckChanged ignores that call because the change
        // is not a press.
        viewHolder.checkBox.setChecked(item.isSelected());
        viewHolder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onCheckChanged(item, compoundButton, isChecked));
    }

    private void onDeleteClicked(FontItem font, View view) {
        // Passes the font's name and file name together with this adapter to the callback.
        fontCallback.onFontRequested(font.getName(),font.getFileName(), this);
    }

    private void onCheckChanged(FontItem item, CompoundButton button, boolean isChecked) {
        if (!button.isPressed()) {
            // only trust user input checks
            return;
        }
        item.setSelected(isChecked);
        // The count is recomputed over all items on every press.
        selectionListener.onSelectionCountChanged(countSelected());
    }

}
