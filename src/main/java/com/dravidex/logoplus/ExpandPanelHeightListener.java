/*
 * Does the same per-frame height update as the other panel listeners, but for the expand animation
 * of FocusPanelListener. The animated integer becomes editPanelLayout's height, then requestLayout
 * applies it.
 */
package com.dravidex.logoplus;

import android.animation.ValueAnimator;
import android.view.ViewGroup.LayoutParams;

class ExpandPanelHeightListener implements ValueAnimator.AnimatorUpdateListener {
    final FocusPanelListener outer;

    ExpandPanelHeightListener(FocusPanelListener outer) {
        this.outer = outer;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        int animatedValue = (Integer)animation.getAnimatedValue();
        LayoutParams layoutParams = outer.activity.editPanelLayout.getLayoutParams();
        layoutParams.height = animatedValue;
        outer.activity.editPanelLayout.requestLayout();
    }
}
