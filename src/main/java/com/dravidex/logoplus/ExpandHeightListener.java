/*
 * Frame listener for the expand animation of FocusMarginListener, which runs from baseMargin up to
 * baseMargin plus the screen height. Each value is written to editPanelLayout's height and a
 * layout pass is requested.
 */
package com.dravidex.logoplus;

import android.animation.ValueAnimator;
import android.view.ViewGroup.LayoutParams;

class ExpandHeightListener implements ValueAnimator.AnimatorUpdateListener {
    final FocusMarginListener outer;

    ExpandHeightListener(FocusMarginListener outer) {
        this.outer = outer;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        int animatedValue = (Integer)animation.getAnimatedValue();
        LayoutParams layoutParams = outer.activity.editPanelLayout.getLayoutParams();
        layoutParams.height = animatedValue;
        outer.activity.editPanelLayout.requestLayout();
    }
}
