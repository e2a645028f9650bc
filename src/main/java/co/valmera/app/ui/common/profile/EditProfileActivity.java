/*
 * Lets the user edit their profile (name, bio, picture and, for tutors, bank details), with a
 * presenter supplying current values and performing the save. onCreate binds views, injects the
 * presenter and fills the fields. The Done menu item runs validateAndSave, which either saves at
 * once or first uploads a newly picked photo through ProfileImageUploader and saves with the
 * returned URL. photoPath carries the picker result from onActivityResult to that save, and
 * handler brings upload errors back to the main thread.
 */
package co.valmera.app.ui.common.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ui.common.pdfview.PdfViewerActivity;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.model.payments.TutorBankDetailsModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;
import java.io.File;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.feature.profile.MvpPresenter;
import co.valmera.app.ui.feature.profile.ProfileView;
import co.valmera.app.ui.common.widgets.upload.UploadListener;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.FileUtils;
import co.valmera.app.utils.ImageLoader;
import co.valmera.app.utils.ProfileImageUploader;

public class EditProfileActivity extends BaseActivity implements ProfileView {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.iv_dp)
    public CircularImageView iv_dp;

    @BindView(R.id.et_name)
    public EditText et_name;

    @BindView(R.id.tv_mobile_no)
    public TextView tv_mobile_no;

    @BindView(R.id.tv_email)
    public TextView tv_email;

    @BindView(R.id.et_bio)
    public EditText et_bio;

    @BindView(R.id.ll_bank_details)
    public LinearLayout ll_bank_details;

    @BindView(R.id.et_beneficiary_name)
    public EditText et_beneficiary_name;

    @BindView(R.id.et_account_no)
    public EditText et_account_no;

    @BindView(R.id.et_ifsc_code)
    public EditText et_ifsc_code;

    @Inject
    public MvpPresenter<ProfileView> presenter;

    /**
     * Created in populateFields and used unconditionally in onDestroy, so populateFields must have
     * run before the activity is destroyed.
     */
    public Handler handler;
    /**
     * Empty means no new photo was picked; FileUtils.getPath may also leave it null, which
     * validateAndSave treats the same as empty.
     */
    public String photoPath;
    /**
     * Kept so onDestroy can cancel an upload that is still running.
     */
    public ProfileImageUploader uploadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Binding must follow setContentView so the views exist, and injection must come before
        // populateFields, which calls the presenter throughout.
        setupInjection();
        populateFields();
        // Reset after the fields are filled so a fresh screen saves without uploading a picture.
        photoPath = "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        MenuItem doneItem = menu.findItem(R.id.option_1);
        doneItem.setTitle("Done");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            validateAndSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (uploadTask != null) {
            // Stops an upload that is still in progress before the screen goes away.
            uploadTask.cancel(true);
        }
        if(presenter != null) {
            presenter.detachView();
        }
        // Drops any error toast the upload listener posted but that has not run yet.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * An invalid name stops the save here. With a new photo, the save waits for the upload and
     * uses its URL; otherwise the profile is saved with a null photo path.
     */
    public final void validateAndSave() {
        if (!presenter.isNameValid(et_name)) return;
        if (!TextUtils.isEmpty(photoPath)) {
            validateAndUploadPicture();
        } else {
            submitProfile(null);
        }
    }

    public final void setupInjection() {

        //Set the butterknife
        setUnBinder(ButterKnife.bind(this));
        // activityComponent comes from BaseActivity; setView then links the injected presenter
        // back to this screen.
        activityComponent.inject(this);
        presenter.setView(this);

    }

    public final void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.edit_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void populateFields() {
        setupToolbar();
        // Tutors see the bank section, whose details are fetched and later passed to
        // showBankDetails, and may edit their name; every other role gets the name greyed out and
        // disabled.
        if (presenter.isTutor()) {
            ll_bank_details.setVisibility(View.VISIBLE);
            presenter.fetchBankDetails();
            et_name.setEnabled(true);
            et_name.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else {
            ll_bank_details.setVisibility(View.GONE);
            et_name.setEnabled(false);
            et_name.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
        }
        ImageLoader.loadImageWithInitials((ImageView) iv_dp, presenter.getProfilePicUrl(), presenter.getName());

        // Tapping the picture opens PdfViewerActivity with its URL; showDocument there treats only
        // URLs ending in ".pdf" as PDFs, so a picture URL goes through its image branch. Nothing
        // happens when there is no picture URL.
        iv_dp.setOnClickListener(view -> {
            if (TextUtils.isEmpty(presenter.getProfilePicUrl())) {
                return;
            }
            final Intent intent = new Intent(EditProfileActivity.this, PdfViewerActivity.class);
            intent.putExtra("PARAM_DOC_URL", presenter.getProfilePicUrl());
            startActivity(intent);
        });
        et_name.setText(presenter.getName());
        tv_mobile_no.setText(presenter.getMobile());
        tv_email.setText(presenter.getEmail());
        // A stored bio is used as it is; otherwise the role picks the default text, checking tutor
        // before student and falling back to "Parent".
        if(!TextUtils.isEmpty(presenter.getBio())) {
            et_bio.setText(presenter.getBio());
        } else if(presenter.isTutor()){
            et_bio.setText("Tutor");
        } else if(presenter.isStudent()) {
            et_bio.setText("Student");
        } else {
            et_bio.setText("Parent");
        }
        handler = new Handler();
    }

    @Override
    public void onProfileUpdated() {
        AnalyticsManager.getInstance().with(this);
        Analytics.logEvent("Profile Update");
    }

    /**
     * Loading is shown before the size check. A file outside the allowed size hides it again with
     * a toast; otherwise it stays until the upload listener finishes.
     */
    public final void validateAndUploadPicture() {
        File itemImageFile = new File(photoPath);
        showLoading();
        if (!FileUtils.isValidSize(itemImageFile)) {
            hideLoading();
            showToast("Profile Pic should be 1KB - 10MB");
        } else {
            uploadFile(itemImageFile);
        }
    }

    /**
     * Sends every editable field; photoPath is the uploaded URL, or null when no new picture was
     * picked. The bank fields are sent even for non-tutors, whose bank section is hidden.
     */
    public final void submitProfile(String photoPath) {
        presenter.updateProfile(et_name.getText().toString(), et_bio.getText().toString(), photoPath, et_beneficiary_name.getText().toString(), et_account_no.getText().toString(),
                et_ifsc_code.getText().toString());
    }

    public final void uploadFile(File itemImageFile) {
        this.uploadTask = new ProfileImageUploader(itemImageFile, presenter.getDataManager());
        this.uploadTask.setListener(new UploadListener() {
            @Override
            public void onSuccess(Attachment attachment) {
                hideLoading();
                submitProfile(attachment.getUrl());
            }

            @Override
            public void onError(Exception e) {
                // Posted through handler, which populateFields created during onCreate on the main
                // thread, so hideLoading and the toast run there.
                handler.post(() -> {
                    hideLoading();
                    showToast("Error uploading profile picture");
                });
            }

            @Override
            public void onProgress(Long sizeUploaded) {
            }
        });
        this.uploadTask.execute();
    }

    @OnClick(R.id.tv_change_dp)
    public void onClickChangeDp() {
        // The picker needs both storage and camera permissions; otherwise they are requested with
        // code 1, and onPermissionResult calls this method again once they are granted.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)) {
            hideKeyboard();
            FilePickerBuilder.getInstance()
                    .setMaxCount(1)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .a(true)
                    .sortDocumentsBy(SortingTypes.NAME)
                    .pickPhoto(this);
        } else {
            askPermissions(1, presenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA));

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only request code 233 with RESULT_OK and at least one entry in SELECTED_PHOTOS.
        // The first entry is resolved to a file path, previewed, and uploaded on the next Done
        // press.
        if (requestCode == 233 && resultCode == Activity.RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_PHOTOS") != null && data.getStringArrayListExtra("SELECTED_PHOTOS").size() > 0) {
            this.photoPath = null;
            this.photoPath = FileUtils.getPath(this, data.getParcelableArrayListExtra("SELECTED_PHOTOS").get(0).toString());
            ImageLoader.loadImage(iv_dp, photoPath);
        }
    }

    @Override
    public void onPermissionResult(int requestCode, boolean hasPermission) {
        // A denial shows an alert; a grant runs the picker flow again from the start.
        if (!hasPermission) {
            showMessage(R.string.camera_storage_permission_alert);
        } else {
            onClickChangeDp();
        }
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void showBankDetails(TutorBankDetailsModel.TutorBankDetails details) {

        // Each bank field stays editable only while it is empty; once a value is on record it is
        // shown greyed out and disabled.
        if (TextUtils.isEmpty(details.getBeneficiaryName())) {
            et_beneficiary_name.setEnabled(true);
            et_beneficiary_name.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText));
        } else {
            et_beneficiary_name.setEnabled(false);
            et_beneficiary_name.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
        }
        if (TextUtils.isEmpty(details.getAccountNumber())) {
            et_account_no.setEnabled(true);
            et_account_no.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText));
        } else {
            et_account_no.setEnabled(false);
            et_account_no.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
        }
        if (TextUtils.isEmpty(details.getIfscCode())) {
            et_ifsc_code.setEnabled(true);
            et_ifsc_code.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText));
        } else {
            et_ifsc_code.setEnabled(false);
            et_ifsc_code.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
        }
        et_beneficiary_name.setText(details.getBeneficiaryName());
        et_account_no.setText(details.getAccountNumber());
        et_ifsc_code.setText(details.getIfscCode());
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }
}
