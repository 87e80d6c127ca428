/*
 * Adds equal gaps between the cells of a grid with spanCount columns, with each cell's left and
 * right insets worked out from its column. With spanCount 3 and spacing 30 and the edges included,
 * the insets are 30/10, 20/20 and 10/30, so every gap, including the outer edges, is 30. Without
 * the edges they are 0/20, 10/10 and 20/0.
 */
package account;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int spacing;
    public boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % this.spanCount;
        if(this.includeEdge) {
            outRect.left = this.spacing - column * this.spacing / this.spanCount;
            outRect.right = (column + 1) * this.spacing / this.spanCount;
            // Only the first row gets a top inset; every row gets a bottom one, so rows end up
            // spacing apart.
            if(position < this.spanCount) {
                outRect.top = this.spacing;
            }

            outRect.bottom = this.spacing;
        } else {
            outRect.left = column * this.spacing / this.spanCount;
            outRect.right = this.spacing - (column + 1) * this.spacing / this.spanCount;
            // Without the edges, spacing goes only above rows after the first.
            if(position >= this.spanCount) {
                outRect.top = this.spacing;
            }
        }

    }
}
