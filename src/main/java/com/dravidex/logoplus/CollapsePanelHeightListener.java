/*
 * Frame listener for the collapse animation of FocusPanelListener. Each animated integer becomes
 * the height of editPanelLayout, and requestLayout is needed because editing layout params in
 * place does not relayout by itself.
 */
package com.dravidex.logoplus;

import android.animation.ValueAnimator;
import android.view.ViewGroup.LayoutParams;

class CollapsePanelHeightListener implements ValueAnimator.AnimatorUpdateListener {
    final FocusPanelListener outer;

    CollapsePanelHeightListener(FocusPanelListener outer) {
        this.outer = outer;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        int animatedValue = (Integer)animation.getAnimatedValue();
        LayoutParams layoutParams = outer.activity.editPanelLayout.getLayoutParams();
        layoutParams.height = animatedValue;
        outer.activity.editPanelLayout.requestLayout();
    }
}
