package app.fonts;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.GlideException;
import com.dravidex.logoplus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Web font adapter
 */

public class WebFontAdapter extends RecyclerView.Adapter {

    List items;
    List allItems;
    public String styleFilter;
    public String familyFilter;
    WebFontCallback listener;

    /**
     * As in FontListAdapter, filter clears and refills items in place, and allItems is the copy it
     * filters from. A null styleFilter or familyFilter means that facet is off.
     */
    public WebFontAdapter(List<FontItem> items, WebFontCallback callback) {
        this.items = items;

        this.allItems = Collections.synchronizedList(new ArrayList());
        if (items.size() > 0) {
            this.allItems.addAll(items);
        }
        this.styleFilter = null;
        this.listener = callback;
    }

    @Override
    public WebFontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.web_font_item, null, false);
        return new WebFontViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The style must equal one entry exactly, so case matters here, unlike the name search. A null
     * styles array never matches.
     */
    private boolean matchesAnyStyle(String[] styles) {
        if (styles != null) {
            List styleArray = Arrays.asList(styles);
            return styleArray.contains(styleFilter);
        } else {
            return false;
        }
    }
    /**
     * Each filter that is set must match. The name test ignores case. The family test lowercases
     * only the item's family, so a familyFilter with capitals never matches. The view is not
     * refreshed here, and a null text throws.
     */
    public void filter(final String text) {

       if(items!=null && allItems!=null ) {
            // Clear all items from the displayed list
            items.clear();

            // If there is no search word
            if (text.isEmpty()) {

                // If there's no style or family filter applied
                if (this.styleFilter == null && this.familyFilter == null) {
                    // Display the default list
                    items.addAll(allItems);
                } else if (this.styleFilter != null && this.familyFilter == null) {  //A style facet is applied
                    // Iterate all items from allItems
                    for (FontItem item : (List<FontItem>) allItems) {
                        // If the style filter is one of this item's styles
                        if (matchesAnyStyle(item.getStyles())) {
                            // Add this item
                            items.add(item);
                        }
                    }
                } else if (this.styleFilter == null && this.familyFilter != null) {  //A family facet is applied
                    // Iterate all items from default list
                    for (FontItem item : (List<FontItem>) allItems) {
                        // If this item's family is the family filter
                        if (item.getFamily().toLowerCase().equals(this.familyFilter)) {
                            // Add this item
                            items.add(item);
                        }
                    }
                } else {  // Both  facets applied
                    // Iterate all items from default list
                    for (FontItem item : (List<FontItem>) allItems) {
                        // If the style filter is one of this item's styles
                        // and this item's family is the family filter
                        if (matchesAnyStyle(item.getStyles()) && item.getFamily().toLowerCase().equals(this.familyFilter)) {
                            // Add this item
                            items.add(item);
                        }
                    }
                }

            } else {  //// There is a search word
                // Make that word lowercase
                String word = text.toLowerCase();

                // If there's no style or family filter applied
                if (this.styleFilter == null && this.familyFilter == null) {

                    // iterate allList
                    for (FontItem item : (List<FontItem>) allItems) {
                        // If the this item contains the word ignore case
                        if (item.getName().toLowerCase().contains(word)) {
                            // Add this item
                            items.add(item);
                        }
                    }
                } else if (this.styleFilter != null && this.familyFilter == null) {  //A style facet is applied
                    for (FontItem item : (List<FontItem>) allItems) {
                        // If the this item's name contains the word ignore case and the style filter
                        // is one of its styles
                        if (item.getName().toLowerCase().contains(word) && matchesAnyStyle(item.getStyles())) {
                            // Add this item
                            items.add(item);
                        }
                    }
                } else if (this.styleFilter == null && this.familyFilter != null) {  //A family facet is applied
                    // Iterate all items from default list
                    for (FontItem item : (List<FontItem>) allItems) {
                        // If this item's name contains the word ignore case
                        // and its family is the family filter
                        if (item.getName().toLowerCase().contains(word) && item.getFamily().toLowerCase().equals(this.familyFilter)) {
                            // Add this item
                            items.add(item);
                        }
                    }
                } else { // Both Facets are applied
                    // Iterate all items from default list
                    for (FontItem item : (List<FontItem>) allItems) {
                        // If this item's name contains the word ignore case,
                        // the style filter is one of its styles
                        // and its family is the family filter
                        if (item.getName().toLowerCase().contains(word) && matchesAnyStyle(item.getStyles()) && item.getFamily().toLowerCase().equals(this.familyFilter)) {
                            // Add this item
                            items.add(item);
                        }
                    }
                }
            }
        }
    }

    public FontItem findByName(String fontName) {
        for(int i=0;i<items.size();i++) {
            // The containment is reversed: the given name must contain the item's file name. For
            // example, "fonts/Roboto.ttf" matches an item whose file name is "Roboto.ttf". The
            // first match in the filtered list wins.
            if(fontName.contains(((FontItem)items.get(i)).getFileName())) {
                return (FontItem)items.get(i);
            }
        }
        return null;
    }

    /**
     * Unlike findByName, this keeps scanning and returns the last matching index, or -1 if none
     * matches.
     */
    public int indexOfFontIn(String fontName) {
        int idx = -1;
        for(int i=0;i<items.size();i++) {
            if(fontName.contains(((FontItem)items.get(i)).getFileName())) {
                idx = i;
            }
        }
        return idx;
    }

    public static class WebFontViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar loadingBar;
        public ImageView previewView;
        public TextView nameView;
        public RelativeLayout itemLayout;

        public WebFontViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.webFontName);
            previewView = view.findViewById(R.id.webFontImage);
            itemLayout = view.findViewById(R.id.webFontItemLayout);
            loadingBar = view.findViewById(R.id.webFontItemLoadingBar);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((WebFontViewHolder) holder, position);
    }

    public void bindItem(final WebFontViewHolder viewHolder, final int position) {
        final FontItem item = (FontItem) this.items.get(position);
        viewHolder.nameView.setText(item.getName());
        try {
            // The preview address is the font_previews_url setting and the display name. If the load
            // fails, the row falls back to showing the name as text.
            Glide.with(viewHolder.previewView.getContext()).load(viewHolder.previewView.getContext().getString(R.string.font_previews_url) + item.getName() + ".png").listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return this.onLoadedDrawable(resource, model, target, dataSource, isFirstResource);
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    viewHolder.nameView.setText(item.getName());
                    viewHolder.nameView.setVisibility(View.VISIBLE);
                    viewHolder.previewView.setVisibility(View.GONE);
                    return false;
                }

                public boolean onLoadedDrawable(Drawable dr, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    viewHolder.nameView.setVisibility(View.GONE);
                    viewHolder.previewView.setVisibility(View.VISIBLE);
                    return false;
                }
            }).into(viewHolder.previewView);
        } catch (Exception e) {
            viewHolder.nameView.setText(item.getName());
            viewHolder.nameView.setVisibility(View.VISIBLE);
            viewHolder.previewView.setVisibility(View.GONE);
            e.printStackTrace();
        }
        viewHolder.itemView.setOnClickListener(view -> {
            // The row's own loading bar is handed over, so download progress appears on the item
            // that was tapped.
            onDownloadClicked(item, viewHolder, view);
        });
        // A contains test, not equality: any current name that includes this file name highlights
        // the row. The background is cleared otherwise because rows are recycled.
        if (listener.getCurrentFontName().contains(item.getFileName())) {
            viewHolder.itemLayout.setBackgroundColor(Color.parseColor("#89C3EF"));
        } else {
            viewHolder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void onDownloadClicked(FontItem font, WebFontViewHolder holder, View v) {
        try {
            listener.downloadFont(font.getSource(), font.getFileName(), holder.loadingBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface WebFontCallback {
        void downloadFont(String source, String filename, ProgressBar progressBar);

        String getCurrentFontName();
    }
}
