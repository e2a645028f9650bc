/*
 * Shows a batch's homework as one flat list that mixes month header rows and homework rows, using
 * each item's isOnlyHeader flag to pick the row kind. getItemViewType picks the kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it in. The presenter
 * decides between the tutor and student form of a homework row and formats the header dates. The
 * adapter works directly on the list passed to its constructor, so clear and addItems also change
 * the caller's list. A tap on a homework row reaches the listener set through setListener.
 */
package co.valmera.app.ui.tutor.batchdetails.homework;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.homework.HomeworkDateItem;
import co.valmera.gca.R;

import java.util.ArrayList;
import java.util.Locale;

import co.valmera.app.ui.screens.batch.homework.HomeworkPresenter;
import co.valmera.app.ui.screens.batch.homework.HomeworkView;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.ImageLoader;

public class HomeworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<HomeworkDateItem> items;
    public HomeworkPresenter<HomeworkView> presenter;

    public HomeworkAdapter(Context context, HomeworkPresenter<HomeworkView> presenter, ArrayList<HomeworkDateItem> items) {
        this.context = context;
        this.presenter = presenter;
        this.items = items;
    }

    public OnHomeworkClickListener listener;

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Requires a non-empty list; on an empty list the index is -1 and get throws.
     */
    public HomeworkDateItem getLastItem() {
        return items.get(items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    // 1221 marks a month header row, 1121 a homework row
    @Override
    public int getItemViewType(int position) {
        if (items.get(position).isOnlyHeader()) {
            return 1221;
        } else {
            return 1121;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomeworkDateItem item = this.items.get(position);
        // Branches on the holder's own view type, which matches the cast below because
        // onCreateViewHolder builds an item holder only for 1121.
        if (holder.getItemViewType() == 1121) {
            HomeworkItemViewHolder vh = (HomeworkItemViewHolder) holder;
            vh.tv_homework_name.setText(item.getTopic());
            // Tutors see the status text in the submissions view. Students see it in a badge whose
            // background is tinted with the item's colour string, which Color.parseColor must
            // accept (for example "#4CAF50") or it throws.
            if (presenter.isTutor()) {
                vh.tv_hw_status.setVisibility(View.GONE);
                vh.tv_submissions.setVisibility(View.VISIBLE);
                vh.tv_submissions.setText(item.getStatus());
            } else {
                vh.tv_submissions.setVisibility(View.GONE);
                vh.tv_hw_status.setVisibility(View.VISIBLE);
                vh.tv_hw_status.setText(item.getStatus());
                ImageLoader.tintDrawable(vh.tv_hw_status.getBackground(), Color.parseColor(item.getStatusColor()));
            }
            vh.tv_assignee_name.setText(String.format(Locale.getDefault(), "by %s", item.getTutorName()));
            vh.tv_time.setText(DateUtils.formatDate(item.getSubmissionDate(), "dd MMM yyyy, hh:mm aa"));
            // Only the row bound at the last position shows the footer. Because addItems and clear
            // call notifyDataSetChanged, every row is rebound, so the former last row hides its
            // footer again.
            if (position == this.items.size() - 1) {
                vh.common_layout_footer.setVisibility(View.VISIBLE);
            } else {
                vh.common_layout_footer.setVisibility(View.GONE);
            }
        } else {
            HomeworkHeaderViewHolder vh = (HomeworkHeaderViewHolder) holder;
            // A header row shows only the month and year of its item's sort date, formatted by the
            // presenter.
            vh.tv_heading.setText(presenter.formatDate(item.getSortByDateLong(), "MMM yyyy"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 1121) {
            view = inflater.inflate(R.layout.item_batch_homework, parent, false);
            return new HomeworkItemViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_section, parent, false);
            return new HomeworkHeaderViewHolder(view);
        }
    }

    public void setListener(OnHomeworkClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends to the end of the shared list and redraws the whole list, not just the inserted
     * range.
     */
    public void addItems(ArrayList<HomeworkDateItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public class HomeworkHeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_heading)
        public TextView tv_heading;

        public HomeworkHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class HomeworkItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_homework_name)
        public TextView tv_homework_name;
        @BindView(R.id.tv_submissions)
        public TextView tv_submissions;
        @BindView(R.id.tv_assignee_name)
        public TextView tv_assignee_name;
        @BindView(R.id.tv_time)
        public TextView tv_time;
        @BindView(R.id.tv_hw_status)
        public TextView tv_hw_status;
        @BindView(R.id.common_layout_footer)
        public View common_layout_footer;

        public HomeworkItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Reads the position when the tap happens instead of at bind time, so a tap still
            // reaches the right item after inserts. Taps are dropped while no listener is set or
            // while the row has no adapter position.
            itemView.setOnClickListener(view -> {
                if (listener == null || getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                listener.onHomeworkClicked(items.get(getAdapterPosition()));
            });
        }
    }

    public interface OnHomeworkClickListener {

        void onHomeworkClicked(HomeworkDateItem item);
    }
}
