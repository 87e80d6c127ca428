package com.dravidex.logoplus.gradient;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Square gradient preview with two handles at the model's coords (x1, y1, x2, y2 as percentages
 * of the view): start and end for linear, centre and a point on the radius for radial.
 */
public class gdEditor extends View {

    final GradientBinder.GradientModel model = new GradientBinder.GradientModel();
    final int handleRadius = dpToPx(8);
    final int touchRadius = dpToPx(24);
    Paint gradientPaint, handlePaint, linePaint;
    SliderThumb.DragListener listener;
    /**
     * 0 for the first point, 1 for the second, -1 while nothing is dragged.
     */
    int draggedHandle = -1;

    public gdEditor(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStrokeWidth(dpToPx(2));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dpToPx(2));
        linePaint.setColor(Color.BLACK);
    }

    /**
     * The gradient as edited here: its type, coords and the bar's colours.
     */
    public GradientBinder.GradientModel getGradientModel() {
        return model;
    }

    public void setTouchListener(SliderThumb.DragListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the arrays by reference, as the model does. The caller invalidates.
     */
    public void setGradient(int[] colors, float[] positions) {
        model.setColorStops(colors, positions);
    }

    /**
     * type 1 is linear, 2 radial; coords are copied.
     */
    public void setTypeAndCoords(int type, int[] coords) {
        model.setTypeAndCoords(type, coords);
        invalidate();
    }

    int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: the smaller side wins; an unspecified side follows the other one.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            w = h;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
            h = w;
        int side = Math.min(w, h);
        setMeasuredDimension(side, side);
    }

    float handleX(int handle) {
        return model.getCoords()[handle * 2] / 100f * getWidth();
    }

    float handleY(int handle) {
        return model.getCoords()[handle * 2 + 1] / 100f * getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] colors = model.getColors();
        float[] positions = model.getPositions();
        // The shaders throw on fewer than two colors or on arrays of different lengths.
        if (colors != null && positions != null && colors.length >= 2 && colors.length == positions.length) {
            gradientPaint.setShader(model.createShaderInRect(new Rect(0, 0, getWidth(), getHeight())));
            if (gradientPaint.getShader() != null)
                canvas.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);
        }

        canvas.drawLine(handleX(0), handleY(0), handleX(1), handleY(1), linePaint);
        for (int i = 0; i < 2; i++) {
            handlePaint.setStyle(Paint.Style.FILL);
            handlePaint.setColor(Color.WHITE);
            canvas.drawCircle(handleX(i), handleY(i), handleRadius, handlePaint);
            handlePaint.setStyle(Paint.Style.STROKE);
            handlePaint.setColor(Color.BLACK);
            canvas.drawCircle(handleX(i), handleY(i), handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer handle within reach is taken; on a tie the second, so a radius of 0
                // can be pulled open.
                float d0 = (float) Math.hypot(x - handleX(0), y - handleY(0));
                float d1 = (float) Math.hypot(x - handleX(1), y - handleY(1));
                draggedHandle = d1 <= d0 ? 1 : 0;
                if (Math.min(d0, d1) > touchRadius) {
                    draggedHandle = -1;
                    return false;
                }
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null)
                    listener.onDragStart(null);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggedHandle < 0 || getWidth() == 0 || getHeight() == 0)
                    break;
                // Pixels to percent, clamped to the view. Example: x 150 in a width of 300 gives 50.
                int[] coords = model.getCoords();
                coords[draggedHandle * 2] = Math.max(0, Math.min(100, Math.round(x * 100f / getWidth())));
                coords[draggedHandle * 2 + 1] = Math.max(0, Math.min(100, Math.round(y * 100f / getHeight())));
                if (listener != null)
                    listener.onDragMove();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggedHandle < 0)
                    break;
                draggedHandle = -1;
                if (listener != null)
                    listener.onDragEnd();
                break;
        }
        return true;
    }

}
