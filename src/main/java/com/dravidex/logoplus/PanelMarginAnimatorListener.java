/*
 * Runs once, when the expand animation of FocusPanelListener finishes rather than on each frame,
 * so the margin comes from the final visible area. visibleHeight is the visible frame's bottom
 * minus its top, and the bottom margin becomes baseMargin + screenHeight - visibleHeight; for
 * example, 150 + 2000 - 1200 = 950.
 */
package com.dravidex.logoplus;

import com.dravidex.logoplus.activity.LogoMakerActivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.Window;
import android.widget.RelativeLayout;

class PanelMarginAnimatorListener extends AnimatorListenerAdapter {
    final FocusPanelListener outer;

    PanelMarginAnimatorListener(FocusPanelListener outer) {
        this.outer = outer;
    }

    public void onAnimationEnd(Animator animation) {
        Rect rectangle = new Rect();
        Window window = outer.activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        outer.activity.visibleHeight = rectangle.bottom - rectangle.top;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)outer.activity.backgroundPanelLayout.getLayoutParams();
        lp.setMargins(0, 0, 0, outer.baseMargin + LogoMakerActivity.screenHeight - outer.activity.visibleHeight);
        outer.activity.backgroundPanelLayout.setLayoutParams(lp);
    }
}
