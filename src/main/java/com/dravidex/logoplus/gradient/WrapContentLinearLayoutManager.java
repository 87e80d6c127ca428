/*
 * A LinearLayoutManager that turns off predictive item animations and catches any
 * IndexOutOfBoundsException thrown while laying out children. Such an exception is printed and
 * that layout pass simply ends instead of crashing the app. Both constructors pass their arguments
 * straight to LinearLayoutManager.
 */
package com.dravidex.logoplus.gradient;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager
{
    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }

    public WrapContentLinearLayoutManager(Context context,
                                         AttributeSet attrs,
                                          int defStyleAttr,
                                          int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations()
    {
        // Returning false makes RecyclerView skip the pre-layout pass that predictive animations
        // rely on.
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // If the superclass throws partway through, the pass ends with only the children it
            // had already laid out.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
