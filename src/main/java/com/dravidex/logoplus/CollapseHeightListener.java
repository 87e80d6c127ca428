/*
 * On each frame of the collapse animation started by FocusMarginListener, copies the animated
 * integer into the height of the activity's editPanelLayout and requests a layout pass so the new
 * height takes effect.
 */
package com.dravidex.logoplus;

import android.animation.ValueAnimator;
import android.view.ViewGroup.LayoutParams;

class CollapseHeightListener implements ValueAnimator.AnimatorUpdateListener {
    final FocusMarginListener outer;

    CollapseHeightListener(FocusMarginListener outer) {
        this.outer = outer;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        int animatedValue = (Integer)animation.getAnimatedValue();
        LayoutParams layoutParams = outer.activity.editPanelLayout.getLayoutParams();
        layoutParams.height = animatedValue;
        outer.activity.editPanelLayout.requestLayout();
    }
}
