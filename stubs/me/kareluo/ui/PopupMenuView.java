/*
 * Inflates menuRes into menu and copies each item's id and title into an OptionMenu; show() lays
 * these options out as rows of a PopupWindow dropped below the anchor, and a tapped row dismisses
 * the window, then reports its position and option to any listener set.
 */
package me.kareluo.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the popup menu of the popup menu library (me.kareluo.ui), which is not served: it
 * shows the items of a menu resource as a list of options under an anchor view and reports the
 * option chosen. Without letter spacing, an option's title is drawn with none.
 */
public class PopupMenuView {
    private final Context context;
    private final List<OptionMenu> menuItems = new ArrayList<>();
    private final boolean hideLetterSpacing;
    private OptionMenuView.OnOptionMenuClickListener listener;
    private PopupWindow window;

    public PopupMenuView(Context context, int menuRes, Menu menu, boolean hideLetterSpacing) {
        this.context = context;
        this.hideLetterSpacing = hideLetterSpacing;
        new MenuInflater(context).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            menuItems.add(new OptionMenu(menu.getItem(i).getItemId(), menu.getItem(i).getTitle()));
        }
    }

    public void setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener listener) {
        this.listener = listener;
    }

    public List<OptionMenu> getMenuItems() {
        return menuItems;
    }

    public void show(View anchor) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        for (int i = 0; i < menuItems.size(); i++) {
            OptionMenu option = menuItems.get(i);
            TextView row = new TextView(context);
            row.setText(option.getTitle());
            row.setTextColor(0xFF212121);
            row.setPadding(32, 24, 32, 24);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setCompoundDrawablesWithIntrinsicBounds(option.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(16);
            if (hideLetterSpacing) {
                row.setLetterSpacing(0);
            }
            final int position = i;
            row.setOnClickListener(v -> {
                window.dismiss();
                if (listener != null) {
                    listener.onOptionMenuClick(position, option);
                }
            });
            list.addView(row);
        }
        window = new PopupWindow(list, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        window.showAsDropDown(anchor);
    }
}
