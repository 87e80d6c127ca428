/*
 * A horizontal gradient-editing bar: a RelativeLayout whose background paints the current gradient
 * and whose children are SliderThumb stops. Each stop holds a color and a position on a 0–1000
 * scale. Adding, dragging, recoloring or removing a stop rebuilds the parallel stopColors and
 * stopPositions arrays, with each position divided by 1000. These arrays go to the background
 * drawable and, when a gdEditor is attached, to the editor, whose redraw is then posted. Drag
 * callbacks arrive through SliderThumb.DragListener, and the end of a drag notifies the
 * GradientApplyListener.
 */
package com.dravidex.logoplus.gradient;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravidex.logoplus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class gdBar extends RelativeLayout implements SliderThumb.DragListener {

    public interface GradientApplyListener {
        void onApply();
    }

    /**
     * The thumb width in pixels; it is subtracted from the bar width when a 0–1000 position is
     * mapped to a start margin.
     */
    final int stopSize = dpToPx(20);
    /**
     * Parallel arrays, rebuilt as new arrays on every update; they stay null after setStops until
     * a stop is added.
     */
    int[] stopColors;
    float[] stopPositions;
    Paint borderPaint, fillPaint;
    /**
     * The stop that color edits, removal and getCurrentColor act on: the one most recently added,
     * dragged, or left after a removal.
     */
    SliderThumb selectedStop = null;
    /**
     * Kept separately from the child views because bringToFront reorders the children; only this
     * list is sorted to build the gradient.
     */
    private final ArrayList<SliderThumb> stops = new ArrayList<>();
    int borderWidth;
    private int backgroundColor = 0xff6E6E6E; // default gray
    public gdEditor editor = null;
    GradientApplyListener applyListener;

    /**
     * If the array lengths differ, no stops are added and the drawable keeps the last gradient it
     * was given. A position of 0.25 becomes stop value 250. Each addStop uses the bar's current
     * width and height, which are 0 before the first layout.
     */
    private void setStops(int[] stopColors, float[] stopPositions) {
        this.removeAllViews();
        this.stops.clear();
        this.stopColors = null;
        this.stopPositions = null;
        this.selectedStop = null;
        if (stopColors.length == stopPositions.length) {
            for (int i = 0; i < stopColors.length; i++)
                addStop(stopColors[i], Math.round(stopPositions[i] * 1000));
        }
    }

    GradientBackgroundDrawable gradientBackground;

    public gdBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.parseColor("#bdbdbd")); // Light gray border
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);

        gradientBackground = new GradientBackgroundDrawable();
        this.setBackground(gradientBackground);
        borderWidth = dpToPx(1);

        // Resolve the outline color from the current theme.
        TypedArray a = context.obtainStyledAttributes(new TypedValue().data, new int[] {R.attr.textColorBlackWhite});
        backgroundColor = a.getColor(0, backgroundColor);
        a.recycle();
    }

    private void invalidateEditor() {
        // Only reached through notifyEditor, which has already checked that editor is non-null.
        editor.invalidate();
    }

    @Override
    public void onDragStart(SliderThumb stop) {
        if (stop != null) {
            if (this.selectedStop != null)
                this.selectedStop.setHighlighted(false);
            stop.setHighlighted(true);
            this.selectedStop = stop;
            stop.bringToFront();
            this.requestLayout();
        }
    }

    @Override
    public void onDragEnd() {
        if (applyListener != null)
            applyListener.onApply();
    }

    @Override
    public void onDragMove() {
        // A dragged stop can pass another stop, so the list is re-sorted on every move before the
        // gradient is rebuilt.
        updateStopsSorted();
    }

    public void addStopInLargestGap(int newColor) {
        // Does nothing unless a stop is selected. Gaps are measured from 0 to the first stop and
        // then between neighbours, and the gap after the last stop up to 1000 is not measured. The
        // first largest gap wins ties. For example, stops at 0, 200 and 1000 give gaps 0, 200 and
        // 800, so the new stop goes at 600.
        if (selectedStop != null) {
            int count = getChildCount();
            Integer[] positions = new Integer[count];
            for (int i = 0; i < count; i++) {
                // Every child is assumed to be a SliderThumb; any other child view throws a
                // ClassCastException here.
                SliderThumb t = (SliderThumb) getChildAt(i);
                positions[i] = t.getValue();
            }
            Arrays.sort(positions);
            int newPos = 0;
            int prevPos = 0;
            int largestGap = 0;
            for (int i = 0; i < count; i++) {
                int pos = positions[i];
                int gap = pos - prevPos;
                if (gap > largestGap) {
                    largestGap = gap;
                    newPos = gap / 2 + prevPos;
                }
                prevPos = pos;
            }

            addStop(newColor, newPos);
        }
    }

    public int getCurrentColor() {
        if (selectedStop != null)
            return selectedStop.getColor();
        return Color.BLACK;
    }

    void addStop(int color, int position) {
        SliderThumb stop = new SliderThumb(this.getContext(), color, position, this.getWidth(), this.getHeight());
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.topMargin = 0;
        p.bottomMargin = -250;
        p.setMarginEnd(-250);
        // Maps 0–1000 onto 0..(width − stopSize); for example, a 520 px bar, stopSize 20 and
        // position 500 give a start margin of 250.
        p.setMarginStart((int) ((this.getWidth() - stopSize) * position / 1000f));
        if (selectedStop != null)
            selectedStop.setHighlighted(false);
        // The new stop becomes the selected one, and the previously selected stop is
        // un-highlighted.
        selectedStop = stop;
        stop.setListener(this);
        stops.add(stop);
        this.addView(stop, p);
        updateStopsSorted();
    }

    public void setSelectedColor(int color) {
        if (this.selectedStop != null) {
            selectedStop.setColor(color);
            // A color change does not move any stop, so the arrays are rebuilt without re-sorting.
            updateStops();
        }
    }

    public void setEditor(gdEditor editor) {
        this.editor = editor;
        // Also registers this bar as the editor's touch listener, so it must be called before the
        // editor's touches are expected to reach the bar.
        editor.setTouchListener(this);
    }

    int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    void updateStopsSorted() {
        // Ordering comes from SliderThumb's natural ordering; each value is then scaled down, so
        // 250 becomes 0.25.
        Collections.sort(stops);
        stopColors = new int[stops.size()];
        stopPositions = new float[stops.size()];
        int i = 0;
        for (SliderThumb stop : stops) {
            stopColors[i] = stop.getColor();
            stopPositions[i] = stop.getValue() / 1000f;
            i++;
        }
        gradientBackground.setGradientData(stopColors, stopPositions);
        notifyEditor();
    }

    void updateStops() {
        stopColors = new int[stops.size()];
        stopPositions = new float[stops.size()];
        int i = 0;
        for (SliderThumb stop : stops) {
            stopColors[i] = stop.getColor();
            stopPositions[i] = stop.getValue() / 1000f;
            i++;
        }
        gradientBackground.setGradientData(stopColors, stopPositions);
        notifyEditor();
    }

    public void notifyEditor() {
        if (editor != null) {
            editor.setGradient(stopColors, stopPositions);
            // The invalidate is posted to the editor's message queue, so the redraw happens after
            // the new arrays are set.
            this.editor.post(this::invalidateEditor);
        }
    }

    public void setGradientAsync(final int[] colors, final float[] positions) {
        // Posting defers the replacement until the current UI-thread work finishes; until then the
        // old stops remain.
        this.post(() -> setStops(colors, positions));
    }

    /**
     * On each draw, fills the whole bar with backgroundColor and then paints the gradient inset by
     * borderWidth on every side. The LinearGradient is rebuilt on every draw and runs diagonally
     * from the inset top-left corner to the bottom-right corner.
     */
    class GradientBackgroundDrawable extends Drawable { // nested subclass
        int[] colors = null;
        LinearGradient gradient = null;
        float[] positions = null;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * Stores the array references as given and invalidates the bar, which redraws this
         * background.
         */
        public void setGradientData(int[] colors, float[] positions) {
            this.colors = colors;
            this.positions = positions;
            gdBar.this.invalidate();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            int width = gdBar.this.getWidth();
            int height = gdBar.this.getHeight();
            Rect rect = new Rect(0, 0, width, height);
            Rect canvasBounds = new Rect(rect);

            //draw background
            canvas.save();
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setStyle(Paint.Style.FILL);
            fill.setColor(gdBar.this.backgroundColor);
            canvas.drawRect(canvasBounds, fill);

            //draw gradient
            if (positions != null && colors != null) {
                gradient = new LinearGradient(rect.left + borderWidth, rect.top + borderWidth,
                        rect.right - borderWidth, rect.bottom - borderWidth,
                        colors, positions, Shader.TileMode.CLAMP);
                paint.setShader(gradient);
                canvas.drawRect(canvasBounds.left + borderWidth, canvasBounds.top + borderWidth, canvasBounds.right - borderWidth, canvasBounds.bottom - borderWidth, paint);
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSPARENT;
        }
    }

    public void removeSelectedStop() {
        // Keeps at least two stops. After a removal, the last child view becomes the selected
        // stop; that is the most recently added stop or the one brought to the front by a drag.
        if (this.getChildCount() > 2) {
            stops.remove(selectedStop);
            this.removeView(selectedStop);
            selectedStop = (SliderThumb) this.getChildAt(this.getChildCount() - 1);
            selectedStop.setHighlighted(true);
            selectedStop.bringToFront();
            this.requestLayout();
            updateStopsSorted();
        }
    }

    public void setGradientApplyListener(GradientApplyListener listener) {
        this.applyListener = listener;
    }

}
