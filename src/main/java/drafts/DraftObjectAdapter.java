/*
 * Shows a saved draft's objects in a grid of ImageViews, each with a thumbnail looked up in the
 * activity's shared bitmap cache by the object's unique id. A tap builds a copy of the tapped
 * object through the constructor for its runtime type. It then hands that copy to the LogoEditor:
 * an undo state is saved first, every other item is deselected, and action 0 is reported to the
 * editor's action listener.
 */
package drafts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.activity.LogoMakerActivity;
import com.dravidex.logoplus.designobjects.ImageObject;
import com.dravidex.logoplus.designobjects.LogoEditor;
import com.dravidex.logoplus.designobjects.PictureObject;
import com.dravidex.logoplus.designobjects.SvgLogoObject;
import com.dravidex.logoplus.designobjects.TextObject;

import java.util.List;

/**
 * The objects of a saved draft, each shown by the thumbnail that the drafts dialog cached under
 * "draft_object_" and its id. A tap puts a copy of the object in the current design, selected.
 */
public class DraftObjectAdapter extends RecyclerView.Adapter<DraftObjectAdapter.ObjectViewHolder> {
    private final List<DraftObjectItem> items;
    private final LogoEditor editor;
    private final Context context;

    public DraftObjectAdapter(List<DraftObjectItem> items, LogoEditor editor, Context context) {
        this.items = items;
        this.editor = editor;
        this.context = context;
    }

    static class ObjectViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ObjectViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }

    @NonNull
    @Override
    public ObjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        // Cell height is a quarter of the display width less 12, floored, minus 16; a 1080-pixel
        // display gives floor(1068 / 4) - 16 = 251 pixels.
        int size = (int) Math.floor((LogoMakerActivity.displayWidth - 12) / 4.0F) - 16;
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        image.setPadding(8, 8, 8, 8);
        return new ObjectViewHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull ObjectViewHolder holder, int position) {
        ImageObject object = items.get(position).getObject();
        holder.image.setImageBitmap(LogoMakerActivity.bitmapCache.get("draft_object_" + object.uniqueId));
        // Holders are recycled, so the listener is set again on every bind to capture the object
        // now at this position.
        holder.itemView.setOnClickListener(v -> addToDesign(object));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void addToDesign(ImageObject object) {
        ImageObject copy;
        // The copy constructor is chosen by runtime type; anything that is neither text nor an SVG
        // logo takes the picture branch.
        if (object instanceof TextObject) {
            copy = new TextObject((TextObject) object, context, false);
        } else if (object instanceof SvgLogoObject) {
            copy = new SvgLogoObject((SvgLogoObject) object, context, false);
        } else {
            copy = new PictureObject((PictureObject) object, context, false);
        }
        // Pushed before the selection changes and before the copy is added, so the saved state is
        // the design as it stood before the tap.
        editor.pushUndoState();
        for (Object item : editor.state.items) {
            ((ImageObject) item).setSelected(false);
        }
        copy.setSelected(true);
        editor.addObject(copy);
        editor.actionListener.onAction(0);
    }
}
