/*
 * Shows a bitmap scaled to the view width and lets the user drag a ring over it, reporting the
 * pixel color under the ring's center. setCurrentBitmap has to be called before the view gets its
 * size. onSizeChanged then swaps in a copy scaled to the view width, sets the drawing bounds and
 * picks the center color. After that, onTouchEvent clamps each touch to the bitmap bounds, moves
 * touchPoint, reads the color through updateColor and redraws. touchPoint is used both as a view
 * position and as a bitmap pixel position, which works because the scaled bitmap sits at the view
 * origin at one-to-one size.
 */
package com.dravidex.logoplus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravidex.logoplus.Utils;

public class EyeDropperView extends View {
    public interface ColorListener {
        void onColorPicked(int color);
    }

    /**
     * Radius of the ring drawn around the sampled point, shared by its fill and its stroke.
     */
    float ringRadius = Utils.dpToPx(7);
    Bitmap bitmap;
    Rect viewRect = null;
    /**
     * Last color read, starting as black. It is reported to the listener on every update, even
     * when a read fails.
     */
    public int pickedColor = Color.BLACK;
    Paint bitmapPaint;
    Paint ringFillPaint;
    Paint ringStrokePaint;
    Paint centerPaint;
    float deltaX = 0f;
    float deltaY = 0f;
    float lastX = 0f;
    float lastY = 0f;
    Rect bitmapBounds = null;

    ColorListener listener = null;

    PointF touchPoint = new PointF(0, 0);

    public EyeDropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);

        ringFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringFillPaint.setColor(Color.argb(50, 0, 0, 0));

        ringStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringStrokePaint.setColor(Color.argb(200, 255, 255, 255));
        ringStrokePaint.setStrokeWidth(Utils.dpToPx(3));
        ringStrokePaint.setStyle(Paint.Style.STROKE);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(Color.BLACK);
    }

    /**
     * Does nothing until a bitmap is set, so neither the color nor the listener changes before
     * that.
     */
    private void updateColor() {
        if (getBitmap() != null) {
            try {
                // Out-of-range coordinates make getPixel throw; pickedColor then keeps its last
                // value, and the listener still gets it.
                pickedColor = getBitmap().getPixel((int) touchPoint.x, (int) touchPoint.y);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            if (listener != null) {
                listener.onColorPicked(pickedColor);
            }
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode()) {
            canvas.drawColor(Color.parseColor("#f44336"));
            return;
        }

        // viewRect is null until onSizeChanged has seen a usable bitmap, so drawing waits for both
        // the bitmap and the size.
        if (viewRect == null || getBitmap() == null) {
            return;
        }

        canvas.drawBitmap(getBitmap(), null, bitmapBounds, bitmapPaint);
        canvas.drawCircle(touchPoint.x, touchPoint.y, ringRadius, ringFillPaint);
        canvas.drawCircle(touchPoint.x, touchPoint.y, ringRadius, ringStrokePaint);
        canvas.drawPoint(touchPoint.x, touchPoint.y, centerPaint);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        if (getBitmap() != null && !getBitmap().isRecycled()) {
            // aspect ratio
            float bmpRatio = (float) getBitmap().getWidth() / getBitmap().getHeight();
            // The height keeps the bitmap's shape at the full view width. A 400 by 200 bitmap in a
            // 1080-wide view has a ratio of 2, giving a height of 540.
            int bitmapViewY = (int) (width * 1.0F / bmpRatio);

            // Replaces the field with the scaled copy, so pixel reads later use view coordinates
            // directly.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmapViewY, true);

            viewRect = new Rect(0, 0, width, bitmapViewY);
            bitmapBounds = new Rect(0, 0, getBitmap().getWidth(), getBitmap().getHeight());
            // Both rects have the scaled bitmap's size and start at the origin, so this offset is
            // zero, and the bitmap is drawn at the top-left without scaling.
            bitmapBounds.offset(viewRect.centerX() - bitmapBounds.centerX(), viewRect.centerY() - bitmapBounds.centerY());
            touchPoint.set(bitmapBounds.exactCenterX(), bitmapBounds.exactCenterY());

            updateColor();
        } else {
            viewRect = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed but ignored until onSizeChanged has set up the bounds.
        if (bitmapBounds == null) {
            return true;
        }
        // Keeps the point inside the bitmap's pixels. With bounds from 0 to 1080, a touch at x =
        // 1200 becomes 1079, a valid getPixel column.
        final float touchX = Math.max(Math.min(event.getX(), bitmapBounds.right - 1), bitmapBounds.left);
        final float touchY = Math.max(Math.min(event.getY(), bitmapBounds.bottom - 1), bitmapBounds.top);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.set(touchX, touchY);

                updateColor();
                invalidate();

                deltaX = 0;
                deltaY = 0;
                lastX = touchX;
                lastY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                // The moves are relative to the last clamped position, and ACTION_DOWN set
                // touchPoint to that same position, so the ring stays on the clamped finger.
                deltaX = touchX - lastX;
                deltaY = touchY - lastY;
                lastX = touchX;
                lastY = touchY;

                touchPoint.offset(deltaX, deltaY);

                updateColor();
                invalidate();
                break;
        }

        // Returning true for every event, including ACTION_DOWN, keeps the move events coming to
        // this view.
        return true;
    }

    public void setCurrentBitmap(Bitmap original) {
        bitmap = original;
    }

    public void setListener(ColorListener colorListener) {
        listener = colorListener;
    }
}
