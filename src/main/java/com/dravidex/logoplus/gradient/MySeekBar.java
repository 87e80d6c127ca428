/*
 * A seek bar that draws its numeric value as text over itself. The text shows while the bar is
 * pressed, and always for the font-size and grid-cell-size bars. The number shown is the raw
 * progress shifted by an offset chosen from the view's id, so a bar whose progress starts at 0 can
 * display a signed or offset range. The text color comes from the theme attribute
 * textColorBlackWhite, falling back to black. The grid-cell-size bar also gets a "px" suffix and
 * draws its text 6 dp higher.
 */
package com.dravidex.logoplus.gradient;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.Utils;

public class MySeekBar extends AppCompatSeekBar {

    Paint textPaint;
    String unit = "";
    int bottomOffset = 0;
    int textColor;
    float edgeMargin;

    public MySeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Resolve the text color from the current theme.
        TypedArray a = context.obtainStyledAttributes(new TypedValue().data, new int[] {R.attr.textColorBlackWhite});
        textColor = a.getColor(0, Color.BLACK); // Default to BLACK
        a.recycle();

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(Utils.dpToPx(12));
        edgeMargin = Utils.dpToPx(30);

        // getId() already holds the android:id read from the XML attributes by the View
        // constructor, so this check only matches when the bar is inflated with that id.
        if (getId() == R.id.gridCellSizeSeekBar) {
            unit = "px";
            bottomOffset = (int)Utils.dpToPx(6);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isPressed() || getId() == R.id.fontSizeSeekBar || getId() == R.id.gridCellSizeSeekBar) {
            // The thumb x is progress as a fraction of max times the width; for example, progress
            // 50 of max 100 on a 400 px bar gives 200.
            int thumbX = (int) (((double) getProgress() / getMax()) * getWidth());

            // The y value is the text baseline, measured from the bottom of the view and raised by
            // bottomOffset.
            float y = (float) getHeight() - bottomOffset;

            int textProgress;

            switch (getId()) {
                case R.id.circularTextSeekBar:
                    // Centres the range so that the midpoint reads as zero; for example, progress
                    // 360 displays 0 and progress 0 displays -360.
                    textProgress = (getProgress() - 360);
                    break;
                case R.id.curvedHeightSeekBar:
                case R.id.skewYSeekBar:
                case R.id.skewXSeekBar:
                case R.id.lineHeightSeekBar:
                    textProgress = (getProgress() - 100);
                    break;
                case R.id.rotation3dY:
                case R.id.rotation3dX:
                    textProgress = (getProgress() - 75);
                    break;
                case R.id.rotateSeekBar:
                    textProgress = (getProgress() - 180);
                    break;
                case R.id.waveSeekBar:
                    textProgress = (getProgress() - 25);
                    break;
                case R.id.fontSizeSeekBar:
                    // Shifts the range upward instead, so font-size progress 0 displays 8 and
                    // grid-cell-size progress 0 displays "4px".
                    textProgress = (getProgress() + 8);
                    break;
                case R.id.gridCellSizeSeekBar:
                    textProgress = (getProgress() + 4);
                    break;
                case R.id.filterAdjust:
                    textProgress = (getProgress() - 50);
                    break;
                default:
                    textProgress = getProgress();
            }

            // The label sits at x = 0 unless the thumb is within the first 100 pixels, in which
            // case it moves to the right side, edgeMargin (30 dp) in from the edge.
            float textX = (thumbX < 100) ? getWidth() - edgeMargin : 0;
            canvas.drawText(textProgress + unit, textX, y, textPaint);
        }
    }
}
