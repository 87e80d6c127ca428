/*
 * Draws a draggable slider handle, fixed at 20dp by thumbHeight, as a black outline, white ring
 * and colour fill, and maps its horizontal drag to a value from 0 to 1000. Dragging moves the
 * handle's start margin inside its RelativeLayout parent, which is treated as a gdBar, recomputes
 * the value from that margin, and reports start, move and end to an optional DragListener. Thumbs
 * sort by value through compareTo, and each redraw also invalidates the grandparent view group.
 */
package com.dravidex.logoplus.gradient;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dravidex.logoplus.Utils;

class SliderThumb extends View implements Comparable<SliderThumb> {
    final int thumbWidth = dpToPx(20);
    Rect bounds;
    Paint paint;
    private boolean highlighted = true;
    private int color;
    /**
     * Track width in pixels; the margin may travel from 0 to maxPosition minus thumbWidth.
     */
    int maxPosition;
    private final int thumbHeight;
    private int value;
    gdBar bar;
    public interface DragListener {
        void onDragStart(SliderThumb t);
        void onDragEnd();
        void onDragMove();
    }
    DragListener listener;
    private int dragOffset;

    /**
     * Orders thumbs by ascending value, e.g. values 300 and 700 give -400.
     */
    public int compareValue(SliderThumb t) {
        return this.value - t.getValue();
    }

    @Override
    public int compareTo(SliderThumb obj) {
        return compareValue(obj);
    }

    int dpToPx(int i) { return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, getResources().getDisplayMetrics()); }

    SliderThumb(Context context, int color, int value, int maxPos, int thumbHeight) {
        super(context);
        // Width and height are still 0 before layout, so onDraw resets these bounds to the
        // measured size each time.
        bounds = new Rect(0,
                0,
                getWidth(),
                getHeight()
        );
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.color = color;
        this.value = value;
        maxPosition = maxPos;
        this.thumbHeight = thumbHeight;
    }

    public int getColor() {
        return this.color;
    }

    @Override
    public void invalidate() {
        invalidateParent();
        super.invalidate();
    }

    public int getValue() {
        return this.value;
    }

    void invalidateParent() {
        // The grandparent is redrawn as well, only when it exists and is a ViewGroup.
        if (this.getParent().getParent() != null && this.getParent().getParent() instanceof ViewGroup) {
            ((ViewGroup) this.getParent().getParent()).invalidate();
        }
    }

    public void setColor(int color) {
        this.color = color;
        this.invalidate();
    }

    void setListener(DragListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);

            // Three layers: a black outline with a 4dp stroke, a white 1dp ring inset by 2dp (1dp
            // when not highlighted), and the colour fill inset by 4dp (3dp).
            bounds.set(0, 0, getWidth(), getHeight());
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.BLACK);
            paint.setAlpha(255);
            paint.setStrokeWidth(dpToPx(4));
            canvas.drawRect(bounds, paint);
            if (highlighted) {
                bounds.inset(dpToPx(2), dpToPx(2));
            } else {
                bounds.inset(dpToPx(1), dpToPx(1));
            }

            paint.setColor(Color.WHITE);
            paint.setAlpha(255);
            paint.setStrokeWidth(dpToPx(1));
            canvas.drawRect(bounds, paint);

            // The ring's inset changed the bounds, so the fill's inset is measured again from the
            // full view size.
            bounds.set(0, 0, getWidth(), getHeight());
            if (highlighted) {
                bounds.inset(dpToPx(4), dpToPx(4));
            } else {
                bounds.inset(dpToPx(3), dpToPx(3));
            }

            paint.setColor(this.color);
            canvas.drawRect(bounds, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The given measure specs are ignored and the size is always thumbWidth by thumbHeight.
        setMeasuredDimension(thumbWidth, thumbHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw screen x is negated when Utils.isDebugMode is set.
        int mult = Utils.isDebugMode ? -1 : 1;

        int x = (int) (event.getRawX() * mult);

        if (bar == null) {
            // The parent is assumed to be a gdBar and is cached after the first touch.
            bar = (gdBar)this.getParent();
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
                // Keeping the finger's distance from the thumb's start edge stops the thumb
                // jumping under the finger when a drag begins.
                dragOffset = x - params.getMarginStart();
                if (listener != null)
                    listener.onDragStart(this);
                break;
            case MotionEvent.ACTION_MOVE:
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
                // Clamps the start margin to the track, e.g. with maxPosition 540 and a 40px thumb
                // a requested 600 becomes 500.
                layoutParams.setMarginStart(Math.max(Math.min(x-dragOffset, maxPosition-thumbWidth), 0));
                // Scales the margin to 0..1000, e.g. margin 250 on a 500px track gives 500.
                this.value = (int) (((float)layoutParams.getMarginStart() / (maxPosition-thumbWidth)) * 1000);
                layoutParams.setMarginEnd(-250);
                this.setLayoutParams(layoutParams);
                this.requestLayout();
                if (this.listener != null) {
                    this.listener.onDragMove();
                }
                this.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (this.listener != null) {
                    this.listener.onDragEnd();
                }
                break;
        }
        // The bar is redrawn after every handled event, including down and up.
        if (bar != null) {
            bar.invalidate();
        }
        return true;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        this.invalidate();
    }
}
