/*
 * Shows either a batch's study material or the app's free study material to tutors, students,
 * parents and guests, as a folder list and a video list, and lets permitted users add, edit,
 * activate, deactivate and delete items. Arguments from newInstance are copied into the injected
 * presenter in setUp. loadData then asks the presenter for free, tutor or student resources, and
 * the presenter answers through the ResourcesView callbacks, chiefly onResourcesFetched and
 * addResourceItems. Those callbacks rebuild the two adapters, whose listener calls report counts
 * and request empty-state updates. The running total totalCount1, the selected tags and the
 * adapters are state shared across these paths, and child screens started for a result lead to a
 * reload or re-filter in onActivityResult.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.freeresources.FolderModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.model.resources.FreeResourceV2ApiModel;
import co.valmera.app.data.model.resources.ResourceItem;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity;
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialAdapter;
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity;
import co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity;
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity;
import co.valmera.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity;
import co.valmera.gca.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import co.valmera.app.data.tracking.actions.ActionAnalytics;
import co.valmera.app.data.tracking.batches.BatchAnalytics;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.helpers.StringUtils2;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.dialogs.message.MessageDialog;
import co.valmera.app.ui.common.widgets.listeners.ConfirmDialogListener;
import co.valmera.app.ui.tutor.batch.resources.BasePresenter;
import co.valmera.app.ui.tutor.batch.resources.ResourcesView;
import co.valmera.app.utils.ActivityActionHelper;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ShareHelper;
import co.valmera.app.utils.events.BatchCodeEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import m.r.a.p_2;

/**
 * Serves both as the presenter's view and, for non-guests, as the folder adapter's listener. The
 * host activity must implement OnFragmentInteractionListener.
 */
public class ResourcesFragment extends BaseFragment implements ResourcesView, StudyMaterialAdapter.ItemListener {

    public static final String TAG = ResourcesFragment.class.getSimpleName();
    /**
     * Injected in initViews and bound to this view there. All fetching, deleting and status
     * changes go through it.
     */
    @Inject
    public BasePresenter<ResourcesView> presenter;

    @BindView(R.id.recycler_view)
    public RecyclerView recycler_view;

    @BindView(R.id.rv_folders_list)
    public RecyclerView rv_folders_list;

    @BindView(R.id.button_add_resource)
    public Button button_add_resource;

    @BindView(R.id.common_search_view)
    public LinearLayout common_search_view;

    @BindView(R.id.ll_no_resources)
    public View ll_no_resources;

    @BindView(R.id.ll_recycler_parent)
    public LinearLayout ll_recycler_parent;

    @BindView(R.id.layout_search)
    public LinearLayout layout_search;

    @BindView(R.id.search_view)
    public SearchView search_view;

    @BindView(R.id.tv_search)
    public TextView tv_search;

    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;

    @BindView(R.id.ll_sort_type)
    public LinearLayout ll_sort_type;

    @BindView(R.id.layout_header)
    public LinearLayout layout_header;

    @BindView(R.id.tv_empty_sub_msg)
    public TextView tv_empty_sub_msg;

    @BindView(R.id.tv_filter)
    public TextView tv_filter;

    @BindView(R.id.tv_title)
    public TextView tv_title;

    @BindView(R.id.layout_section)
    public View layout_section;

    @BindView(R.id.tv_heading)
    public TextView tv_heading;

    @BindView(R.id.tv_sort_type)
    public TextView tv_sort_type;

    @BindView(R.id.ll_filter)
    public LinearLayout ll_filter;

    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;

    @BindView(R.id.tv_header_text)
    public TextView tv_header_text;

    /**
     * Created afresh on each onResourcesFetched call and null before the first one, which is why
     * the search, sort and count helpers check it first.
     */
    public VideoResourceAdapter videoResourceAdapter;
    public StudyMaterialAdapter studyMaterialAdapter;
    public ResourcesAdapter resourcesAdapter;
    /**
     * Created lazily by getVideoListener and getVideoListenerReadOnly and reused afterwards, so
     * each adapter rebuild gets the same instance.
     */
    public VideoResourceAdapter.ItemListener videoItemListener;
    public VideoResourceAdapter.ItemListener videoItemReadOnlyListener;
    /**
     * Holds the pages accumulated by addResourceItems. reloadResources clears it, so a reload
     * starts from an empty list instead of appending to the old pages.
     */
    public ArrayList<ResourceItem> resourceItems;
    public BatchCoownerSettings coownerSettings;
    /**
     * Holds the first help entry of the add-batch-material type found in setupHelpVideo. It stays
     * null when no entry matches.
     */
    public HelpVideoData helpVideo = null;
    /**
     * Holds the tags with their selection flags and keeps them between tag picker launches.
     * mergeSelectedTags rebuilds this list and onActivityResult replaces it.
     */
    public ArrayList<NameId> selectedTags = new ArrayList<>();
    /**
     * Running total that onResourcesFetched, onItemCountChanged and the video listener's
     * onCountChanged add to. setSelectedTags zeroes it, and updateEmptyState reads it to decide
     * whether to hide the section bar.
     */
    public int totalCount1 = 0;


    /**
     * Holds the event-bus subscription made in subscribeToEvents, which onDestroy disposes.
     */
    public Disposable disposable;

    /**
     * Set in setUp when a parent opens the screen. loadData then fetches nothing and only stops
     * the spinner.
     */
    public Boolean isChildAccountOnly = false;



    /**
     * Adapter callback. It recomputes the heading from the live adapter counts and toggles the
     * empty view.
     */
    @Override
    public void onEmptyStateRequested() {
        updateEmptyState();
    }

    @Override
    public void onItemCountChanged(int itemCount) {
        // The running total grows by itemCount while the heading shows itemCount itself. For
        // example, reports of 3 and then 2 leave totalCount1 at 5 and the heading at Total (2).
        totalCount1 += itemCount;
        tv_heading.setText("Total (" + itemCount + ")");
    }

    @Override
    public void openFolder(FolderModel folderModel) {
        // Acts only while the host reports the fragment as active. It opens the folder details
        // under request 456 with the folder's tags, the batch and the co-owner settings.
        // onActivityResult has no branch for 456, so returning from that screen triggers no
        // reload.
        if (listener.isFragmentActive()) {
            startActivityForResult(new Intent(getActivity(), MultilevelFolderDetailsActivity.class).
                    putExtra("PARAM_FOLDER_NAME", folderModel.getName())
                    .putExtra("PARAM_ID", folderModel.getId())
                    .putExtra("param_batch_details", presenter.getBatch())
                    .putExtra("param_coowner_settings", coownerSettings)
                    .putExtra("PARAM_MODE_TYPE",1)
                    .putParcelableArrayListExtra("PARAM_FOLDER_TAGS", folderModel.getTags()), 456);
            // Called right after starting the activity, so the slide-in transition applies to that
            // launch.
            requireActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_to_left);
        }
    }

    @Override
    public void onFolderClicked(FolderModel folderModel) {
        // In this code the callback opens the delete confirmation for the folder, and only while
        // the fragment is active.
        if (listener.isFragmentActive()) {
            showDeleteFolderDialog(folderModel);
        }
    }

    public final void showDeleteFolderDialog(FolderModel folderModel) {
        MessageDialog messageDialog = new MessageDialog(requireContext(), 4,
                R.drawable.ic_delete_dialog, "Delete Folder ?",
                "Are you sure want to delete the Folder ?", "YES, DELETE", new MessageDialog.ConfirmListener() {
            @Override
            public void positiveBtnClick(int clickedButtonType) {
                // Free mode deletes by folder id with the flag set to true. Batch mode also sends
                // the batch code, so getBatch must be non-null on that path.
                if (presenter.isFreeResource()) {
                    presenter.deleteFreeFolder(folderModel.getId(), true);
                } else {
                    presenter.deleteBatchFolder(folderModel.getId(), presenter.getBatch().getBatchCode());
                }
            }

            @Override
            public void negativeBtnClick(int clickedButtonType) {

            }
        }, true, "CANCEL", true);
        messageDialog.show();
    }

    @Override
    public void onFolderEditRequested(FolderModel folderModel) {
        // Free folders open the editor as type 5 without the activity check. Batch folders use
        // type 6 and open only while the fragment is active.
        if (presenter.isFreeResource()) {
            openFolderEditor(5, folderModel);
        } else {
            if (listener.isFragmentActive()) {
                openFolderEditor(6, folderModel);
            }
        }
    }

    @Override
    public void onAttachmentRemoveRequested(Attachment attachment) {

    }

    @Override
    public boolean isMultiSelectMode() {
        // Reports multi-select as off for this listener. The guest listener answers true instead.
        return false;
    }

    @Override
    public void onSelectionCleared() {

    }

    /**
     * Packs the batch, the co-owner settings and the free flag under the keys that setUp reads
     * back. A null batchBaseModel makes loadData take the free-resource path.
     */
    public static ResourcesFragment newInstance(BatchBaseModel batchBaseModel, BatchCoownerSettings coOwnerSettings, boolean isFree) {
        Bundle args = new Bundle();
        args.putParcelable("param_batch_details", batchBaseModel);
        args.putParcelable("param_coowner_settings", coOwnerSettings);
        args.putBoolean("PARAM_FREE_RESOURCE", isFree);
        ResourcesFragment fragment = new ResourcesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public OnFragmentInteractionListener listener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host lacks the interface, because the click
        // handlers call listener.isFragmentActive() without a null check. onDestroy clears the
        // reference.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_resources, container, false);
        initViews(view);
        return view;
    }

    public final void initViews(View view) {
        // Order matters here. ButterKnife binds the fields first, injection then supplies the
        // presenter, and only after that can setView attach this fragment to it. initRootView runs
        // last, when the bound views are in place.
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.setView(this);
        initRootView((ViewGroup) view);
    }

    @Override
    public void setUp(View view) {
        // Copies the arguments into the presenter. getArguments must be non-null, which holds when
        // the fragment is built through newInstance.
        presenter.setBatch((BatchBaseModel) getArguments().getParcelable("param_batch_details"));
        presenter.setFreeResource(getArguments().getBoolean("PARAM_FREE_RESOURCE"));
        coownerSettings = getArguments().getParcelable("param_coowner_settings");
        presenter.setCoownerSettings(coownerSettings);
        tv_sort_type.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorSecondaryText));
        setupSearch();

        // This management rule recurs across the class: in free mode it means a tutor allowed to
        // manage free resources, in batch mode it means any tutor. Managers see the empty-state
        // sub-message. Parents get a fixed notice, no search, and the child-only flag.
        if (presenter.isFreeResource()? presenter.isTutor() && presenter.canManageFreeResources() : presenter.isTutor()) {
            tv_empty_sub_msg.setVisibility(View.VISIBLE);
        } else {
            if (presenter.isParent()) {
                ll_no_resources.setVisibility(View.VISIBLE);
                tv_title.setText("This will only be accessible by your \n child's account");
                isChildAccountOnly = true;
                layout_search.setVisibility(View.GONE);
            }
            tv_empty_sub_msg.setVisibility(View.GONE);
        }

        setupHelpVideo();
        ViewCompat.setNestedScrollingEnabled(rv_folders_list, false);
        ViewCompat.setNestedScrollingEnabled(recycler_view, false);

        // The pull reloads only when isLoading() returns true, which by its body means the layout
        // exists and is not already refreshing.
        swipe_refresh_layout.setOnRefreshListener(() -> {
            if(!isLoading()) {
                reloadResources();
            }

        });

        // The subscription is made after the batch is in the presenter, because BatchCodeEvent
        // handling edits that batch.
        subscribeToEvents();
    }

    @Override
    public void loadData() {
        p_2.a("SCREEN_REPORTS");

        // Picks the fetch from state. No batch means free resources. A tutor gets tutor resources
        // and anyone else gets student resources, both starting at skip "0". A parent's child-only
        // view fetches nothing and only hides the spinner. setDataLoaded(true) runs on every path,
        // including the one that fetches nothing.
        if (presenter.getBatch() == null) {
            presenter.fetchFreeResources();
        } else if (presenter.isTutor()) {
            presenter.fetchTutorResources(presenter.getBatch().getBatchCode(), "0");
        } else if (!isChildAccountOnly) {
            presenter.fetchStudentResources(presenter.getBatch().getBatchCode(), "0");
        } else {
            hideLoading();
        }
        setDataLoaded(true);
    }

    @Override
    public boolean isLoading() {
        // Returns true when the refresh layout exists and is not refreshing. A null layout, as
        // before the view is bound, gives false.
        return swipe_refresh_layout != null && !swipe_refresh_layout.isRefreshing();
    }

    @Override
    public void onTagsSelected(ArrayList<NameId> tagList) {
        // Merges the incoming list with the earlier selections first, so the picker opens showing
        // both.
        mergeSelectedTags(tagList);
        launchSelectTags();
    }

    public final void launchSelectTags() {
        // The picker receives selectedTags with the option to add new tags turned off. Its result
        // comes back to onActivityResult under 1234.
        startActivityForResult(new Intent(getActivity(), SelectTagsActivity.class).putParcelableArrayListExtra("param_selectable_list", selectedTags).
                putExtra("PARAM_SHOW_ADD_OPTION", false), 1234);
    }

    /**
     * Keys the incoming tags by id in a SparseArray, so for duplicate ids the last one wins and
     * the output comes out sorted by id. Each earlier selected tag whose id is still present marks
     * that entry selected, and tags missing from tagList are dropped. For example, incoming ids 7
     * and 2 with id 2 selected earlier give [2 selected, 7]. The flags are set on the incoming
     * objects themselves.
     */
    public final void mergeSelectedTags(ArrayList<NameId> tagList) {
        SparseArray<NameId> array = new SparseArray<>();
        for (NameId nameIdModel : tagList) {
            array.put(nameIdModel.getId(), nameIdModel);
        }

        for (NameId nameIdModel : selectedTags) {
            if (nameIdModel.isSelected()) {
                // A null result means the earlier tag is missing from the new list, so its
                // selection is dropped.
                NameId obj = array.get(nameIdModel.getId(), null);
                if (obj != null) {
                    obj.setIsSelected(true);
                }
            }
        }
        ArrayList<NameId> finalList = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            finalList.add(array.valueAt(i));
        }
        selectedTags = finalList;
    }

    /**
     * Replaces the tags and zeroes the running total, then hands the tags to whichever adapters
     * exist. Before the first fetch both adapters are null, and the tags then live only in this
     * field.
     */
    public void setSelectedTags(ArrayList<NameId> tags) {
        this.selectedTags = tags;
        totalCount1 = 0;
        if (studyMaterialAdapter != null) {
            studyMaterialAdapter.setSelectedTags(tags);
        }
        if (videoResourceAdapter != null) {
            videoResourceAdapter.setSelectedTags(tags);
        }
    }

    public final void setupHelpVideo() {
        // Runs only when the presenter has a help-video list; otherwise the help row is left as it
        // is. It picks the first non-null entry of the add-batch-material type and shows its
        // button text to tutors only.
        if (presenter.getHelpVideos() != null) {
            for (HelpVideoData data : presenter.getHelpVideos()) {
                if (data != null && data.getType().equals(Analytics.HelpVideoType.ADD_BATCH_MATERIAL.getValue())) {
                    helpVideo = data;
                    break;
                }
            }

            if (helpVideo != null && presenter.isTutor()) {
                ll_help_videos.setVisibility(View.VISIBLE);
                TextView tv_help = ll_help_videos.findViewById(R.id.tv_help_text);
                tv_help.setText(helpVideo.getButtonText());
            } else {
                ll_help_videos.setVisibility(View.GONE);
            }
            // The click opens whatever entry ended up in helpVideo.
            ll_help_videos.setOnClickListener(view ->
                    DeeplinkRouter.DeeplinkNavigator.openHelpVideo(getActivity(), helpVideo));
        }
    }

    /**
     * Wires the SearchView so the tv_search label hides while search is expanded and comes back on
     * close. Every text change filters each adapter that exists.
     */
    public final void setupSearch() {

        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        search_view.setOnSearchClickListener(v -> {
            tv_search.setVisibility(View.GONE);
        });

        search_view.setOnCloseListener(() -> {
            tv_search.setVisibility(View.VISIBLE);
            // Returning false lets the SearchView carry out its default close handling.
            return false;
        });

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView, because filtering
                // already happens on each keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query passes null, which clears the filter in both adapters.
                if (TextUtils.isEmpty(s)) {
                    if (studyMaterialAdapter != null) {
                        studyMaterialAdapter.applySearch(null);
                    }
                    if (videoResourceAdapter != null) {
                        videoResourceAdapter.applySearch(null);
                    }
                } else {
                    if (studyMaterialAdapter != null) {
                        studyMaterialAdapter.applySearch(s);
                    }
                    if (videoResourceAdapter != null) {
                        videoResourceAdapter.applySearch(s);
                    }
                }
                // Returning true marks the change as handled.
                return true;
            }
        });
    }

    @OnClick(R.id.tv_search)
    public void onSearchClicked() {
        // Expands the search only while it is still collapsed, hiding the label the same way the
        // expand listener does.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    @Override
    public void addResourceItems(ArrayList<ResourceItem> resourceItems, int skip) {
        // Appends the page to the accumulated list and hands the whole list and the skip offset to
        // resourcesAdapter.
        if (this.resourceItems == null) {
            this.resourceItems = new ArrayList<>();
        }
        this.resourceItems.addAll(resourceItems);
        resourcesAdapter.setSkip(skip);
        resourcesAdapter.setItems(this.resourceItems);

        // Header visibility follows the same management rule used in setUp.
        if (presenter.isFreeResource()? presenter.isTutor() && presenter.canManageFreeResources() : presenter.isTutor()) {
            layout_header.setVisibility(View.VISIBLE);
        } else {
            layout_header.setVisibility(View.GONE);
        }

        // The empty view shows when the adapter has no further pages and fewer rows than a
        // threshold: 3 for tutors, 2 for everyone else. For example, a tutor with 2 rows and no
        // more pages sees the empty view, while a student with 2 rows sees the list.
        if (presenter.isTutor()) {
            if (resourcesAdapter.getItemCount() < 3 && !resourcesAdapter.hasMoreItems()) {
                ll_no_resources.setVisibility(View.VISIBLE);
                ll_recycler_parent.setVisibility(View.GONE);
                common_search_view.setVisibility(View.GONE);
                search_view.setVisibility(View.GONE);
            } else {
                ll_no_resources.setVisibility(View.GONE);
                ll_recycler_parent.setVisibility(View.VISIBLE);
                common_search_view.setVisibility(View.VISIBLE);
                search_view.setVisibility(View.VISIBLE);
            }
        } else if (resourcesAdapter.getItemCount() < 2 && !resourcesAdapter.hasMoreItems()) {
            ll_no_resources.setVisibility(View.VISIBLE);
            ll_recycler_parent.setVisibility(View.GONE);
            common_search_view.setVisibility(View.GONE);
            search_view.setVisibility(View.GONE);
        } else {
            ll_no_resources.setVisibility(View.GONE);
            ll_recycler_parent.setVisibility(View.VISIBLE);
            common_search_view.setVisibility(View.VISIBLE);
            search_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading() {
        swipe_refresh_layout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        swipe_refresh_layout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }

        listener = null;
        // disposable is only set in subscribeToEvents, called from setupAfterCreate. It stays
        // null when the view was never created.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onResourcesFetched(FreeResourceV2ApiModel freeResourceV2ApiModel) {
        // Any null along model, data, folders or videos falls back to an empty list, so a null
        // response renders as the empty state. Both adapters are rebuilt on every call and replace
        // any earlier ones along with their search filter.
        ArrayList<FolderModel> folders = new ArrayList<>();
        ArrayList<ResourceItem> videos = new ArrayList<>();
        if (freeResourceV2ApiModel != null && freeResourceV2ApiModel.getData() != null && freeResourceV2ApiModel.getData().getFolders() != null) {
            folders = freeResourceV2ApiModel.getData().getFolders();
        }
        if (freeResourceV2ApiModel != null && freeResourceV2ApiModel.getData() != null && freeResourceV2ApiModel.getData().getVideos() != null) {
            videos = freeResourceV2ApiModel.getData().getVideos();
        }

        // Guests get the listener from createStudyMaterialListener, which routes interaction to
        // login. Everyone else uses this fragment.
        StudyMaterialAdapter.ItemListener listener = presenter.isGuest() ?
                createStudyMaterialListener() : this;
        studyMaterialAdapter = new StudyMaterialAdapter(getActivity(), folders, new ArrayList<>(),
                listener);

        // Row options follow the same management rule as the header.
        studyMaterialAdapter.setShowOptions(presenter.isFreeResource()? presenter.isTutor() && presenter.canManageFreeResources() : presenter.isTutor());
        rv_folders_list.setHasFixedSize(true);
        rv_folders_list.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        rv_folders_list.setAdapter(studyMaterialAdapter);

        // Folder management needs one of three things: a tutor who owns the batch, co-owner
        // settings whose resource permission is YES, or a tutor allowed to manage free resources
        // in free mode. Without a batch, -1 is passed to isBatchOwner as the owner id.
        boolean isAdmin = presenter.isTutor() && presenter.isBatchOwner(presenter.getBatch() == null ? -1 : presenter.getBatch().getOwnerId())
                || (coownerSettings != null && coownerSettings.getResourceManagementPermission() == Analytics.YesNo.YES.getValue())
                || (presenter.isTutor() && presenter.canManageFreeResources() && presenter.isFreeResource());
        studyMaterialAdapter.setCanManage(isAdmin);

        videoResourceAdapter = new VideoResourceAdapter(getBaseActivity(), videos);
        // For videos, free mode is decided by a missing batch rather than by the presenter's free
        // flag.
        videoResourceAdapter.setFreeResource(presenter.getBatch() == null);
        videoResourceAdapter.setPresenter(presenter);

        // Video management repeats the folder rule, except that ownership counts on its own
        // without the tutor check.
        isAdmin = presenter.isBatchOwner(presenter.getBatch() == null ? -1 : presenter.getBatch().getOwnerId())
                || (coownerSettings != null && coownerSettings.getResourceManagementPermission() == Analytics.YesNo.YES.getValue())
                || (presenter.isTutor() && presenter.canManageFreeResources() && presenter.isFreeResource());
        videoResourceAdapter.setManageAccess(isAdmin);

        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        recycler_view.setAdapter(videoResourceAdapter);

        // Guests get the read-only listener, which sends clicks to login.
        VideoResourceAdapter.ItemListener videoListener = presenter.isGuest() ?
                getVideoListenerReadOnly(): getVideoListener();
        videoResourceAdapter.setListener(videoListener);

        // With no folders and no videos, the section bar hides and the empty view shows. Otherwise
        // the bar shows the combined count, so 3 folders and 4 videos give Total (7), and that sum
        // is added to totalCount1.
        if (folders.size() == 0 && videos.size() == 0) {
            updateSectionVisibility(false, 0);
            ll_no_resources.setVisibility(View.VISIBLE);
            common_search_view.setVisibility(View.GONE);
        } else {
            updateSectionVisibility(true, folders.size() + videos.size());
            ll_no_resources.setVisibility(View.GONE);

            if (presenter.isFreeResource()? presenter.isTutor() && presenter.canManageFreeResources() : presenter.isTutor()) {
                layout_header.setVisibility(View.VISIBLE);
            } else {
                layout_header.setVisibility(View.GONE);
            }

            common_search_view.setVisibility(View.VISIBLE);

            totalCount1 += folders.size() + videos.size();
        }
    }


    @Override
    public void reloadResources() {

        // Resets the sort label and clears the accumulated pages before resetting pagination, so
        // the next addResourceItems builds a fresh list. loadData then fetches again.
        tv_sort_type.setText("RECENT");
        if (resourceItems != null) {
            resourceItems.clear();
        }

        presenter.resetPagination();
        loadData();
    }

    @Override
    public void onResourceDeleted() {
        // Notifies the shared action helper and logs the deletion. This method starts no reload.
        ActivityActionHelper.getInstance().notifyAction(getBaseActivity());
        Analytics.logEvent("Resource Delete");
    }

    @Override
    public void refreshData() {
        reloadResources();
    }

    @Override
    public String getBatchCodeForTracking() {
        // Free mode returns a fixed label. Batch mode needs a non-null batch.
        return presenter.isFreeResource() ? "freeResources" : presenter.getBatch().getBatchCode();
    }

    /**
     * Shows a bottom sheet with options to add a new folder or a new video.
     */
    public final void showAddOptionsSheet() {

        // The analytics call is wrapped so that any failure, such as a null batch in free mode, is
        // logged and the sheet still opens. Both properties are filled from getBatchId().
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("batchId", presenter.getBatch().getBatchId());
            properties.put("batchCode", presenter.getBatch().getBatchId());
            BatchAnalytics.logAddClicked(requireContext(), properties);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        // The sheet layout has two option rows and a cancel row, and its header is hidden.
        View contentView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_2_option_new, null);

        TextView tv_option1 = contentView.findViewById(R.id.tv_option_1);
        TextView tv_option2 = contentView.findViewById(R.id.tv_option_2);
        TextView tv_option3 = contentView.findViewById(R.id.tv_cancel);

        LinearLayout ll_header = contentView.findViewById(R.id.ll_header);
        ll_header.setVisibility(View.GONE);

        tv_option1.setText("New Folder");
        tv_option2.setText("New Video");
        tv_option1.setVisibility(View.VISIBLE);
        tv_option2.setVisibility(View.VISIBLE);

        tv_option1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_folder, 0, 0, 0);
        tv_option2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_video, 0, 0, 0);

        tv_option1.setOnClickListener(view -> {
            dialog.dismiss();
            // Free mode opens the new-folder editor without the activity or permission check.
            // Batch mode needs an active fragment and edit rights, and otherwise shows the
            // owner-access error.
            if (presenter.isFreeResource()) { //Free Folder Case
                openFolderEditor(2, null);
            } else if (listener.isFragmentActive()) {
                if (canEditResources()) {
                    openFolderEditor(3, null);
                } else {
                    showError(R.string.owner_access_error);
                }
            }
        });

        tv_option2.setOnClickListener(view -> {
            dialog.dismiss();
            // Adding a video needs an active fragment and edit rights. AddResourceActivity returns
            // under 4400, and onActivityResult reloads on RESULT_OK.
            if (listener.isFragmentActive()) {
                if (canEditResources()) {
                    Intent intent = new Intent(getActivity(), AddResourceActivity.class);
                    intent.putExtra("param_batch_details", presenter.getBatch());
                    intent.putExtra("PARAM_FREE_RESOURCE", presenter.isFreeResource()); //Set param as free resource or not
                    startActivityForResult(intent, 4400);
                } else {
                    showError(R.string.owner_access_error);
                }
            }
        });

        tv_option3.setOnClickListener(view -> dialog.dismiss());

        dialog.setContentView(contentView);
        dialog.show();
    }

    public final void openFolderEditor(int type, FolderModel folderModel) {
        // Starts NewFolderActivity under request 123 in four modes: 2 and 3 create a folder, 5 and
        // 6 edit one. Any other type does nothing. The edit modes read the folder, so folderModel
        // must be non-null for them. The batch modes read the batch code, so the batch must be
        // non-null. Every mode passes -1 as the parent folder.
        switch (type) {
            case 2: // New Folder in Free resource
                startActivityForResult(new Intent(getActivity(), NewFolderActivity.class).
                        putExtra("PARAM_TYPE", 2)
                        .putExtra("PARAM_PARENT_FOLDER", -1), 123);
                break;
            case 3: // New Folder in batch material
                startActivityForResult(new Intent(getActivity(), NewFolderActivity.class).
                        putExtra("PARAM_TYPE", 3)
                        .putExtra("PARAM_PARENT_FOLDER", -1)
                        .putExtra("PARAM_BATCH_RESOURCE", presenter.getBatch().getBatchCode()), 123);
                break;
            case 6: // Edit folder in batch material
                startActivityForResult(new Intent(getActivity(), NewFolderActivity.class)
                        .putExtra("PARAM_TYPE", 6)
                        .putExtra("PARAM_ID", folderModel.getId())
                        .putExtra("PARAM_NAME", folderModel.getName())
                        .putExtra("PARAM_PARENT_FOLDER", -1)
                        .putExtra("PARAM_BATCH_RESOURCE", presenter.getBatch().getBatchCode())
                        .putParcelableArrayListExtra("PARAM_TAGS", folderModel.getTags()), 123);
                break;
            case 5: // Edit folder in Free resource
                startActivityForResult(new Intent(getActivity(), NewFolderActivity.class).
                        putExtra("PARAM_TYPE", 5)
                        .putExtra("PARAM_ID", folderModel.getId())
                        .putExtra("PARAM_NAME", folderModel.getName())
                        .putExtra("PARAM_PARENT_FOLDER", -1)
                        .putParcelableArrayListExtra("PARAM_TAGS", folderModel.getTags()), 123);
                break;
        }
    }

    /**
     * The host reports whether the fragment is active, and click handlers check it before opening
     * screens or dialogs.
     */
    public interface OnFragmentInteractionListener {
        boolean isFragmentActive();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 4400 reloads only on RESULT_OK and tracks the addition only in batch mode.
        // Request 1234 with RESULT_OK takes the picked tags from PARAM_ITEMS and needs a non-null
        // data. Request 123 reloads whatever the result code is, so a cancelled editor also
        // triggers a refetch.
        if (requestCode == 4400) {
            if (resultCode == Activity.RESULT_OK) {
                if (!presenter.isFreeResource()) {
                    onVideoAddedTracking();
                }

                reloadResources();
            }
        } else if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            ArrayList<NameId> resultTags = data.getParcelableArrayListExtra("PARAM_ITEMS");
            selectedTags = resultTags;
            setSelectedTags(selectedTags);
        } else if (requestCode == 123) {
            reloadResources();
        }
    }

    public final void onVideoAddedTracking() {
        // Sends the same event name to both analytics calls.
        Analytics.logEvent("Batch video added");
        Analytics.trackEvent(getContext(), "Batch video added");
    }

    @Override
    public void onPermissionResult(int requestCode, boolean isGranted) {
        // Only a denial produces feedback.
        if (!isGranted) {
            showMessage("Storage permission required for viewing Announcements !!");
        }
    }

    public final void updateEmptyState() {
        // Refreshes the heading from the live adapter counts first. With rows, the empty view
        // hides and the section bar shows with count 0, which leaves the heading set just above
        // untouched. Without rows, the empty view shows, and the section bar hides only if the
        // running total is also 0.
        updateTotalCount();
        if (hasResources()) {
            ll_no_resources.setVisibility(View.GONE);
            updateSectionVisibility(true, 0);
        } else {
            if (totalCount1 == 0) {
                updateSectionVisibility(false, 0);
            }
            ll_no_resources.setVisibility(View.VISIBLE);

        }
    }

    public final boolean hasResources() {
        // Also refreshes the heading as a side effect. It returns true when either adapter exists
        // and has at least one row.
        updateTotalCount();
        return (videoResourceAdapter != null && videoResourceAdapter.getItemCount() > 0) ||
                (studyMaterialAdapter != null && studyMaterialAdapter.getItemCount() > 0);
    }

    public final void updateTotalCount() {
        // Sums the counts of whichever adapters exist: 4 videos and 3 folders give Total (7), and
        // no adapters give Total (0).
        int totalCount = 0;
        if (videoResourceAdapter != null)
            totalCount += videoResourceAdapter.getItemCount();
        if (studyMaterialAdapter != null)
            totalCount += studyMaterialAdapter.getItemCount();

        tv_heading.setText("Total (" + totalCount + ")");
    }

    /**
     * Gates adding folders in batch mode, adding videos, changing a video's status and deleting
     * videos.
     */
    public final boolean canEditResources() {
        // Short-circuits: free resources need neither batch nor settings. Otherwise the batch must
        // be non-null, and a non-owner without coownerSettings cannot edit.
        boolean canEdit = (presenter.isFreeResource() || presenter.isBatchOwner(presenter.getBatch().getOwnerId()) || (coownerSettings != null && coownerSettings.getResourceManagementPermission() == Analytics.YesNo.YES.getValue()));
        return canEdit;
    }

    // Guest users are sent to login for any folder interaction.
    public final StudyMaterialAdapter.ItemListener createStudyMaterialListener() {
        // For guests, the count and empty-state callbacks do nothing. Opening a folder, asking
        // about multi-select and clearing a selection all open the login screen, and the tracking
        // code serves as the toolbar title.
        return new StudyMaterialAdapter.ItemListener() {

            @Override
            public void onEmptyStateRequested() {

            }

            @Override
            public void onItemCountChanged(int itemCount) {

            }

            @Override
            public void onFolderClicked(FolderModel folderModel) {

            }

            @Override
            public void onFolderEditRequested(FolderModel folderModel) {

            }

            @Override
            public void openFolder(FolderModel folderModel) {
                openGuestLogin();
            }

            @Override
            public void onAttachmentRemoveRequested(Attachment attachment) {

            }

            @Override
            public String getToolbarTitle() {
                return ResourcesFragment.this.getBatchCodeForTracking();
            }

            @Override
            public boolean isMultiSelectMode() {
                openGuestLogin();
                return true;
            }

            @Override
            public void onSelectionCleared() {
                openGuestLogin();
            }
        };
    }

    public void openAddOptions() {
        showAddOptionsSheet();
    }

    public final void openGuestLogin() {
        // Builds a deeplink to the login and registration screen and routes it with the guest user
        // type.
        DeeplinkModel deeplinkModel = new DeeplinkModel();
        deeplinkModel.setScreen("UTIL_LOGIN_REGISTRATION");
        deeplinkModel.setParamOne("level_0");
        DeeplinkRouter.DeeplinkNavigator.navigate(requireContext(), deeplinkModel, Analytics.UserType.GUEST.getValue());
    }

    public final VideoResourceAdapter.ItemListener getVideoListenerReadOnly() {
        // Created once and cached. Status, count and list callbacks do nothing, and play and
        // delete open login. Visibility changes go to the full listener, which is created at that
        // point if needed, so guests still get the empty-state update.
        if (videoItemReadOnlyListener == null) {
            videoItemReadOnlyListener = new VideoResourceAdapter.ItemListener() {
                @Override
                public void onListChanged() {
                }
                @Override
                public void onCountChanged(int size) {
                }

                @Override
                public void onVideoStatusClick(ResourceItem resourceItem) {
                }

                @Override
                public void onVideoClick(ResourceItem resourceItem) {
                    openGuestLogin();
                }

                @Override
                public void onVideoDeleteClick(ResourceItem resourceItem) {
                    openGuestLogin();
                }

                @Override
                public void onVisibilityChanged(boolean isShow) {
                    getVideoListener().onVisibilityChanged(isShow);
                }
            };
        }
        return videoItemReadOnlyListener;
    }

    public final VideoResourceAdapter.ItemListener getVideoListener() {
        // Created once and cached, then shared by every video adapter built afterwards.
        if (videoItemListener == null) {
            videoItemListener = new VideoResourceAdapter.ItemListener() {

                @Override
                public void onVideoClick(ResourceItem resourceItem) {
                    // YouTube types open the custom YouTube player, with flags for the HTML
                    // variant and for speed control when that value is YES. The batch id and
                    // source stay null in free mode. All other types go to playVideo.
                    if (StringUtils2.isYoutubeType(resourceItem.getType())) {
                        String batchId = null;
                        String source = null;
                        if (presenter.getBatch() != null) {
                            batchId = String.valueOf(presenter.getBatch().getBatchId());
                            source = "Batch";
                        }

                        startActivity(YTPlayerActivity.Companion.newIntent(requireContext(),
                                resourceItem.getType().contentEquals(ShareHelper.VideoType.YOUTUBE_HTML.getType()),
                                resourceItem.getSpeedControl() == Analytics.YesNo.YES.getValue(),
                                resourceItem.getKey(), batchId, source));

                    } else {
                        playVideo(resourceItem);
                    }
                }

                @Override
                public void onVideoStatusClick(ResourceItem resourceItem) {
                    // Changing the status needs an active fragment and edit rights, and otherwise
                    // shows the faculty-access error. Delete below uses the same check.
                    if (listener.isFragmentActive()) {
                        if (canEditResources()) {
                            showToggleVideoStatusDialog(resourceItem);
                        } else {
                            showError(R.string.faculty_access_error);
                        }
                    }
                }

                @Override
                public void onVideoDeleteClick(ResourceItem resourceItem) {
                    if (listener.isFragmentActive()) {
                        if (canEditResources()) {
                            showDeleteVideoDialog(resourceItem);
                        } else {
                            showError(R.string.faculty_access_error);
                        }
                    }
                }

                @Override
                public void onCountChanged(int size) {

                    // Adds to the running total and shows that total, whereas onItemCountChanged
                    // shows only the reported count.
                    totalCount1 += size;
                    tv_heading.setText("Total (" + totalCount1 + ")");
                }


                @Override
                public void onListChanged() {
                    updateEmptyState();
                }

                @Override
                public void onVisibilityChanged(boolean isShow) {
                    // Acts only when both lists are empty: the empty state refreshes and the
                    // sub-message hides. Both adapters must exist by this point.
                    if (studyMaterialAdapter.getItemCount() == 0 && videoResourceAdapter.getItemCount() == 0) {
                        updateEmptyState();
                        tv_empty_sub_msg.setVisibility(View.GONE);
                    }
                }
            };
        }
        return videoItemListener;
    }

    public final void playVideo(ResourceItem resourceItem) {
        // Suggestions are hidden for any non-empty type other than YouTube live. An empty or null
        // type, or a live type, keeps them.
        boolean isHideSuggestions = !TextUtils.isEmpty(resourceItem.getType()) && !resourceItem.getType().contentEquals(ShareHelper.VideoType.YOUTUBE_LIVE.getType());
        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);

        // The batch source extras are added only when a batch exists, and a failure here is logged
        // instead of stopping playback.
        try {
            if (presenter.getBatch() != null) {
                intent.putExtra("PARAM_SOURCE", "Batch");
                intent.putExtra("PARAM_SOURCE_ID", String.valueOf(presenter.getBatch().getBatchId()));
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        intent.putExtra("PARAM_IS_HIDE_SUGGESTION", isHideSuggestions);
        intent.putExtra("PARAM_VIDEO_ID", resourceItem.getKey());
        startActivity(intent);
    }

    public final void showDeleteVideoDialog(final ResourceItem resourceItem) {
        MessageDialog messageDialog = new MessageDialog(requireContext(), 4, R.drawable.ic_delete_dialog, "Delete Video ?",
                "Are you sure want to delete the video ?", "YES, DELETE", new MessageDialog.ConfirmListener() {
            @Override
            public void positiveBtnClick(int clickedButtonType) {

                if(!presenter.isFreeResource()) {
                    trackBatchEvent("Batch video deleted", getBatchCodeForTracking());
                }
                presenter.deleteVideo(resourceItem.getId());
            }

            @Override
            public void negativeBtnClick(int clickedButtonType) {
            }
        }, true, "CANCEL", true);
        messageDialog.show();
    }

    public final void trackBatchEvent(String event,String batchCode){
        // Failures while building or sending the action are logged and not rethrown.
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("ACTION", event);
            properties.put("batchCode", batchCode);
            ActionAnalytics.logAction(properties,requireContext());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public final void showToggleVideoStatusDialog(final ResourceItem resourceItem) {
        // resourceName is true when getIsHidden equals the NO value, that is, when the video is
        // currently shown. In that case the dialog offers to deactivate it and confirm sends
        // false. A hidden video is offered activation and confirm sends true. The outcome comes
        // back through onVideoStatusChanged.
        boolean resourceName = resourceItem.getIsHidden() == Analytics.YesNo.NO.getValue();
        ConfirmDialog dialog = ConfirmDialog.newInstance("Cancel", resourceName ? "Make InActive" : "Make Active",
                resourceName ? "Make Video Inactive?" : "Make Video Active?",
                resourceName ? "Video won't be visible to any student in the batch"
                        : "Video will be visible to all students in the batch?");
        boolean finalResourceName = resourceName;
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                presenter.updateVideoStatus(resourceItem.getId(), !finalResourceName);
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), ConfirmDialog.TAG);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return super.getBaseActivity();
    }

    @Override
    public void onVideoStatusChanged(boolean resourceName) {
        // A true value means the video became active. Action analytics fire only in batch mode,
        // while the general events always fire. The list reloads in both cases so the new status
        // shows.
        showMessage(resourceName ? "Successfully made Active" : "Successfully made Inactive");
        if (resourceName) {
            if(!presenter.isFreeResource()) {
                trackBatchEvent("Batch video active", getBatchCodeForTracking());
            }
            Analytics.logEvent("Batch video active");
            Analytics.trackEvent(getContext(), "Batch video active");
        } else {
            if(!presenter.isFreeResource()) {
                trackBatchEvent("Batch video inactive", getBatchCodeForTracking());
            }
            Analytics.logEvent("Batch video inactive");
            Analytics.trackEvent(getContext(), "Batch video inactive");
        }
        reloadResources();
    }

    public final void updateSectionVisibility(boolean isShow, int count) {
        // Free mode shows a sort bar and sets the label to RECENT when it is blank. Batch mode
        // shows a filter that hands off to the presenter. A positive count rewrites the heading,
        // and 0 leaves it as it is. Each call sets the click listeners again, replacing the
        // earlier ones, and updateHeader runs on every path.
        if (presenter.isFreeResource()) {
            if (isShow) {
                if (tv_sort_type.getText().toString().trim().isEmpty()) {
                    tv_sort_type.setText("RECENT");
                }
                ll_sort_type.setVisibility(View.VISIBLE);
                layout_section.setVisibility(View.VISIBLE);
                ll_sort_type.setOnClickListener(view -> {
                    showSortMenu(tv_sort_type);
                });
                tv_heading.setVisibility(View.VISIBLE);
                if (count > 0) {
                    tv_heading.setText("Total (" + count + ")");
                }
            } else {
                ll_sort_type.setVisibility(View.GONE);
                layout_section.setVisibility(View.GONE);
            }
        } else {
            if (isShow) {
                layout_section.setVisibility(View.VISIBLE);
                ll_filter.setVisibility(View.VISIBLE);
                if (count > 0) {
                    tv_heading.setText("Total (" + count + ")");
                }
                ll_filter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.onFilterClicked();
                    }
                });
            } else {
                layout_section.setVisibility(View.GONE);
                ll_filter.setVisibility(View.GONE);
            }
        }

        updateHeader();
    }

    public final void subscribeToEvents(){
        disposable = new CompositeDisposable();
        // Listens on the application's primary event bus until onDestroy disposes the
        // subscription. In batch mode a BatchCodeEvent writes the new code into the presenter's
        // batch, so later fetches, deletes and editors use that code. Other events are ignored.
        // The batch must be non-null when such an event arrives.
        disposable  =((ValmeraApplication) requireActivity().getApplicationContext()).getPrimaryEventBus()
                .toObservable().subscribe(o -> {
                    if(o instanceof BatchCodeEvent && !presenter.isFreeResource()){
                        BatchBaseModel batchData = presenter.getBatch();
                        batchData.setBatchCode(((BatchCodeEvent) o).getBatchCode());
                        presenter.setBatch(batchData);
                    }
                });
    }

    public final void updateHeader() {
        // Affects only tutors. The header text names the batch or the app as the audience
        // depending on whether a batch exists, visibility follows the management rule, and the add
        // button opens the options sheet.
        if (presenter.isTutor()) {
            if (presenter.getBatch() != null) {
                tv_header_text.setText("Videos will be visible to all the students in a batch");
            } else {
                tv_header_text.setText("Videos will be visible to all the students in a app");
            }

            if (presenter.isFreeResource()? presenter.isTutor() && presenter.canManageFreeResources() : presenter.isTutor()) {
                layout_header.setVisibility(View.VISIBLE);
            } else {
                layout_header.setVisibility(View.GONE);
            }

            button_add_resource.setText("ADD");

            button_add_resource.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddOptionsSheet();
                }
            });
        }
    }

    public final void showSortMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_sort, popupMenu.getMenu());
        // Maps the two menu entries to the sort keys RECENT and NAME. Any other item is reported
        // as not handled.
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.sort_option_recently_added:
                    applySort("RECENT");
                    return true;
                case R.id.sort_option_name:
                    applySort("NAME");
                    return true;
                default:
                    return false;
            }
        });
        popupMenu.show();
    }

    public final void applySort(String sortType) {
        // Free mode sorts locally: it updates the label and sorts each adapter that has rows.
        // Batch mode sorts nothing here and opens the presenter's filter instead.
        if (presenter.isFreeResource()) {
            tv_sort_type.setText(sortType);
            if (studyMaterialAdapter != null && studyMaterialAdapter.getItemCount() > 0) {
                studyMaterialAdapter.sort(sortType);
            }
            if (videoResourceAdapter != null && videoResourceAdapter.getItemCount() > 0) {
                videoResourceAdapter.sort(sortType);
            }
        } else {
            presenter.onFilterClicked();
        }
    }

    public void setCoownerSettings(BatchCoownerSettings coownerSettings) {
        // Replaces only this field. Nothing here passes the new settings to the presenter, which
        // keeps the ones given in setUp.
        this.coownerSettings = coownerSettings;
    }

}
