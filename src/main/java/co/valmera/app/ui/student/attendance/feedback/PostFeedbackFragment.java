/*
 * Shows a bottom-sheet dialog in which a student rates a class and types feedback, then passes the
 * rating and text to a listener set by the caller. newInstance stores the attendance record and
 * the presence flag as arguments, and onAttach reads them back. onCreateView inflates and binds
 * the views. onViewCreated fills in the topic, hides the input for absent students and ties the
 * done button's look to the rating. onSubmitClicked turns down a zero rating with a toast and
 * otherwise calls the listener; it does not dismiss the sheet itself.
 */
package co.valmera.app.ui.student.attendance.feedback;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.valmera.app.data.model.attendance.StudentAttendance;
import co.valmera.gca.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class PostFeedbackFragment extends BottomSheetDialogFragment {

    public static final String TAG = PostFeedbackFragment.class.getSimpleName();

    private static final String PARAM_STUDENT_ATTEDANCE = "PARAM_STUDENT_ATTEDANCE";
    private static final String PARAM_IS_PRESENT = "PARAM_IS_PRESENT";

    @BindView(R.id.et_feedback)
    public EditText et_feedback;
    @BindView(R.id.rating_bar)
    public RatingBar rating_bar;
    @BindView(R.id.b_done)
    public Button b_done;
    @BindView(R.id.tv_topic)
    public TextView tv_topic;
    @BindView(R.id.ll_feedback_doubt)
    public View ll_feedback_doubt;
    @BindView(R.id.ll_main)
    public LinearLayout ll_main;

    /**
     * Null until setFeedbackSubmitListener is called; while null, a submit with a valid rating
     * does nothing.
     */
    public FeedbackSubmitListener feedbackSubmitListener;
    public Unbinder unbinder;
    public StudentAttendance studentAttendance;
    /**
     * Replaced in onAttach by the argument value, which falls back to false when the argument is
     * missing.
     */
    public Boolean isPresent = false;

    /**
     * The record and flag go through the arguments Bundle rather than fields, so they survive
     * fragment recreation. putParcelable requires StudentAttendance to be Parcelable.
     */
    public static PostFeedbackFragment newInstance(StudentAttendance studentAttendance, boolean isPresent) {
        Bundle args = new Bundle();
        args.putParcelable(PARAM_STUDENT_ATTEDANCE, studentAttendance);
        args.putBoolean(PARAM_IS_PRESENT, isPresent);
        PostFeedbackFragment fragment = new PostFeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Reading here sets both fields before onViewCreated uses studentAttendance. This relies
        // on newInstance having set the arguments.
        studentAttendance = getArguments().getParcelable(PARAM_STUDENT_ATTEDANCE);
        isPresent = getArguments().getBoolean(PARAM_IS_PRESENT, false);
    }

    @OnClick({R.id.iv_close})
    public void onCloseClicked() {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_student_feedback, container);
        // requestFeature has to run before the dialog content is shown, so the title bar is
        // removed during view creation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The returned Unbinder is kept so onDestroy can clear the bound views and their click
        // listeners.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onDestroy() {
        // Null if onCreateView never ran, so the check skips unbinding views that were never
        // bound.
        if (unbinder != null)
            unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window to full width while its height fits the content. This is
            // done in onStart, once the dialog window exists.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @OnClick({R.id.b_done})
    public void onSubmitClicked() {
        // The cast truncates, so 3.5 stars becomes 3, and 0.5 becomes 0 and is turned down below.
        int rating = (int) rating_bar.getRating();

        if (rating == 0) {
            Toast.makeText(requireContext(), "Select Rating", Toast.LENGTH_LONG).show();
            return;
        }

        // Feedback text can be empty; only the rating is required before the listener is called.
        if (feedbackSubmitListener != null) {
            String feedback = String.valueOf(et_feedback.getText());
            feedbackSubmitListener.onFeedbackSubmitted(rating, feedback);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null topic name shows "Topic - Not Available". studentAttendance must not be null
        // here.
        tv_topic.setText("Topic - " + (studentAttendance.getTopicName() == null ? "Not Available" : studentAttendance.getTopicName()));

        // Absent students see only the topic. With the rating block and done button hidden,
        // onSubmitClicked cannot be reached from the UI.
        if (!isPresent) {
            ll_main.setVisibility(View.GONE);
            b_done.setVisibility(View.GONE);
        } else {
            ll_main.setVisibility(View.VISIBLE);
            b_done.setVisibility(View.VISIBLE);
        }

        // Any rating that truncates to 0, such as 0.5, shows the faded button and hides the doubt
        // section. A rating of 1 or more shows the full-colour button and the section.
        rating_bar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if ((int) rating == 0) {
                b_done.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_button_click_color_primary_alpha));
                ll_feedback_doubt.setVisibility(View.GONE);
            } else {
                b_done.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_button_click_color_primary));
                ll_feedback_doubt.setVisibility(View.VISIBLE);
            }
        });

        // Starts the sheet unrated, in line with the zero-rating check in onSubmitClicked.
        rating_bar.setRating(0);

        // Open the bottom sheet fully expanded once the dialog is shown
        getDialog().setOnShowListener(dialog -> {
            // design_bottom_sheet is the Material dialog's sheet container. Setting it to expanded
            // stops a tall sheet from opening half-collapsed.
            BottomSheetBehavior<FrameLayout> bottomSheet = BottomSheetBehavior.from(getDialog().findViewById(R.id.design_bottom_sheet));
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
    }

    public void setFeedbackSubmitListener(FeedbackSubmitListener listener) {
        this.feedbackSubmitListener = listener;
    }

    /**
     * Receives the truncated whole-star rating, always at least 1, and the feedback text, which
     * may be empty.
     */
    public interface FeedbackSubmitListener {
        void onFeedbackSubmitted(int rating, String feedback);
    }
}
