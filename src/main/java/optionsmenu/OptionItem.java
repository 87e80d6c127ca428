package optionsmenu;

/**
 * One option of an OptionsMenu: its title, an icon (0 for none), whether it shows selected, and a
 * tag that tells the listener which option it is.
 */
public class OptionItem {
    private final String title;
    private final int iconRes;
    private final boolean selected;
    private final Object tag;

    public OptionItem(String title, int iconRes, boolean selected, Object tag) {
        this.title = title;
        this.iconRes = iconRes;
        this.selected = selected;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public Object getTag() {
        return tag;
    }
}
