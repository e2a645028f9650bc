/*
 * Shows one study-material folder with its name, tags and attachments, and lets users with edit
 * rights add or remove attachments or delete the folder. onCreate reads the folder id, name and
 * tags from the intent, injects the presenter, builds the views and asks the presenter for the
 * folder detail; the presenter answers through StudyMaterialView callbacks such as
 * onFolderDetailFetched and onFolderDeleted. Adding an attachment runs from the bottom sheet,
 * through a permission check and a file picker, into onActivityResult, then an upload task, then
 * presenter.addAttachment. The photo and document lists are shared with their adapters, so they
 * are cleared and refilled in place.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.folderdetail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.freeresources.FolderDetailModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.composemessage.AttachmentsAdapter;
import co.valmera.gca.R;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;
import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.widgets.listeners.ConfirmDialogListener;
import co.valmera.app.ui.common.widgets.upload.UploadListener;
import co.valmera.app.ui.common.resources.studymaterial.folderdetail.FolderPresenter;
import co.valmera.app.ui.common.resources.studymaterial.folderdetail.StudyMaterialView;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.FileUtils;
import co.valmera.app.utils.ProfileImageUploader;

/**
 * Activity for viewing and editing folder detail
 */
public class FolderDetailActivity extends BaseActivity implements StudyMaterialView {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.tv_folder_name)
    public TextView tv_folder_name;

    @BindView(R.id.iv_tag)
    public ImageView iv_tag;

    @BindView(R.id.tv_tags)
    public TextView tv_tags;

    @BindView(R.id.cv_add_attachments)
    public CardView cv_add_attachments;

    @BindView(R.id.rv_photos)
    public RecyclerView rv_attachments_photos;

    @BindView(R.id.rv_docs)
    public RecyclerView rv_attachments_docs;

    @BindView(R.id.attachments_label)
    public View attachments_label;

    /**
     * Set by injectDependencies, which onCreate calls only when all three intent extras are
     * present.
     */
    @Inject
    public FolderPresenter<StudyMaterialView> presenter;

    public BottomSheetDialog attachBottomSheet;
    public ConfirmDialog deleteDialog;
    public ArrayList<NameId> folderTags;
    /**
     * Both lists are created in setupRecyclerViews and handed to the adapters, which render them
     * directly; they must be changed in place, not reassigned, or the adapters would keep showing
     * the old lists.
     */
    public ArrayList<Attachment> photoAttachments,docAttachments;
    public AttachmentsAdapter photosAdapter,docsAdapter;
    /**
     * Holds the most recent upload only; onDestroy cancels it.
     */
    public ProfileImageUploader uploadTask;
    public String folderName;
    public int folderId;
    // Maximum number of attachments a folder may hold
    public int attachmentLimit = 100;
    /**
     * Created at the end of onCreate's success path; the upload error callback posts through it so
     * that its toast and dialog work run on this handler's thread.
     */
    public Handler handler;



    /**
     * Life Cycle
     * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_detail);
        // All three extras must be present; otherwise the activity shows a toast and closes
        // without injecting or building any views.
        if(getIntent().hasExtra("PARAM_ID") && getIntent().hasExtra("PARAM_FOLDER_NAME") && getIntent().hasExtra("PARAM_FOLDER_TAGS")) {
            folderId = getIntent().getIntExtra("PARAM_ID", -1);
            folderName = getIntent().getStringExtra("PARAM_FOLDER_NAME");
            folderTags = getIntent().getParcelableArrayListExtra("PARAM_FOLDER_TAGS");
            // Injection must come before initViews, because initViews reads the bound views and
            // the presenter's permission checks.
            injectDependencies();
            initViews();
            presenter.initFolder(folderId);
            presenter.fetchFolderDetail(folderId);
            this.handler = new Handler();
        } else {
            showToast("Error loading!!!");
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The null checks cover the error path of onCreate, where none of these fields are set;
        // cancelling, detaching and clearing all queued handler messages keeps late callbacks from
        // reaching a destroyed activity.
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
        if (presenter != null) {
            presenter.detachView();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Edit and delete items are inflated only when the presenter reports an editor with edit
        // permission; otherwise the menu stays empty.
        if(presenter.isEditor() && presenter.hasEditPermission()) {
            getMenuInflater().inflate(R.menu.menu_edit_delete, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if(item.getItemId() == R.id.option_edit) {
            return true;
        }
        // Delete goes through the confirm dialog built in setupDeleteDialog; the folder is deleted
        // only on confirm.
        if(item.getItemId() == R.id.option_delete) {
            deleteDialog.show(getSupportFragmentManager(), ConfirmDialog.TAG);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode 123 returns an edited name and tag list; the name view, the tags row and the
        // toolbar title are refreshed from them.
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                this.folderName = data.getStringExtra("PARAM_FOLDER_NAME");
                this.folderTags = data.getParcelableArrayListExtra("PARAM_FOLDER_TAGS");
                tv_folder_name.setText(folderName);
                tv_tags.setText(DateUtils2.joinNames(folderTags));
                // Zero tags hides both the tag text and its icon; one or more tags makes both
                // visible.
                if(folderTags.size() < 1) {
                    tv_tags.setVisibility(View.GONE);
                    iv_tag.setVisibility(View.GONE);
                } else {
                    tv_tags.setVisibility(View.VISIBLE);
                    iv_tag.setVisibility(View.VISIBLE);
                }
                // setupToolbar is rerun so the action bar title shows the new folderName.
                setupToolbar();
            }
        } else if (requestCode == 233) {
            // Photo picker result: only the first selected Uri is uploaded, matching the picker's
            // limit of one item, and the progress dialog shows step one of the two-step add.
            if (resultCode == RESULT_OK) {
                if (data != null
                        && data.getStringArrayListExtra("SELECTED_PHOTOS") != null
                        && data.getStringArrayListExtra("SELECTED_PHOTOS").size() > 0) {
                    ArrayList<Uri> mSelected = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                    showProgress("Step 1 of 2", "Uploading File...");
                    uploadFile(new File(FileUtils.getPath(this, mSelected.get(0).toString())));
                }
            }
        } else if (requestCode == 234) {
            // Document picker result follows the same single-file upload path as photos.
            if (resultCode == RESULT_OK) {
                if (data != null
                        && data.getStringArrayListExtra("SELECTED_DOCS") != null
                        && data.getStringArrayListExtra("SELECTED_DOCS").size() > 0) {
                    ArrayList<Uri> mSelected = data.getParcelableArrayListExtra("SELECTED_DOCS");
                    showProgress("Step 1 of 2", "Uploading File...");
                    uploadFile(new File(FileUtils.getPath(this, mSelected.get(0).toString())));
                }
            }
        }
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }


    /**
     * Init
     * */
    public final void injectDependencies() {
        // Injects the presenter, binds the annotated views, hands the unbinder to the base class,
        // then registers this activity as the presenter's view.
        activityComponent.inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.setView(this);
    }

    public final void initViews() {
        setupToolbar();
        setupAttachSheet();
        setupDeleteDialog();
        setupRecyclerViews();
        tv_folder_name.setText(folderName);
        tv_tags.setText(DateUtils2.joinNames(folderTags));
        // Nested scrolling is turned off for both lists so they do not take part in nested
        // scrolling with the enclosing layout.
        ViewCompat.setNestedScrollingEnabled(rv_attachments_docs,false);
        ViewCompat.setNestedScrollingEnabled(rv_attachments_photos,false);
        // Users who fail this check never see the add-attachments card, so onAddAttachmentsClicked
        // is reachable only by editors with permission.
        if(presenter.isEditor() && presenter.hasEditPermission()) {
            cv_add_attachments.setVisibility(View.VISIBLE);
        }else{
            cv_add_attachments.setVisibility(View.GONE);
        }
    }

    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(folderName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupDeleteDialog() {
        // Built once per activity and reused each time Delete is chosen from the menu.
        deleteDialog = ConfirmDialog.newInstance("Cancel","Delete","Delete the folder ?",null);
        deleteDialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onCancel() {
                deleteDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                // The outcome arrives later through onFolderDeleted, which finishes the activity
                // with RESULT_OK.
                presenter.deleteFolder(folderId);
                deleteDialog.dismiss();
            }
        });
    }

    @OnClick(R.id.cv_add_attachments)
    public void onAddAttachmentsClicked() {
        if(attachBottomSheet != null) {
            // The limit counts both lists together; for example 60 photos and 40 docs make 100,
            // which reaches attachmentLimit of 100 and shows the toast instead of the sheet. Both
            // pickers repeat the same check.
            if (photoAttachments.size() + docAttachments.size() >= attachmentLimit) {
                showToast("Cannot send more than " + attachmentLimit + " attachments !!");
            } else {
                attachBottomSheet.show();
            }
        }
    }

    public final void setupRecyclerViews() {
        this.photoAttachments = new ArrayList<>();
        this.rv_attachments_photos.setHasFixedSize(true);
        this.rv_attachments_photos.setLayoutManager(new LinearLayoutManager(this));
        // The last argument passes the same editor-and-permission result used for the add card;
        // removal requests from either adapter go to confirmRemoveAttachment.
        photosAdapter = new AttachmentsAdapter(this, photoAttachments, presenter,true, presenter.isEditor() && presenter.hasEditPermission());
        rv_attachments_photos.setAdapter(photosAdapter);
        photosAdapter.setRemoveListener(this::confirmRemoveAttachment);
        this.docAttachments = new ArrayList<>();
        this.rv_attachments_docs.setHasFixedSize(true);
        this.rv_attachments_docs.setLayoutManager(new LinearLayoutManager(this));
        docsAdapter = new AttachmentsAdapter(this, docAttachments, presenter,true, presenter.isEditor() && presenter.hasEditPermission());
        rv_attachments_docs.setAdapter(docsAdapter);
        docsAdapter.setRemoveListener(this::confirmRemoveAttachment);
    }

    @Override
    public void onRetryAttachments() {
        // Retry and refresh both refetch the whole folder detail instead of patching the lists.
        presenter.fetchFolderDetail(folderId);
    }

    @Override
    public void onRefreshAttachments() {
        presenter.fetchFolderDetail(folderId);
    }

    public final void setupAttachSheet() {
        attachBottomSheet = new BottomSheetDialog(this);
        View bottomSheet;
        bottomSheet = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_attach,null);
        TextView tv_attach_doc = bottomSheet.findViewById(R.id.tv_attach_doc);
        TextView tv_attach_image = bottomSheet.findViewById(R.id.tv_attach_image);
        TextView tv_cancel = bottomSheet.findViewById(R.id.tv_cancel);
        tv_attach_doc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_black,0,0,0);
        tv_attach_image.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_black,0,0,0);

        // Each choice dismisses the sheet before starting the permission check, so the sheet is
        // not left open behind the picker or the permission prompt.
        tv_attach_doc.setOnClickListener(v -> {
            attachBottomSheet.dismiss();
            requestDocumentPermission();
        });
        tv_attach_image.setOnClickListener(v -> {
            attachBottomSheet.dismiss();
            requestPhotoPermission();
        });
        tv_cancel.setOnClickListener(v -> {
            attachBottomSheet.dismiss();
        });

        attachBottomSheet.setContentView(bottomSheet);
    }

    public void showProgress(String header, String msg) {
        ErrorLogger.showProgressDialog(this,msg,header);
    }

    @Override
    public void hideLoading() {
        ErrorLogger.hideProgressDialog();
    }

    @Override
    public void onFolderDeleted() {
        // A caller that started this activity for a result receives RESULT_OK with an empty
        // intent.
        this.setResult(RESULT_OK, new Intent());
        this.finish();
    }

    @Override
    public void onFolderDetailFetched(FolderDetailModel.FolderDetail mFolderDetail) {
        // The lists are cleared and refilled in place because the adapters hold these same list
        // objects; an attachment goes to docs when FileUtils.isDocument accepts its format, and to
        // photos otherwise.
        this.docAttachments.clear();
        this.photoAttachments.clear();
        for(Attachment attachment: mFolderDetail.getAttachments()) {
            if(FileUtils.isDocument(attachment.getFormat())) {
                this.docAttachments.add(attachment);
            } else {
                this.photoAttachments.add(attachment);
            }
        }
        this.photosAdapter.notifyDataSetChanged();
        this.docsAdapter.notifyDataSetChanged();
        updateAttachmentsLabel();
    }

    public final void updateAttachmentsLabel() {
        // The label is hidden when both adapters are empty (0 + 0 < 1 gives GONE) and shown once
        // any attachment exists.
        if((docsAdapter.getItemCount() + photosAdapter.getItemCount()) < 1) {
            attachments_label.setVisibility(View.GONE);
        } else {
            attachments_label.setVisibility(View.VISIBLE);
        }
    }

    /**
     * File Handling
     * */
    public final void requestPhotoPermission() {
        hideKeyboard();
        // Photos need both camera and storage permission; if either is missing, both are requested
        // under code 346 and the picker does not open from here.
        if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") && hasPermission("android.permission.CAMERA")) {
            openPhotoPicker();
        } else {
            askPermissions(346, presenter.getPermissionRequests("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"));
        }
    }

    public final void requestDocumentPermission() {
        hideKeyboard();
        // Documents need only storage permission, requested under code 345 when it is missing.
        if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            openDocumentPicker();
        } else {
            askPermissions(345, presenter.getPermissionRequests("android.permission.WRITE_EXTERNAL_STORAGE"));
        }
    }

    public final void openDocumentPicker() {
        if (photoAttachments.size() + docAttachments.size() >= attachmentLimit) {
            showToast("Cannot send more than " + attachmentLimit + " attachments !!");
        } else {
            ArrayList<Uri> mSelected = new ArrayList<>();
            FilePickerBuilder options = FilePickerBuilder.getInstance();
            // One file per pick; onActivityResult uploads only the first Uri it receives.
            options.setMaxCount(1);
            options.setSelectedFiles(mSelected);
            options.a(true);
            options.sortDocumentsBy(SortingTypes.NAME);
            options.setActivityTheme(R.style.FilePickerTheme);
            options.pickFile(this);
        }
    }

    public final void openPhotoPicker() {
        if (photoAttachments.size() + docAttachments.size() >= attachmentLimit) {
            showToast("Cannot send more than " + attachmentLimit + " attachments !!");
        } else {
            ArrayList<Uri> mSelected = new ArrayList<>();
            FilePickerBuilder options = FilePickerBuilder.getInstance();
            options.setMaxCount(1);
            options.setSelectedFiles(mSelected);
            options.a(true);
            options.sortDocumentsBy(SortingTypes.NAME);
            options.setActivityTheme(R.style.FilePickerTheme);
            options.pickPhoto(this);
        }
    }

    public final void uploadFile(File attachment) {
        // Each call replaces uploadTask, so onDestroy cancels only the most recent upload.
        uploadTask = new ProfileImageUploader(attachment, presenter.getDataManager());
        uploadTask.setListener(new UploadListener() {
            @Override
            public void onProgress(Long progress) {

            }

            @Override
            public void onError(Exception message) {
                // Error feedback is posted to the handler created in onCreate rather than run
                // directly in the callback.
                handler.post(() -> {
                    hideLoading();
                    showToast("Error uploading attachments !!\nTry again..");
                });
            }

            @Override
            public void onSuccess(Attachment attachment) {
                // The second step attaches the uploaded file to this folder through the presenter;
                // the progress dialog stays up until hideLoading is called.
                showProgress("Step 2 of 2", "Updating folder...");
                presenter.addAttachment(folderId, attachment);
            }
        });
        uploadTask.execute();
    }

    public final void confirmRemoveAttachment(Attachment attachment) {
        // A new dialog is built for each request so it captures the chosen attachment; removal
        // happens only on confirm.
        ConfirmDialog dialog = ConfirmDialog.newInstance("Cancel","Remove","Remove Attachment ?",null);
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                presenter.removeAttachment(folderId, attachment);
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), ConfirmDialog.TAG);
    }

}
