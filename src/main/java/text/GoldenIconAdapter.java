/*
 * Binds a list of LogoItem objects to a RecyclerView. Each row is a full-width ImageView 96 dp
 * tall, built in code, and Glide loads the item's PNG preview into it at bind time. A tap passes
 * that row's LogoItem to the Listener given at construction. The list is held as passed, so the
 * view shows later changes to it only after the adapter is notified.
 */
package text;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravidex.logoplus.Utils;

import java.util.List;

/**
 * The grid of the account's logos, each shown by its PNG preview; a tap hands the logo to the
 * listener.
 */
public class GoldenIconAdapter extends RecyclerView.Adapter<GoldenIconAdapter.LogoViewHolder> {

    public interface Listener {
        void onLogoSelected(LogoItem logo);
    }

    private final List<LogoItem> logos;
    private final Listener listener;

    public GoldenIconAdapter(List<LogoItem> logos, Listener listener) {
        this.logos = logos;
        this.listener = listener;
    }

    static class LogoViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        LogoViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }

    @NonNull
    @Override
    public LogoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.dpToPx(96)));
        return new LogoViewHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull LogoViewHolder holder, int position) {
        LogoItem logo = logos.get(position);
        Glide.with(holder.image.getContext()).load(logo.getPngPreview()).into(holder.image);
        // Set on every bind because holders are reused; the lambda captures this position's item,
        // not the holder.
        holder.itemView.setOnClickListener(v -> listener.onLogoSelected(logo));
    }

    @Override
    public int getItemCount() {
        return logos.size();
    }
}
