/*
 * Adapter for the drawer's list of children: one row per student, plus a trailing link-student row
 * when showLinkItem is true. Student rows show the image and name and report taps through
 * studentSelectListener; the trailing row reports taps through linkStudentListener. Both listeners
 * are supplied after construction through setListeners, and taps made before that are ignored
 * because each handler checks its listener for null.
 */
package co.valmera.app.ui.common.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.gca.R;

import java.util.ArrayList;

import co.valmera.app.ui.common.students.listeners.ChildFilter;
import co.valmera.app.ui.common.widgets.listeners.ChildSelectionListener;
import co.valmera.app.utils.ImageLoader;

public class DrawerChildrenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Two distinct numbers used only to tell the row kinds apart in getItemViewType and
     * onCreateViewHolder.
     */
    private final static int VIEW_TYPE_STUDENT = 98;
    private final static int VIEW_TYPE_ADD_STUDENT = 99;

    public Context context;

    public ArrayList<StudentBaseModel> students;

    public ChildFilter studentSelectListener;
    public ChildSelectionListener linkStudentListener;

    /**
     * Fixed at construction; getItemCount and getItemViewType both read it together with the size
     * of students.
     */
    public boolean showLinkItem;

    public DrawerChildrenAdapter(Context context, ArrayList<StudentBaseModel> students, boolean showLinkItem) {
        this.context = context;
        this.students = students;
        this.showLinkItem = showLinkItem;
    }

    @Override
    public int getItemCount() {
        // Example: 3 students with showLinkItem true gives 4 rows, where positions 0 to 2 are
        // students and position 3 is the link row.
        if (showLinkItem)
            return students.size() + 1;
        else
            return students.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position one past the last student is the link row; with showLinkItem false,
        // every position is a student.
        if (showLinkItem && position == students.size()) {
            return VIEW_TYPE_ADD_STUDENT;
        }
        return VIEW_TYPE_STUDENT;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The link row needs no binding, because its layout and its click handling are set when
        // its holder is created.
        if (holder.getItemViewType() == VIEW_TYPE_STUDENT) {
            UserBaseModel userBaseModel = students.get(position);
            StudentsViewHolder studentViewHolder = (StudentsViewHolder) holder;

            ImageLoader.loadImage(studentViewHolder.iv_student_image, userBaseModel.getImageUrl(), userBaseModel.getName());
            studentViewHolder.tv_student_name.setText(userBaseModel.getName());

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView;
        if (viewType == VIEW_TYPE_ADD_STUDENT) {
            itemView = inflater.inflate(R.layout.item_link_student, parent, false);
            return new LinkStudentViewHolder(itemView);
        } else {
            itemView = inflater.inflate(R.layout.item_student, parent, false);
            return new StudentsViewHolder(itemView);
        }
    }

    public void setListeners(ChildFilter studentSelectListener, ChildSelectionListener linkStudentListener) {
        this.studentSelectListener = studentSelectListener;
        this.linkStudentListener = linkStudentListener;
    }

    public class StudentsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_student_image)
        public ImageView iv_student_image;
        @BindView(R.id.tv_student_name)
        public TextView tv_student_name;
        @BindView(R.id.tv_waiting_to_join)
        public TextView tv_waiting_to_join;

        public StudentsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Reads the position when the tap happens instead of capturing it at bind time, so a
            // row that has moved still reports the right student. NO_POSITION, which a row being
            // removed or not yet laid out returns, is ignored.
            itemView.setOnClickListener(view -> {
                if (studentSelectListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    studentSelectListener.onSelected(students.get(getAdapterPosition()));
                }
            });
            // The waiting-to-join label is hidden once per holder, and nothing in this adapter
            // shows it again.
            tv_waiting_to_join.setVisibility(View.GONE);
        }
    }

    /**
     * Binds no views; a tap calls linkStudentListener.onAction only when a listener has been set.
     */
    public class LinkStudentViewHolder extends RecyclerView.ViewHolder {
        public LinkStudentViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linkStudentListener != null)
                        linkStudentListener.onAction();
                }
            });
        }
    }
}
