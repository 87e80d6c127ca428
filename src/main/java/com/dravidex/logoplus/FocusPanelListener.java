/*
 * Drives the same expand and collapse of editPanelLayout as FocusMarginListener, but with its own
 * frame listeners and PanelMarginAnimatorListener. With baseMargin 200 and a screen height of
 * 1920, gaining focus animates the height from 200 to 2120 over 500 ms. Losing focus animates 2120
 * back to 200 and sets every margin of backgroundPanelLayout to zero immediately.
 */
package com.dravidex.logoplus;

import com.dravidex.logoplus.activity.LogoMakerActivity;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.RelativeLayout;

public class FocusPanelListener implements View.OnFocusChangeListener {
    final int baseMargin;
    final LogoMakerActivity activity;

    public FocusPanelListener(LogoMakerActivity activity, int baseMargin) {
        this.activity = activity;
        this.baseMargin = baseMargin;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator expand = ValueAnimator.ofInt(baseMargin, baseMargin + LogoMakerActivity.screenHeight);
            expand.addUpdateListener(new ExpandPanelHeightListener(this));
            expand.addListener(new PanelMarginAnimatorListener(this));
            expand.setDuration(500);
            expand.start();
        } else {
            //Collapse
            ValueAnimator collapse = ValueAnimator.ofInt(baseMargin + LogoMakerActivity.screenHeight, baseMargin);
            collapse.addUpdateListener(new CollapsePanelHeightListener(this));
            collapse.setDuration(500);
            collapse.start();
            // The cast assumes backgroundPanelLayout sits inside a RelativeLayout; any other
            // parent's params would throw ClassCastException.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)activity.backgroundPanelLayout.getLayoutParams();
            lp.setMargins(0,0,0,0);
            activity.backgroundPanelLayout.setLayoutParams(lp);
        }
    }
}
