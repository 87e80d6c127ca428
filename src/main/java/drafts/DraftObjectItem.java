/*
 * Wraps one ImageObject of a saved draft, fixed at construction, as the element type of the object
 * grid's list.
 */
package drafts;

import com.dravidex.logoplus.designobjects.ImageObject;

/** One object of a saved draft in the draft's object grid. */
public class DraftObjectItem {
    private final ImageObject object;

    public DraftObjectItem(ImageObject object) {
        this.object = object;
    }

    public ImageObject getObject() {
        return object;
    }
}
