/*
 * Shows one homework assignment to a tutor: its status, topic, tutor, due time, notes, attachments
 * and a paged, searchable, filterable list of student submissions. On creation the activity
 * injects and binds its views, attaches itself to the presenter and asks it for the homework
 * detail and the first page of students. The presenter answers through the view callbacks
 * (showAssignmentDetail, showStudents and the update and delete hooks). Search text, the applied
 * status filter and the page position live in fields, and every refetch passes the current
 * searchQuery and filterKey back to the presenter. Edit, student selection and single-student
 * screens are opened for a result, and a RESULT_OK from any of them reloads both the detail and
 * the first page of students.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.data.model.homework.AssignmentDetail;
import co.valmera.app.data.model.homework.AssignmentStudentDetailsModel;
import co.valmera.app.data.model.homework.StatusFilterModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.dialogs.message.MessageDialog;
import co.valmera.app.ui.tutor.batchdetails.homework.createupdate.update.EditHomeworkActivity;
import co.valmera.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity;
import co.valmera.app.ui.tutor.batchdetails.homework.studenthw.StudentHwActivity;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ViewUtils;
import co.valmera.gca.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Screen controller that holds the UI state between presenter callbacks; it also receives
 * attachment permission events and student row clicks from its two adapters.
 */
public class HomeworkDetailActivity extends BaseActivity implements HomeworkDetailView, AttachmentsAdapter.AttachmentListener, HomeworkStatusAdapter.StudentClickListener {

    @BindView(R.id.appBarLayout)
    public AppBarLayout appBarLayout;
    @BindView(R.id.layout_search)
    public LinearLayout layout_search;
    @BindView(R.id.btnEditStatus)
    public Button btn_edit_status;
    @BindView(R.id.ll_edit_status)
    public CardView ll_edit_status;
    @BindView(R.id.iv_filter)
    public ImageView iv_filter;
    @BindView(R.id.tvFilter)
    public TextView tvFilter;
    @BindView(R.id.search_view)
    public SearchView search_view;
    @BindView(R.id.rlHideDetails)
    public RelativeLayout rlHideDetails;
    @BindView(R.id.rlViewDetails)
    public RelativeLayout rlViewDetails;
    @BindView(R.id.rv_attachements)
    public RecyclerView rv_attachements;
    @BindView(R.id.rv_hw_status)
    public RecyclerView rv_hw_status;
    @BindView(R.id.tvHomeworkStatus)
    public TextView tvHomeworkStatus;
    @BindView(R.id.tvHomeworkTopic)
    public TextView tvHomeworkTopic;
    @BindView(R.id.tvHomeworkTutor)
    public TextView tvHomeworkTutor;
    @BindView(R.id.tvHomeworkDateTime)
    public TextView tvHomeworkDateTime;
    @BindView(R.id.tv_attachment_view_more)
    public TextView tv_attachment_view_more;
    @BindView(R.id.tv_attachment_view_less)
    public TextView tv_attachment_view_less;
    @BindView(R.id.horizontalView)
    public View horizontalView;
    @BindView(R.id.tv_attachment_heading)
    public TextView tv_attachment_heading;
    @BindView(R.id.tv_notes)
    public TextView tv_notes;
    @BindView(R.id.tv_read_less)
    public TextView tv_read_less;
    @BindView(R.id.tv_read_more)
    public TextView tv_read_more;
    @BindView(R.id.tvLateSubmission)
    public TextView tvLateSubmission;
    @BindView(R.id.llDetails)
    public LinearLayout llDetails;
    @BindView(R.id.ll_attachments)
    public LinearLayout ll_attachments;
    @BindView(R.id.ll_notes)
    public LinearLayout ll_notes;
    @BindView(R.id.dot_view)
    public View dot_view;
    @Inject
    public PresenterWrapper<HomeworkDetailView> presenter;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.ll_hint)
    public LinearLayout ll_hint;
    @BindView(R.id.rl_head)
    public ConstraintLayout rl_head;
    @BindView(R.id.tv_students_heading)
    public TextView tv_students_heading;
    @BindView(R.id.ll_no_data)
    public LinearLayout ll_no_data;
    @BindView(R.id.tv_search)
    public TextView tv_search;

    /**
     * Taken from the loaded detail unless the server sends -1, and passed to the student selection
     * screen; it stays 0 until a detail arrives.
     */
    public int totalStudents = 0;
    /**
     * Adapter position of the status filter that was last applied; 0 means no filter.
     */
    public int statusFilterId = 0;
    public int batchId;
    public StatusFilterAdapter statusFilterAdapter;
    public BottomSheetDialog bottomSheetDialog;
    public int homeworkId;
    public String batchCode;
    /**
     * Both stay null when there is no search text or no filter, and they are passed as-is to every
     * student fetch.
     */
    public String searchQuery = null, filterKey = null;
    public CompositeDisposable disposables = null;
    public PublishSubject<String> querySubject = null;
    public HomeworkStatusAdapter homeworkStatusAdapter;
    public AttachmentsAdapter attachmentsAdapter;
    /**
     * Line count of the notes as measured on the first expand; 0 means it has not been measured
     * yet.
     */
    public int lineCount = 0;
    public AssignmentDetail assignmentDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_detail);

        // Both the homework id and the batch code must be present; otherwise the screen closes
        // before any view or presenter setup. The batch id is optional and defaults to 0.
        if (getIntent().hasExtra("PARAM_HOMEWORK_ID") && getIntent().hasExtra("PARAM_BATCH_CODE")) {
            homeworkId = getIntent().getIntExtra("PARAM_HOMEWORK_ID", 0);
            batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
            batchId = getIntent().getIntExtra("PARAM_BATCH_ID", 0);
            initDependencies();
            setupViews();
        } else {
            finish();
            showToast("Error loading homework\nTry again !!");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Detaches the view and disposes the search subscription before super, so no late
        // presenter or debounced result touches views after destruction.
        if (presenter != null) presenter.detachView();
        if (disposables != null && !disposables.isDisposed()) disposables.dispose();
        super.onDestroy();
    }


    /**
     * Builds the filter bottom sheet but does not show it; onStatusClicked shows it. It is rebuilt
     * on every detail load, which replaces the previous dialog and adapter.
     */
    public final void showStatusFilterSheet(ArrayList<StatusFilterModel> statusFilterModels) {
        bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_status_filter_bottom_sheet, null);
        TextView tvClear = sheetView.findViewById(R.id.tv_clear);
        ImageView iv_close = sheetView.findViewById(R.id.iv_close);
        Button btn_apply = sheetView.findViewById(R.id.btn_apply);
        RecyclerView rv_filters = sheetView.findViewById(R.id.rv_filters);
        rv_filters.setLayoutManager(new LinearLayoutManager(this));
        statusFilterAdapter = new StatusFilterAdapter(statusFilterModels, new StatusFilterAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int position) {
                // Position 0 is the no-filter entry, so the Clear action is greyed while it is
                // selected and shown in the accent colour otherwise.
                if (position == 0) {
                    ViewUtils.setColors(tvClear, "#E5E5E5", "#E5E5E5");
                } else {
                    ViewUtils.setColors(tvClear, "#009AE0", "#009AE0");
                }
            }
        });
        rv_filters.setAdapter(statusFilterAdapter);

        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear only moves the selection back to position 0; nothing is fetched until
                // Apply is pressed.
                statusFilterAdapter.setSelected(0);
                ViewUtils.setColors(tvClear, "#E5E5E5", "#E5E5E5");
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatusFilterModel statusFilterModel = statusFilterAdapter.getSelectedModel();
                // With no selected model, Apply does nothing and the sheet stays open.
                if (statusFilterModel != null) {
                    statusFilterId = statusFilterAdapter.getSelectedPosition();

                    // Position 0 removes the filter and hides the dot on the filter icon; any
                    // other position uses that model's key as the filter.
                    if (statusFilterAdapter.getSelectedPosition() == 0) {
                        iv_filter.setColorFilter(ContextCompat.getColor(HomeworkDetailActivity.this, R.color.colorSecondaryText));
                        dot_view.setVisibility(View.INVISIBLE);
                        filterKey = null;
                    } else {
                        iv_filter.setColorFilter(ContextCompat.getColor(HomeworkDetailActivity.this, R.color.colorPrimary));
                        dot_view.setVisibility(View.VISIBLE);
                        filterKey = statusFilterModel.getKey();
                    }

                    // A filter change reloads from the first page, keeping the current search
                    // text.
                    presenter.fetchStudents(true, homeworkId, searchQuery, filterKey);
                    bottomSheetDialog.dismiss();
                }
            }
        });
        bottomSheetDialog.setContentView(sheetView);
    }

    @Override
    public void showAssignmentDetail(AssignmentDetail assignmentDetail) {
        // A fresh detail resets the filter to none, matching the unfiltered student fetches that
        // follow an update or a returning screen.
        this.assignmentDetail = assignmentDetail;
        iv_filter.setColorFilter(ContextCompat.getColor(HomeworkDetailActivity.this, R.color.colorSecondaryText));
        dot_view.setVisibility(View.INVISIBLE);
        filterKey = null;
        statusFilterId = 0;
        if (assignmentDetail.getFilters() != null)
            showStatusFilterSheet(assignmentDetail.getFilters());

        // The approve button is enabled only when the server flag is exactly 1.
        if (assignmentDetail.isApproveAssignment() == 1) {
            btn_edit_status.setEnabled(true);
        } else {
            btn_edit_status.setEnabled(false);
        }
        tvHomeworkStatus.setText(assignmentDetail.getStatus());
        tvHomeworkTopic.setText(assignmentDetail.getTopic());
        tvHomeworkTutor.setText(String.format(Locale.ENGLISH, "by %s", assignmentDetail.getTutorName()));

        // -1 marks a missing due date; in that case both the date text and the overdue hint keep
        // their previous state.
        if (assignmentDetail.getSubmissionDate() != -1L) {
            tvHomeworkDateTime.setText(DateUtils2.formatDate(assignmentDetail.getSubmissionDate(), "dd MMM yyyy, hh:mm aa"));
            // The hint appears only when the due time has passed and late submission is not
            // allowed; if late submission is 1, an overdue assignment shows no hint.
            if (assignmentDetail.getSubmissionDate() < System.currentTimeMillis() && assignmentDetail.getLateSubmission() != 1) {
                ll_hint.setVisibility(View.VISIBLE);
            } else {
                ll_hint.setVisibility(View.GONE);
            }
        }

        // Both notes and attachments must be non-null for the details section to be shown at all.
        if (assignmentDetail.getNotes() != null && assignmentDetail.getAttachments() != null) {

            // When there are neither notes nor attachments, the details toggle is hidden;
            // otherwise the toggle shows and the details start collapsed.
            if (TextUtils.isEmpty(assignmentDetail.getNotes()) && assignmentDetail.getAttachments().isEmpty()) {
                rlViewDetails.setVisibility(View.GONE);
                llDetails.setVisibility(View.GONE);
            } else {
                rlViewDetails.setVisibility(View.VISIBLE);
                llDetails.setVisibility(View.GONE);

                if (TextUtils.isEmpty(assignmentDetail.getNotes())) {
                    ll_notes.setVisibility(View.GONE);
                } else {
                    ll_notes.setVisibility(View.VISIBLE);
                    tv_notes.setText(assignmentDetail.getNotes().trim());
                }
            }

            if (assignmentDetail.getAttachments() != null) {
                if (assignmentDetail.getAttachments().size() < 1) {
                    ll_attachments.setVisibility(View.GONE);
                } else {
                    ll_attachments.setVisibility(View.VISIBLE);
                    tv_attachment_heading.setText("Attachments (" + assignmentDetail.getAttachments().size() + ")");
                    tv_attachment_view_more.setVisibility(View.VISIBLE);
                    tv_attachment_view_less.setVisibility(View.GONE);

                    // With fewer than 3 attachments the view more and view less links and the
                    // divider are hidden. For example, 2 attachments show no toggle, while 5 show
                    // View more.
                    if (assignmentDetail.getAttachments().size() < 3) {
                        tv_attachment_view_more.setVisibility(View.GONE);
                        tv_attachment_view_less.setVisibility(View.GONE);
                        horizontalView.setVisibility(View.GONE);
                    }

                    // The list is cleared before the add so a reload does not duplicate
                    // attachments, and the show-all flag goes back to false to match the visible
                    // View more link.
                    attachmentsAdapter.clearAttachments();
                    attachmentsAdapter.setShowAll(false);
                    attachmentsAdapter.addAttachments(assignmentDetail.getAttachments());
                }
            }
        } else {
            rlViewDetails.setVisibility(View.GONE);
            llDetails.setVisibility(View.GONE);
        }

        if (assignmentDetail.getLateSubmission() == 1) {
            tvLateSubmission.setVisibility(View.VISIBLE);
        } else {
            tvLateSubmission.setVisibility(View.GONE);
        }

        // -1 from the server keeps the previous count.
        if (assignmentDetail.getTotalStudents() != -1)
            totalStudents = assignmentDetail.getTotalStudents();
    }

    @Override
    public void showStudents(boolean clear, AssignmentStudentDetailsModel assignmentStudentDetailsModel) {
        // An empty page with clear=false appends nothing. With clear=true the list is emptied, and
        // the no-data panel appears only while a search is active. For example, searching "zz"
        // with no matches shows no-data and hides the edit card, while an empty unsearched list
        // keeps the edit card.
        if (assignmentStudentDetailsModel.getStudents() == null || assignmentStudentDetailsModel.getStudents().size() <= 0) {
            if (clear)
                homeworkStatusAdapter.replaceItems(new ArrayList<>());
            if (clear && searchQuery != null) {
                ll_no_data.setVisibility(View.VISIBLE);
                ll_edit_status.setVisibility(View.GONE);
            } else {
                ll_no_data.setVisibility(View.GONE);
                ll_edit_status.setVisibility(View.VISIBLE);
            }
        } else {
            if (clear) {
                ll_no_data.setVisibility(View.GONE);
                ll_edit_status.setVisibility(View.VISIBLE);
                // The heading uses the server's total, not the size of this page.
                tv_students_heading.setText("STUDENTS (" + assignmentStudentDetailsModel.getTotalStudents() + ")");
                homeworkStatusAdapter.replaceItems(assignmentStudentDetailsModel.getStudents());
            } else {
                // clear=false pages come from the scroll listener and are appended after the rows
                // already shown.
                homeworkStatusAdapter.addItems(assignmentStudentDetailsModel.getStudents());
            }
        }
    }

    @Override
    public void onHomeworkDeleted() {
        // The analytics manager is initialised here before the event is logged.
        AnalyticsManager.getInstance().initialize(this);
        Analytics.logEvent("Homework Delete");
    }

    @Override
    public void onHomeworkSubmissionsUpdated() {
        AnalyticsManager.getInstance().initialize(this);
        Analytics.logEvent("Homework Submissions Updated");
    }

    @Override
    public void onStatusUpdated(boolean isSmsCheck) {
        // Each outcome is logged twice, once through the context-free call and once with this
        // activity as context.
        if (isSmsCheck) {
            Analytics.logEvent("Update status homework SMS");
            Analytics.logEvent(this, "Update status homework SMS");
        } else {
            Analytics.logEvent("Update status homework NON SMS");
            Analytics.logEvent(this, "Update status homework NON SMS");
        }
        showToast("Assignment updated successfully!");
        // The detail and the first page of students are fetched again so the updated status shows.
        presenter.fetchHomework(homeworkId, batchCode);
        presenter.fetchStudents(true, homeworkId, searchQuery, null);
    }

    @Override
    public void onAssignmentDeleted() {
        // The topic is null if the detail has not loaded yet.
        trackEvent("Assignment deleted", batchCode, batchId, assignmentDetail != null ? assignmentDetail.getTopic() : null);
        showToast("Assignment deleted successfully!");
        // Returns RESULT_OK so the calling screen can react to the deletion.
        finishWithResult();
    }

    @Override
    public void onAttachmentBlocked() {
        // An attachment action asked for storage, so the permission check runs; adapter actions
        // stay disabled until it is granted.
        requestStoragePermission();
    }

    @Override
    public void onAttachmentRemoved(Attachment attachment) {

    }

    @Override
    public void onStudentClicked(int studentHwId) {
        // Request code 2555 is handled in onActivityResult, which reloads the detail and students
        // on RESULT_OK.
        startActivityForResult(new Intent(this, StudentHwActivity.class)
                .putExtra("PARAM_HW_ID", homeworkId)
                .putExtra("PARAM_BATCH_ID", batchId)
                .putExtra("PARAM_STUDENT_HW_ID", studentHwId), 2555);
    }

    @Override
    public void onDeleteFailed() {
        // Closes with RESULT_OK, the same as a successful delete.
        finishWithResult();
    }

    public final void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    public final void requestStoragePermission() {
        // If the permission is already held, actions are enabled at once. Otherwise they are
        // disabled and a request is made with code 69, whose answer comes back through
        // onPermissionResult.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            attachmentsAdapter.setActionsEnabled(true);
        } else {
            attachmentsAdapter.setActionsEnabled(false);
            askPermissions(69, presenter.getPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {
        // The request code is not checked, so any permission result toggles the attachment
        // actions.
        if (!granted) {
            attachmentsAdapter.setActionsEnabled(false);
            showToast("Storage permission required for viewing documents/images!!");
        } else {
            attachmentsAdapter.setActionsEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 920 is the edit screen, 12345 is student selection and 2555 is a single
        // student's homework. On RESULT_OK each one reloads the detail and the first page of
        // students with the current search and no filter.
        if (requestCode == 920) {
            if (resultCode == RESULT_OK) {
                presenter.fetchHomework(homeworkId, batchCode);
                presenter.fetchStudents(true, homeworkId, searchQuery, null);
            }
        } else if (requestCode == 12345) {
            if (resultCode == RESULT_OK) {
                // Only the student selection result shows a toast; the other two reload silently.
                showToast("Assignment status saved successfully");
                presenter.fetchHomework(homeworkId, batchCode);
                presenter.fetchStudents(true, homeworkId, searchQuery, null);
            }
        } else if (requestCode == 2555) {
            if (resultCode == RESULT_OK) {
                presenter.fetchHomework(homeworkId, batchCode);
                presenter.fetchStudents(true, homeworkId, searchQuery, null);
            }
        }
    }

    //EVENTS

    @OnClick(R.id.btnEditStatus)
    public void onEditStatusClicked() {
        // Opens student selection in approve mode with the homework id and the total student
        // count; its result comes back with request code 12345.
        trackEvent("Approved assignment", batchCode, batchId, assignmentDetail != null ? assignmentDetail.getTopic() : null);
        Intent intent = new Intent(this, SelectHomeworkStudentActivity.class);
        intent.putExtra("EXTRA_HOMEWORK_ID", homeworkId);
        intent.putExtra("EXTRA_TOTAL_STUDENTS_COUNT", totalStudents);
        intent.putExtra("EXTRA_IS_APPROVE", true);

        startActivityForResult(intent, 12345);
    }

    @OnClick(R.id.rlHideDetails)
    public void onHideDetailsClicked() {
        // Collapses the details back to the single View details row.
        rlViewDetails.setVisibility(View.VISIBLE);
        llDetails.setVisibility(View.GONE);
    }

    @OnClick(R.id.rlViewDetails)
    public void onViewDetailsClicked() {
        rlViewDetails.setVisibility(View.GONE);
        llDetails.setVisibility(View.VISIBLE);

        // the line count is only known after the notes have been laid out
        tv_notes.post(new Runnable() {
            @Override
            public void run() {
                // The measurement happens only while lineCount is 0, so later expands reuse the
                // first count. Notes that lay out to 5 lines are cut to 2 with an ellipsis and a
                // Read more link, while 2 lines leave the text whole.
                if (lineCount == 0) {
                    lineCount = tv_notes.getLineCount();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (lineCount > 2) {
                                tv_read_more.setVisibility(View.VISIBLE);
                                tv_notes.setMaxLines(2);
                                tv_notes.setEllipsize(TextUtils.TruncateAt.END);

                            } else {
                                tv_read_more.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    @OnClick(R.id.tv_read_less)
    public void onReadLessClicked() {
        // Restores the two-line collapsed form that the first expand applies.
        tv_notes.setEllipsize(TextUtils.TruncateAt.END);
        tv_notes.setMaxLines(2);
        tv_read_less.setVisibility(View.GONE);
        tv_read_more.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.tv_read_more)
    public void onReadMoreClicked() {
        tv_notes.setEllipsize(null);
        // Integer.MAX_VALUE lifts the line limit so the whole note shows.
        tv_notes.setMaxLines(Integer.MAX_VALUE);
        tv_read_less.setVisibility(View.VISIBLE);
        tv_read_more.setVisibility(View.GONE);
    }

    @OnClick(R.id.tv_attachment_view_more)
    public void onAttachmentViewMoreClicked() {
        tv_attachment_view_more.setVisibility(View.GONE);
        tv_attachment_view_less.setVisibility(View.VISIBLE);
        // Both links toggle the adapter between all attachments and its shortened list, and swap
        // which link is visible.
        attachmentsAdapter.setShowAll(true);
    }

    @OnClick(R.id.tv_attachment_view_less)
    public void onAttachmentViewLessClicked() {
        tv_attachment_view_more.setVisibility(View.VISIBLE);
        tv_attachment_view_less.setVisibility(View.GONE);
        attachmentsAdapter.setShowAll(false);
    }

    @OnClick(R.id.iv_filter)
    public void onStatusClicked() {
        // Resets the sheet to the filter that was last applied, so a selection changed but not
        // applied is dropped when the sheet opens again.
        if (statusFilterAdapter != null)
            statusFilterAdapter.setSelected(statusFilterId);
        // The dialog is null until the first detail with filters arrives; a tap before then does
        // nothing.
        if (bottomSheetDialog != null)
            bottomSheetDialog.show();
    }

    @OnClick(R.id.tv_search)
    public void onSearchClicked() {
        // tv_search acts as a placeholder label; tapping it hides the label and expands the search
        // field.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    public final void initDependencies() {
        // The order matters: injection provides the presenter, binding fills the view fields, and
        // only then can the presenter be given this view. setupViews depends on all three.
        activityComponent.inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.setView(this);
    }

    public final void setupViews() {
        setupToolbar();
        setupSearch();
        // Turns off nested scrolling for the attachment list so it scrolls with its parent rather
        // than on its own.
        ViewCompat.setNestedScrollingEnabled(rv_attachements, false);
        // The adapter is keyed by batch id and homework id as strings and sends permission events
        // back to this activity.
        attachmentsAdapter = new AttachmentsAdapter(this, new ArrayList<>(), String.valueOf(batchId), this);
        attachmentsAdapter.setSessionInfo(String.valueOf(homeworkId), null);
        rv_attachements.setLayoutManager(new LinearLayoutManager(this));
        rv_attachements.setAdapter(attachmentsAdapter);

        homeworkStatusAdapter = new HomeworkStatusAdapter(this, homeworkId, new ArrayList<>(), this);
        rv_hw_status.setLayoutManager(new LinearLayoutManager(this));
        rv_hw_status.setAdapter(homeworkStatusAdapter);

        rv_hw_status.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Casts and adapter access sit inside the try, so a missing layout manager or
                // adapter is only printed and does not crash the scroll.
                try {
                    // load the next page once the last item is visible
                    if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() + 1 == recyclerView.getAdapter().getItemCount()) {
                        if (!presenter.isLoading() && presenter.hasMore())
                            presenter.fetchStudents(false, homeworkId, searchQuery, filterKey);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The initial loads run with no search and no filter, since both fields are still null
        // here.
        presenter.fetchHomework(homeworkId, batchCode);
        presenter.fetchStudents(true, homeworkId, searchQuery, filterKey);
    }

    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The toolbar must be set as the action bar before getSupportActionBar is used on the next
        // lines.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.homework));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the edit and delete items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_edit_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.option_edit) {
            trackEvent("Assignment edit click", batchCode, batchId, assignmentDetail != null ? assignmentDetail.getTopic() : null);
            Intent editIntent = new Intent(this, EditHomeworkActivity.class);
            editIntent.putExtra("PARAM_BATCH_CODE", batchCode);
            editIntent.putExtra("PARAM_HOMEWORK_ID", homeworkId);
            editIntent.putExtra("PARAM_BATCH_ID", batchId);
            // Request code 920 is handled in onActivityResult, which reloads everything after a
            // successful edit.
            startActivityForResult(editIntent, 920);
            return true;
        } else if (item.getItemId() == R.id.option_delete) {
            showDeleteDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public final void setupSearch() {
        // The search field's inner plate is painted white.
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        querySubject = PublishSubject.create();
        disposables = new CompositeDisposable();
        // Debouncing by 750 ms means only the text that stays unchanged that long triggers a
        // fetch. For example, typing "ab" then "abc" within 750 ms fetches once for "abc". Results
        // are observed on the main thread because the handler changes views.
        disposables.add(querySubject.debounce(750L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // Non-empty text hides the header and details so only the student results
                    // remain. Empty text clears the search, restores the header and collapsed
                    // details toggle, and refetches without a query. In both cases the current
                    // filter is kept.
                    if (!TextUtils.isEmpty(s)) {
                        searchQuery = s;
                        rl_head.setVisibility(View.GONE);
                        rlViewDetails.setVisibility(View.GONE);
                        llDetails.setVisibility(View.GONE);
                        presenter.fetchStudents(true, homeworkId, s, filterKey);
                    } else {
                        searchQuery = null;
                        rl_head.setVisibility(View.VISIBLE);
                        rlViewDetails.setVisibility(View.VISIBLE);
                        llDetails.setVisibility(View.GONE);
                        presenter.fetchStudents(true, homeworkId, null, filterKey);
                    }
                }, Throwable::printStackTrace));

        search_view.setOnCloseListener(() -> {
            tv_search.setVisibility(View.VISIBLE);
            // Returning false lets the SearchView do its normal close after the placeholder label
            // is shown again.
            return false;
        });

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is not handled; searching happens only through the debounced text
                // changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change is sent, including clearing to empty, which is what resets the
                // search after the debounce.
                querySubject.onNext(newText);
                return true;
            }
        });

        search_view.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_search.setVisibility(View.GONE);
            }
        });

        search_view.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // When focus leaves an empty field, the field collapses and the placeholder label
                // returns; a field with text stays open.
                if (!hasFocus) {
                    if (search_view.getQuery().toString().isEmpty()) {
                        search_view.onActionViewCollapsed();
                        tv_search.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    public final void showDeleteDialog() {
        trackEvent("Delete Assignment Click", batchCode, batchId, assignmentDetail != null ? assignmentDetail.getTopic() : null);
        // Only the positive button acts, asking the presenter to delete this homework; Cancel does
        // nothing.
        new MessageDialog(this,
                4,
                R.drawable.ic_delete_dialog,
                "Delete Assignment",
                "Assignment will be deleted from student's end as well. Are you sure you want to proceed?",
                "DELETE",
                new MessageDialog.ConfirmListener() {
                    @Override
                    public void positiveBtnClick(int identifier) {
                        presenter.deleteAssignment(homeworkId);
                    }

                    @Override
                    public void negativeBtnClick(int identifier) {

                    }
                }, true, "CANCEL", true).show();
    }

    public final void trackEvent(String eventName, String batchCode, int batchId, String assignmentName) {
        // Any failure while building or sending the analytics event is logged and not thrown, so
        // tracking never breaks the action that called it; assignmentName may be null.
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("ACTION", eventName);
            props.put("batchId", batchId);
            props.put("batchCode", batchCode);
            props.put("assignmentName", assignmentName);
            AnalyticsTracker.track(props, this);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }
}
