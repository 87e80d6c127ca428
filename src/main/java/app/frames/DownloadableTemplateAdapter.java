package app.frames;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import jb.b0_2;
import jb.d0_2;
import jb.g0_2;
import jb.i_2;
import jb.m_2;
import jb.z_2;

/**
 * A grid of templates that are fetched when clicked. Locked items report onPremiumLocked instead
 * of downloading.
 */
public class DownloadableTemplateAdapter extends RecyclerView.Adapter {
    DownloadListener listener;
    int selectedIndex = 0;
    TemplateType type;
    public List<TemplateItem> items = null;

    public interface DownloadListener {
        void onDownloadResult(int index, String path, boolean success);

        void onLoadingStateChanged(boolean loading, TemplateType templateType);

        void onPremiumLocked(int code);

        void onTemplateSelected(String path, TemplateType templateType);
    }

    public enum TemplateType {
        ROYALTY_FREE_PHOTO,
        PREMIUM_STICKER
    }

    public DownloadableTemplateAdapter(List<TemplateItem> items, TemplateType templateType, DownloadListener listener) {
        this.items = items;
        this.type = templateType;
        this.listener = listener;
    }

    public static class TemplateViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView subscriptionIcon;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.image);
            this.subscriptionIcon = (ImageView) itemView.findViewById(R.id.subscriptionTemplateIcon);
        }
    }

    private void onItemClick(TemplateViewHolder holder, TemplateItem item, View v) {
        // -1 means the holder is no longer bound to a position. The upper bound skips clicks on
        // items removed since binding.
        if (holder.getBindingAdapterPosition() != -1 && holder.getBindingAdapterPosition() < getItemCount()) {
            try {
                if (item.isLocked()) {
                    this.listener.onPremiumLocked(1);
                } else {
                    startDownload(item.getSource(), item.fileName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    private void startDownload(String url, String outputFile) {
        AtomicBoolean fileCreated = new AtomicBoolean(false);
        // Loading is signalled before the background task starts; onDownloadFinished clears it on
        // the main thread.
        this.listener.onLoadingStateChanged(true, this.type);
        // Each download gets its own single-thread executor.
        Executors.newSingleThreadExecutor().execute(() -> downloadTemplate(outputFile, url, fileCreated));
    }

    // Runs on a background thread; reports the result on the main thread.
    private void downloadTemplate(String outputFile, String url, AtomicBoolean fileCreated) {
        Handler handler = new Handler(Looper.getMainLooper());
        String cacheFile = null;
        try {
            if (this.type == TemplateType.ROYALTY_FREE_PHOTO) {
                // Royalty-free photos are cached under assetsDir and other types under filesDir.
                // For example, "abc" becomes "<dir>/abc.cache".
                cacheFile = Utils.assetsDir + File.separator + outputFile + ".cache";
            } else {
                cacheFile = Utils.filesDir + File.separator + outputFile + ".cache";
            }
            // Exceptions from downloadToFile land in the catch below, so the listener still gets a
            // result with success false.
            if (downloadToFile(url, cacheFile)) {
                fileCreated.set(true);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                fileCreated.set(false);
            } catch (Exception ex) {
                ex.printStackTrace();
                this.listener.onLoadingStateChanged(false, this.type);
                fileCreated.set(false);
            }
        }
        String finalCacheFile = cacheFile;
        // The result is posted to the main looper because the listener callbacks touch views.
        handler.post(() -> onDownloadFinished(finalCacheFile, fileCreated));
    }

    private void onDownloadFinished(String cacheFile, AtomicBoolean fileCreated) {
        // selectedIndex is read when the result is delivered, not when the click happened.
        this.listener.onDownloadResult(this.selectedIndex, cacheFile, fileCreated.get());
        this.listener.onLoadingStateChanged(false, this.type);
    }

    public void bindItem(TemplateViewHolder holder, int position) {
        if (holder.getBindingAdapterPosition() != -1 && holder.getBindingAdapterPosition() < getItemCount()) {
            // The item is read by binding position rather than by the position argument.
            TemplateItem item = this.items.get(holder.getBindingAdapterPosition());
            holder.itemView.setOnClickListener(view -> onItemClick(holder, item, view));
            if (item.isLocked()) {
                holder.subscriptionIcon.setVisibility(View.VISIBLE);
            } else {
                holder.subscriptionIcon.setVisibility(View.GONE);
            }
            // A bad thumbnail URL is logged and leaves the image unset without breaking the bind.
            try {
                dc.c_2.a(holder.imageView.getContext()).E(Uri.parse(item.getThumbnailUrl())).B0(holder.imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (this.type == TemplateType.PREMIUM_STICKER) {
            return new TemplateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_premium_sticker_item_layout, (ViewGroup) null));
        }
        return new TemplateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_photo_item_layout, (ViewGroup) null));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TemplateViewHolder) holder, position);
    }

    public boolean downloadToFile(String url, String outputFile) throws IOException {
        m_2 tlsSpec;
        // An existing file counts as a finished download, so a cached template is reused without
        // any request.
        if (new File(outputFile).exists()) {
            return true;
        }
        z_2 httpClient;
        if (URLUtil.isHttpsUrl(url)) {
            // HTTPS requests are limited to TLS 1.2 and the three listed cipher suites.
            tlsSpec = new m_2.a_2(m_2.i).f(g0_2.TLS_1_2).c(new i_2[]{i_2.a1, i_2.e1, i_2.l0}).a();
            httpClient = new z_2.a_2().b(Collections.singletonList(tlsSpec)).a();
        } else {
            httpClient = new z_2();
        }
        b0_2 request = new b0_2.a_2().r(url).b();
        d0_2 response = null;
        boolean exceptionSuccess = true;
        try {
            response = httpClient.a(request).i();
            exceptionSuccess = !response.G0();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Retry once if the first request failed or was unsuccessful.
        if (exceptionSuccess) {
            response = httpClient.a(new b0_2.a_2().r(url).b()).i();
        }
        // The body is written to outputFile only on this branch; otherwise nothing is written and
        // false is returned. Exceptions from the second request propagate to the caller.
        if (response.G0()) {
            FileOutputStream fop = new FileOutputStream(outputFile);
            fop.write(response.g().g());
            fop.close();
            return true;
        }
        return false;
    }
}
