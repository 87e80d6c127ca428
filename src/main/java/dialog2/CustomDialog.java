package dialog2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog around a layout of the caller's, with an optional title and a negative button that
 * closes it.
 */
public class CustomDialog extends AlertDialog {
    private final View customView;

    CustomDialog(Context context, String title, View customView, View content, String negativeText) {
        super(context);
        this.customView = customView;
        if (title != null) {
            setTitle(title);
        }
        setView(content);
        if (negativeText != null) {
            setButton(BUTTON_NEGATIVE, negativeText, (dialog, which) -> dismiss());
        }
    }

    public View getCustomView() {
        return customView;
    }

    public static class Builder {
        private final Context context;
        private String title;
        private int layout;
        private boolean scroll;
        private String negativeText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder customView(int layout, boolean scroll) {
            this.layout = layout;
            this.scroll = scroll;
            return this;
        }

        public Builder negativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public CustomDialog build() {
            View view = LayoutInflater.from(context).inflate(layout, null);
            View content = view;
            if (scroll) {
                ScrollView scrollView = new ScrollView(context);
                scrollView.addView(view);
                content = scrollView;
            }
            return new CustomDialog(context, title, view, content, negativeText);
        }
    }
}
