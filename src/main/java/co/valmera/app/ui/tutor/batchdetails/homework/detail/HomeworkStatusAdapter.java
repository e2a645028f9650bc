/*
 * Shows one row per student for a homework item, with avatar, name, answer count, a status pill
 * and a late badge. Tapping a row reports that student's id to a StudentClickListener. The adapter
 * keeps the caller's list by reference; replaceItems and addItems change it in place and redraw
 * every row. Holders are reused while scrolling, so onBindViewHolder sets every visibility it
 * touches on each bind.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.homework.AssignmentStudentInfoModel;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;
import java.util.Locale;

import co.valmera.app.utils.ImageLoader;

public class HomeworkStatusAdapter extends RecyclerView.Adapter<HomeworkStatusAdapter.ViewHolder> {

    public ArrayList<AssignmentStudentInfoModel> items ;
    public LayoutInflater inflater;
    public StudentClickListener clickListener;

    /**
     * context only supplies the inflater, and type is not stored. items is kept as given, not
     * copied, so replaceItems and addItems also change the caller's list.
     */
    public HomeworkStatusAdapter(Context context, int type, ArrayList<AssignmentStudentInfoModel> items, StudentClickListener clickListener) {

        this.items = items;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Clears and refills the same list object, then reports a whole-data change, so rows are
     * redrawn without item animations.
     */
    public void replaceItems(ArrayList<AssignmentStudentInfoModel> models) {

        this.items.clear();
        this.items.addAll(models);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends after the existing rows, then redraws all rows rather than only the inserted range.
     */
    public void addItems(ArrayList<AssignmentStudentInfoModel> models) {
        this.items.addAll(models);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_homework_status, parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A recycled holder still shows its previous student's state, so every visibility below is
        // set explicitly.
        final AssignmentStudentInfoModel student = items.get(position);

        ImageLoader.loadImage(holder.iv_dp,student.getImageUrl(),student.getName());

        holder.tv_student_name.setText(student.getName());
        // Locale.ENGLISH keeps the digits the same on any device locale; a student with 3
        // attachments shows "Answers: 3".
        holder.tv_attachment_count.setText(String.format(Locale.ENGLISH, "Answers: %d", student.getAttachments()));
        holder.tv_attachment_count.setVisibility(View.VISIBLE);
        holder.tv_hw_status.setVisibility(View.VISIBLE);
        holder.cb_hw_status.setVisibility(View.GONE);

        // Only the exact value 1 marks a late submission; 0 or any other value hides the badge.
        if (student.getLate() == 1){
            holder.tv_late.setVisibility(View.VISIBLE);
        } else {
            holder.tv_late.setVisibility(View.GONE);
        }

        // A new listener is set on each bind so it captures this row's student rather than one
        // from an earlier bind of the holder.
        holder.rl_student_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onStudentClicked(student.getId());
            }
        });

        // With no status the pill is hidden. Otherwise its background is tinted with the student's
        // color string, which Color.parseColor reads in forms such as #RRGGBB.
        if (student.getStatus() != null) {
            holder.tv_hw_status.setText(student.getStatus());
            ImageLoader.tintDrawable(holder.tv_hw_status.getBackground(), Color.parseColor(student.getStatusColor()));
        } else {
            holder.tv_hw_status.setVisibility(View.GONE);
        }

    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {

        @BindView(R.id.iv_dp)
        public CircularImageView iv_dp;
        @BindView(R.id.tv_student_name)
        public TextView tv_student_name;
        @BindView(R.id.tv_attachment_count)
        public TextView tv_attachment_count;
        @BindView(R.id.tv_hw_status)
        public TextView tv_hw_status;
        @BindView(R.id.tv_late)
        public TextView tv_late;
        @BindView(R.id.cb_hw_status)
        public CheckBox cb_hw_status;
        @BindView(R.id.rl_student_card)
        public RelativeLayout rl_student_card;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields from itemView through
            // HomeworkStatusAdapter$ViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Receives the id of the student whose row was tapped.
     */
    public interface StudentClickListener {
        void onStudentClicked(int studentId);
    }
}
