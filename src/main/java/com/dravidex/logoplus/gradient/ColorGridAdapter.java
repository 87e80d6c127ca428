/*
 * A RecyclerView adapter that shows a list of ColorItem values as solid swatches and reports taps
 * and long presses to a single ColorClickListener. Each bind looks up the item at the holder's
 * current binding position, paints the ImageView background with its color and attaches click
 * handlers that capture that item. The listener always receives the ColorItem with a null gradient
 * argument, so one listener can serve both this adapter and GradientGridAdapter.
 */
package com.dravidex.logoplus.gradient;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.R;

import java.util.ArrayList;

public class ColorGridAdapter extends RecyclerView.Adapter<ColorGridAdapter.ColorViewHolder> {

    /**
     * Held by reference and shared with the caller; elements are cast to ColorItem at bind time,
     * so any other element type fails there with a ClassCastException.
     */
    ArrayList items;
    ColorClickListener listener;

    private void onItemClick(ColorItem item, View v) {
        // The null gradient argument is how the listener tells a plain color pick from a gradient
        // pick.
        listener.onColorSelected( item, null);
    }

    private boolean onItemLongClick(ColorItem item, View v) {
        listener.onColorLongPressed( item, null);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ColorViewHolder(@NonNull View v) {
            super(v);
            image = v.findViewById(R.id.image);
        }
    }

    public ColorGridAdapter(ArrayList items, ColorClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(@NonNull ColorViewHolder holder, int position) {
        ColorItem item = (ColorItem) items.get(holder.getBindingAdapterPosition());

        // item.color is an Integer and is unboxed here, so a null color throws a
        // NullPointerException.
        holder.image.setBackgroundColor(item.color);
        holder.itemView.setOnClickListener((v) -> onItemClick(item, v));
        holder.itemView.setOnLongClickListener((v) -> onItemLongClick(item, v));
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_gradient_item_layout, parent, false);
        return new ColorViewHolder(v);
    }

    public void removeItem(ColorItem item) {
        try {
            // ColorItem does not override equals, so only the identical instance is removed; an
            // absent item leaves the list unchanged, but the grid is still fully refreshed.
            items.remove(item);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ColorClickListener {
        void onColorSelected(ColorItem item, IntStringPair gradient);
        void onColorLongPressed(ColorItem item, IntStringPair gradient);
    }
}
