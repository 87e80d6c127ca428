package drafts;

import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The drafts list: a row per draft with its thumbnail, name, size and date, and a box that
 * selects it for deleting. A search shows the drafts whose name contains it. A tap on a row asks
 * the listener for the draft's options; each change of the selection tells it the new count.
 */
public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.DraftViewHolder> {

    public interface DraftCountListener {
        void showDraftOptions(int draftId, String draftName, int position);

        void onDeleteCountChanged(int deleteCount);
    }

    /** The drafts shown, after the search. */
    public List<DraftSummary> items;
    private final List<DraftSummary> drafts;
    private final Set<Integer> selectedIds = new LinkedHashSet<>();
    private final DraftCountListener listener;
    private final File thumbsFolder;
    private final String dimensions;

    public DraftAdapter(List<DraftSummary> drafts, DraftCountListener listener, File thumbsFolder, String dimensions) {
        this.drafts = drafts;
        this.items = new ArrayList<>(drafts);
        this.listener = listener;
        this.thumbsFolder = thumbsFolder;
        this.dimensions = dimensions;
    }

    static class DraftViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;
        final TextView size;
        final TextView date;
        final CheckBox selected;

        DraftViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.draftThumbnail);
            name = view.findViewById(R.id.draftName);
            size = view.findViewById(R.id.draftSize);
            date = view.findViewById(R.id.draftDate);
            selected = view.findViewById(R.id.draftSelected);
        }
    }

    @NonNull
    @Override
    public DraftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DraftViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.draft_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DraftViewHolder holder, int position) {
        DraftSummary draft = items.get(position);
        File thumb = new File(thumbsFolder, String.format(Locale.ROOT, "%d.jpg", draft.getId()));
        holder.thumbnail.setImageBitmap(thumb.exists() ? BitmapFactory.decodeFile(thumb.getAbsolutePath()) : null);
        holder.name.setText(draft.getName());
        holder.size.setText(String.format(dimensions, draft.getWidth(), draft.getHeight()));
        holder.date.setText(draft.getDate() == null ? ""
                : DateFormat.getDateFormat(holder.itemView.getContext()).format(new Date(Long.parseLong(draft.getDate()) * 1000)));
        holder.selected.setOnCheckedChangeListener(null);
        holder.selected.setChecked(selectedIds.contains(draft.getId()));
        holder.selected.setOnCheckedChangeListener((box, checked) -> {
            if (checked) {
                selectedIds.add(draft.getId());
            } else {
                selectedIds.remove(draft.getId());
            }
            listener.onDeleteCountChanged(selectedIds.size());
        });
        holder.itemView.setOnClickListener(v -> listener.showDraftOptions(draft.getId(), draft.getName(), holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Shows the drafts whose name contains the text, in any case; an empty text shows all. */
    public void filter(String text) {
        items = new ArrayList<>();
        for (DraftSummary draft : drafts) {
            if (draft.getName().toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT))) {
                items.add(draft);
            }
        }
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    public List<Integer> getSelectedIds() {
        return new ArrayList<>(selectedIds);
    }

    /** Selects every draft shown, or none. */
    public void setAllSelected(boolean selected) {
        selectedIds.clear();
        if (selected) {
            for (DraftSummary draft : items) {
                selectedIds.add(draft.getId());
            }
        }
        notifyDataSetChanged();
        listener.onDeleteCountChanged(selectedIds.size());
    }

    public void removeDraft(int draftId) {
        drafts.removeIf(draft -> draft.getId() == draftId);
        items.removeIf(draft -> draft.getId() == draftId);
        if (selectedIds.remove(draftId)) {
            listener.onDeleteCountChanged(selectedIds.size());
        }
        notifyDataSetChanged();
    }
}
