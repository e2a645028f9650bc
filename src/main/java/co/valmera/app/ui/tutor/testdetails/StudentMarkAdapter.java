/*
 * Shows one row per student for a test, either as editable mark-entry rows or as read-only result
 * rows; editMode makes the choice for the whole list. onCreateViewHolder inflates one of two
 * layouts by view type, and onBindViewHolder routes to bindEditViewHolder or bindStatsViewHolder.
 * The edit holders write user input straight back into the shared students list and record edits
 * in selectedPositions and editCount, which callers read through the getters. Sort toggles and
 * setters reorder the list or change shared flags, then redraw every row. Marks of null mean
 * absent, and -1 means a rejected entry.
 */
package co.valmera.app.ui.tutor.testdetails;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.tests.TestSections;
import co.valmera.app.data.model.tests.stats.StudentMarks;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import co.valmera.app.ui.base.BaseViewHolder;
import co.valmera.app.ui.tests.sections.SectionMarksAdapter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ImageLoader;

public class StudentMarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Adapter positions whose marks were entered or whose presence was toggled, recorded as the
     * position at the time of the edit; the set keeps each position once however often it is
     * edited.
     */
    public HashSet<Integer> selectedPositions = new HashSet<>();


    public ArrayList<StudentMarks> students;
    public int totalMarks;
    /**
     * The sort flags give the direction of the next toggle; both start true, so the first toggle
     * of each sorts descending.
     */
    public boolean editMode, nameDescending = true, scoreDescending = true;
    public boolean showTimeTaken = true;
    /**
     * Boxed flag that is unboxed in bind and click code, so it must hold true or false before any
     * row is bound.
     */
    public Boolean sectionWise;
    public DetailsClickListener listener;
    /**
     * Net presence toggles: plus one per check and minus one per uncheck, so checking then
     * unchecking a student leaves it unchanged.
     */
    public int editCount = 0;


    public StudentMarkAdapter(Context context, ArrayList<StudentMarks> students, int totalMarks, DetailsClickListener listener, boolean editMode, Boolean sectionWise) {
        this.context = context;
        this.students = students;
        this.totalMarks = totalMarks;
        this.editMode = editMode;
        this.sectionWise = sectionWise;
        this.listener = listener;
    }

    public boolean isSelectionAllowed() {
        return true;
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    // 33: editable marks row, 35: read-only stats row
    @Override
    public int getItemViewType(int position) {
        return editMode ? 33 : 35;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        StudentMarks studentMark = students.get(position);
        if (holder.getItemViewType() == 33) {
            bindEditViewHolder(studentMark, holder, position);
        } else {
            bindStatsViewHolder(studentMark, holder, position);
        }

    }


    /**
     * Absent students (null marks) get the absent label and N/A values, with rank and details
     * hidden. Present students get their score, an optional grade and time, a rank badge and a
     * details label whose text depends on the solution URL and sectionWise.
     */
    public final void bindStatsViewHolder(final StudentMarks marks, final RecyclerView.ViewHolder holder, final int position) {

        MarksStatsViewHolder marksViewHolder = (MarksStatsViewHolder) holder;
        marksViewHolder.tv_student_name.setText(marks.getName());
        ImageLoader.loadImage(marksViewHolder.iv_student_image, marks.getImageUrl(), marks.getName());


        if (marks.getMarks() == null) {

            marksViewHolder.tv_absent.setVisibility(View.VISIBLE);
            if (!showTimeTaken) marksViewHolder.ll_time_taken.setVisibility(View.GONE);
            marksViewHolder.ll_test_rank.setVisibility(View.GONE);
            marksViewHolder.tv_details.setVisibility(View.GONE);
            marksViewHolder.tv_time_taken.setText("N/A");
            marksViewHolder.tv_score.setText("N/A");
            marksViewHolder.tv_grade.setText("N/A");

        } else {

            marksViewHolder.ll_data_stats.setVisibility(View.VISIBLE);
            // The label matches what a tap does in the holder. No URL and not section-wise hides
            // it. No URL and section-wise shows section details. A URL alone opens the report
            // page, and a URL with sections goes to the listener.
            if (TextUtils.isEmpty(marks.getSolutionUrl())) {
                if (!sectionWise) {
                    marksViewHolder.tv_details.setVisibility(View.GONE);
                } else {
                    marksViewHolder.tv_details.setVisibility(View.VISIBLE);
                    marksViewHolder.tv_details.setText("Section details");
                }
            } else {
                if (!sectionWise) {
                    marksViewHolder.tv_details.setVisibility(View.VISIBLE);
                    marksViewHolder.tv_details.setText("View Report");
                } else {
                    marksViewHolder.tv_details.setVisibility(View.VISIBLE);
                    marksViewHolder.tv_details.setText("View details");
                }
            }
            marksViewHolder.ll_test_rank.setVisibility(View.GONE);
            if (marks.getRank() != 0) {
                marksViewHolder.ll_test_rank.setVisibility(View.VISIBLE);
                // Ranks 1 to 3 show their own drawables and hide the text; any other rank, e.g. 7,
                // shows the text "#7". A rank of 0 hides the whole rank block.
                switch (marks.getRank()) {
                    case 1:
                        marksViewHolder.iv_rank.setVisibility(View.VISIBLE);
                        marksViewHolder.tv_rank.setVisibility(View.GONE);
                        marksViewHolder.iv_rank.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_leaderboard_first, context));
                        break;
                    case 2:
                        marksViewHolder.iv_rank.setVisibility(View.VISIBLE);
                        marksViewHolder.tv_rank.setVisibility(View.GONE);
                        marksViewHolder.iv_rank.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_leaderboard_second, context));
                        break;
                    case 3:
                        marksViewHolder.iv_rank.setVisibility(View.VISIBLE);
                        marksViewHolder.tv_rank.setVisibility(View.GONE);
                        marksViewHolder.iv_rank.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_leaderboard_third, context));
                        break;
                    default:
                        marksViewHolder.iv_rank.setVisibility(View.GONE);
                        marksViewHolder.tv_rank.setVisibility(View.VISIBLE);
                        marksViewHolder.tv_rank.setText(String.format("#%d", marks.getRank()));
                        break;
                }
            } else {
                marksViewHolder.ll_test_rank.setVisibility(View.GONE);
            }

            marksViewHolder.tv_absent.setVisibility(View.GONE);
            // A duration of exactly 00:00:00 is treated like a missing one and hides the time row.
            if (DateUtils2.isNotEmpty(marks.getDuration()) && !marks.getDuration().equals("00:00:00")) {
                marksViewHolder.ll_time_taken.setVisibility(View.VISIBLE);
                marksViewHolder.tv_time_taken.setText(DateUtils2.formatDuration(marks.getDuration()));
            } else {
                marksViewHolder.tv_time_taken.setText("N/A");
                marksViewHolder.ll_time_taken.setVisibility(View.GONE);
            }
            // Text comes from the Float value, so 18.5 shows "18.5" and 20 shows "20.0".
            marksViewHolder.tv_score.setText(String.valueOf(marks.getMarks()));

            if (DateUtils2.isNotEmpty(marks.getGrade())) {
                marksViewHolder.rl_grade.setVisibility(View.VISIBLE);
                marksViewHolder.tv_grade.setText(marks.getGrade());
            } else {
                marksViewHolder.rl_grade.setVisibility(View.GONE);
            }
        }

    }

    public int getEditCount() {
        return editCount;
    }

    /**
     * Returns the adapter's own set rather than a copy, so a caller that clears it also clears the
     * adapter's record of edits.
     */
    public HashSet<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public ArrayList<StudentMarks> getStudents() {
        return students;
    }


    /**
     * Called from a stats row only while sectionWise is true; the flag is true when the student
     * has a solution URL and false when only section details exist.
     */
    public interface DetailsClickListener {
        void onDetailsClick(StudentMarks marks, boolean sectionWise);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 33) {
            View v1 = inflater.inflate(R.layout.item_student_edit_marks, parent, false);
            return new MarksEditViewHolder(v1);
        } else {
            View v2 = inflater.inflate(R.layout.item_student_stats_marks, parent, false);
            return new MarksStatsViewHolder(v2);
        }
    }

    /**
     * Sorts in place using the current flag, then flips it. The first call puts the highest score
     * first, and the next call sorts ascending.
     */
    public void toggleScoreSort() {

        if (scoreDescending) {
            Collections.sort(students, new StudentMarks.ScoreDescComparator());
        } else {
            Collections.sort(students, new StudentMarks.ScoreAscComparator());
        }
        scoreDescending = !scoreDescending;
        notifyDataSetChanged();

    }

    public void toggleNameSort() {

        if (nameDescending) {
            Collections.sort(students, new StudentMarks.NameDescComparator());
        } else {
            Collections.sort(students, new StudentMarks.NameAscComparator());
        }
        nameDescending = !nameDescending;
        notifyDataSetChanged();

    }

    /**
     * totalMarks is the cap that afterTextChanged enforces; the redraw refreshes rows already on
     * screen.
     */
    public void setTotalMarks(int totalMarks) {
        this.totalMarks = totalMarks;
        notifyDataSetChanged();
    }

    public void setShowTimeTaken(boolean showTimeTaken) {
        this.showTimeTaken = showTimeTaken;
        notifyDataSetChanged();
    }

    public void setSectionWise(Boolean sectionWise) {
        this.sectionWise = sectionWise;
        notifyDataSetChanged();
    }

    /**
     * With clearList, the existing list is emptied and refilled in place, so it must already be
     * non-null. Otherwise the new students are appended, creating the list first if needed.
     */
    public void updateStudents(ArrayList<StudentMarks> students, boolean clearList) {

        if (clearList) {
            this.students.clear();
            this.students.addAll(students);
        } else {
            if (this.students == null) this.students = new ArrayList<>();
            this.students.addAll(students);
        }
        notifyDataSetChanged();
    }

    /**
     * Read-only result row. A tap on the details label or anywhere on the row runs the same
     * routing.
     */
    public class MarksStatsViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_student_image)
        public CircularImageView iv_student_image;

        @BindView(R.id.tv_student_name)
        public TextView tv_student_name;

        @BindView(R.id.tv_time_taken)
        public TextView tv_time_taken;

        @BindView(R.id.tv_score)
        public TextView tv_score;

        @BindView(R.id.tv_grade)
        public TextView tv_grade;

        @BindView(R.id.tv_absent)
        public TextView tv_absent;

        @BindView(R.id.ll_time_taken)
        public LinearLayout ll_time_taken;

        @BindView(R.id.ll_data_stats)
        public LinearLayout ll_data_stats;

        @BindView(R.id.rl_grade)
        public LinearLayout rl_grade;

        @BindView(R.id.tv_details)
        public TextView tv_details;

        @BindView(R.id.ll_test_rank)
        public LinearLayout ll_test_rank;

        @BindView(R.id.iv_rank)
        public ImageView iv_rank;


        @BindView(R.id.tv_rank)
        public TextView tv_rank;


        public MarksStatsViewHolder(View view) {
            super(context, view);
            ButterKnife.bind(this, view);
            tv_details.setOnClickListener(v -> {
                // -1 means the holder has no current adapter position, so the tap is ignored
                // rather than reading the wrong student.
                if (getAdapterPosition() == -1) return;
                StudentMarks marks = students.get(getAdapterPosition());
                // Without a URL, only section-wise tests react, by calling the listener with
                // false. With a URL, non-section tests open the page in CMSWebviewActivity under
                // the PARAM_CMS_URL extra, and section-wise tests call the listener with true.
                if (TextUtils.isEmpty(marks.getSolutionUrl())) {
                    if (sectionWise) listener.onDetailsClick(marks, false);
                } else {
                    if (!sectionWise) {
                        context.startActivity(new Intent(context, CMSWebviewActivity.class).putExtra("PARAM_CMS_URL", marks.getSolutionUrl()));
                    } else listener.onDetailsClick(marks, true);
                }
            });
            // The row tap applies the same routing as the label, including on absent rows, where
            // the label is hidden.
            view.setOnClickListener(v -> {
                if (getAdapterPosition() == -1) return;
                StudentMarks marks = students.get(getAdapterPosition());
                if (TextUtils.isEmpty(marks.getSolutionUrl())) {
                    if (sectionWise) listener.onDetailsClick(marks, false);
                } else {
                    if (!sectionWise) {
                        context.startActivity(new Intent(context, CMSWebviewActivity.class).putExtra("PARAM_CMS_URL", marks.getSolutionUrl()));
                    } else listener.onDetailsClick(marks, true);
                }
            });
        }
    }


    /**
     * Editable row that writes typed marks back into the bound student. When section-wise, it also
     * sums section scores from its own SectionMarksAdapter into the total field.
     */
    public class MarksEditViewHolder extends BaseViewHolder implements TextWatcher, SectionMarksAdapter.SectionMarksListener {

        @BindView(R.id.iv_student_image)
        public CircularImageView iv_student_image;

        @BindView(R.id.tv_student_name)
        public TextView tv_student_name;

        @BindView(R.id.et_student_marks)
        public TextView et_student_marks;

        @BindView(R.id.cb_present)
        public CheckBox cb_present;

        @BindView(R.id.rv_section_marks)
        public RecyclerView rv_section_marks;

        public SectionMarksAdapter sectionAdapter;


        public MarksEditViewHolder(View view) {
            super(context, view);
            ButterKnife.bind(this, view);
            // The watcher and sectionAdapter are set up once, from the flags as they stand when
            // the holder is created; bindEditViewHolder dereferences sectionAdapter whenever
            // sectionWise is true.
            if (editMode) et_student_marks.addTextChangedListener(this);
            if (sectionWise) {
                sectionAdapter = new SectionMarksAdapter(context, new ArrayList<>(), this);
                rv_section_marks.setAdapter(sectionAdapter);
            }

        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Parses the field into the bound student's marks. Empty text gives 0, and a lone "." is
         * cleared and stored as -1. A lone "-" is left alone, so an absent student keeps null
         * marks. A value above totalMarks shows a message, clears the field and stores -1. With
         * totalMarks 50, "42.5" stores 42.5 and records the position, while "60" stores -1.
         */
        @Override
        public void afterTextChanged(Editable s) {

            if (getAdapterPosition() == -1) return;
            if (TextUtils.isEmpty(s)) {
                students.get(getAdapterPosition()).setMarks(0f);
            } else {
                if (s.toString().equals(".")) {
                    // setText re-enters this method with empty text, which stores 0; the -1 on the
                    // next line runs afterwards and wins. The same holds for the over-limit branch
                    // below.
                    et_student_marks.setText("");
                    students.get(getAdapterPosition()).setMarks(-1f);
                } else if (s.toString().equals("-")) {
                    return;
                } else {
                    float marks = Float.parseFloat(String.valueOf(s));
                    if (marks > totalMarks) {
                        showMessage("Marks cannot be greater than total(max) marks !!");
                        hideKeyboard();
                        et_student_marks.setText("");
                        students.get(getAdapterPosition()).setMarks(-1f);
                    } else {
                        // Zero is stored but not recorded in selectedPositions, unlike any
                        // positive value.
                        if (marks == 0) {
                            students.get(getAdapterPosition()).setMarks(0f);
                        } else {
                            students.get(getAdapterPosition()).setMarks(marks);
                            selectedPositions.add(getAdapterPosition());
                        }
                    }
                }
            }
        }

        @Override
        public void onSectionMarksChanged() {
            if (getAdapterPosition() == -1) return;
            double marks = 0;
            for (TestSections testSection : students.get(getAdapterPosition()).getSectionsList()) {
                if (testSection.getScoredMarks()!=null)
                marks += testSection.getScoredMarks();
            }
            students.get(getAdapterPosition()).setMarks((float) marks);
            et_student_marks.setText(String.valueOf(students.get(getAdapterPosition()).getMarks()));
        }
    }


    /**
     * Fills an edit row and keeps presence consistent with marks: null marks mean absent, shown as
     * "-" and stored as NO, and any other value means present, stored as YES. In section-wise mode
     * the total field stays disabled because sections derive it; otherwise it is enabled only for
     * present students.
     */
    public final void bindEditViewHolder(final StudentMarks marks, final RecyclerView.ViewHolder holder, final int position) {
        MarksEditViewHolder marksViewHolder = (MarksEditViewHolder) holder;
        marksViewHolder.tv_student_name.setText(marks.getName());
        ImageLoader.loadImage(marksViewHolder.iv_student_image, marks.getImageUrl(), marks.getName());
        if (sectionWise) {

            // Holders are reused, so the previous student's sections are cleared before the new
            // sections and student id are set.
            marksViewHolder.sectionAdapter.clear();
            marksViewHolder.sectionAdapter.setSections(marks.getSectionsList());
            marksViewHolder.sectionAdapter.setStudentId(marks.getStudentId());
            marksViewHolder.et_student_marks.setEnabled(false);

            if (marks.getMarks() == null) {
                // The watcher ignores "-", so the marks stay null.
                marksViewHolder.et_student_marks.setText("-");
                marksViewHolder.cb_present.setChecked(false);
                marks.setIsPresent(Analytics.YesNo.NO.getValue());
            } else {
                marksViewHolder.cb_present.setChecked(true);
                marks.setIsPresent(Analytics.YesNo.YES.getValue());
                // A negative value marks a rejected entry and is shown blank. The watcher turns
                // blank text into 0, so the saved value is written back afterwards to keep -1.
                if (marks.getMarks() < 0) { Float rejected = marks.getMarks(); marksViewHolder.et_student_marks.setText(""); marks.setMarks(rejected); }
                else marksViewHolder.et_student_marks.setText(String.valueOf(marks.getMarks()));

            }
        } else {
            if (marks.getMarks() == null) {
                marks.setIsPresent(Analytics.YesNo.NO.getValue());
                marksViewHolder.et_student_marks.setText("-");
                marksViewHolder.et_student_marks.setEnabled(false);
                marksViewHolder.cb_present.setChecked(false);
            } else {
                marksViewHolder.cb_present.setChecked(true);
                marks.setIsPresent(Analytics.YesNo.YES.getValue());
                marksViewHolder.et_student_marks.setEnabled(true);
                if (marks.getMarks() < 0) { Float rejected = marks.getMarks(); marksViewHolder.et_student_marks.setText(""); marks.setMarks(rejected); }
                else marksViewHolder.et_student_marks.setText(String.valueOf(marks.getMarks()));
            }
        }

        // Checking sets marks to 0 and shows the value, which the watcher stores as 0 again.
        // Unchecking sets marks to null and shows "-", which the watcher ignores. Both record the
        // position captured at this bind and adjust editCount. The listener is replaced on every
        // bind.
        marksViewHolder.cb_present.setOnClickListener(view -> {
            if (((CheckBox) view).isChecked()) {
                marks.setMarks(0f);
                marks.setIsPresent(Analytics.YesNo.YES.getValue());
                selectedPositions.add(position);
                editCount++;
                if (sectionWise) {
                    marksViewHolder.sectionAdapter.setEditable(true);
                    marksViewHolder.et_student_marks.setEnabled(false);
                } else {
                    marksViewHolder.et_student_marks.setEnabled(true);
                }
                if (marks.getMarks() < 0) marksViewHolder.et_student_marks.setText("");
                else
                    marksViewHolder.et_student_marks.setText(String.valueOf(marks.getMarks()));
            } else {
                if (sectionWise) marksViewHolder.sectionAdapter.setEditable(false);
                marks.setMarks(null);
                marks.setIsPresent(Analytics.YesNo.NO.getValue());
                editCount--;
                selectedPositions.add(position);
                marksViewHolder.et_student_marks.setEnabled(false);
                marksViewHolder.et_student_marks.setText("-");

            }
        });

        // The last row's keyboard action is Done and earlier rows use Next, so the keyboard steps
        // through the rows and finishes on the final student.
        if (students.size() - 1 == position) {
            marksViewHolder.et_student_marks.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            marksViewHolder.et_student_marks.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }

    }

}
