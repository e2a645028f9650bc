/*
 * Shows one level of the nested video folders as its own activity. Opening a subfolder starts
 * another instance with the same extras plus a new id and name, so back returns to the parent
 * level. onCreate wires the presenter to this view, picks batch or free mode from whether a batch
 * extra is present, and asks for the level's content. The presenter answers through
 * onResourcesFetched, which builds both adapters and then updates the heading count. The search
 * box filters both adapters in place, and a successful add screen reloads the level.
 */
package co.valmera.app.ui.common.freeresources.multilevelFolderDetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import javax.inject.Inject;

import butterknife.ButterKnife;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.freeresources.FolderModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.model.resources.FreeResourceV2ApiModel;
import co.valmera.app.data.model.resources.ResourceItem;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialAdapter;
import co.valmera.app.ui.tutor.batch.resources.BasePresenter;
import co.valmera.app.ui.tutor.batch.resources.ResourcesView;
import co.valmera.app.ui.tutor.batchdetails.resources.VideoResourceAdapter;
import co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity;
import co.valmera.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity;
import co.valmera.gca.R;

/**
 * A folder of the videos tab (PARAM_ID, PARAM_FOLDER_NAME; a batch's with param_batch_details): its subfolders and
 * videos, searched by name; a video plays in the YouTube player; the batch's managers add videos to it.
 */
public class MultilevelFolderDetailsActivity extends BaseActivity implements ResourcesView, StudyMaterialAdapter.ItemListener,
        VideoResourceAdapter.ItemListener {
    public Toolbar toolbar;
    public RecyclerView rv_folders_list;
    public RecyclerView rv_attachments_list;
    public LinearLayout ll_no_resources;
    public TextView tv_empty_title;
    public TextView tv_empty_sub_msg;
    public Button btn_make_resource;
    public SearchView search_view;
    public TextView tv_search;
    public LinearLayout ll_sort_type;
    public TextView tv_sort_type;
    public TextView tv_heading;
    public View layout_search;
    public View layout_section;
    public TextView tv_no_results;

    /**
     * Injected by activityComponent.inject in onCreate, which must run before setView and every
     * other presenter call.
     */
    @Inject
    public BasePresenter<ResourcesView> presenter;
    /**
     * Both adapters stay null until the first fetch returns, which is why the search listener
     * checks them before use.
     */
    public StudyMaterialAdapter foldersAdapter;
    public VideoResourceAdapter videosAdapter;
    /**
     * The level's folder id, 0 when PARAM_ID is missing. It is sent as text in every fetch and as
     * the new resource's parent.
     */
    private int folderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multilevel_folder_details);
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        presenter.setView(this);
        folderId = getIntent().getIntExtra("PARAM_ID", 0);
        BatchBaseModel batch = getIntent().getParcelableExtra("param_batch_details");
        presenter.setBatch(batch);
        // No batch extra means free-resources mode.
        presenter.setFreeResource(batch == null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("PARAM_FOLDER_NAME"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Managers are tutors who hold the admin permission in free mode, or who own the batch
        // otherwise. For example, a tutor whose id equals the batch's owner id sees the add
        // button, and a student never does.
        boolean manager = presenter.isTutor() && (batch == null ? presenter.canManageFreeResources() : presenter.isBatchOwner(batch.getOwnerId()));
        btn_make_resource.setVisibility(manager ? View.VISIBLE : View.GONE);
        // Request code 4400 is matched in onActivityResult to reload after an add.
        btn_make_resource.setOnClickListener(v -> startActivityForResult(new Intent(this, AddResourceActivity.class)
                .putExtra("param_batch_details", batch).putExtra("PARAM_FREE_RESOURCE", batch == null)
                .putExtra("PARENT_FOLDER_ID", folderId), 4400));
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // An empty box becomes null, which StudyMaterialAdapter treats as no name filter,
                // showing all folders.
                String query = text.isEmpty() ? null : text;
                if (foldersAdapter != null) foldersAdapter.applySearch(query);
                if (videosAdapter != null) videosAdapter.applySearch(query);
                return true;
            }
        });
        rv_folders_list.setLayoutManager(new LinearLayoutManager(this));
        rv_attachments_list.setLayoutManager(new LinearLayoutManager(this));
        // The first load; later loads come from the add result and refreshData.
        reloadResources();
    }

    /**
     * Hides the search label and expands the search view with its field open.
     */
    public void onSearchClicked() {
        tv_search.setVisibility(View.GONE);
        search_view.setIconified(false);
    }

    @Override
    public void reloadResources() {
        BatchBaseModel batch = presenter.getBatch();
        // In free mode the tutor request runs for every role, with no batch code. In a batch,
        // tutors and students use different requests.
        if (batch == null) presenter.fetchTutorResources(null, String.valueOf(folderId));
        else if (presenter.isTutor()) presenter.fetchTutorResources(batch.getBatchCode(), String.valueOf(folderId));
        else presenter.fetchStudentResources(batch.getBatchCode(), String.valueOf(folderId));
    }

    @Override
    public void onResourcesFetched(FreeResourceV2ApiModel model) {
        // Fresh adapters are built on every fetch, and the folders one gets an empty file list, so
        // it shows only folders. Neither adapter starts with the query still in the search box, so
        // that filter returns only when the text changes.
        foldersAdapter = new StudyMaterialAdapter(this, model.getData().getFolders(), new ArrayList<>(), this);
        rv_folders_list.setAdapter(foldersAdapter);
        videosAdapter = new VideoResourceAdapter(this, model.getData().getVideos());
        videosAdapter.setListener(this);
        rv_attachments_list.setAdapter(videosAdapter);
        onListChanged();
    }

    @Override
    public void onListChanged() {
        // Counts follow the current filter: 3 folders and 2 videos show Total (5), while 0 and 0
        // show the empty view. Both adapters must exist, which onResourcesFetched ensures before
        // calling this.
        int count = foldersAdapter.getItemCount() + videosAdapter.getItemCount();
        tv_heading.setText("Total (" + count + ")");
        ll_no_resources.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add leaves the list as it is.
        if (requestCode == 4400 && resultCode == RESULT_OK) reloadResources();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Detached before super so that no late presenter result reaches a view being destroyed.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void openFolder(FolderModel folder) {
        // Copies all of this screen's extras, batch included, so the child keeps the same mode,
        // then overrides the id and name.
        startActivity(new Intent(this, MultilevelFolderDetailsActivity.class).putExtras(getIntent())
                .putExtra("PARAM_ID", folder.getId()).putExtra("PARAM_FOLDER_NAME", folder.getName()));
    }

    @Override
    public void onVideoClick(ResourceItem video) {
        // speedControl 1 passes true, and any other value passes false.
        startActivity(YTPlayerActivity.Companion.newIntent(this, false, video.getSpeedControl() == 1, video.getKey(), null, null));
    }

    @Override
    public void onItemCountChanged(int count) {
    }

    @Override
    public void onCountChanged(int size) {
    }

    @Override
    public void onVisibilityChanged(boolean isShow) {
    }

    // Folders and videos are managed from the videos tab.
    @Override
    public void onFolderClicked(FolderModel folder) {
    }

    @Override
    public void onFolderEditRequested(FolderModel folder) {
    }

    @Override
    public void onAttachmentRemoveRequested(Attachment attachment) {
    }

    @Override
    public boolean isMultiSelectMode() {
        // The adapter returns this from its long-click, so false leaves long presses unconsumed.
        return false;
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public void onVideoStatusClick(ResourceItem resourceItem) {
    }

    @Override
    public void onVideoDeleteClick(ResourceItem resourceItem) {
    }

    @Override
    public void onTagsSelected(ArrayList<NameId> tags) {
    }

    @Override
    public void onResourceDeleted() {
    }

    @Override
    public void onVideoStatusChanged(boolean active) {
    }

    @Override
    public void refreshData() {
        reloadResources();
    }

    @Override
    public void addResourceItems(ArrayList<ResourceItem> resourceItems, int skip) {
    }

    @Override
    public String getBatchCodeForTracking() {
        // Events without a batch go under the fixed key freeResources.
        return presenter.getBatch() == null ? "freeResources" : presenter.getBatch().getBatchCode();
    }
}
