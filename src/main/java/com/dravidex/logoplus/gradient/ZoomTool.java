/*
 * Pinch-zooms and pans one child view by changing its scale and translation. Multi-finger events
 * are intercepted and fed to a ScaleGestureDetector, whose listener multiplies the zoom and moves
 * the child by the shift of the pinch focus. setChild must come before any zoom call, since
 * setZoomLevel and resetZoom use child directly.
 */
package com.dravidex.logoplus.gradient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that zooms its child. While zoom is enabled, two fingers pinch and move the child; one
 * finger still reaches the child.
 */
public class ZoomTool extends FrameLayout {
    private View child;
    private boolean zoomEnabled;
    private float zoomFactor = 1f;
    /**
     * Focus of the previous scale step. It is reset in onScaleBegin so a new pinch does not jump
     * by its distance from the last pinch's focus.
     */
    private float lastFocusX;
    private float lastFocusY;
    private final ScaleGestureDetector pinch;

    public ZoomTool(Context context, AttributeSet attrs) {
        super(context, attrs);
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is relative to the previous event, so zoom 2 with factor 1.1
                // becomes 2.2; no bounds are applied.
                setZoomLevel(zoomFactor * detector.getScaleFactor());
                child.setTranslationX(child.getTranslationX() + detector.getFocusX() - lastFocusX);
                child.setTranslationY(child.getTranslationY() + detector.getFocusY() - lastFocusY);
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                return true;
            }
        });
    }

    public void setChild(View child) {
        this.child = child;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setZoomLevel(float level) {
        zoomFactor = level;
        child.setScaleX(level);
        child.setScaleY(level);
    }

    public float getZoomFactor() {
        return zoomFactor;
    }

    /** Back to the child's own size and place, animated or at once. */
    public void resetZoom(boolean animate) {
        // Set at once even when animating, so getZoomFactor reads 1 before the animation ends.
        zoomFactor = 1f;
        if (animate) {
            child.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f);
        } else {
            child.setScaleX(1f);
            child.setScaleY(1f);
            child.setTranslationX(0f);
            child.setTranslationY(0f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A gesture is taken only once a second finger is down, which leaves single-finger touches
        // with the child; after interception the rest of the gesture comes to onTouchEvent.
        return zoomEnabled && child != null && event.getPointerCount() > 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled || child == null) {
            return false;
        }
        pinch.onTouchEvent(event);
        return true;
    }
}
