/*
 * Shows a list of category strings as lowercased text rows in a RecyclerView and reports taps to a
 * CategoryListener by row position. The caller owns the list and can replace it with
 * setCategories. setSelectedIndex marks one row, which bindItem colours with the primary colour
 * while every other row is black. Selection and search text are only stored here, and nothing in
 * this class refreshes rows, so changes appear only when rows are next bound.
 */
package app.frames;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.R;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {
    public CategoryListener listener;
    /**
     * Stored for callers through getSearchText; nothing in this class filters on it.
     */
    private String searchText = "";
    /**
     * -1 means no row is selected, and getSelectedCategory returns "" for it.
     */
    private int selectedIndex = -1;
    public List<String> categories = null;

    public interface CategoryListener {
        void onCategorySelected(int position);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView categoryText;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.categoryText = (TextView) itemView.findViewById(R.id.categoryText);
        }
    }

    public CategoryAdapter(List<String> categories, CategoryListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    private void onCategoryClick(CategoryViewHolder holder, View v) {
        // Ignores taps on a row whose position is unknown (-1) or past the end of the list, for
        // example after the list was swapped for a shorter one.
        if (holder.getBindingAdapterPosition() > -1 && holder.getBindingAdapterPosition() < this.categories.size()) {
            this.listener.onCategorySelected(holder.getBindingAdapterPosition());
        }
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CategoryViewHolder) holder, position);
    }

    public String getSearchText() {
        return this.searchText;
    }

    public String getSelectedCategory() {
        List<String> list = this.categories;
        // Returns "" instead of throwing when no list is set or the index is out of range: with
        // three categories, indices -1 and 3 both give "".
        if (list == null || this.selectedIndex <= -1 || this.selectedIndex >= list.size()) {
            return "";
        }
        return this.categories.get(this.selectedIndex);
    }

    public void bindItem(CategoryViewHolder holder, int position) {
        holder.categoryText.setText(this.categories.get(holder.getBindingAdapterPosition()).toLowerCase());
        holder.categoryText.setOnClickListener(view -> onCategoryClick(holder, view));
        // The highlight compares against the position argument, while the text uses the binding
        // position.
        if (this.selectedIndex == -1 || this.selectedIndex != position) {
            holder.categoryText.setBackgroundColor(Color.BLACK);
        } else {
            holder.categoryText.setBackgroundColor(holder.categoryText.getContext().getColor(R.color.colorPrimaryDravidex));
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.royalty_free_category_item, parent, false));
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
}
