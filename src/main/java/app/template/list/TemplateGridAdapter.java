/*
 * Shows template entries in the dialog grid, sizing each cell from a fixed width and the entry's
 * canvas aspect ratio. Entries with directLoad show the image layout; the others show a preview
 * loaded with Glide and a subscription icon when isAvailable is true. A tap calls display for
 * unavailable entries and openFirstTab for the rest. CanvasListAdapter fills the list and sends
 * the change notifications.
 */
package app.template.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravidex.logoplus.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class TemplateGridAdapter extends RecyclerView.Adapter {

    /**
     * The same list instance that CanvasListAdapter fills; this adapter only reads it.
     */
    List templates;
    /**
     * Cell size in pixels along the canvas's longer side; the shorter side is scaled from it.
     */
    int itemWidth;

    public TemplateGridAdapter(List templates, int itemWidth) {
        this.templates = templates;
        this.itemWidth = itemWidth;
    }

    public static class TemplateViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout imageLayout;
        public ImageView thumbnail;
        public ImageView subscriptionIcon;

        public TemplateViewHolder(View v) {
            super(v);
            imageLayout = (LinearLayout) v.findViewById(R.id.canvasImageLayout);
            thumbnail = (ImageView) v.findViewById(R.id.templateThumbnail);
            subscriptionIcon = (ImageView) v.findViewById(R.id.subscriptionTemplateIcon);
        }
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_template_item_layout, null);
        return new TemplateViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TemplateViewHolder holder = (TemplateViewHolder) viewHolder;
        bindTemplate(holder, position);
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    public void bindTemplate(TemplateViewHolder holder, final int position) {
        CustomTemplateModel t = (CustomTemplateModel) templates.get(position);
        holder.itemView.setOnClickListener(v->onItemClick(t, v));
        // Reset on every bind because holders are recycled; only the preview branch may show the
        // icon again.
        holder.subscriptionIcon.setVisibility(View.GONE);

        int maxSize = itemWidth;
        // The view is maxSize wide for landscape canvases and maxSize high for portrait ones.
        // Example: itemWidth 300 and a 600x300 canvas give a
        // view 300 wide and 150 high, while 300x600 gives 150 wide and 300 high. Canvas sides must
        // be nonzero.
        int height = (maxSize * t.getCanvasHeight())/t.getCanvasWidth();
        int width = maxSize;

        if(t.getCanvasWidth() < t.getCanvasHeight()) {
            height = maxSize;
            width = maxSize * t.getCanvasWidth() / t.getCanvasHeight();
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        // Direct-load entries show the image layout and hide the thumbnail, so Glide is not called
        // for them.
        if(t.directLoad) {

            holder.imageLayout.setLayoutParams(params);

            holder.thumbnail.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.VISIBLE);

        } else {

            holder.thumbnail.setLayoutParams(params);

            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.GONE);

            if(t.isAvailable()) {
                holder.subscriptionIcon.setVisibility(View.VISIBLE);
            }

            // Glide errors are reported to Crashlytics and binding carries on, so one bad preview
            // does not stop the row.
            try {
                Glide.with(holder.thumbnail.getContext())
                        .load(t.getPreviewUrl())
                        .into(holder.thumbnail);

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Static because it needs only the model; failures from display or openFirstTab are reported
     * to Crashlytics and not rethrown.
     */
    private static void onItemClick(CustomTemplateModel t, View v) {
        try {
            if (!t.isAvailable())
                t.display();
            else
                t.openFirstTab();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
