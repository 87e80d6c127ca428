/*
 * A RecyclerView adapter that renders each IntStringPair as a gradient swatch built from its
 * label. It reports taps and long presses through ColorGridAdapter's ColorClickListener, always
 * passing a null ColorItem. Binding parses the label into a GradientBinder.GradientModel and wraps
 * it in a rectangular PaintDrawable. The drawable's shader factory asks the model for a shader
 * each time the drawable is resized. removeItem changes the list shared with the caller and then
 * redraws the whole grid.
 */
package com.dravidex.logoplus.gradient;

import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.R;

import java.util.ArrayList;

public class GradientGridAdapter extends RecyclerView.Adapter<GradientGridAdapter.GradientViewHolder> {

    ArrayList items;
    ColorGridAdapter.ColorClickListener listener;

    private void onItemClick(IntStringPair item, View v) {
        // The null ColorItem argument marks this as a gradient selection rather than a plain
        // color.
        listener.onColorSelected(null,  item);
    }

    private boolean onItemLongClick(IntStringPair item, View v) {
        listener.onColorLongPressed( null, item);

        return true;
    }

    public static class GradientViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public GradientViewHolder(@NonNull View v) {
            super(v);
            image = v.findViewById(R.id.image);
        }
    }

    public GradientGridAdapter(ArrayList items, ColorGridAdapter.ColorClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull GradientViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(@NonNull GradientViewHolder holder, int position) {
        // The position is read from the holder rather than the argument, and the element is cast
        // to IntStringPair, so a list holding other types fails here, outside the try block.
        IntStringPair item = (IntStringPair) items.get(holder.getBindingAdapterPosition());
        try {
            // If building the model or drawable throws, the error is printed and the row shows no
            // swatch rather than a recycled row's previous one.
            GradientBinder.GradientModel model = new GradientBinder.GradientModel(item.label);
            // The shader is built lazily on resize, not at bind time. The rectangle comes from the
            // ImageView's own current width and height rather than the width and height passed in,
            // so the gradient spans the whole swatch.
            ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    return model.createShaderInRect(new Rect(0,0, holder.image.getWidth(), holder.image.getHeight()));
                }
            };

            // PaintDrawable is used through its ShapeDrawable API; the RectShape gives a plain
            // unrounded rectangle that the shader fills.
            ShapeDrawable shape = new PaintDrawable();
            shape.setShape(new RectShape());
            shape.setShaderFactory(shaderFactory);

            holder.image.setBackground(shape);
        } catch (Exception e) {
            e.printStackTrace();
            holder.image.setBackground(null);
        }

        // The listeners are attached after the try block, so a row stays clickable even when its
        // gradient could not be built.
        holder.itemView.setOnClickListener((v) -> onItemClick(item, v));
        holder.itemView.setOnLongClickListener((v) -> onItemLongClick(item, v));
    }

    @NonNull
    @Override
    public GradientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_gradient_item_layout, parent, false);
        return new GradientViewHolder(v);
    }

    public void removeItem(IntStringPair item) {
        try {
            // Removal uses IntStringPair's equals; any exception is printed and swallowed, and
            // then no refresh happens.
            items.remove(item);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
