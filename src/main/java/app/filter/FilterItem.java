/*
 * Pairs a menu label with a FilterFactory type; the activity's texture filter menu gives its
 * no-filter entry a null type.
 */
package app.filter;

/**
 * One row of a filter menu: the label shown and the type that FilterFactory.createFilter builds.
 */
public class FilterItem {
    public final String label;
    public final FilterFactory.FilterType type;

    public FilterItem(String label, FilterFactory.FilterType type) {
        this.label = label;
        this.type = type;
    }
}
