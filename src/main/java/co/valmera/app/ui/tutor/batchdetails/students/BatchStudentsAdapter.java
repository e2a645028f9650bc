/*
 * Lists a batch's students in a RecyclerView in one of two modes fixed at construction:
 * join-request rows with accept and reject buttons when the mode is 99, and regular student rows
 * otherwise. Both modes read the same students list, which addStudents and clearStudents change in
 * place before refreshing the whole list. Taps are reported through three optional listener
 * interfaces set after construction. Each tap handler reads its listener and the row position at
 * tap time, so a listener set later still takes effect. Regular rows also show a join-status label
 * and an options icon, governed by two flags.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;

import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.ImageLoader;

public class BatchStudentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * The caller's own list, held by reference; clearStudents and addStudents change it in place,
     * and the caller sees those changes.
     */
    public ArrayList<StudentBaseModel> students;
    /**
     * Mode for every row: 99 selects request rows, any other value selects regular rows.
     */
    public int viewType;
    public ImageClickListener imageClickListener;
    /**
     * When true, regular rows hide both the join-status label and the options icon, whatever
     * optionsEnabled says.
     */
    public boolean joinStatusHidden = false;
    public BatchStudentsAdapter.StudentActionListener studentActionListener;
    public RequestActionListener requestActionListener;
    /**
     * Controls both whether the options icon shows and whether a tap on it reaches
     * studentActionListener.
     */
    public boolean optionsEnabled = false;

    public BatchStudentsAdapter(Context context, ArrayList<StudentBaseModel> students, int viewType) {
        this.context = context;
        this.students = students;
        this.viewType = viewType;
    }

    public interface StudentActionListener {
        void onStudentClicked(StudentBaseModel studentBaseModel);

        void onOptionsClicked(StudentBaseModel studentBaseModel);
    }

    public interface RequestActionListener {
        void acceptRequest(StudentBaseModel studentBaseModel);

        void rejectRequest(StudentBaseModel studentBaseModel);
    }

    public interface ImageClickListener {
        void onImageClicked(StudentBaseModel studentBaseModel);
    }

    /**
     * Every row gets the same type, so one list never mixes request and student rows; for example
     * viewType 1 yields 98, and onCreateViewHolder then inflates item_student.
     */
    @Override
    public int getItemViewType(int position) {
        // 99 shows join requests, every other mode shows the regular student rows (98)
        return viewType == 99 ? 99 : 98;
    }

    @Override
    public int getItemCount() {
        return students.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        StudentBaseModel studentBaseModel = students.get(position);

        // The holder's type matches the cast, because onCreateViewHolder built that holder for the
        // same type.
        if (holder.getItemViewType() == 99) {
            StudentRequestsViewHolder studentRequestsViewHolder = (StudentRequestsViewHolder) holder;
            // Request rows fill only image and name here; their accept and reject taps are wired
            // once per holder through its @OnClick methods.
            ImageLoader.loadImageWithInitials(studentRequestsViewHolder.iv_student_image, studentBaseModel.getImageUrl(), studentBaseModel.getName());
            studentRequestsViewHolder.tv_student_name.setText(studentBaseModel.getName());
        } else {
            StudentsViewHolder studentsViewHolder = (StudentsViewHolder) holder;
            ImageLoader.loadImageWithInitials(studentsViewHolder.iv_student_image, studentBaseModel.getImageUrl(), studentBaseModel.getName());
            studentsViewHolder.tv_student_name.setText(studentBaseModel.getName());
            if(joinStatusHidden){
                studentsViewHolder.tv_waiting_to_join.setVisibility(View.GONE);
            }else {
                // A student with getSignedUp() 0 always shows the label: "ON SMS" when active
                // equals YES, "ON SMS - Inactive" otherwise. A signed-up student shows "Inactive"
                // only when not active. When getIsStudentActive() is null, the text is left
                // unchanged, and for signed-up students so is the visibility.
                if (studentBaseModel.getSignedUp() == 0) {
                    studentsViewHolder.tv_waiting_to_join.setVisibility(View.VISIBLE);
                    if (studentBaseModel.getIsStudentActive() != null) {
                        if (studentBaseModel.getIsStudentActive() == Analytics.YesNo.YES.getValue())
                            studentsViewHolder.tv_waiting_to_join.setText("ON SMS");
                        else studentsViewHolder.tv_waiting_to_join.setText("ON SMS - Inactive");
                    }
                } else {
                    if (studentBaseModel.getIsStudentActive() != null) {
                        if (studentBaseModel.getIsStudentActive() == Analytics.YesNo.YES.getValue()) {
                            studentsViewHolder.tv_waiting_to_join.setVisibility(View.GONE);
                        } else {
                            studentsViewHolder.tv_waiting_to_join.setVisibility(View.VISIBLE);
                            studentsViewHolder.tv_waiting_to_join.setText("Inactive");
                        }
                    }
                }
            }
            // Example: optionsEnabled true with joinStatusHidden false shows the icon;
            // joinStatusHidden true hides it even with options on.
            if (optionsEnabled && !joinStatusHidden) {
                studentsViewHolder.iv_dots.setVisibility(View.VISIBLE);
            } else {
                studentsViewHolder.iv_dots.setVisibility(View.GONE);
            }
            // Set again on every bind so the lambda captures this row's model. optionsEnabled is
            // checked at tap time, so turning options off also stops taps on icons still on
            // screen.
            studentsViewHolder.iv_dots.setOnClickListener(v -> {
                if (optionsEnabled)
                    studentActionListener.onOptionsClicked(studentBaseModel);
            });
        }

    }

    /**
     * The viewType argument comes from getItemViewType, so 99 inflates item_student_request and
     * any other value inflates item_student.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 99) {
            View view = inflater.inflate(R.layout.item_student_request, parent, false);
            return new StudentRequestsViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_student, parent, false);
            return new StudentsViewHolder(view);
        }
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    /**
     * Refreshes every row so the label and options icon follow the new flag at once.
     */
    public void setJoinStatusHidden(boolean joinStatusHidden) {
        this.joinStatusHidden = joinStatusHidden;
        notifyDataSetChanged();
    }

    public void clearStudents() {
        students.clear();
        notifyDataSetChanged();
    }

    public void setStudentActionListener(StudentActionListener studentActionListener) {
        this.studentActionListener = studentActionListener;
    }

    public void setRequestActionListener(RequestActionListener requestActionListener) {
        this.requestActionListener = requestActionListener;
    }

    /**
     * Appends to the end of the shared list and refreshes all rows; duplicates are not checked.
     */
    public void addStudents(ArrayList<StudentBaseModel> studentBaseModels) {
        students.addAll(studentBaseModels);
        notifyDataSetChanged();
    }

    /**
     * Unlike setJoinStatusHidden, this does not refresh. Icons already bound keep their visibility
     * until their rows are bound again.
     */
    public void setOptionsEnabled(boolean optionsEnabled) {
        this.optionsEnabled = optionsEnabled;
    }

    public class StudentsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_student_image)
        public CircularImageView iv_student_image;

        @BindView(R.id.tv_student_name)
        public TextView tv_student_name;

        @BindView(R.id.tv_waiting_to_join)
        public TextView tv_waiting_to_join;

        @BindView(R.id.iv_dots)
        public ImageView iv_dots;

        public StudentsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Set once per holder; the model is looked up by the current adapter position at tap
            // time. A position of -1 means the holder no longer stands for a row, so the tap is
            // ignored.
            iv_student_image.setOnClickListener(view -> {
                if (imageClickListener != null && getAdapterPosition() != -1) {
                    imageClickListener.onImageClicked(students.get(getAdapterPosition()));
                }
            });
            // Taps anywhere else on the row go to onStudentClicked; the image's own listener above
            // takes taps on the image.
            itemView.setOnClickListener(view -> {
                if (studentActionListener != null && getAdapterPosition() != -1) {
                    studentActionListener.onStudentClicked(students.get(getAdapterPosition()));
                }
            });
        }
    }

    public class StudentRequestsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_student_image)
        public CircularImageView iv_student_image;

        @BindView(R.id.tv_student_name)
        public TextView tv_student_name;

        @BindView(R.id.iv_reject)
        public ImageView iv_reject;

        @BindView(R.id.iv_accept)
        public ImageView iv_accept;

        public StudentRequestsViewHolder(View itemView) {
            super(itemView);
            // Binding also connects iv_accept and iv_reject taps to onAcceptClicked and
            // onRejectClicked below.
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.iv_accept)
        public void onAcceptClicked() {
            // Same guard as regular rows: a tap while the position is -1, as during removal, is
            // dropped, and so is one with no listener set.
            if (requestActionListener != null && getAdapterPosition() != -1) {
                requestActionListener.acceptRequest(students.get(getAdapterPosition()));
            }
        }

        @OnClick(R.id.iv_reject)
        public void onRejectClicked() {
            if (requestActionListener != null && getAdapterPosition() != -1) {
                requestActionListener.rejectRequest(students.get(getAdapterPosition()));
            }
        }
    }
}
