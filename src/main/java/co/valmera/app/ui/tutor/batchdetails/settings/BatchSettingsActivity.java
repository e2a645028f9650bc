/*
 * Shows and edits the settings of one batch passed in through the launching intent. onCreate reads
 * the batch, binds views and injects the presenter, then initViews asks the presenter for the
 * co-owners and the batch settings; onBatchSettingsLoaded then fills the owner card, the co-owner
 * list, the permission toggles and the archive state. Row taps for edit info, timings, duplicate,
 * reorder tabs, archive, unarchive, delete and add faculty check owner access through the
 * presenter, and some of them fall back to the loaded co-owner settings. Several actions end the
 * screen with setResult and a distinct result code, usually carrying coownerSettings, so the
 * caller decides what to open next. The fields batch, coownerSettings and permissionsAdapter are
 * shared by all these handlers and stay partly empty until the first settings load.
 */
package co.valmera.app.ui.tutor.batchdetails.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.list.BatchCoownerSettingsModel;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.batch.settings.BatchOwner;
import co.valmera.app.data.model.batch.settings.BatchSettingsModel;
import co.valmera.app.data.model.batchV2.ArchiveBatchesResponse;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity;
import co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import co.valmera.app.data.analytics.AnalyticsTracker;
import app.analytics.EventLogger;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.dialogs.message.MessageDialog;
import co.valmera.app.ui.tutor.batch.settings.BatchSettingsView;
import co.valmera.app.ui.tutor.batch.settings.CoownerRemoveListener;
import co.valmera.app.ui.tutor.batch.settings.MvpPresenter;
import co.valmera.app.ui.tutor.batch.settings.PermissionsAdapter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.deeplink.DeeplinkNavigator;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.ImageLoader;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment;

public class BatchSettingsActivity extends BaseActivity implements BatchSettingsView, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code used for both the contacts picker and the co-owner details screen, so
     * onActivityResult reloads the settings when either one returns RESULT_OK.
     */
    private static final int REQUEST_NEW_COWNER_FROM_BOTTOMSHEET = 435;

    @BindView(R.id.ll_edit_info)
    public LinearLayout ll_edit_info;

    @BindView(R.id.ll_edit_timings)
    public LinearLayout ll_edit_timings;

    @BindView(R.id.ll_duplicate)
    public LinearLayout ll_duplicate;

    @BindView(R.id.iv_image_owner)
    public CircularImageView iv_image_owner;

    @BindView(R.id.tv_name_owner)
    public TextView tv_name_owner;

    @BindView(R.id.tv_number_owner)
    public TextView tv_number_owner;

    @BindView(R.id.iv_chevron_right)
    public ImageView iv_chevron_right;

    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;

    @BindView(R.id.tv_add_co_owner)
    public TextView tv_add_co_owner;

    @BindView(R.id.rv_co_owners)
    public RecyclerView rv_co_owners;

    @BindView(R.id.rv_batch_permissions)
    public RecyclerView rv_batch_permissions;

    @BindView(R.id.ll_reorder_tabs)
    public LinearLayout ll_reorder_tabs;

    @BindView(R.id.tv_co_owners)
    public TextView tv_co_owners;

    @BindView(R.id.ll_unarchive)
    public LinearLayout ll_unarchive;

    @BindView(R.id.ll_archive)
    public LinearLayout ll_archive;

    @BindView(R.id.ll_delete)
    public LinearLayout ll_delete;

    @BindView(R.id.ll_resource_mgmnt)
    public LinearLayout ll_resource_mgmnt;

    @BindView(R.id.switch_edit_batch)
    public Switch switch_edit_batch;

    @BindView(R.id.switch_test)
    public Switch switch_test;

    @BindView(R.id.switch_student_mgmnt)
    public Switch switch_student_mgmnt;

    @BindView(R.id.switch_attendance)
    public Switch switch_attendance;

    @BindView(R.id.switch_announcements)
    public Switch switch_announcements;

    @BindView(R.id.switch_resources)
    public Switch switch_resources;

    @BindView(R.id.switch_homework_mgmnt)
    public Switch switch_homework_mgmnt;


    /**
     * Batch read from the "param_batch_details" extra; every action reads its code, id, owner id
     * and archive flag, and onBatchSettingsLoaded may overwrite the archive flag with the server
     * value.
     */
    public BatchList batch;

    @Inject
    public MvpPresenter<BatchSettingsView> presenter;

    /**
     * First help video whose type matches BATCH_SETTINGS, picked by setupHelpVideo; it stays null
     * when the presenter has no list or no entry matches.
     */
    public HelpVideoData helpVideo = null;

    /**
     * Co-owner permission entries from the last settings load. They are null until
     * onBatchSettingsLoaded runs, so before that the co-owner checks deny access and the finish
     * methods put a null list into their result intents.
     */
    public ArrayList<BatchCoownerSettingsModel> coownerSettings;
    /**
     * Created empty in initViews so the list can be attached at once; onBatchSettingsLoaded fills
     * it with the loaded co-owners.
     */
    public TutorCownersAdapter coownersAdapter;
    /**
     * Null until the first settings load; setupPermissionsAdapter replaces it with a new adapter
     * over coownerSettings on each load, each failed update and each rejected toggle.
     */
    public PermissionsAdapter permissionsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The batch extra must be present; without it the early return skips injectDependencies
        // and initViews, so no view is bound and no presenter is attached when the activity
        // finishes.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_settings);
        if (getIntent() != null && getIntent().getParcelableExtra("param_batch_details") != null) {
            //noinspection ConstantConditions
            batch = getIntent().getParcelableExtra("param_batch_details");
        } else {
            showToast("Error in displaying batch settings !!");
            finish();
            return;
        }

        // Views must be bound and the presenter injected before initViews, which reads both.
        injectDependencies();
        initViews();
    }

    /**
     * Installs the toolbar as the action bar with a back arrow; the arrow arrives as
     * android.R.id.home in onOptionsItemSelected.
     */
    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Batch Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Prepares the static parts of the screen and starts the data requests; the owner card,
     * co-owner rows and permission toggles stay empty until onBatchSettingsLoaded is called.
     */
    public final void initViews() {
        setupToolbar();
        // The duplicate row is only hidden here; when shown, onDuplicateBatchClicked still applies
        // its own checks.
        if (presenter.shouldHideDuplicate())
            ll_duplicate.setVisibility(View.GONE);


        // Nested scrolling is turned off so this list does not scroll on its own and moves with
        // the surrounding page instead.
        rv_co_owners.setHasFixedSize(true);
        ViewCompat.setNestedScrollingEnabled(rv_co_owners, false);
        rv_co_owners.setLayoutManager(new LinearLayoutManager(this));

        rv_batch_permissions.setLayoutManager(new LinearLayoutManager(this));

        // setup Adapters
        coownersAdapter = new TutorCownersAdapter(this, new ArrayList<>(), new TutorCownersAdapter.OwnerActionListener() {

            // Taps on a co-owner's picture do nothing.
            @Override
            public void onOwnerImageClicked(BatchOwner owner) {

            }

            @Override
            public void onOwnerChevronClicked(BatchOwner owner) {
                // The chevron opens the options sheet for that co-owner, keyed by tutor id.
                showCoownerOptions(owner.getTutorId());
            }
        });
        rv_co_owners.setAdapter(coownersAdapter);

        // Only the batch owner sees the co-owner heading and list; for others both are removed
        // from layout.
        if (presenter.hasOwnerAccess(batch.getOwnerId())) {
            tv_co_owners.setVisibility(View.VISIBLE);
            rv_co_owners.setVisibility(View.VISIBLE);
        } else {
            rv_co_owners.setVisibility(View.GONE);
            tv_co_owners.setVisibility(View.GONE);
        }

        // fetch cowners and load batch settings
        presenter.fetchCoowners();
        // Settings are loaded by batch code; the same call is repeated after a returned activity
        // result and after onSuccess to refresh the screen.
        presenter.loadBatchSettings(batch.getBatchCode());

        // Run last, after the presenter is attached, since it reads the presenter's help video
        // list.
        setupHelpVideo();
    }


    /**
     * Opens the contacts picker in faculty mode with the batch code and id; a RESULT_OK return
     * reloads the settings through onActivityResult.
     */
    public final void launchAddFromContacts() {
        Intent intent = new Intent(BatchSettingsActivity.this, AddStudentFromContactsActivity.class);
        intent.putExtra("PARAM_BATCH_CODE", batch.getBatchCode());
        intent.putExtra("PARAM_ADD_FACULTY", true);
        intent.putExtra("PARAM_BATCH_ID", batch.getBatchId());
        startActivityForResult(intent, REQUEST_NEW_COWNER_FROM_BOTTOMSHEET);
    }

    /**
     * Archive flag 1 dims the edit info, timings, duplicate and reorder rows to half opacity and
     * swaps the archive row for the unarchive row; any other value restores full opacity and the
     * archive row. The click handlers of the dimmed rows also return early when the flag is 1.
     */
    public final void updateArchiveUi() {
        // Guarded because the adapter does not exist until setupPermissionsAdapter has run once.
        if (permissionsAdapter != null)
            permissionsAdapter.setArchived(batch.getIsArchive());

        if (batch.getIsArchive() == 1) {
            ll_edit_info.setAlpha(0.5f);
            ll_edit_timings.setAlpha(0.5f);
            ll_duplicate.setAlpha(0.5f);
            ll_reorder_tabs.setAlpha(0.5f);
            ll_unarchive.setVisibility(View.VISIBLE);
            ll_archive.setVisibility(View.GONE);
        } else {
            ll_edit_info.setAlpha(1);
            ll_edit_timings.setAlpha(1);
            ll_duplicate.setAlpha(1);
            ll_reorder_tabs.setAlpha(1);
            ll_unarchive.setVisibility(View.GONE);
            ll_archive.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onArchiveStatusChanged(int status) {
        // Analytics only: status 1 is logged as archived and any other value as unarchived.
        if (status == 1) {
            trackBatchEvent("Batch archived", batch);
        } else {
            trackBatchEvent("Batch unarchived", batch);
        }
    }

    /**
     * Checks owner access again because the add-faculty sheet opens for any user. isNew true opens
     * the co-owner details form for a new entry, false opens the contacts picker; both use the
     * same request code.
     */
    public void addFacultyFlow(boolean isNew) {
        if (presenter.hasOwnerAccess(batch.getOwnerId())) {
            Analytics.logEvent(this, "Add faculty click ");
            if (isNew) {
                openCownerDetails(null, true);
            } else {
                launchAddFromContacts();
            }
        } else {
            showToastRes(R.string.faculty_access_error);
        }
    }

    @Override
    public void trackBatchDeletion() {
        AnalyticsManager.getInstance().with(this);
        Analytics.logEvent("Batch Delete");
    }

    /**
     * Logging failures are caught so the choice sheet still opens. A new bottom sheet is inflated
     * on every tap, with two options and a cancel action.
     */
    @OnClick(R.id.tv_add_co_owner)
    public void addFaculty() {
        trackBatchEvent("Add faculty click", batch);
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("batchId", batch.getBatchId());
            properties.put("batchCode", batch.getBatchCode());
            EventLogger.INSTANCE.logAddFaculty(BatchSettingsActivity.this, properties);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(BatchSettingsActivity.this);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_2_option_new, null);
        TextView title = sheetView.findViewById(R.id.tv_option_header);
        TextView option_1 = sheetView.findViewById(R.id.tv_option_1);
        TextView option_2 = sheetView.findViewById(R.id.tv_option_2);
        TextView cancel = sheetView.findViewById(R.id.tv_cancel);
        title.setText("Add New Faculty");
        option_1.setText("Add Manually");
        option_2.setText("Add from contacts");
        option_1.setVisibility(View.VISIBLE);
        option_2.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

        // Each option dismisses the sheet before starting its flow, so the sheet is not left
        // behind the next screen.
        option_1.setOnClickListener(v1 -> {
            trackBatchEvent("Add faculty manually", batch);
            bottomSheetDialog.dismiss();
            addFacultyFlow(true);
        });

        option_2.setOnClickListener(v1 -> {
            trackBatchEvent("Add faculty from contacts", batch);
            bottomSheetDialog.dismiss();
            addFacultyFlow(false);
        });

        cancel.setOnClickListener(v1 -> {
            bottomSheetDialog.dismiss();
        });

        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the picker or the details form reloads the settings;
        // cancelled or other request codes are ignored.
        if (requestCode == REQUEST_NEW_COWNER_FROM_BOTTOMSHEET && resultCode == RESULT_OK) {
            presenter.loadBatchSettings(batch.getBatchCode());
        }
    }

    @OnClick(R.id.ll_archive)
    public void onArchiveBatchClicked() {

        trackBatchEvent("Archive batch click", batch);

        // Non-owners get a snackbar and no request. Owners send YES and NO here, while the
        // confirmations in onArchiveDataLoaded send YES twice.
        if (presenter.hasOwnerAccess(batch.getOwnerId())) {
            presenter.updateArchiveStatus(batch.getBatchCode(), Analytics.YesNo.YES.getValue(), Analytics.YesNo.NO.getValue());

        } else {
            showSnackbar("You cannot archive batch !!");
        }

    }

    /**
     * Back and the toolbar arrow both return RESULT_OK with the current co-owner settings instead
     * of a plain finish.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Logging runs before the archive check, so taps on an archived batch are still recorded and
     * then ignored.
     */
    @OnClick(R.id.ll_reorder_tabs)
    public void onBatchTabsOderClicked() {
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("batchId", batch.getBatchId());
            properties.put("batchCode", batch.getBatchCode());
            EventLogger.INSTANCE.logReorderTabs(BatchSettingsActivity.this, properties);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }

        trackBatchEvent("Batch reorder tabs click", batch);

        Analytics.logEvent(this, "Reorder tabs click");

        if (batch.getIsArchive() == 1)
            return;

        // The owner opens the tab order screen with no permission check.
        if (presenter.hasOwnerAccess(batch.getOwnerId())) {
            // owner click
            startActivity(new Intent(BatchSettingsActivity.this, BatchTabsSettingsActivity.class)
                    .putExtra("PARAM_BATCH_CODE", batch.getBatchCode()));
        } else {
            boolean batchTabsEnabled = false;
            // A co-owner is allowed if any "BATCH" entry has value 1. The loop does not stop
            // early, so duplicates cannot revoke access. An empty or unloaded list denies access.
            if (coownerSettings != null) {
                for (BatchCoownerSettingsModel model : coownerSettings) {
                    if (model.getType().equals("BATCH") && model.getValue() == 1) {
                        batchTabsEnabled = true;
                    }
                }
            }

            if (batchTabsEnabled) {
                startActivity(new Intent(BatchSettingsActivity.this, BatchTabsSettingsActivity.class)
                        .putExtra("PARAM_BATCH_CODE", batch.getBatchCode()));

            } else {
                showToastRes(R.string.faculty_access_error);
            }

        }
    }

    /**
     * Receives toggles from all switches bound in bindSwitchListeners. For a non-owner every
     * change gets an access toast and a rebuilt permissions adapter from coownerSettings; for the
     * owner this method does nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (!presenter.hasOwnerAccess(batch.getOwnerId())) {
            showToastRes(R.string.setting_access_error);
            setupPermissionsAdapter();
        }
    }

    /**
     * Logging runs first for any user. Owners get a confirmation dialog whose positive button asks
     * the presenter to delete by batch code; non-owners get a snackbar.
     */
    @OnClick(R.id.ll_delete)
    public void onDeleteBatchClicked() {
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("batchId", batch.getBatchId());
            properties.put("batchCode", batch.getBatchCode());
            EventLogger.INSTANCE.logDelete(BatchSettingsActivity.this, properties);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }

        trackBatchEvent("Batch delete click", batch);

        if (presenter.hasOwnerAccess(batch.getOwnerId())) {
            Analytics.logEvent(this, "Delete this batch click");
            new MessageDialog(this, 4, R.drawable.ic_delete_dialog,
                    "Delete Batch",
                    "Are you sure ? All the batch data including students, attendance, announcements etc will be deleted.",
                    "YES, DELETE", new MessageDialog.ConfirmListener() {
                @Override
                public void positiveBtnClick(int which) {
                    presenter.deleteBatch(batch.getBatchCode());
                }

                @Override
                public void negativeBtnClick(int which) {

                }
            }, true, "CANCEL", true)
                    .show();
        } else {
            showSnackbar("You cannot delete batch !!");
        }

    }

    @Override
    public void onDestroy() {
        // The presenter is null when onCreate returned early before injection. Detaching before
        // super.onDestroy keeps the presenter from calling back into a destroyed view.
        if (presenter != null)
            presenter.detachView();
        super.onDestroy();
    }

    /**
     * Gates run in order: canDuplicateBatch false does nothing at all; a non-pro tutor gets the
     * upgrade sheet whatever their ownership; a pro non-owner gets a snackbar; only a pro owner
     * finishes with the co-owner settings. Archived batches return after the analytics event but
     * before the event log.
     */
    @OnClick(R.id.ll_duplicate)
    public void onDuplicateBatchClicked() {
        trackBatchEvent("Duplicate this batch click", batch);

        if (batch.getIsArchive() == 1)
            return;

        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("batchId", batch.getBatchId());
            properties.put("batchCode", batch.getBatchCode());
            EventLogger.INSTANCE.logDuplicate(BatchSettingsActivity.this, properties);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }

        if (presenter.canDuplicateBatch()) {

            if (presenter.isProTutor()) {
                if (presenter.hasOwnerAccess(batch.getOwnerId())) {
                    Analytics.logEvent("Duplicate this batch click");
                    Analytics.logEvent(this, "Duplicate this batch click");
                    finishWithCoownerSettings();
                } else {
                    showSnackbar("You cannot duplicate batch !!");
                }
            } else {
                UpgradeProTutorFragment upgradeProTutorFragment = new UpgradeProTutorFragment();
                upgradeProTutorFragment.show(getSupportFragmentManager(), UpgradeProTutorFragment.TAG);
            }
        }
    }

    /**
     * Unlike duplicate and reorder, an archived batch returns here before any analytics are
     * recorded.
     */
    @OnClick(R.id.ll_edit_info)
    public void onEditBatchInfoClicked() {
        if (batch.getIsArchive() == 1)
            return;

        trackBatchEvent("Batch settings edit icon click", batch);

        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("batchId", batch.getBatchId());
            properties.put("batchCode", batch.getBatchCode());
            EventLogger.INSTANCE.logEditInfo(BatchSettingsActivity.this, properties);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }

        // Owners finish for editing directly; co-owners need a BATCH entry with value 1, the same
        // rule as the tab order check.
        if (presenter.hasOwnerAccess(batch.getOwnerId())) {
            finishForEdit();
        } else {
            boolean infoEditEnabled = false;
            if (coownerSettings != null) {
                for (BatchCoownerSettingsModel model : coownerSettings) {
                    if (model.getType().equals("BATCH") && model.getValue() == 1) {
                        infoEditEnabled = true;
                    }
                }
            }

            if (infoEditEnabled) {
                finishForEdit();
            } else {
                showToastRes(R.string.faculty_access_error);
            }
        }
    }

    /**
     * Archived batches return before any logging; owners and co-owners with the BATCH permission
     * finish with the timings result code.
     */
    @OnClick(R.id.ll_edit_timings)
    public void onEditBatchTimingsClicked() {

        if (batch.getIsArchive() == 1)
            return;

        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("batchId", batch.getBatchId());
            properties.put("batchCode", batch.getBatchCode());
            EventLogger.INSTANCE.logEditTimings(BatchSettingsActivity.this, properties);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }

        if (presenter.hasOwnerAccess(batch.getOwnerId())) {
            finishForTimings();
        } else {
            // co-owners may edit timings only with their BATCH permission
            boolean timingsEditEnabled = false;
            if (coownerSettings != null) {
                for (BatchCoownerSettingsModel model : coownerSettings) {
                    if (model.getType().equals("BATCH") && model.getValue() == 1) {
                        timingsEditEnabled = true;
                    }
                }
            }

            if (timingsEditEnabled) {
                finishForTimings();
            } else {
                showToastRes(R.string.faculty_access_error);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow is handled like back so the caller gets the same RESULT_OK result;
        // other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finishWithResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Owners confirm first, and the positive button sends NO and YES to updateArchiveStatus;
     * non-owners get the same snackbar text as the archive row.
     */
    @OnClick(R.id.ll_unarchive)
    public void onUnArchiveBatchClicked() {

        trackBatchEvent("Unarchive batch click", batch);

        if (presenter.hasOwnerAccess(batch.getOwnerId())) {
            new MessageDialog(this, 4, R.drawable.ic_unarchive_dialog,
                    "Unarchive Confirmation",
                    "You are about to unarchive this batch. It will be accessible through batch list for all users. Are you sure you want to proceed?",
                    "YES, UNARCHIVE", new MessageDialog.ConfirmListener() {
                @Override
                public void positiveBtnClick(int which) {
                    presenter.updateArchiveStatus(batch.getBatchCode(), Analytics.YesNo.NO.getValue(), Analytics.YesNo.YES.getValue());
                }

                @Override
                public void negativeBtnClick(int which) {

                }
            }, true, "CANCEL", true)
                    .show();

        } else {
            showSnackbar("You cannot archive batch !!");
        }

    }

    /**
     * Records the deletion, tells the user, and finishes with the delete result code so the caller
     * can react.
     */
    @Override
    public void onBatchDeleted() {
        trackBatchEvent("Batch delete", batch);
        showToast("Batch deletion successful !!");
        finishAfterDelete();
    }

    /**
     * Same access check as onCheckedChanged, but it also reports the result: false for a non-owner
     * after the toast and adapter rebuild, true for the owner.
     */
    public boolean checkEditAccess() {

        if (!presenter.hasOwnerAccess(batch.getOwnerId())) {
            showToastRes(R.string.setting_access_error);
            setupPermissionsAdapter();
            return false;
        }

        return true;
    }

    /**
     * Finishes with result code 12322 and an empty intent; used after deletion and when
     * onArchiveDataLoaded gets a non-zero status.
     */
    public final void finishAfterDelete() {
        Intent intent = new Intent();
        setResult(12322, intent);
        finish();
    }

    /**
     * A successful action is shown as a toast and the settings are reloaded so owners, permissions
     * and archive state match the server.
     */
    @Override
    public void onSuccess(String message) {
        showToast(message);
        presenter.loadBatchSettings(batch.getBatchCode());
    }

    /**
     * Returns the co-owner settings as a parcelable list under result code 12326; the list may be
     * null when settings were never loaded.
     */
    public final void finishWithCoownerSettings() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("param_coowner_settings", coownerSettings);
        setResult(12326, intent);
        finish();
    }

    /**
     * Same extra key as the other finish methods, with RESULT_OK; used by back and the toolbar
     * arrow.
     */
    public final void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("param_coowner_settings", coownerSettings);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Logs the edit click, then returns the co-owner settings under result code 12311 so the
     * caller opens the batch edit flow.
     */
    public final void finishForEdit() {
        Analytics.logEvent(this, "Edit batch details click");
        Intent intent = new Intent();
        intent.putExtra("param_coowner_settings", coownerSettings);
        setResult(12311, intent);
        finish();
    }

    /**
     * Returns the co-owner settings under result code 12321 for the timings flow.
     */
    public final void finishForTimings() {
        Intent intent = new Intent();
        intent.putExtra("param_coowner_settings", coownerSettings);
        setResult(12321, intent);
        finish();
    }

    /**
     * Called after every settings load; setting a listener again replaces the old one, so toggles
     * never fire twice, and changes made before the first load reach no listener.
     */
    public final void bindSwitchListeners() {
        switch_edit_batch.setOnCheckedChangeListener(this);
        switch_test.setOnCheckedChangeListener(this);
        switch_student_mgmnt.setOnCheckedChangeListener(this);
        switch_attendance.setOnCheckedChangeListener(this);
        switch_announcements.setOnCheckedChangeListener(this);
        switch_resources.setOnCheckedChangeListener(this);
        switch_homework_mgmnt.setOnCheckedChangeListener(this);
    }

    /**
     * ButterKnife binds the views first; the presenter is injected next, and setView can only run
     * after injection because the field is empty before it.
     */
    public final void injectDependencies() {
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        presenter.setView(this);
    }

    /**
     * Does nothing when the presenter has no help video list, leaving the row as the layout
     * defines it.
     */
    public final void setupHelpVideo() {
        if (presenter.getHelpVideos() != null) {
            for (HelpVideoData helpVideoData : presenter.getHelpVideos()) {
                // Null entries are skipped and the loop stops at the first matching type.
                if (helpVideoData != null && helpVideoData.getType().equals(Analytics.HelpVideoType.BATCH_SETTINGS.getValue())) {
                    helpVideo = helpVideoData;
                    break;
                }
            }

            // The row shows only when a match exists and the presenter enables help videos; its
            // label comes from the video's button text.
            if (helpVideo != null && presenter.isHelpVideoEnabled()) {
                ll_help_videos.setVisibility(View.VISIBLE);
                TextView tv_help_text = ll_help_videos.findViewById(R.id.tv_help_text);
                tv_help_text.setText(helpVideo.getButtonText());
            } else {
                ll_help_videos.setVisibility(View.GONE);
            }


            // The click listener is attached even when the row is hidden, and the video opens
            // through the deep link navigator.
            ll_help_videos.setOnClickListener(view -> {
                DeeplinkNavigator.openHelpVideo(BatchSettingsActivity.this, helpVideo);
            });
        }
    }

    /**
     * Builds a new adapter over coownerSettings each time, dropping any state held by the old one.
     * The listener turns each toggled entry's type into a presenter permission and sends value 1
     * as enabled; types not listed are ignored.
     */
    public final void setupPermissionsAdapter() {
        permissionsAdapter = new PermissionsAdapter(this, coownerSettings, new PermissionsAdapter.PermissionChangeListener() {
            @Override
            public void onPermissionChanged(BatchCoownerSettingsModel model) {

                Log.d("ONBatchClicked", "Yes");

                switch (model.getType()) {
                    case "ATTENDANCE":
                        presenter.updatePermission(batch.getBatchCode(), BatchCoownerSettings.PERMISSIONS.ATTENDANCE, model.getValue() == 1);
                        break;

                    case "ANNOUNCEMENT":
                        presenter.updatePermission(batch.getBatchCode(), BatchCoownerSettings.PERMISSIONS.ANNOUNCEMENT, model.getValue() == 1);
                        break;

                    case "TEST":
                        presenter.updatePermission(batch.getBatchCode(), BatchCoownerSettings.PERMISSIONS.TEST, model.getValue() == 1);
                        break;

                    // The string types do not share names with the permission constants: "BATCH"
                    // maps to BATCH_EDIT, "STUDENT" to STUDENT_MANAGEMENT, "VIDEO" to
                    // RESOURCE_MANAGEMENT and "ASSIGNMENT" to HOMEWORK_MANAGEMENT.
                    case "BATCH":
                        presenter.updatePermission(batch.getBatchCode(), BatchCoownerSettings.PERMISSIONS.BATCH_EDIT, model.getValue() == 1);
                        break;

                    case "STUDENT":
                        presenter.updatePermission(batch.getBatchCode(), BatchCoownerSettings.PERMISSIONS.STUDENT_MANAGEMENT, model.getValue() == 1);
                        break;

                    case "VIDEO":
                        presenter.updatePermission(batch.getBatchCode(), BatchCoownerSettings.PERMISSIONS.RESOURCE_MANAGEMENT, model.getValue() == 1);
                        break;

                    case "ASSIGNMENT":
                        presenter.updatePermission(batch.getBatchCode(), BatchCoownerSettings.PERMISSIONS.HOMEWORK_MANAGEMENT, model.getValue() == 1);
                        break;
                    case "STUDYMATERIAL":
                        presenter.updatePermission(batch.getBatchCode(), BatchCoownerSettings.PERMISSIONS.STUDY_MATERIAL_MANAGEMENT, model.getValue() == 1);
                        break;
                }
            }
        });
        rv_batch_permissions.setAdapter(permissionsAdapter);
    }

    /**
     * The batch is always passed. isNew true sends type 78 with no owner; false sends type 79
     * together with the owner. A RESULT_OK return reloads the settings.
     */
    public final void openCownerDetails(BatchOwner owner, boolean isNew) {
        Intent intent = new Intent(BatchSettingsActivity.this, CownerDetailsActivity.class);

        intent.putExtra("param_batch_details", batch);

        if (isNew) {
            intent.putExtra("param_cowner_type", 78);
        } else {
            intent.putExtra("param_cowner_type", 79);
            intent.putExtra("param_cowner_details", owner);
        }
        startActivityForResult(intent, REQUEST_NEW_COWNER_FROM_BOTTOMSHEET);
    }

    /**
     * Builds a sheet for one co-owner with its header hidden. The View Profile option is wired but
     * hidden, so only Remove Faculty and cancel are visible.
     */
    public void showCoownerOptions(Integer coownerId) {

        BottomSheetDialog sheetDialog = new BottomSheetDialog(this);

        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_2_option_new, null);

        LinearLayout llHeader = sheetView.findViewById(R.id.ll_header);
        TextView option_1 = sheetView.findViewById(R.id.tv_option_1);
        TextView option_2 = sheetView.findViewById(R.id.tv_option_2);
        TextView cancel = sheetView.findViewById(R.id.tv_cancel);

        llHeader.setVisibility(View.GONE);

        option_1.setText("View Profile");
        option_2.setText("Remove Faculty");

        option_1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_vector, 0, 0, 0);
        option_2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new2, 0, 0, 0);

        option_1.setVisibility(View.GONE);

        option_2.setVisibility(View.VISIBLE);

        option_1.setOnClickListener(v1 -> {
            sheetDialog.dismiss();
            startActivity(UserProfileActivity.Companion.newIntent(BatchSettingsActivity.this, String.valueOf(coownerId)));
        });

        // Removal needs a second confirmation handled by CoownerRemoveListener with this activity
        // and the co-owner id; the sheet closes once the dialog is shown.
        option_2.setOnClickListener(v1 -> {
            new MessageDialog(BatchSettingsActivity.this, 4, R.drawable.ic_delete_dialog,
                    "Remove Confirmation",
                    "Are you sure you want to remove this faculty? All the related data will be lost forever.",
                    "YES, REMOVE", new CoownerRemoveListener(this, coownerId), true, "CANCEL", true)
                    .show();
            sheetDialog.dismiss();
        });

        cancel.setOnClickListener(v1 -> {
            sheetDialog.dismiss();
        });

        sheetDialog.setContentView(sheetView);
        sheetDialog.show();

    }

    /**
     * The first entry of the owner list fills the owner card. An archive value of -1 keeps the
     * flag from the intent; for example, 1 replaces it and dims the edit rows. The permissions
     * adapter is built before updateArchiveUi so setArchived reaches it, and switch listeners are
     * bound last.
     */
    @Override
    public void onBatchSettingsLoaded(BatchSettingsModel.BatchSettings batchSettings) {
        showOwnerInfo(batchSettings.getOwner().get(0));
        if (batchSettings.getInfo().getIsArchive() != -1)
            batch.setIsArchive(batchSettings.getInfo().getIsArchive());

        coownersAdapter.updateOwners(batchSettings.getCowners());

        coownerSettings = batchSettings.getBatchCoownerSettings();
        setupPermissionsAdapter();

        updateArchiveUi();
        bindSwitchListeners();
    }

    /**
     * The chevron is hidden for the main owner, so the owner card offers no options sheet; the
     * owner's name is passed to the image loader along with the image URL.
     */
    public final void showOwnerInfo(BatchOwner batchOwner) {
        tv_name_owner.setText(batchOwner.getName());
        tv_number_owner.setText(batchOwner.getMobile());
        ImageLoader.loadImage(iv_image_owner, batchOwner.getImageUrl(), batchOwner.getName());
        iv_chevron_right.setVisibility(View.GONE);
    }

    /**
     * Nothing on screen is refreshed after a successful update.
     */
    @Override
    public void onPermissionUpdated(BatchCoownerSettings.PERMISSIONS permission) {
    }

    /**
     * On failure the user is told, and the permissions list is rebuilt from coownerSettings.
     */
    @Override
    public void onPermissionUpdateFailed(BatchCoownerSettings.PERMISSIONS permission) {
        showToast("Permission update failed !!");
        setupPermissionsAdapter();
    }

    /**
     * Status 0 leads to an archive confirmation and any other status finishes with the delete
     * result code. With 2 assignments and no tests the sum is 2, so the counts sheet opens; with
     * all three counts 0 the plain confirmation dialog opens.
     */
    @Override
    public void onArchiveDataLoaded(ArchiveBatchesResponse.ArchiveData data, int status) {
        if (status == 0) {

            if (data.getAssignmentCount() + data.getOfflineTestCount() + data.getOnlineTestCount() > 0) {
                // batch still has tests or assignments: show their counts before archiving
                BottomSheetDialog sheetDialog = new BottomSheetDialog(this);

                View sheetView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_archive, null);

                TextView tv_online_test = sheetView.findViewById(R.id.tv_online_test);
                TextView tv_offline_test = sheetView.findViewById(R.id.tv_offline_test);
                TextView tv_assignments = sheetView.findViewById(R.id.tv_assignments);
                Button btn_bottom = sheetView.findViewById(R.id.btn_bottom);
                ImageView iv_close = sheetView.findViewById(R.id.iv_close);

                // Each count is shown as a plain decimal in its own text view.
                tv_online_test.setText(String.format("%d", data.getOnlineTestCount()));
                tv_offline_test.setText(String.format("%d", data.getOfflineTestCount()));
                tv_assignments.setText(String.format("%d", data.getAssignmentCount()));

                // This button sends YES for both archive flags, the same call as the plain
                // confirmation dialog below.
                btn_bottom.setOnClickListener(v1 -> {
                    trackBatchEvent("Archive batch click", batch);
                    presenter.updateArchiveStatus(batch.getBatchCode(), Analytics.YesNo.YES.getValue(), Analytics.YesNo.YES.getValue());

                });

                iv_close.setOnClickListener(v1 -> {
                    sheetDialog.dismiss();
                });

                sheetDialog.setContentView(sheetView);
                sheetDialog.show();
            } else {
                // show archive batch confirmation

                new MessageDialog(this, 4, R.drawable.ic_archive_dialog,
                        "Archive Confirmation",
                        "You are about to archive this batch. It will get removed from batch list for all users. Are you sure you want to proceed?",
                        "YES, ARCHIVE", new MessageDialog.ConfirmListener() {
                    @Override
                    public void positiveBtnClick(int which) {
                        trackBatchEvent("Archive batch click", batch);
                        presenter.updateArchiveStatus(batch.getBatchCode(), Analytics.YesNo.YES.getValue(), Analytics.YesNo.YES.getValue());
                    }

                    @Override
                    public void negativeBtnClick(int which) {

                    }
                }, true, "CANCEL", true)
                        .show();
            }
        } else {
            finishAfterDelete();
        }
    }

    /**
     * Sends one analytics map with the action and six batch fields. Any exception from the getters
     * or the tracker is logged and not thrown, so the calling click handler goes on. The parameter
     * hides the field of the same name, and every call passes that field.
     */
    public final void trackBatchEvent(String action, BatchList batch) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ACTION", action);
            map.put("batchId", batch.getBatchId());
            map.put("batchCode", batch.getBatchCode());
            map.put("batchName", batch.getName());
            map.put("batchCategory", batch.getCategoryName());
            map.put("batchSubject", batch.getSubjectName());
            map.put("batchCourse", batch.getCourseName());
            AnalyticsTracker.track(map, this);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

}
