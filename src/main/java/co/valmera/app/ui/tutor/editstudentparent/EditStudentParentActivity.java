/*
 * Lets a tutor edit a student's parent profile, passed in as the "param_profile" extra, and delete
 * that parent. onCreate binds the views, injects the presenter and hands it the profile and an
 * optional batch code before setupViews fills the fields, so the presenter must hold a profile
 * before any view method reads it. The Save menu item pushes the edited name and mobile into the
 * presenter and asks it to save. The presenter answers through onProfileUpdated or
 * onParentDeleted, each of which returns RESULT_OK with its own extra and closes the screen.
 * Delete taps from this screen pass through a confirmation dialog first.
 */
package co.valmera.app.ui.tutor.editstudentparent;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.gca.R;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.widgets.listeners.ConfirmDialogListener;
import co.valmera.app.ui.tutor.editstudentparent.EditStudentParentPresenter;
import co.valmera.app.ui.tutor.editstudentparent.EditStudentParentView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AnalyticsManager;

public class EditStudentParentActivity extends BaseActivity implements EditStudentParentView {

    /**
     * Set in setupPresenter and null until then, which is why onDestroy checks it before
     * detaching.
     */
    @Inject
    public EditStudentParentPresenter<EditStudentParentView> presenter;

    @BindView(R.id.et_name)
    public EditText et_name;

    @BindView(R.id.et_mobile_no)
    public EditText et_mobile_no;

    /**
     * Made INVISIBLE rather than GONE when the screen is opened for a student, so the row keeps
     * its space in the layout but cannot be seen.
     */
    @BindView(R.id.ll_delete_parent)
    public LinearLayout ll_delete_parent;

    public void injectDependencies() {
        Analytics.logEvent("Student Parent Profile Update");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_student_parent);

        // Must run before the intent is read, because the presenter and the bound views are used
        // right below.
        setupPresenter();

        // Without a profile there is nothing to edit, so the screen shows a toast and closes
        // instead of showing empty fields.
        if (getIntent() != null && getIntent().getParcelableExtra("param_profile") != null) {
            presenter.setProfile(getIntent().getParcelableExtra("param_profile"));
            if (getIntent().getStringExtra("PARAM_BATCH_CODE") != null) {
                presenter.setBatchCode(getIntent().getStringExtra("PARAM_BATCH_CODE"));
            }
            if (getIntent().getBooleanExtra("param_is_student",false)) {
                ll_delete_parent.setVisibility(View.INVISIBLE);
            }
            setupViews();
        } else {
            showToast("Error in editing profile !!");
            this.finish();
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        // Reuses a one-item menu, and option_1 becomes the Save action handled in
        // onOptionsItemSelected.
        menu.findItem(R.id.option_1).setTitle("Save");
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
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            // The name is trimmed, but the mobile below is not.
            presenter.setName(String.valueOf(et_name.getText()).trim());
            // The mobile number can only be changed while the parent has not signed up
            if (presenter.getProfile().getSignedUp() == Analytics.YesNo.NO.getValue()) {
                // The field shows the number without its first two characters (see
                // populateFields), so the same two digits are put back here. For example,
                // "9876543210" is saved as "919876543210".
                presenter.setMobile("91" + String.valueOf(et_mobile_no.getText()));
            } else {
                // A signed-up parent passes no mobile, which matches the disabled field set up in
                // setupViews.
                presenter.setMobile(null);
            }
            presenter.saveProfile();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void setupPresenter() {
        // Binding comes first so the @BindView fields exist, then injection fills presenter, and
        // only then can the view be attached.
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        presenter.setView(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.edit_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupViews() {
        setupToolbar();
        populateFields();
        // The mobile field is editable only while the parent has not signed up. Otherwise it is
        // disabled and greyed out with the secondary text colour.
        if (presenter.getProfile().getSignedUp() == Analytics.YesNo.NO.getValue()) {
            et_mobile_no.setEnabled(true);
            et_mobile_no.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else {
            et_mobile_no.setEnabled(false);
            et_mobile_no.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
        }
    }

    public final void populateFields() {
        et_name.setText(presenter.getProfile().getName());
        // Strip the two-digit country code; fall back to the raw value if that fails
        try {
            et_mobile_no.setText(presenter.getProfile().getMobile().substring(2));
        } catch (Exception e) {
            // substring throws for a null mobile or one shorter than two characters, and in that
            // case the value is shown as stored.
            et_mobile_no.setText(presenter.getProfile().getMobile());
        }
    }

    @Override
    public void onProfileUpdated(String name, String mobile) {
        // Only the name and mobile go back, wrapped in a new UserBaseModel under
        // "param_profile_updated". Other profile fields are not carried back to the caller.
        Intent intent = new Intent();
        UserBaseModel userBaseModel = new UserBaseModel();
        userBaseModel.setName(name);
        userBaseModel.setMobile(mobile);
        intent.putExtra("param_profile_updated", userBaseModel);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onParentDeleted() {
        // The caller can tell a deletion from an update by the "param_parent_delete" flag instead
        // of "param_profile_updated".
        setResult(RESULT_OK, new Intent().putExtra("param_parent_delete", true));
        finish();
    }

    public final void showDeleteConfirmation() {
        ConfirmDialog dialog = ConfirmDialog.newInstance("Cancel", "Delete", "Delete Parent?", "Are you sure want to delete the parent of this student ?");
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // The student id comes from the launching intent and is 0 if absent. The parent id
                // comes from the profile held by the presenter.
                presenter.deleteParent(getIntent().getIntExtra("param_student_id", 0), presenter.getProfile().getParentId());
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), ConfirmDialog.TAG);
    }

    /**
     * All three views of the delete row open the same confirmation.
     */
    @OnClick({R.id.ll_delete_parent, R.id.tv_delete_parent, R.id.iv_delete_parent})
    public void deleteParent(){
        showDeleteConfirmation();
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }
}
