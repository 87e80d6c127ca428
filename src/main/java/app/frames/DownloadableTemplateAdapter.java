/*
 * Shows a grid of template thumbnails and, on tap, downloads the chosen template into a local
 * cache file, reporting progress and the result through a DownloadListener. A tap on a locked item
 * only calls onPremiumLocked. Otherwise onItemClick records the position, and startDownload
 * signals loading and runs downloadTemplate on a background thread. downloadTemplate picks the
 * cache path by TemplateType, calls downloadToFile and posts onDownloadFinished to the main
 * thread, which reports the index, path and success and then clears the loading state. A second
 * tap before the first download finishes changes the index that the first result carries.
 */
package app.frames;

import com.bumptech.glide.Glide;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

public class DownloadableTemplateAdapter extends RecyclerView.Adapter {
    DownloadListener listener;
    /**
     * Position of the last unlocked item tapped, starting at 0; setSelectedIndex can also set it
     * from outside.
     */
    int selectedIndex = 0;
    /**
     * Chooses both the row layout and the cache directory, and is passed back with each
     * loading-state change.
     */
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
        if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION && holder.getBindingAdapterPosition() < getItemCount()) {
            try {
                if (item.isLocked()) {
                    // A locked item starts no download and leaves selectedIndex unchanged.
                    this.listener.onPremiumLocked(1);
                } else {
                    this.selectedIndex = holder.getBindingAdapterPosition();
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
        // Written on the background thread and read on the main thread after the post, so the
        // outcome crosses between the two threads.
        AtomicBoolean fileCreated = new AtomicBoolean(false);
        this.listener.onLoadingStateChanged(true, this.type);
        // Each download gets its own single-thread executor, whose thread ends with the download.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Shutting down right after submitting still lets the queued task run to the end, then
        // frees its thread.
        executor.execute(() -> downloadTemplate(outputFile, url, fileCreated));
        executor.shutdown();
    }

    // Runs on a background thread; reports the result on the main thread.
    private void downloadTemplate(String outputFile, String url, AtomicBoolean fileCreated) {
        Handler handler = new Handler(Looper.getMainLooper());
        String cacheFile = null;
        try {
            if (this.type == TemplateType.ROYALTY_FREE_PHOTO) {
                // Royalty-free photos are cached under photosDirectory and other types under stickersDirectory.
                // For example, "abc" becomes "<dir>/abc.cache".
                cacheFile = Utils.photosDirectory + File.separator + outputFile + ".cache";
            } else {
                cacheFile = Utils.stickersDirectory + File.separator + outputFile + ".cache";
            }
            // True means the file now exists, either freshly written or already cached; false
            // leaves fileCreated false.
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
        // On failure the listener still receives the computed cache path, with success false.
        handler.post(() -> onDownloadFinished(finalCacheFile, fileCreated));
    }

    private void onDownloadFinished(String cacheFile, AtomicBoolean fileCreated) {
        // selectedIndex is the position clicked last, read when the result is delivered.
        this.listener.onDownloadResult(this.selectedIndex, cacheFile, fileCreated.get());
        this.listener.onLoadingStateChanged(false, this.type);
    }

    public void bindItem(TemplateViewHolder holder, int position) {
        // Uses the same bounds check as onItemClick, so rows with no position or beyond the list
        // are left unbound.
        if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION && holder.getBindingAdapterPosition() < getItemCount()) {
            TemplateItem item = this.items.get(holder.getBindingAdapterPosition());
            holder.itemView.setOnClickListener(view -> onItemClick(holder, item, view));
            if (item.isLocked()) {
                holder.subscriptionIcon.setVisibility(View.VISIBLE);
            } else {
                holder.subscriptionIcon.setVisibility(View.GONE);
            }
            try {
                // Thumbnail load errors are caught so that one bad URL does not stop the bind.
                Glide.with(holder.imageView.getContext()).load(Uri.parse(item.getThumbnailUrl())).into(holder.imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Premium stickers and photos use different grid layouts, and both must contain the image
        // and subscriptionTemplateIcon views.
        if (this.type == TemplateType.PREMIUM_STICKER) {
            return new TemplateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_premium_sticker_item_layout, null));
        }
        return new TemplateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_photo_item_layout, null));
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
        ConnectionSpec tlsSpec;
        // An existing file counts as a cache hit and returns true with no request, so an item is
        // not fetched again while its file remains.
        if (new File(outputFile).exists()) {
            return true;
        }
        OkHttpClient httpClient;
        // HTTPS URLs get a client limited to TLS 1.2 and three AES-128-GCM suites; other URLs use
        // a default client.
        if (URLUtil.isHttpsUrl(url)) {
            tlsSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).cipherSuites(new CipherSuite[]{CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256}).build();
            httpClient = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(tlsSpec)).build();
        } else {
            httpClient = new OkHttpClient();
        }
        Request request = new Request.Builder().url(url).build();
        Response response = null;
        boolean retryNeeded = true;
        try {
            // An exception here is only logged and leaves retryNeeded true, so the second attempt
            // runs.
            response = httpClient.newCall(request).execute();
            retryNeeded = !response.isSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Retry once if the first request failed or was unsuccessful.
        if (retryNeeded) {
            if (response != null) {
                response.close();
            }
            response = httpClient.newCall(new Request.Builder().url(url).build()).execute();
        }
        // The body is written to outputFile only on this branch; otherwise nothing is written and
        // false is returned. Exceptions from the second request propagate to the caller. The body
        // is read whole before the file is made, and a failed write removes the file, so no part
        // of a download passes for a cached one.
        if (response.isSuccessful()) {
            byte[] body = response.body().bytes();
            try (FileOutputStream fop = new FileOutputStream(outputFile)) {
                fop.write(body);
            } catch (IOException e) {
                new File(outputFile).delete();
                throw e;
            }
            return true;
        }
        // Closes the unsuccessful response; the successful branch returns before reaching this
        // line.
        response.close();
        return false;
    }
}
