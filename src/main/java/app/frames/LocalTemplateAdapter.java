/*
 * Shows templates already stored as files in a grid, reusing DownloadableTemplateAdapter's
 * listener and template type. A tap reports the item's path to onDownloadResult as an immediate
 * success, so callers can handle it like a finished download. A long press passes the path to
 * onTemplateSelected instead. Nothing is downloaded and no loading state is signalled here.
 */
package app.frames;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class LocalTemplateAdapter extends RecyclerView.Adapter {
    DownloadableTemplateAdapter.DownloadListener listener;
    /**
     * Taps do not update it, so onItemClick reports whatever setSelectedIndex last stored, or 0.
     */
    int selectedIndex = 0;
    DownloadableTemplateAdapter.TemplateType type;
    public List<TemplateItem> items = null;

    public LocalTemplateAdapter(List<TemplateItem> items, DownloadableTemplateAdapter.TemplateType templateType, DownloadableTemplateAdapter.DownloadListener listener) {
        this.items = items;
        this.type = templateType;
        this.listener = listener;
    }

    public static class LocalTemplateViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView subscriptionIcon;

        public LocalTemplateViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.image);
            this.subscriptionIcon = (ImageView) itemView.findViewById(R.id.subscriptionTemplateIcon);
        }
    }

    private void onItemClick(LocalTemplateViewHolder holder, TemplateItem item, View v) {
        if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION && holder.getBindingAdapterPosition() < getItemCount()) {
            try {
                // Reports success without checking that the file exists; item.getSource() is
                // treated as a local path.
                this.listener.onDownloadResult(this.selectedIndex, item.getSource(), true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private boolean onItemLongClick(TemplateItem item, View v) {
        this.listener.onTemplateSelected(item.getSource(), this.type);
        // Returning true consumes the long press, so the click listener does not also fire.
        return true;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LocalTemplateViewHolder) holder, position);
    }

    public void bindItem(LocalTemplateViewHolder holder, int position) {
        // No bounds check precedes this lookup, so the binding position must be a valid index into
        // items.
        TemplateItem item = this.items.get(holder.getBindingAdapterPosition());
        holder.itemView.setOnClickListener(view -> onItemClick(holder, item, view));
        holder.itemView.setOnLongClickListener(view -> onItemLongClick(item, view));
        // Local items never show the subscription icon.
        holder.subscriptionIcon.setVisibility(View.GONE);
        try {
            // The source file itself serves as the thumbnail, since local items have no separate
            // thumbnail URL here.
            Glide.with(holder.imageView.getContext()).load(new File(item.getSource())).into(holder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public LocalTemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Chooses the layout by type in the same way as the downloadable adapter, so both grids'
        // rows look alike.
        if (this.type == DownloadableTemplateAdapter.TemplateType.PREMIUM_STICKER) {
            return new LocalTemplateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_premium_sticker_item_layout, null));
        }
        return new LocalTemplateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_photo_item_layout, null));
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }
}
