/*
 * Keeps two lists. all holds every video the adapter was given; shown holds those that pass the
 * current title query and tag selection, and RecyclerView reads only shown. Every setter that
 * changes the query, the tags or the videos rebuilds shown through filter, which then tells the
 * listener how the count moved. sort reorders both lists, so later filters keep the chosen order
 * until setItems brings in new videos.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.resources.ResourceItem;
import co.valmera.app.ui.tutor.batch.resources.BasePresenter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.ImageLoader;
import co.valmera.gca.R;

/**
 * The videos of a level: thumbnail, title, duration; a tap plays it. Managers also get each video's active switch and
 * delete. Filtered here by title (applySearch) and tags (setSelectedTags), sorted by name or newest.
 */
public class VideoResourceAdapter extends RecyclerView.Adapter<VideoResourceAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<ResourceItem> all;
    private ArrayList<ResourceItem> shown;
    private ItemListener listener;
    private boolean manageAccess;
    private String searchQuery;
    private ArrayList<NameId> selectedTags = new ArrayList<>();

    public VideoResourceAdapter(Context context, ArrayList<ResourceItem> videos) {
        this.context = context;
        // The caller's list itself is kept, not a copy, so setItems clears and refills that same
        // list.
        this.all = videos;
        // shown starts as a copy with no filter applied and no listener notified.
        this.shown = new ArrayList<>(videos);
    }

    public void setFreeResource(boolean freeResource) {
    }

    public void setPresenter(BasePresenter<?> presenter) {
    }

    /**
     * Rebinds every row, so the status and delete controls appear or vanish at once.
     */
    public void setManageAccess(boolean manageAccess) {
        this.manageAccess = manageAccess;
        notifyDataSetChanged();
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /** Replaces the videos (a page of the videos list). */
    public void setItems(ArrayList<ResourceItem> videos) {
        all.clear();
        all.addAll(videos);
        filter();
    }

    public void applySearch(String query) {
        searchQuery = query;
        filter();
    }

    public void setSelectedTags(ArrayList<NameId> tags) {
        // null means no tag filter: an empty list lets every video through hasTag.
        selectedTags = tags == null ? new ArrayList<>() : tags;
        filter();
    }

    private void filter() {
        // Size before the rebuild, used for the delta passed to onCountChanged. Example: 10 shown
        // and a query that keeps 4 report -6.
        int before = shown.size();
        shown = new ArrayList<>();
        for (ResourceItem video : all) {
            // A query matches case-insensitively anywhere in the title. Both sides are lowered in
            // Locale.US, so the result does not depend on the device language. Untitled videos are
            // left out only while a query is set.
            if (searchQuery != null && (video.getTitle() == null
                    || !video.getTitle().toLowerCase(Locale.US).contains(searchQuery.toLowerCase(Locale.US)))) continue;
            if (hasTag(video)) shown.add(video);
        }
        notifyDataSetChanged();
        // The list is rebuilt and redrawn even without a listener; only the callbacks are skipped.
        if (listener == null) return;
        listener.onCountChanged(shown.size() - before);
        listener.onVisibilityChanged(!shown.isEmpty());
        listener.onListChanged();
    }

    /**
     * True when the video carries any selected tag, or when no tag is selected at all. Example:
     * with A and C selected and B not, a video tagged only B fails and one tagged C passes.
     * Matching uses the tag list's contains.
     */
    private boolean hasTag(ResourceItem video) {
        boolean anySelected = false;
        for (NameId tag : selectedTags) {
            if (!tag.isSelected()) continue;
            anySelected = true;
            if (video.getTags().contains(tag)) return true;
        }
        return !anySelected;
    }

    /** "NAME": by title; otherwise newest first. */
    public void sort(String sortType) {
        // String.valueOf turns a null title into the text "null", which is then sorted among the
        // other titles. Long.compare with b first gives newest first and cannot overflow.
        Comparator<ResourceItem> order = "NAME".equals(sortType)
                ? (a, b) -> String.valueOf(a.getTitle()).compareToIgnoreCase(String.valueOf(b.getTitle()))
                : (a, b) -> Long.compare(b.getCreatedAt(), a.getCreatedAt());
        // Sorting all as well means the next filter, which walks all in order, keeps this order.
        Collections.sort(all, order);
        Collections.sort(shown, order);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_resource, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ResourceItem video = shown.get(position);
        holder.tv_title.setText(video.getTitle());
        holder.tv_video_duration.setText(video.getDuration());
        ImageLoader.loadImage(holder.iv_thumbnail, video.getThumbnail(), new ColorDrawable(context.getResources().getColor(R.color.black)));
        // A video is active when its hidden flag equals NO's int value.
        boolean active = video.getIsHidden() == Analytics.YesNo.NO.getValue();
        holder.tv_status.setText(active ? "Active" : "Inactive");
        // Visibility is set both ways on every bind because holders are reused across rows.
        holder.tv_status.setVisibility(manageAccess ? View.VISIBLE : View.GONE);
        holder.iv_delete.setVisibility(manageAccess ? View.VISIBLE : View.GONE);
        // Listeners are reattached on each bind, so a reused holder reports the video now in its
        // row.
        holder.itemView.setOnClickListener(v -> listener.onVideoClick(video));
        holder.tv_status.setOnClickListener(v -> listener.onVideoStatusClick(video));
        holder.iv_delete.setOnClickListener(v -> listener.onVideoDeleteClick(video));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_thumbnail;
        final TextView tv_title;
        final TextView tv_video_duration;
        final TextView tv_status;
        final ImageView iv_delete;

        /**
         * Views are looked up once per holder, not on every bind.
         */
        ViewHolder(View itemView) {
            super(itemView);
            iv_thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_video_duration = itemView.findViewById(R.id.tv_video_duration);
            tv_status = itemView.findViewById(R.id.tv_status);
            iv_delete = itemView.findViewById(R.id.iv_delete);
        }
    }

    /** What the host does with a video. */
    public interface ItemListener {
        void onVideoClick(ResourceItem resourceItem);

        void onVideoStatusClick(ResourceItem resourceItem);

        void onVideoDeleteClick(ResourceItem resourceItem);

        /** How many more (or fewer) videos show after a filter. */
        void onCountChanged(int size);

        void onListChanged();

        /**
         * true while at least one video is shown.
         */
        void onVisibilityChanged(boolean isShow);
    }
}
