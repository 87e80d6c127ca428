package com.dravidex.logoplus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a picture fitted to the view; a drag marks the part to keep, which getCropRect gives in
 * the picture's pixels. Until a drag, the whole picture is kept.
 */
public class CropView extends AppCompatImageView {
    private final Paint shade = new Paint();
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF marked = new RectF();
    private float downX;
    private float downY;
    private Bitmap picture;

    public CropView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        shade.setColor(Color.argb(140, 0, 0, 0));
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(4);
        frame.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        picture = bitmap;
        marked.setEmpty();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        marked.set(Math.min(downX, event.getX()), Math.min(downY, event.getY()), Math.max(downX, event.getX()), Math.max(downY, event.getY()));
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!marked.isEmpty()) {
            canvas.drawRect(0, 0, getWidth(), marked.top, shade);
            canvas.drawRect(0, marked.bottom, getWidth(), getHeight(), shade);
            canvas.drawRect(0, marked.top, marked.left, marked.bottom, shade);
            canvas.drawRect(marked.right, marked.top, getWidth(), marked.bottom, shade);
            canvas.drawRect(marked, frame);
        }
    }

    /** The marked part in the picture's pixels, kept inside the picture. */
    public Rect getCropRect() {
        Rect whole = new Rect(0, 0, picture.getWidth(), picture.getHeight());
        if (marked.isEmpty()) {
            return whole;
        }
        float[] corners = {marked.left, marked.top, marked.right, marked.bottom};
        android.graphics.Matrix toPicture = new android.graphics.Matrix();
        getImageMatrix().invert(toPicture);
        toPicture.mapPoints(corners);
        Rect crop = new Rect(Math.round(corners[0]), Math.round(corners[1]), Math.round(corners[2]), Math.round(corners[3]));
        return crop.intersect(whole) && crop.width() > 1 && crop.height() > 1 ? crop : whole;
    }
}
