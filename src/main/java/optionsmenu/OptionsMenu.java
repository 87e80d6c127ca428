package optionsmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * A popup list of options over the screen. A tap reports the option to the listener and closes
 * the menu; the menu also closes when its lifecycle owner is destroyed.
 */
public class OptionsMenu {
    private final PopupWindow popup;
    private final LifecycleOwner lifecycleOwner;
    private final LifecycleEventObserver lifecycleObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY) {
            dismiss();
        }
    };

    private OptionsMenu(Builder builder) {
        Context context = builder.context;
        OptionListAdapter adapter = builder.adapter;
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            adapter.onItemSelected(position);
            if (builder.listener != null) {
                builder.listener.onSelected(position, adapter.getItem(position));
            }
            dismiss();
        });
        FrameLayout frame = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(builder.cornerRadius);
        frame.setBackground(background);
        int width = context.getResources().getDisplayMetrics().widthPixels * 2 / 3;
        frame.addView(list, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.setListView(list);
        adapter.updateHeight();
        popup = new PopupWindow(frame, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOnDismissListener(() -> {
            if (builder.dismissListener != null) {
                builder.dismissListener.run();
            }
        });
        lifecycleOwner = builder.lifecycleOwner;
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
        }
    }

    public void showAtCenter(View anchor) {
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }

    /** Closes the menu and stops watching its lifecycle owner. */
    public void release() {
        dismiss();
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
        }
    }

    public static class Builder {
        private final Context context;
        private final OptionListAdapter adapter;
        private int cornerRadius;
        private OptionSelectionListener listener;
        private LifecycleOwner lifecycleOwner;
        private Runnable dismissListener;

        public Builder(Context context, OptionListAdapter adapter) {
            this.context = context;
            this.adapter = adapter;
        }

        public Builder addItem(OptionItem item) {
            adapter.addItem(item);
            return this;
        }

        public Builder setCornerRadius(int radius) {
            cornerRadius = radius;
            return this;
        }

        public Builder setOnItemClickListener(OptionSelectionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setLifecycleOwner(LifecycleOwner owner) {
            lifecycleOwner = owner;
            return this;
        }

        public Builder setOnDismissListener(Runnable listener) {
            dismissListener = listener;
            return this;
        }

        public OptionsMenu build() {
            return new OptionsMenu(this);
        }
    }
}
