/*
 * When the expand animation of FocusMarginListener ends, measures the window's visible display
 * frame and stores its height in the activity's visibleHeight. It then sets
 * backgroundPanelLayout's bottom margin to baseMargin plus screen height minus that height. For
 * example, baseMargin 200, screen height 1920 and a visible frame of 1100 give a bottom margin of
 * 1020.
 */
package com.dravidex.logoplus;

import com.dravidex.logoplus.activity.LogoMakerActivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.Window;
import android.widget.RelativeLayout;

class MarginAnimatorListener extends AnimatorListenerAdapter {
    final FocusMarginListener outer;

    MarginAnimatorListener(FocusMarginListener outer) {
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
