/*
 * Image view whose height is always forced to equal the width the parent measured, so it always
 * renders as a square.
 */
package com.dravidex.logoplus.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // The height from the first measure pass is discarded in favor of the width.
        setMeasuredDimension(measuredWidth, measuredWidth);
    }
}
