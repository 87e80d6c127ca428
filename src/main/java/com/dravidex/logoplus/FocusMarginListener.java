/*
 * Animates the activity's editPanelLayout when the watched view gains or loses focus. Gaining
 * focus grows its height from baseMargin by the screen height over 500 ms, and
 * MarginAnimatorListener then sets the background panel's bottom margin from the measured visible
 * area. Losing focus shrinks the height back and zeroes that margin at once, not at the end of the
 * animation.
 */
package com.dravidex.logoplus;

import com.dravidex.logoplus.activity.LogoMakerActivity;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.RelativeLayout;

public class FocusMarginListener implements View.OnFocusChangeListener {
    final int baseMargin;
    final LogoMakerActivity activity;

    public FocusMarginListener(LogoMakerActivity activity, int baseMargin) {
        this.activity = activity;
        this.baseMargin = baseMargin;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator expand = ValueAnimator.ofInt(baseMargin, baseMargin + LogoMakerActivity.screenHeight);
            expand.addUpdateListener(new ExpandHeightListener(this));
            expand.addListener(new MarginAnimatorListener(this));
            expand.setDuration(500);
            expand.start();
        } else {
            //Collapse
            ValueAnimator collapse = ValueAnimator.ofInt(baseMargin + LogoMakerActivity.screenHeight, baseMargin);
            collapse.addUpdateListener(new CollapseHeightListener(this));
            collapse.setDuration(500);
            collapse.start();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)activity.backgroundPanelLayout.getLayoutParams();
            lp.setMargins(0,0,0,0);
            activity.backgroundPanelLayout.setLayoutParams(lp);
        }
    }
}
