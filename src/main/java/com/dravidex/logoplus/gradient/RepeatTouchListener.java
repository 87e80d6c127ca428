/*
 * Turns a press on a view into repeated clicks: the click runs at once on touch-down, again after
 * initialDelay milliseconds, then every repeatInterval milliseconds until the finger lifts, the
 * gesture is cancelled or the view becomes disabled. All scheduling goes through one main-thread
 * Handler, and pressedView holds the pressed view between those events.
 */
package com.dravidex.logoplus.gradient;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

public class RepeatTouchListener implements View.OnTouchListener {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private View pressedView;

    private final View.OnClickListener clickListener;
    private final int initialDelay;
    private final int repeatInterval;

    public RepeatTouchListener(int initialDelay, int repeatInterval,
                               View.OnClickListener clickListener) {
        if (clickListener == null) throw new IllegalArgumentException("null runnable");
        if (initialDelay < 0 || repeatInterval < 0) throw new IllegalArgumentException("negative interval");

        this.initialDelay = initialDelay;
        this.repeatInterval = repeatInterval;
        this.clickListener = clickListener;
    }

    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (pressedView.isEnabled()) {
                // Reposting before the click measures each period from the tick's start, e.g.
                // delays 400 and 100 give clicks at 0, 400, 500 and 600 ms.
                handler.postDelayed(this, repeatInterval);
                clickListener.onClick(pressedView);
            } else {
                handler.removeCallbacks(repeatRunnable);
                pressedView.setPressed(false);
                pressedView = null;
            }
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing any pending tick first keeps a repeated touch-down from running two
                // chains at once.
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, initialDelay);
                pressedView = view;
                pressedView.setPressed(true);

                clickListener.onClick(view);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                pressedView.setPressed(false);
                pressedView = null;
                return true;
        }

        // Moves and other actions are not consumed.
        return false;
    }

}
