/*
 * Asks for the next page of a RecyclerView list when scrolling comes within visibleThreshold items
 * of the end. A load counts as finished once the adapter's item count grows past the count
 * recorded at the previous load, and only then can another request fire. resetState is meant for a
 * fresh data set: it sets page to 0, so the next request is page 1.
 */
package account;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 30;
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    private int page = 0;
    int loadStage;
    private final LinearLayoutManager layoutManager;
    private boolean onlyLoadOnDownScroll;

    public abstract void onLoadMore(int page);

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void resetState(int previousTotal, boolean loading) {
        this.previousTotal = previousTotal;
        this.loading = loading;
        this.loadStage = 1;
        this.page = 0;
    }

    public void setOnlyLoadOnDownScroll(boolean onlyLoadOnDownScroll) {
        this.onlyLoadOnDownScroll = onlyLoadOnDownScroll;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setVisibleThreshold(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        this.visibleItemCount = recyclerView.getChildCount();
        this.totalItemCount = this.layoutManager.getItemCount();
        this.firstVisibleItem = this.layoutManager.findFirstVisibleItemPosition();
        // New items arriving is the only thing that clears loading, unless setLoading is called.
        if(this.loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // With 100 items, 10 visible, the first visible at 61 and a threshold of 30, the check is
        // 90 <= 91, so the next page is requested.
        if(!this.loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
            // With this option on, upward or zero-dy scroll events never trigger a load.
            if (onlyLoadOnDownScroll && (dy <= 0)) {
                return;
            }
            ++this.page;
            onLoadMore(this.page);
            loading = true;
        }

    }
}
