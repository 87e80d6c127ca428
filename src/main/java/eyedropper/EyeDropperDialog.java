/*
 * Shows a dialog where the user picks a color from a bitmap. setBitmap hands the image to the
 * EyeDropperView and, after the next layout pass, sizes that view to the frame. Each color the
 * view reports recolors a swatch button and a hex label; tapping the label copies the hex digits
 * to the clipboard. Done or the swatch sends the view's pickedColor to the ColorListener and
 * dismisses, while cancel only dismisses; all three do nothing until a bitmap is set. Zoom buttons
 * drive a ZoomTool around the view, whose gesture zoom is on only while those buttons are shown.
 */
package eyedropper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.Utils;
import com.dravidex.logoplus.gradient.ZoomTool;
import com.dravidex.logoplus.view.EyeDropperView;

public class EyeDropperDialog extends androidx.appcompat.app.AlertDialog {
    private final View layout;
    private final EyeDropperView dropperView;
    private final ZoomTool zoomTool;
    /**
     * Null until setBitmap stores an image; the done, pick and cancel handlers return early while
     * it is null, so the dialog cannot be closed through them before then.
     */
    Bitmap bitmap;

    public EyeDropperDialog(Context context, ColorListener listener, int bottomPadding) {
        super(context);
        this.layout = getLayoutInflater().inflate(R.layout.eyedropper, null);
        setView(layout, 0, 0, 0, 0);
        this.dropperView = layout.findViewById(R.id.eyeDropBg);
        this.zoomTool = layout.findViewById(R.id.eyeDropZoom);
        this.zoomTool.setChild(this.dropperView);
        // Gesture zoom starts off; toggleZoomButtons and fitToScreen keep it matched to whether
        // the zoom buttons are visible.
        this.zoomTool.setZoomEnabled(false);
        layout.findViewById(R.id.eyeDropperZoomButton).setOnClickListener(this::toggleZoomButtons);
        layout.findViewById(R.id.eyeDropperZoomIn).setOnClickListener(this::zoomIn);
        layout.findViewById(R.id.eyeDropperZoomOut).setOnClickListener(this::zoomOut);
        layout.findViewById(R.id.eyeDropperFitToScreen).setOnClickListener(this::fitToScreen);
        Button selectedColor = new Button(context);

        // The swatch is square, taking both sides from the same dimension resource.
        int btnSize = (int) context.getResources().getDimension(R.dimen.photo_tab_size);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(10);
        shape.setStroke((int) Utils.dpToPx(1), Color.BLACK);
        selectedColor.setBackground(shape);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(btnSize, btnSize);
        buttonParams.setMargins(0, 0, 0, 0);
        selectedColor.setLayoutParams(buttonParams);
        LinearLayout selectColor = layout.findViewById(R.id.selectedColorLayout);
        selectColor.addView(selectedColor, buttonParams);

        final TextView hexCodeTextView = layout.findViewById(R.id.hexCodeTextView); // Obtain the reference of TextView
        LinearLayout hexColorCode = layout.findViewById(R.id.selectedColorHexCode);
        hexColorCode.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Strips the '#', so a label of "#3366CC" puts "3366CC" on the clipboard.
            ClipData hexClip = ClipData.newPlainText("Hex Code", hexCodeTextView.getText().toString().replace("#", ""));
            clipboard.setPrimaryClip(hexClip);
            Utils.showToast(context, context.getResources().getString(R.string.hex_color_code_copied), Toast.LENGTH_SHORT);
        });

        // Captures the swatch's own drawable, so each reported color repaints the button directly.
        this.dropperView.setListener(color -> updateColor(shape, hexCodeTextView, color));

        layout.findViewById(R.id.pickBg_done).setOnClickListener(v -> onDone(listener, v));
        selectedColor.setOnClickListener(v -> onPick(listener, v));
        layout.findViewById(R.id.pickBg_cancel).setOnClickListener(this::onCancel);

        // The bottomPadding argument becomes the frame's fixed height, placed below the top menu;
        // layoutImage later reads this frame's measured size.
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomPadding);
        frameParams.addRule(RelativeLayout.BELOW, R.id.eyeDropperTopMenu);
        View imageFrame = layout.findViewById(R.id.eyeDropFrameLayout);
        imageFrame.setLayoutParams(frameParams);

    }

    private void zoomIn(View view) {
        // There is no upper bound: each tap adds 0.2, for example 1.0 to 1.2 to 1.4.
        zoomTool.setZoomLevel(zoomTool.getZoomFactor() + 0.2f);
    }

    private void zoomOut(View view) {
        // Steps down only while the factor is above 1.0, for example 1.4 to 1.2 to 1.0, after
        // which further taps do nothing.
        if (zoomTool.getZoomFactor() > 1.0f)
            zoomTool.setZoomLevel(zoomTool.getZoomFactor() - 0.2f);
    }

    private void fitToScreen(View view) {
        // Leaves the same end state as toggling the zoom buttons off, after resetting the zoom.
        zoomTool.resetZoom(true);

        layout.findViewById(R.id.eyeDropperZoomButtons).setVisibility(View.GONE);
        zoomTool.setZoomEnabled(false);
    }

    private static void updateColor(GradientDrawable shape, TextView hexCodeTextView, int color) {
        shape.setColor(color);
        // Masking drops alpha and %06X zero-pads, so 0xFF0000FF becomes "#0000FF".
        hexCodeTextView.setText(String.format("#%06X", (0xFFFFFF & color)));
    }

    private void onDone(ColorListener listener, View v) {
        // onDone and onPick behave identically: guard on bitmap, notify if a listener exists, then
        // dismiss.
        if (bitmap == null) return;
        if (listener != null)
            listener.onColorPicked(dropperView.pickedColor);
        dismiss();
    }

    private void onPick(ColorListener listener, View v) {
        if (bitmap == null) return;
        if (listener != null)
            listener.onColorPicked(dropperView.pickedColor);
        dismiss();
    }

    private void onCancel(View v) {
        if (bitmap == null) return;
        dismiss();
    }

    // Scales the picker view to fit the frame while keeping the bitmap's aspect ratio
    private void layoutImage() {
        View imageFrame = layout.findViewById(R.id.eyeDropFrameLayout);
        // Uses the smaller ratio so both sides fit: a 1000x500 frame and a 2000x500 bitmap give
        // min(0.5, 1.0) = 0.5, which is 1000x250. This needs a non-null bitmap and a frame that
        // has already been laid out.
        float scale = Math.min(1f * imageFrame.getWidth() / bitmap.getWidth(),
                1f * imageFrame.getHeight() / bitmap.getHeight());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale));
        // In portrait, a landscape or square bitmap instead gets the full frame width and its raw
        // pixel height.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && bitmap.getHeight() <= bitmap.getWidth()) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bitmap.getHeight());
        }
        params.gravity = Gravity.CENTER;
        dropperView.setLayoutParams(params);
    }

    private void toggleZoomButtons(View v) {
        // Showing the zoom buttons enables gesture zoom, and hiding them disables it.
        if (layout.findViewById(R.id.eyeDropperZoomButtons).getVisibility() == View.GONE) {
            layout.findViewById(R.id.eyeDropperZoomButtons).setVisibility(View.VISIBLE);

            zoomTool.setZoomEnabled(true);
        } else {
            layout.findViewById(R.id.eyeDropperZoomButtons).setVisibility(View.GONE);
            zoomTool.setZoomEnabled(false);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Passing null only stores it, which makes the close handlers inert again.
        if (bitmap != null && dropperView != null) {
            dropperView.setCurrentBitmap(bitmap);
            ViewTreeObserver observer = layout.getViewTreeObserver();
            // Fitting the view lays it out again, so the listener removes itself first.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Checks the field again because setBitmap(null) may have run before this
                    // layout pass fired.
                    if (EyeDropperDialog.this.bitmap != null) layoutImage();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // resize
        Window window = getWindow();
        // Widens the dialog to the full window width while its height wraps the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Receives dropperView.pickedColor unchanged; the alpha masking in updateColor affects only
     * the hex label.
     */
    public interface ColorListener {
        void onColorPicked(int color);
    }
}
