package optionsmenu;

/** Told which option of an OptionsMenu was tapped: its position and the item. */
public interface OptionSelectionListener {
    void onSelected(int position, Object item);
}
