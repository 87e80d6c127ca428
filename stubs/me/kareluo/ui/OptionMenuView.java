package me.kareluo.ui;

/**
 * Stand-in for the popup menu library's option list (me.kareluo.ui), which is not served: it holds
 * the listener that hears which option was chosen.
 */
public class OptionMenuView {
    public interface OnOptionMenuClickListener {
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }
}
