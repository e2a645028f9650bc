/*
 * Screen for creating or editing a study-material folder. The integer PARAM_TYPE extra picks one
 * of six modes, and that mode decides the toolbar title, the menu label, which presenter call the
 * menu action makes, and whether fetched tags are pre-selected. onCreate reads the extras, then
 * injects the presenter and binds the views, then fills the form. The presenter's tag list starts
 * empty and is filled on the first category tap through fetchTags, whose onTagsFetched callback
 * opens the tag picker. Presenter success callbacks set RESULT_OK and finish, and the edit
 * callbacks also return the new name and the selected tags.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.newfolder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity;
import co.valmera.app.ui.tutor.composemessage.AttachmentsAdapter;
import co.valmera.gca.R;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;
import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderPresenter;
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.FileUtils;

public class NewFolderActivity extends BaseActivity implements NewFolderView {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.et_folder_name)
    public EditText et_folder_name;

    @BindView(R.id.ll_select_category)
    public View ll_select_category;

    @BindView(R.id.tv_categories)
    public TextView tv_categories;

    @Inject
    public NewFolderPresenter<NewFolderView> presenter;

    /**
     * Tags the folder already has, read from PARAM_TAGS. It stays null unless PARAM_NAME,
     * PARAM_TAGS and PARAM_ID are all present. It is used to pre-select fetched tags and as the
     * fallback tag list when editing.
     */
    public ArrayList<NameId> selectedTags;

    public BottomSheetDialog attachBottomSheet;
    public ArrayList<Attachment> photos;
    public ArrayList<Attachment> docs;
    public AttachmentsAdapter photosAdapter, docsAdapter;

    /**
     * parentFolderId is -1 when PARAM_PARENT_FOLDER is absent. folderId is read only together with
     * the edit extras, so without them it keeps its default of 0.
     */
    public int parentFolderId;
    public int folderId;

    // 1-3 create a new folder, 4-6 edit an existing one
    public int type = -1;
    /**
     * Cap on photos and docs counted together. A picker refuses to open once the sum reaches it,
     * and the cap is also passed as the picker's max count.
     */
    public int maxAttachments = 100;
    public String folderName;

    /**
     * Sent by createFolder and editFolder, and -1 when PARAM_BATCH_RESOURCE_ID is absent. The
     * string batchResource below is used only by the batch-resource create and edit calls.
     */
    public int batchResourceId = -1;
    public String batchResource;

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_folder);
        // PARAM_TYPE is required. Without it the screen closes before initInjection runs, so the
        // presenter and views are never set.
        if (!getIntent().hasExtra("PARAM_TYPE")) {
            showToast("Error loading!!");
            finish();
            return;
        } else {
            type = getIntent().getIntExtra("PARAM_TYPE", -1);
        }
        // The edit extras are taken only as a set of three. A partial set leaves folderName and
        // selectedTags null, so the form starts empty.
        if (getIntent().hasExtra("PARAM_NAME") &&
                getIntent().hasExtra("PARAM_TAGS") && getIntent().hasExtra("PARAM_ID")) {
            folderId = getIntent().getIntExtra("PARAM_ID", -1);
            folderName = getIntent().getStringExtra("PARAM_NAME");
            selectedTags = getIntent().getParcelableArrayListExtra("PARAM_TAGS");
        }
        parentFolderId = getIntent().getIntExtra("PARAM_PARENT_FOLDER", -1);
        batchResource = getIntent().getStringExtra("PARAM_BATCH_RESOURCE");
        batchResourceId = getIntent().getIntExtra("PARAM_BATCH_RESOURCE_ID", -1);
        // Injection and binding must come first, because populateViews uses both the presenter and
        // the bound views.
        initInjection();
        populateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        MenuItem item = menu.findItem(R.id.option_1);
        // Modes 4 to 6 edit, so the single action reads Save. Every other value, including 1 to 3,
        // reads Add.
        switch (type) {
            case 6:
            case 5:
            case 4:
                item.setTitle("Save");
                break;
            default:
                item.setTitle("Add");
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The presenter is still null here when onCreate returned early on a missing PARAM_TYPE.
        if (presenter != null)
            presenter.detachView();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            // Only an empty name is rejected. A name made only of spaces passes TextUtils.isEmpty
            // and is sent.
            if (TextUtils.isEmpty(et_folder_name.getText().toString())) {
                showError("Enter folder name..");
                return true;
            }
            // presenter.getTags() is the whole tag list with selection flags, not only the chosen
            // tags. It is empty until tags are fetched or returned from the picker.
            switch (type) {
                case 2:
                    presenter.createSubfolder(et_folder_name.getText().toString(), presenter.getTags(), parentFolderId);
                    break;
                case 1:
                    presenter.createFolder(et_folder_name.getText().toString(), presenter.getTags(), parentFolderId, batchResourceId);
                    break;
                case 3:
                    presenter.createBatchResourceFolder(et_folder_name.getText().toString(), presenter.getTags(), parentFolderId, batchResource);
                    break;

                // If the tag picker was never opened, the presenter's list is empty, so the
                // original tags from the intent are sent instead. The same fallback applies in
                // cases 5 and 6.
                case 4:
                    if (presenter.getTags().size() > 0)
                        presenter.editFolder(folderId, et_folder_name.getText().toString(), presenter.getTags(), batchResourceId);
                    else
                        presenter.editFolder(folderId, et_folder_name.getText().toString(), selectedTags, batchResourceId);
                    break;
                case 5:
                    if (presenter.getTags().size() > 0)
                        presenter.editSubfolder(folderId, et_folder_name.getText().toString(), presenter.getTags());
                    else
                        presenter.editSubfolder(folderId, et_folder_name.getText().toString(), selectedTags);
                    break;
                case 6:
                    if (presenter.getTags().size() > 0)
                        presenter.editBatchResourceFolder(folderId, et_folder_name.getText().toString(), presenter.getTags(), batchResource);
                    else
                        presenter.editBatchResourceFolder(folderId, et_folder_name.getText().toString(), selectedTags, batchResource);
                    break;
            }
            // Types outside 1 to 6 make no call but still consume the click.
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBatchVideosFolderCreated(String folderName, ArrayList<NameId> tags) {
        Analytics.logEvent("Batch videos subfolder added");
        Analytics.trackEvent(this, "Batch videos subfolder added");
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onVideoFolderCreated(String folderName, ArrayList<NameId> tags, int parentFolderId) {
        // -1 means no parent folder was passed, so the event is logged as a top-level folder
        // rather than a subfolder.
        if (parentFolderId == -1) {
            Analytics.logEvent("Study material Video folder added");
            Analytics.trackEvent(this, "Study material Video folder added");
        } else {
            Analytics.logEvent("Video subfolder added");
            Analytics.trackEvent(this, "Video subfolder added");
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBatchResourceFolderCreated(String folderName, ArrayList<NameId> tags) {
        Analytics.logEvent("Batch videos subfolder added");
        Analytics.trackEvent(this, "Batch videos subfolder added");
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onFolderEdited(String folderName, ArrayList<NameId> tags) {
        // The tags that come back are the full list with flags, so only the flagged ones are
        // returned as PARAM_FOLDER_TAGS, together with the new name. The two edit callbacks below
        // do the same.
        ArrayList<NameId> selectedTags = new ArrayList<>();
        for (NameId tag : tags) {
            if (tag.isSelected())
                selectedTags.add(tag);
        }
        setResult(Activity.RESULT_OK, new Intent().putExtra("PARAM_FOLDER_NAME", folderName)
                .putParcelableArrayListExtra("PARAM_FOLDER_TAGS", selectedTags));
        finish();
    }

    @Override
    public void onSubfolderEdited(String folderName, ArrayList<NameId> tags) {
        ArrayList<NameId> selectedTags = new ArrayList<>();
        for (NameId tag : tags) {
            if (tag.isSelected())
                selectedTags.add(tag);
        }
        setResult(Activity.RESULT_OK, new Intent().putExtra("PARAM_FOLDER_NAME", folderName)
                .putParcelableArrayListExtra("PARAM_FOLDER_TAGS", selectedTags));
        finish();
    }

    @Override
    public void onBatchResourceFolderEdited(String folderName, ArrayList<NameId> tags) {
        ArrayList<NameId> selectedTags = new ArrayList<>();
        for (NameId tag : tags) {
            if (tag.isSelected())
                selectedTags.add(tag);
        }
        setResult(Activity.RESULT_OK, new Intent().putExtra("PARAM_FOLDER_NAME", folderName)
                .putParcelableArrayListExtra("PARAM_FOLDER_TAGS", selectedTags));
        finish();
    }

    @Override
    public void onTagsFetched(ArrayList<NameId> tags) {
        // Create modes pre-select nothing. Edit modes flag each fetched tag whose id matches one
        // in selectedTags. For example, with selectedTags ids {3,7} and fetched ids {1,3,5,7},
        // tags 3 and 7 start checked.
        switch (type) {
            case 1:
            case 2:
            case 3:
                break;
            default:
                // pre-select the tags the folder already has
                for (NameId tag : tags) {
                    for (NameId selectedTag : selectedTags) {
                        if (selectedTag.getId() == tag.getId()) {
                            tag.setIsSelected(true);
                            break;
                        }
                    }
                }
                break;
        }
        // Storing the list lets later taps on the category row reopen the picker without fetching
        // again.
        presenter.setTags(tags);
        openTagSelector();

    }

    @OnClick(R.id.ll_select_category)
    public void onSelectCategoryClicked() {
        // Tags are fetched lazily, only while the stored list is empty. After that the stored
        // list, with its selection state, is reused.
        if (presenter.getTags().size() > 0)
            openTagSelector();
        else
            presenter.fetchTags();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 1234 is the request code used by openTagSelector. The picker returns the whole list
            // with updated flags, which replaces the presenter's list and refreshes the summary
            // text.
            case 1234:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.setTags(data.getParcelableArrayListExtra("PARAM_ITEMS"));
                    tv_categories.setText(presenter.getSelectedTagNames());
                }
                break;
            // Photo picks. Any picked URI that is already in docs is removed, so a file does not
            // end up in both lists, and then photos is rebuilt from what remains. For example,
            // picks {a,b} with docs {b} leave photos as {a}.
            case 233:
                if (resultCode == Activity.RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_PHOTOS") != null &&
                        data.getStringArrayListExtra("SELECTED_PHOTOS").size() > 0) {

                    ArrayList<Uri> items = new ArrayList<>();
                    ArrayList<Uri> selectedPhotos = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                    for (Uri uri : toUris(docs))
                        for (Uri selectedPhoto : selectedPhotos)
                            if (selectedPhoto.equals(uri))
                                items.add(selectedPhoto);

                    selectedPhotos.removeAll(items);
                    photos.clear();
                    photos.addAll(toAttachments(selectedPhotos));
                    photosAdapter.notifyDataSetChanged();
                }
                break;
            // Document counterpart of the photo case: URIs already in photos are removed before
            // docs is cleared and rebuilt.
            case 234:
                if (resultCode == Activity.RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_DOCS") != null &&
                        data.getStringArrayListExtra("SELECTED_DOCS").size() > 0) {

                    ArrayList<Uri> items = new ArrayList<>();
                    ArrayList<Uri> selectedDocs = data.getParcelableArrayListExtra("SELECTED_DOCS");
                    for (Uri uri : toUris(photos))
                        for (Uri selectedDoc : selectedDocs)
                            if (selectedDoc.equals(uri))
                                items.add(selectedDoc);

                    selectedDocs.removeAll(items);
                    docs.clear();
                    docs.addAll(toAttachments(selectedDocs));
                    docsAdapter.notifyDataSetChanged();
                }
                break;
        }
    }


    /**
     * Documents need only storage permission. When it is missing, the request goes out under code
     * 345 and this method does not open the picker.
     */
    public final void requestDocPermission() {
        hideKeyboard();
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            launchDocPicker();
        else
            askPermissions(345, presenter.getPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /**
     * Images need both camera and storage permission. If either is missing, both are requested
     * together under code 346.
     */
    public final void requestCameraPermission() {
        hideKeyboard();
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA))
            launchImagePicker();
        else
            askPermissions(346, presenter.getPermissionRequests(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /**
     * Sends the presenter's full list with selection flags and turns on the picker's add option.
     * The result arrives in onActivityResult with code 1234.
     */
    public final void openTagSelector() {
        startActivityForResult(new Intent(this, SelectTagsActivity.class)
                .putExtra("PARAM_SHOW_ADD_OPTION", true)
                .putParcelableArrayListExtra("param_selectable_list", presenter.getTags()), 1234);
    }

    /**
     * Both pickers receive every current photo and doc URI as already selected, so the list they
     * return is the full new selection. That is why onActivityResult clears and rebuilds each list
     * instead of appending.
     */
    public final void launchDocPicker() {
        if ((photos.size() + docs.size()) >= maxAttachments)
            showToast("Cannot send more than " + maxAttachments + " attachments !!");
        else {
            ArrayList<Uri> selected = new ArrayList<>();
            selected.addAll(toUris(photos));
            selected.addAll(toUris(docs));
            FilePickerBuilder filePicker = FilePickerBuilder.getInstance();
            filePicker.setMaxCount(maxAttachments);
            filePicker.setSelectedFiles(selected);
            filePicker.a(true);
            filePicker.sortDocumentsBy(SortingTypes.NAME);
            filePicker.setActivityTheme(R.style.FilePickerTheme);
            filePicker.pickFile(this);
        }
    }


    /**
     * Same as launchDocPicker but ends in pickPhoto. The limit counts both lists together, so 60
     * photos and 40 docs already block both pickers.
     */
    public final void launchImagePicker() {
        if ((photos.size() + docs.size()) >= maxAttachments)
            showToast("Cannot send more than " + maxAttachments + " attachments !!");
        else {
            ArrayList<Uri> selected = new ArrayList<>();
            selected.addAll(toUris(photos));
            selected.addAll(toUris(docs));
            FilePickerBuilder filePicker = FilePickerBuilder.getInstance();
            filePicker.setMaxCount(maxAttachments);
            filePicker.setSelectedFiles(selected);
            filePicker.a(true);
            filePicker.sortDocumentsBy(SortingTypes.NAME);
            filePicker.setActivityTheme(R.style.FilePickerTheme);
            filePicker.pickPhoto(this);
        }
    }


    /**
     * Builds the attach sheet and wires its three rows. Each attach choice first dismisses the
     * sheet and then runs the permission check, which may open a picker.
     */
    public final void showAttachBottomSheet() {
        attachBottomSheet = new BottomSheetDialog(this);
        View contentView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_attach, null);
        TextView tv_attach_doc = contentView.findViewById(R.id.tv_attach_doc);
        TextView tv_attach_image = contentView.findViewById(R.id.tv_attach_image);
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
        tv_attach_doc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_black, 0, 0, 0);
        tv_attach_image.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_black, 0, 0, 0);


        tv_attach_doc.setOnClickListener(v -> {
            attachBottomSheet.dismiss();
            requestDocPermission();
        });

        tv_attach_image.setOnClickListener(v -> {
            attachBottomSheet.dismiss();
            requestCameraPermission();
        });

        tv_cancel.setOnClickListener(v -> attachBottomSheet.dismiss());

        attachBottomSheet.setContentView(contentView);
    }


    /**
     * activityComponent must fill presenter before setView is called, and ButterKnife binding
     * fills the view fields. The Unbinder it returns is handed to the base class.
     */
    public final void initInjection() {
        activityComponent.inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.setView((NewFolderView) this);
    }

    /**
     * The title uses the same split as the menu: 1 to 3 show New Folder, and any other value shows
     * Edit Folder.
     */
    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        switch (type) {
            case 2:
            case 1:
            case 3:
                getSupportActionBar().setTitle("New Folder");
                break;
            default:
                getSupportActionBar().setTitle("Edit Folder");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Resetting the presenter's tags to an empty list makes the first category tap fetch tags.
     * Existing tags are flagged as selected, and their joined names fill the category summary.
     */
    public final void populateViews() {
        setupToolbar();

        showAttachBottomSheet();
        presenter.setTags(new ArrayList<>());

        if (folderName != null) {
            et_folder_name.setText(folderName);
        }
        if (selectedTags != null) {
            for (NameId tag : selectedTags) {
                tag.setIsSelected(true);
            }
            tv_categories.setText(DateUtils2.joinNames(selectedTags));
        }
    }

    /**
     * Keeps both the content URI and the local path that FileUtils.getPath resolves for each pick.
     * An empty input gives an empty list.
     */
    public final ArrayList<Attachment> toAttachments(ArrayList<Uri> uris) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Uri uri : uris) {
            String localpath = FileUtils.getPath(this, uri.toString());
            Attachment attachment = new Attachment();
            attachment.setPathUri(uri);
            attachment.setLocalPath(localpath);
            attachments.add(attachment);
        }
        return attachments;
    }

    /**
     * Collects each attachment's URI in order. These lists are used to compare photo and doc picks
     * and to pre-select files in the pickers.
     */
    public final ArrayList<Uri> toUris(ArrayList<Attachment> attachments) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Attachment attachment : attachments) {
            uris.add(attachment.getPathUri());
        }
        return uris;
    }


}
