package optionsmenu;

import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of an OptionsMenu and the list that shows them; a subclass makes the rows and sizes
 * the list.
 */
public abstract class OptionListAdapter extends BaseAdapter {
    private final List<Object> items = new ArrayList<>();
    private ListView listView;

    public void addItem(Object item) {
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /** Sets the list's height to fit every row and returns the rows' height. */
    public abstract int updateHeight();

    /** The option at index was tapped. */
    public void onItemSelected(int index) {
    }
}
