/*
 * Shows one sent announcement, passed in as a NoticeHistoryItem, with its text, sender details and
 * attachment list, and lets permitted users edit or delete it through the injected
 * NoticePresenter. onCreate picks one of two modes from the intent: a batch mode keyed by batch
 * code with owner and co-owner settings, or an online-course mode keyed by course id. Menu actions
 * pass pro and faculty checks, then either open a dialog or, for batch edits, hand off to
 * CreateMessageActivity. The presenter reports back through onDeleteSuccess or
 * onDescriptionEdited, which finish with a result carrying the notice item.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.notices.history.NoticeHistoryItem;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.composemessage.AttachmentsAdapter;
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment;
import co.valmera.gca.R;

import java.util.HashMap;

import javax.inject.Inject;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.common.widgets.dialogs.LinkInputDialog;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.widgets.listeners.LinkInputListener;
import co.valmera.app.ui.common.widgets.listeners.ConfirmDialogListener;
import co.valmera.app.ui.tutor.batch.announcement.preview.NoticePresenter;
import co.valmera.app.ui.tutor.batch.announcement.preview.NoticeView;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.ErrorLogger;

public class AnnouncementPreviewActivity extends BaseActivity implements NoticeView {

    @Inject
    public NoticePresenter<NoticeView> presenter;

    @BindView(R.id.rv_attachments)
    public RecyclerView rv_attachments;

    @BindView(R.id.tv_no_attachments)
    public TextView tv_no_attachments;

    @BindView(R.id.ll_item_announcement)
    public LinearLayout ll_item_announcement;

    @BindView(R.id.tv_announcement_text)
    public TextView tv_announcement_text;

    @BindView(R.id.tv_announcement_details)
    public TextView tv_announcement_details;

    @BindView(R.id.ll_attachment_status)
    public LinearLayout ll_attachment_status;

    @BindView(R.id.common_layout_footer)
    public View common_layout_footer;

    public NoticeHistoryItem noticeItem;
    public AttachmentsAdapter attachmentsAdapter;
    public String batchName,batchCode;
    /**
     * courseId stays -1 in batch mode, which onCreateOptionsMenu uses to tell the modes apart.
     * editPermission defaults to YES and is overwritten only in online-course mode, and
     * batchOwnerId keeps its default 0 in that mode.
     */
    public int batchOwnerId, batchOwnerProStatus,courseId = -1,editPermission = Analytics.YesNo.YES.getValue();
    public BatchCoownerSettings batchCoownerSettings;
    public ConfirmDialog deleteDialog;
    public LinkInputDialog editDialog;
    /**
     * True only in online-course mode; it selects the inline edit dialog and the course-based
     * presenter calls.
     */
    public boolean isOnlineCourse = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_history_preview);
        // A launch without a notice item, or with neither a batch code nor the online-course flag,
        // finishes before injection and view setup.
        if (getIntent() != null && getIntent().getParcelableExtra("param_notice_item") != null) {
            noticeItem = getIntent().getParcelableExtra("param_notice_item");
            // A batch code takes priority over the online-course flag.
            if(getIntent().getStringExtra("PARAM_BATCH_CODE") != null) {
                batchName = getIntent().getStringExtra("PARAM_BATCH_NAME");
                batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
                batchOwnerId = getIntent().getIntExtra("PARAM_BATCH_OWNER_ID", -1);
                // A missing owner id or pro status defaults to -1; an owner id of -1 turns off
                // both the pro check and the faculty check.
                batchOwnerProStatus = getIntent().getIntExtra("PARAM_BATCH_OWNER_PRO_STATUS", -1);
                batchCoownerSettings = getIntent().getParcelableExtra("param_coowner_settings");
            }else{
                if(getIntent().getBooleanExtra("PARAM_IS_ONLINE_COURSE",false)) {
                    courseId = getIntent().getIntExtra("PARAM_COURSE_ID", -1);
                    isOnlineCourse = getIntent().getBooleanExtra("PARAM_IS_ONLINE_COURSE", false);
                    // In online-course mode the editable flag comes from the notice itself.
                    editPermission = noticeItem.getIsEditable();
                }
                else {
                    finish();
                    return;
                }
            }
            // Injection and binding must run before setupViews, which reads the bound views and
            // the presenter.
            setupInjection();
            setupViews();
            return;
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // No menu is shown unless the user is pro, editing is permitted and, when a course id is
        // set, the user created the notice; in batch mode courseId is -1, so the creator check is
        // skipped.
        if(!presenter.isProUser() || editPermission != Analytics.YesNo.YES.getValue() || (presenter.getUserModel().getId() != noticeItem.getCreatedByUser() && courseId != -1))
            return true;

        inflater.inflate(R.menu.menu_edit_delete, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if(item.getItemId() == R.id.option_edit) {
            if(isOnlineCourse){
                // Online-course edits happen inline in the dialog built by setupEditDialog, while
                // batch edits go through the full composer.
                editDialog.show(getSupportFragmentManager(),LinkInputDialog.TAG);
            }else {

                if (checkProAccess()) {
                    if (hasFacultyAccess()) {
                        if (noticeItem != null) {
                            Intent intent = new Intent(AnnouncementPreviewActivity.this, CreateMessageActivity.class);
                            intent.putExtra("PARAM_BATCH_CODE", batchCode);
                            intent.putExtra("param_message_type", "type_announcement_edit");
                            intent.putExtra("PARAM_NOTICE", noticeItem);
                            intent.putExtra("PARAM_BATCH_NAME", batchName);
                            // Opens the composer in edit mode with request code 555, then closes
                            // this screen straight away.
                            startActivityForResult(intent, 555);
                            finish();
                        }
                    } else {
                        showError(R.string.faculty_access_error);
                    }
                }
            }
            return true;
        }

        if(item.getItemId() == R.id.option_delete){
            try {
                // The delete event is logged as soon as the option is tapped, before any access
                // check or confirmation; a tracking failure is only logged.
                HashMap<String, Object> eventValue = new HashMap<>();
                eventValue.put("ACTION", "Announcement deleted");
                eventValue.put("batchCode", batchCode);
                AnalyticsTracker.trackEvent(eventValue, this);

            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

            if (checkProAccess()) {
                if (hasFacultyAccess()) {
                    deleteDialog.show(getSupportFragmentManager(), ConfirmDialog.TAG);
                } else {
                    showError(R.string.faculty_access_error);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public BaseActivity getActivityContext() {
        return this;
    }

    public final void setupInjection() {
        getActivityComponent().inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.setView(this);
    }

    public final boolean hasFacultyAccess(){
        // Access is allowed when the owner id is -1, there are no co-owner settings, the user has
        // owner access, or the co-owner settings grant announcement permission. Online-course mode
        // has no co-owner settings, so it passes.
        return (batchOwnerId == -1 ||  batchCoownerSettings == null || presenter.hasOwnerAccess(batchOwnerId) || batchCoownerSettings.getAnnouncementPermission() == Analytics.YesNo.YES.getValue());
    }

    public final boolean checkProAccess(){
        // Blocks only a pro user on a batch whose owner is not pro: the owner sees the upgrade
        // sheet, anyone else a snackbar, and false is returned. All other cases, including online
        // courses, return true.
        if(presenter.isProUser() && batchOwnerId != -1 && !isOnlineCourse && batchOwnerProStatus == Analytics.YesNo.NO.getValue()){
            boolean hasOwnerAccess = presenter.hasOwnerAccess(batchOwnerId);
            if (hasOwnerAccess) {
                new UpgradeProTutorFragment().show(getSupportFragmentManager(), UpgradeProTutorFragment.TAG);
            }else{
                showErrorSnackbarRes(R.string.premium_expired_purchase_again,false);
            }
            return false;
        }
        return true;
    }

    public final void setupViews() {
        setupToolbar();
        // Nested scrolling is turned off on both containers so the whole page scrolls as one.
        ViewCompat.setNestedScrollingEnabled(ll_item_announcement, false);
        ViewCompat.setNestedScrollingEnabled(rv_attachments, false);
        populateDetails();
        // The attachment list gets an adapter only when the notice has attachments; otherwise the
        // empty-state text is shown.
        if (noticeItem.getAttachments().size() > 0) {
            setupAttachments();
            tv_no_attachments.setVisibility(View.GONE);
        } else {
            tv_no_attachments.setVisibility(View.VISIBLE);
        }
        // Both dialogs must exist before onOptionsItemSelected can show them.
        setupDeleteDialog();
        setupEditDialog();
        // Called here for its prompt, so a blocked user sees the upgrade sheet or snackbar on
        // opening; the returned flag is ignored.
        checkProAccess();
    }

    public final void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Announcement Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //command to set up adapter to handle the display of attachments
    public final void setupAttachments() {
        // The list's items are set once here, which is why it is marked fixed size.
        rv_attachments.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_attachments.setLayoutManager(layoutManager);

        attachmentsAdapter = new AttachmentsAdapter(this, noticeItem.getAttachments(), presenter,false,false);
        rv_attachments.setAdapter(attachmentsAdapter);
    }

    //command to populate details of the notice and its attachment status
    public final void populateDetails() {

        tv_announcement_text.setText(noticeItem.getDescription());
        // The presenter formats the notice time and tutor name into the details line.
        tv_announcement_details.setText(presenter.formatDetails(noticeItem.getTime(), noticeItem.getTutorName()));

        if (noticeItem.getAttachments().size() > 0) {
            ll_attachment_status.setVisibility(View.VISIBLE);
        } else {
            ll_attachment_status.setVisibility(View.GONE);
        }

        // footer layout visibility - Gone for announcement preview activity
        common_layout_footer.setVisibility(View.GONE);
    }

    public final void setupDeleteDialog() {
        // Confirming sends the delete for the current mode; success comes back later through
        // onDeleteSuccess.
        deleteDialog = ConfirmDialog.newInstance("Cancel", "Delete", "Delete Announcement ?",
                "Are you sure you want to delete the announcement");
        deleteDialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                hideKeyboard();
                if(AnnouncementPreviewActivity.this.isOnlineCourse){
                    presenter.deleteOnlineCourseNotice(courseId,noticeItem.getId());
                }else
                    presenter.deleteBatchNotice(batchCode, noticeItem.getId());
            }

            @Override
            public void onCancel() {
                deleteDialog.dismiss();
            }
        });
    }

    public final void setupEditDialog() {
        editDialog = LinkInputDialog.newInstance("Edit Announcement", "Cancel", "Done", "Enter your message", true,noticeItem.getDescription());
        editDialog.setListener(new LinkInputListener() {
            @Override
            public void onCancel(String inputText) {
                // Cancelling puts back the saved description, so the dialog reopens with it rather
                // than the discarded draft.
                AnnouncementPreviewActivity.this.editDialog.setInputText(noticeItem.getDescription());
                AnnouncementPreviewActivity.this.editDialog.dismiss();
            }

            @Override
            public void onSubmit(String newtext) {
                // An empty draft is rejected with a toast and no update is sent.
                if (TextUtils.isEmpty(newtext)) {
                    showToast("Empty announcement description !!");
                } else {
                    hideKeyboard();
                    if(isOnlineCourse){
                        presenter.updateOnlineCourseNotice(courseId,noticeItem.getId(),newtext);
                    }else
                        presenter.updateBatchNotice(batchCode,noticeItem.getId(),newtext);
                }
            }
        });
    }

    @Override
    public void trackDeleteClick() {
        AnalyticsManager.getInstance().init(this);
        Analytics.logEvent("Announcement Delete");
    }

    @Override
    public void trackEditClick() {
        AnalyticsManager.getInstance().init(this);
        Analytics.logEvent("Announcement Edit");
    }

    @Override
    public String getDisplayTitle() {
        // For example, course id 12 gives "Online Course 12"; batch mode shows the batch code.
        return isOnlineCourse  ? "Online Course "+courseId : batchCode;
    }

    @Override
    public void onDeleteSuccess() {
        showToast("Announcement deleted successfully !!");
        finishWithResult(true);
    }

    @Override
    public void onDescriptionEdited(String description) {
        showToast("Announcement edited successfully !!");
        // The description is updated locally so the result returned to the caller carries the new
        // text.
        noticeItem.setDescription(description);
        finishWithResult(false);
    }

    /**
     * Puts the notice item in the result with code 768 after a delete or 767 after an edit, then
     * closes the screen.
     */
    public final void finishWithResult(boolean isDeleted){
        Intent intent = new Intent();
        intent.putExtra("param_notice_item",noticeItem);
        if(isDeleted)
            this.setResult(768,intent);
        else
            this.setResult(767,intent);

        finish();
    }
}
