/*
 * Shows one level of a study-material folder tree, either free resources or one batch's material,
 * as a paged list of folders and attachments that can be searched, sorted and filtered by tag,
 * with an optional external link row at a batch's top level. onAttach reads the mode, batch and
 * folder id from the arguments, and setUp configures the presenter and widgets. Every reload goes
 * through loadData, which asks the presenter for a page using the current tag ids, search text and
 * sort order, and the results come back through showFolderContent. Adding content starts from a
 * bottom sheet whose option ids lead to folder screens, file pickers, upload dialogs or a link
 * dialog, each after a permission check. Sub-screens report back by request code in
 * onActivityResult, and the host activity must implement FragmentListener, whose isFragmentActive
 * flag gates most user actions.
 */
package co.valmera.app.ui.common.freeresources.studymaterial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.freeresources.FolderModel;
import co.valmera.app.data.model.freeresources.MultilevelFolderResponse;
import co.valmera.app.data.model.freeresources.StudyMaterialModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity;
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO;
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity;
import co.valmera.gca.R;
import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.upload.AttachmentUploadDialog;
import co.valmera.app.ui.common.bottomSheet.ActivityComponentProvider;
import co.valmera.app.ui.common.bottomSheet.BottomSheetHelper;
import co.valmera.app.ui.common.freeresources.studymaterial.RemoveLinkListener;
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialPresenter;
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialView;
import co.valmera.app.ui.common.helpers.StringUtils2;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.widgets.dialogs.LinkInputDialog;
import co.valmera.app.ui.common.dialogs.message.MessageDialog;
import co.valmera.app.ui.common.widgets.listeners.ConfirmDialogListener;
import co.valmera.app.ui.common.widgets.listeners.LinkInputListener;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.deeplink.DeeplinkNavigator;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.FileUtils;
import co.valmera.app.utils.events.BatchCodeEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * Serves as the presenter's view, as the adapter's item listener for signed-in users, and as the
 * component provider passed to the bottom-sheet helper.
 */
public class StudyMaterialFragment extends BaseFragment implements StudyMaterialView, StudyMaterialAdapter.ItemListener, ActivityComponentProvider {

    /**
     * Host activity, cast in onAttach and set to null in onDestroy; methods that check it for null
     * and for isFragmentActive do nothing once it is cleared or inactive.
     */
    public FragmentListener listener;
    /**
     * Injected in bindViews, which also registers this fragment as its view; it holds the paging,
     * loading state and role checks used throughout.
     */
    @Inject
    public StudyMaterialPresenter<StudyMaterialView> presenter;
    @BindView(R.id.rv_study_material)
    public RecyclerView rv_study_material;
    @BindView(R.id.rv_external_link)
    public View rv_external_link;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.nestedScrollView)
    public NestedScrollView nestedScrollView;
    @BindView(R.id.ll_study_material)
    public View ll_study_material;
    @BindView(R.id.ll_filter)
    public View ll_filter;
    @BindView(R.id.ll_sort_type)
    public View ll_sort_type;
    @BindView(R.id.iv_filter)
    public ImageView iv_filter;
    @BindView(R.id.iv_options)
    public ImageView iv_options;
    @BindView(R.id.layout_search)
    public LinearLayout layout_search;
    @BindView(R.id.layout_header)
    public View layout_header;
    @BindView(R.id.ll_no_study_material)
    public View ll_no_study_material;
    @BindView(R.id.tv_heading)
    public TextView tv_heading;
    @BindView(R.id.tv_filter)
    public TextView tv_filter;
    @BindView(R.id.tv_sort_type)
    public TextView tv_sort_type;
    @BindView(R.id.tv_empty_sub_msg)
    public TextView tv_empty_sub_msg;
    @BindView(R.id.tv_external_link)
    public TextView tv_external_link;
    @BindView(R.id.tv_external_link_owner)
    public TextView tv_external_link_owner;
    @BindView(R.id.tv_external_link_name)
    public TextView tv_external_link_name;
    @BindView(R.id.tv_title)
    public TextView tv_title;
    @BindView(R.id.btn_add_study_material)
    public Button btn_add_study_material;

    @BindView(R.id.tv_no_results)
    public TextView tv_no_results;

    @BindView(R.id.btn_add_folder)
    public Button btn_add_folder;

    @BindView(R.id.tv_search)
    public TextView tv_search;
    @BindView(R.id.search_view)
    public SearchView search_view;

    public PopupMenu sortMenu;
    public StudyMaterialAdapter adapter;
    public BottomSheetHelper bottomSheetHelper;
    /**
     * Read from arguments in onAttach; may be null in free mode, and in batch mode its code is
     * updated by BatchCodeEvent.
     */
    public BatchList batch;
    /**
     * Co-owner permissions that canManageMaterial consults for tutors; may be null.
     */
    public BatchCoownerSettings coownerSettings;
    /**
     * Sort key sent with each fetch; setUp sets it to the created-at value and the sort menu
     * switches it between created-at and name.
     */
    public String sortOrder = null;
    /**
     * Latest debounced search text, passed to the presenter and to the adapter with each response;
     * null until the first text change.
     */
    public String searchQuery = null;

    public CompositeDisposable searchDisposable = null;
    /**
     * Receives every query-text change; the debounced subscription in setupSearch turns its
     * emissions into reloads.
     */
    public PublishSubject<String> searchSubject = null;
    /**
     * Batch event bus subscription from subscribeToBatchEvents, disposed in onDestroy.
     */
    public Disposable disposable;
    /**
     * True for free resources (presenter resource type 0), false for a batch's material (type 1);
     * onAttach reads it with a default of true.
     */
    public boolean isFreeResource = true;
    /**
     * Folder being shown; 0 is the top level, the only level where a batch's external link is
     * shown or offered.
     */
    public int folderId = 0;
    /**
     * Tag list with selection flags from the tag selector; only entries with isSelected contribute
     * ids to fetches.
     */
    public ArrayList<NameId> selectedTags = new ArrayList<>();
    /**
     * Created in setUp; onDestroy removes its callbacks.
     */
    public Handler handler;

    /**
     * True when at least one tag returned by the selector is selected; it drives the filter icon
     * and the empty-state decision in showFolderContent.
     */
    public boolean hasActiveFilter = false;

    /**
     * Link data from the latest folder response; null before the first response, which the link
     * row, the options menu and the add sheet check.
     */
    public StudyMaterialModel studyMaterialModel = null;

    /**
     * Files in the current upload round: filled from picker results, replaced by upload results,
     * and cleared on cancel, on dismiss or on a new pick.
     */
    public ArrayList<Attachment> attachments = new ArrayList<>();

    /**
     * Reloads from the first page when the local broadcast registered in setUp arrives.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData(true);
        }
    };

    /**
     * Builds an instance with an empty argument bundle, so onAttach falls back to free-resource
     * mode, folder 0 and a null batch.
     */
    public static StudyMaterialFragment newInstance() {
        Bundle args = new Bundle();
        StudyMaterialFragment fragment = new StudyMaterialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void refreshList() {
        loadData(true);
    }

    /**
     * Sends the current tag list, with its selection flags, to the selector; onActivityResult
     * reads its result under request code 1234.
     */
    public void openTagSelector() {
        Intent intent = new Intent(getContext(), SelectTagsActivity.class);
        intent.putParcelableArrayListExtra("param_selectable_list", selectedTags);
        intent.putExtra("PARAM_SHOW_ADD_OPTION", false);
        startActivityForResult(intent, 1234);
    }

    /**
     * Opens the library's document picker for up to 20 files sorted by name, with nothing
     * preselected; onActivityResult reads the chosen documents from the SELECTED_DOCS extra under
     * code 234.
     */
    public final void pickDocuments() {
        ArrayList<Uri> docPaths = new ArrayList<>();
        FilePickerBuilder builder = FilePickerBuilder.getInstance();
        builder.setMaxCount(20);
        builder.setSelectedFiles(docPaths);
        builder.a(true);
        builder.sortDocumentsBy(SortingTypes.NAME);
        builder.setActivityTheme(R.style.FilePickerTheme);
        builder.pickFile(this);
    }

    /**
     * Opens the photo picker with the same limits; onActivityResult reads the chosen photos from
     * the SELECTED_PHOTOS extra under code 233.
     */
    public final void pickImages() {
        ArrayList<Uri> photoPaths = new ArrayList<>();
        FilePickerBuilder builder = FilePickerBuilder.getInstance();
        builder.setMaxCount(20);
        builder.setSelectedFiles(photoPaths);
        builder.a(true);
        builder.sortDocumentsBy(SortingTypes.NAME);
        builder.setActivityTheme(R.style.FilePickerTheme);
        builder.pickPhoto(this);
    }

    /**
     * Listens on the application's primary event bus. In batch mode a BatchCodeEvent replaces the
     * batch code, which getToolbarTitle and link saves then read; other events, and every event in
     * free mode, are ignored.
     */
    public final void subscribeToBatchEvents() {
        disposable = new CompositeDisposable();
        disposable = ((ValmeraApplication) (requireActivity().getApplicationContext())).getPrimaryEventBus()
                .toObservable().subscribe(o -> {
                    if (o instanceof BatchCodeEvent && !isFreeResource) {
                        String code = ((BatchCodeEvent) o).getBatchCode();
                        batch.setBatchCode(code);
                    }

                });
    }

    /**
     * Debounces query changes by 750 ms so a burst of typing causes one reload: three letters
     * typed 200 ms apart fire a single fetch about 750 ms after the last one. Results are observed
     * on the main thread because loadData touches the adapter.
     */
    public final void setupSearch() {
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        searchSubject = PublishSubject.create();
        searchDisposable = new CompositeDisposable();
        searchDisposable.add(searchSubject
                .debounce(750, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(query -> {
                            // Each settled query, including an empty one after the text is
                            // cleared, restarts paging from the first page.
                            searchQuery = query;
                            loadData(true);
                        },
                        Throwable::printStackTrace));

        // Returning false lets the SearchView run its own close handling after the hint label is
        // shown again.
        search_view.setOnCloseListener(() -> {
            tv_search.setVisibility(View.VISIBLE);
            return false;
        });

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change goes through the subject; submit returns false and starts no fetch
                // of its own.
                searchSubject.onNext(newText);
                return true;
            }
        });
        search_view.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_search.setVisibility(View.GONE);
            }
        });
        search_view.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Collapses the field and restores the hint label only when focus is lost with no
                // text, so an active search stays open.
                if (!hasFocus && search_view.getQuery().toString().isEmpty()) {
                    search_view.onActionViewCollapsed();
                    tv_search.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Builds the sort popup anchored to the sort row; each choice updates the key and the label
     * and then reloads from page one, while unknown items return false.
     */
    public void setupSortMenu() {
        sortMenu = new PopupMenu(getContext(), ll_sort_type);
        sortMenu.inflate(R.menu.menu_sort);
        sortMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.sort_option_recently_added) {
                sortOrder = Analytics.SortType.CREATED_AT.getValue();
                tv_sort_type.setText("Recent");
                loadData(true);
                return true;
            } else if (item.getItemId() == R.id.sort_option_name) {
                sortOrder = Analytics.SortType.NAME.getValue();
                tv_sort_type.setText("Name");
                loadData(true);
                return true;
            }
            return false;
        });
    }

    @Override
    public void stopRefreshing() {
        swipe_refresh_layout.setRefreshing(false);
    }

    /**
     * Edit/Delete menu for the batch external link, built from a two-option menu whose items are
     * renamed. Edit opens the link dialog prefilled with the current URL in update mode; Delete
     * asks for confirmation through a dialog wired to RemoveLinkListener.
     */
    public final void showOptionsMenu() {
        if (listener != null && listener.isFragmentActive()) {
            android.widget.PopupMenu popup = new android.widget.PopupMenu(getContext(), iv_options);
            MenuInflater inflater = popup.getMenuInflater();

            inflater.inflate(R.menu.menu_two_options, popup.getMenu());
            popup.getMenu().findItem(R.id.option_1).setTitle("Edit");
            popup.getMenu().findItem(R.id.option_2).setTitle("Delete");
            popup.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.option_1) {
                    showExternalLinkDialog(studyMaterialModel.getBatchStudyMaterialUrl(), true);
                } else if (item.getItemId() == R.id.option_2) {
                    final MessageDialog dialog = new MessageDialog(requireContext(), 3, R.drawable.ic_delete_dialog, "Remove Confirmation", "Are you sure you want to remove External Link?", "YES,REMOVE", new RemoveLinkListener(this), true, "CANCEL", true);
                    dialog.show();
                }
                return true;
            });
            popup.show();
        }
    }

    /**
     * Sends a guest to the login/registration screen through the deeplink navigator, marked as a
     * guest user.
     */
    public final void openGuestLoginScreen() {
        DeeplinkModel deeplinkModel = new DeeplinkModel();
        deeplinkModel.setScreen("UTIL_LOGIN_REGISTRATION");
        deeplinkModel.setParamOne("level_0");
        DeeplinkNavigator.openDeeplink(requireContext(), deeplinkModel, Analytics.UserType2.GUEST.getValue());
    }

    /**
     * Returns the batch code when a batch with a code is present, otherwise a fixed free-material
     * title; analytics and the tag fetch use this value as the batch code.
     */
    @Override
    public String getToolbarTitle() {
        return batch != null && batch.getBatchCode() != null ? batch.getBatchCode() : "Free Study Material ";
    }

    @Override
    public void hideLoading() {
        ErrorLogger.hideProgressDialog();
    }

    @Override
    public void onRetry() {
        refreshList();
    }

    /**
     * Counts the results whose upload status is 2; uploadPendingAttachments treats a non-zero
     * count as the number of failed files. Example: statuses [1, 2, 2] give 2.
     */
    public final int countUploadedAttachments(ArrayList<Attachment> resultAttachments) {
        int countUploaded = 0;
        for (Attachment attachment : resultAttachments) {
            if (attachment.getIsUploaded() == 2) {
                countUploaded++;
            }
        }
        return countUploaded;
    }

    /**
     * With swipeRefresh true, paging is reset and the adapter emptied before the fetch, so the new
     * page replaces the list; with false, the next page is fetched and added. In free mode each
     * call also logs an analytics event carrying the presenter's current total count.
     */
    @Override
    public void loadData(boolean swipeRefresh) {
        if (swipeRefresh) {
            presenter.resetPagination();
            adapter.clearItems();
        }
        if (isFreeResource) {
            trackEvent("Free study material added", getToolbarTitle(), null, "", presenter.getTotalCount());
        }
        presenter.fetchStudyMaterial(getSelectedTagIds(), searchQuery, sortOrder);

    }

    /**
     * Collects the local paths of attachments whose URL is blank after trimming; these are the
     * files the upload dialog still has to send.
     */
    public final ArrayList<String> collectUnuploadedPaths(ArrayList<Attachment> attachments) {
        ArrayList<String> pathList = new ArrayList<>();
        for (Attachment attachment : attachments) {
            if (TextUtils.isEmpty(attachment.getUrl().trim())) {
                pathList.add(attachment.getLocalPath());
            }
        }
        return pathList;
    }

    /** A batch screen shows this tab for the first time: its first page loads. */
    @Override
    public void loadData() {
        super.loadData();
        loadData(true);
    }

    @Override
    public void onStoragePermissionRequired() {
        requestStoragePermission();
    }

    /**
     * Reloads from page one and sets the base class's needs-refresh flag.
     */
    @Override
    public void onDataChanged() {
        loadData(true);
        setNeedsRefresh(true);
    }

    /**
     * Request codes: 456 from a child folder screen and 123 from the folder create/edit screen
     * reload on success, 233 and 234 carry picked photos and documents, and 1234 carries the tag
     * selector's list. Other codes are ignored after the base call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 456 && resultCode == Activity.RESULT_OK) {
            loadData(true);
        } else if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            loadData(true);
        } else if (requestCode == 233) {
            // The picked list must be present and non-empty before anything is tracked or
            // uploaded; a cancelled pick leaves the previous attachments untouched.
            if (resultCode == Activity.RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_PHOTOS") != null
                    && data.getStringArrayListExtra("SELECTED_PHOTOS").size() > 0) {
                trackEvent("Batch study material added", getToolbarTitle(), "Photo", "", -1);
                ArrayList<Uri> photoPaths = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                // Clearing first keeps files from an earlier round out of this upload.
                attachments.clear();
                if (photoPaths != null) {
                    for (Uri photoUri : photoPaths) {
                        Attachment attachment = createAttachment(photoUri.toString());
                        attachments.add(attachment);
                    }
                    uploadPendingAttachments();
                }
            }
        } else if (requestCode == 234) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_DOCS") != null
                    && data.getStringArrayListExtra("SELECTED_DOCS").size() > 0) {
                trackEvent("Batch study material added", getToolbarTitle(), "Document", "", -1);
                ArrayList<Uri> docPaths = data.getParcelableArrayListExtra("SELECTED_DOCS");
                attachments.clear();
                if (docPaths != null) {
                    for (Uri docUri : docPaths) {
                        Attachment attachment = createAttachment(docUri.toString());
                        attachments.add(attachment);
                    }
                    uploadPendingAttachments();
                }
            }
        } else if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            // The selector returns the full tag list with its flags. hasActiveFilter becomes true
            // if any entry is selected; for example, three tags with one selected set it and
            // switch to the dotted filter icon.
            selectedTags = data.getParcelableArrayListExtra("PARAM_ITEMS");
            setTags(selectedTags);
            refreshList();
            hasActiveFilter = false;
            for (NameId tag : selectedTags) {
                if (tag.isSelected()) {
                    hasActiveFilter = true;
                    break;
                }
            }
            if (hasActiveFilter) {
                iv_filter.setBackgroundResource(R.drawable.ic_filter_green_dot_color_stroke);
            } else {
                iv_filter.setBackgroundResource(R.drawable.ic_filter_outline);
            }
        }
    }


    /**
     * Offers add actions in a bottom sheet with ids 1 (folder), 2 (image), 3 (document) and 4
     * (external link), handled in onBottomSheetOption. The link option appears only in batch mode
     * at folder 0 when no link is stored yet.
     */
    @OnClick(R.id.btn_add_folder)
    public void onAddFolderClicked() {
        if (listener != null && listener.isFragmentActive()) {
            ArrayList<MyBottomSheetDTO> options = new ArrayList<>();
            if (!isFreeResource && folderId == 0 && (studyMaterialModel == null || TextUtils.isEmpty(studyMaterialModel.getBatchStudyMaterialUrl()))) {
                options.add(new MyBottomSheetDTO("Add External Link", R.drawable.ic_link, 4));
            }
            options.add(new MyBottomSheetDTO("Add New Folder", R.drawable.ic_folder_plus, 1));
            options.add(new MyBottomSheetDTO("Upload Image", R.drawable.ic_upload_image, 2));
            options.add(new MyBottomSheetDTO("Upload Document", R.drawable.ic_upload_documents, 3));

            bottomSheetHelper.showOptions(options, "ADD_STUDY_MATERIAL_SHEET");
        }
    }


    /**
     * Requires the host to implement FragmentListener and throws otherwise. Arguments must be set,
     * as both newInstance methods do; missing keys fall back to free mode and folder 0.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof FragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        listener = (FragmentListener) context;
        batch = getArguments().getParcelable("param_batch_details");
        coownerSettings = getArguments().getParcelable("param_coowner_settings");
        isFreeResource = getArguments().getBoolean("PARAM_IS_FREE_RESOURCE", true);
        folderId = getArguments().getInt("PARAM_FOLDER_ID", 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_study_material, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Detaches the presenter, removes the broadcast receiver and pending handler callbacks, and
     * disposes the event bus subscription. handler and disposable are assigned in setUp, so this
     * relies on setUp having run.
     */
    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.detachView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        handler.removeCallbacksAndMessages(null);
        listener = null;
        if (!disposable.isDisposed()) disposable.dispose();
        super.onDestroy();
    }

    /**
     * Fetches the tags for this scope, using an empty batch code in free mode; the presenter hands
     * them back through onTagsSelected.
     */
    @OnClick(R.id.ll_filter)
    public void onFilterClick() {
        presenter.fetchTags(isFreeResource ? "" : getToolbarTitle());
    }

    @OnClick(R.id.tv_search)
    public void onSearchClicked() {

        // Expands the search view only when it is collapsed, hiding the hint label that sits over
        // it.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    @OnClick(R.id.ll_sort_type)
    public void onSortClicked() {

        // The menu exists only after setUp; a click before then is ignored.
        if (sortMenu == null)
            return;

        sortMenu.show();
    }

    /**
     * Keeps the adapter's storage flag in line with the current grant and, when the grant is
     * missing, requests it with code 69; for that code onPermissionResult only shows a toast on
     * refusal.
     */
    public final void requestStoragePermission() {
        if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (adapter != null)
                adapter.setHasStoragePermission(true);
        } else {
            if (adapter != null)
                adapter.setHasStoragePermission(false);
            askPermissions(69, presenter.getPermissionRequests("android.permission.WRITE_EXTERNAL_STORAGE"));
        }
    }

    /**
     * Runs one upload round for the attachments that have no URL yet; with none pending, nothing
     * happens. On completion the results replace attachments: if any result has status 2, the
     * error dialog is shown, with allFailedFlag true when that count equals the number sent (for
     * example 3 of 3); otherwise the presenter saves all the results.
     */
    public final void uploadPendingAttachments() {
        ArrayList<String> unuploadedFilePaths = collectUnuploadedPaths(attachments);
        // Captured here so the completion callback compares against the number of files actually
        // sent.
        int attachmentsCount = unuploadedFilePaths.size();
        if (attachmentsCount > 0) {
            AttachmentUploadDialog attachmentUploadDialog = new AttachmentUploadDialog(requireContext(), unuploadedFilePaths,
                    presenter.getDataManager(), new AttachmentUploadDialog.UploadResultListener() {
                @Override
                public void onUploadComplete(ArrayList<Attachment> resultAttachments) {
                    attachments.clear();
                    attachments.addAll(resultAttachments);

                    int countUploaded = countUploadedAttachments(resultAttachments);
                    if (countUploaded > 0) {
                        boolean allFailedFlag = countUploaded == attachmentsCount;
                        showUploadError(countUploaded, allFailedFlag);
                    } else
                        presenter.saveAttachments(attachments);
                }

                @Override
                public void onCancelled() {
                    attachments.clear();
                    showToast("Attachments upload cancelled");
                }
            });
            attachmentUploadDialog.show();
        }
    }

    /**
     * Listener for guest users: opening a folder, the storage-permission request and the
     * multi-select check each send the guest to login, and the check returns true. The other
     * callbacks do nothing.
     */
    public final StudyMaterialAdapter.ItemListener createAdapterListener() {
        return new StudyMaterialAdapter.ItemListener() {
            @Override
            public void onFolderClicked(FolderModel folder) {

            }

            @Override
            public String getToolbarTitle() {
                return StudyMaterialFragment.this.getToolbarTitle();
            }

            @Override
            public void onAttachmentRemoveRequested(Attachment attachment) {

            }

            @Override
            public void onFolderEditRequested(FolderModel folder) {

            }

            @Override
            public boolean isMultiSelectMode() {
                openGuestLoginScreen();
                return true;
            }

            @Override
            public void onItemCountChanged(int count) {

            }

            @Override
            public void onSelectionCleared() {

            }

            @Override
            public void openFolder(FolderModel folder) {
                openGuestLoginScreen();
            }

            @Override
            public void onStoragePermissionRequired() {
                openGuestLoginScreen();
            }
        };
    }

    @Override
    public void onReload() {
        loadData(true);
    }

    /**
     * Rebuilds the tag list from freshly fetched tags while keeping earlier choices. A previously
     * selected tag whose id is still present is marked selected, tags no longer present are
     * dropped, and a repeated id keeps its last entry. The SparseArray orders the result by
     * ascending id: fetched ids 9 and 4, with 9 selected before, give [4, 9 selected].
     */
    public final void mergeTagSelection(ArrayList<NameId> list) {
        SparseArray<NameId> arr = new SparseArray<>();
        for (NameId n : list)
            arr.put(n.getId(), n);

        for (NameId n : selectedTags) {
            if (n.isSelected()) {
                NameId matchingNameId = arr.get(n.getId(), null);
                if (matchingNameId != null)
                    matchingNameId.setIsSelected(true);
            }
        }

        ArrayList<NameId> newList = new ArrayList<>();
        for (int i = 0; i < arr.size(); i++)
            newList.add(arr.valueAt(i));

        selectedTags = newList;
    }

    /**
     * Shows the no-results text when hasItems is false and hides it otherwise.
     */
    public final void updateNoResultsVisibility() {
        if (hasItems()) {
            tv_no_results.setVisibility(View.GONE);
        } else {
            tv_no_results.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Batch management is allowed for the batch owner, or for a tutor whose co-owner settings set
     * the study material permission to YES. A null batch is checked with owner id -1.
     */
    public final boolean canManageMaterial() {
        if (presenter.isBatchOwner(batch == null ? -1 : batch.getOwnerId()))
            return true;

        if (presenter.isTutor() && coownerSettings != null && coownerSettings.getStudyMaterialPermission() == Analytics.YesNo.YES.getValue())
            return true;

        return false;
    }

    /**
     * True when the adapter has rows, or when no tag filter is active.
     */
    public final boolean hasItems() {
        return (adapter != null && adapter.getItemCount() > 0) || !hasActiveFilter;
    }

    @Override
    public void showRefreshing() {
        swipe_refresh_layout.setRefreshing(true);
    }

    /**
     * Binds the views, injects dependencies and then registers this fragment as the presenter's
     * view. The presenter is null until inject runs, so nothing before that line can use it.
     */
    public final void bindViews(View view) {
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.setView(this);
        initRootView((ViewGroup) view);
    }


    /**
     * Replaces the list reference; callers pass the selector's result.
     */
    public void setTags(ArrayList<NameId> selectedTags) {
        this.selectedTags = selectedTags;
    }

    /**
     * Merges the fetched tags into the current choices, then opens the selector with the merged
     * list.
     */
    @Override
    public void onTagsSelected(ArrayList<NameId> list) {
        mergeTagSelection(list);
        openTagSelector();
    }

    /**
     * Packs the batch, co-owner settings, mode and folder id under the keys onAttach reads.
     */
    public static StudyMaterialFragment newInstance(BatchList batch, BatchCoownerSettings coownerSettings, boolean isFreeResource, int folderId) {
        Bundle args = new Bundle();
        args.putParcelable("param_batch_details", batch);
        args.putParcelable("param_coowner_settings", coownerSettings);
        args.putBoolean("PARAM_IS_FREE_RESOURCE", isFreeResource);
        args.putInt("PARAM_FOLDER_ID", folderId);
        StudyMaterialFragment fragment = new StudyMaterialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks before deleting; on confirm the presenter deletes the attachment, and the dialog closes
     * on either button.
     */
    public final void confirmDeleteAttachment(Attachment attachment) {
        ConfirmDialog dialog = ConfirmDialog.newInstance("Cancel", "Delete", "Delete the attachment ?", null);
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                presenter.deleteAttachment(attachment);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), ConfirmDialog.TAG);

    }

    /**
     * Same confirmation for a folder, deleted by id; this dialog is shown on the activity's
     * fragment manager.
     */
    public final void confirmDeleteFolder(FolderModel folder) {
        ConfirmDialog dialog = ConfirmDialog.newInstance("Cancel", "Delete", "Delete the folder ?", null);
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                presenter.deleteFolder(folder.getId());
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), ConfirmDialog.TAG);

    }

    /**
     * Opens a subfolder in its own StudyMaterialActivity with the current batch, settings and
     * mode; its result comes back as 456 and reloads the list. Without camera and storage grants
     * it requests them with code 1 and opens nothing; onPermissionResult has no case for code 1,
     * so the user has to tap again.
     */
    @Override
    public void openFolder(FolderModel folder) {
        if (listener.isFragmentActive()) {
            if (hasPermission("android.permission.CAMERA") && hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                Intent i = new Intent(getContext(), StudyMaterialActivity.class);
                i.putExtra("PARAM_FOLDER_NAME", folder.getName());
                i.putExtra("PARAM_ID", folder.getId());
                i.putExtra("param_batch_details", batch);
                i.putExtra("param_coowner_settings", coownerSettings);
                i.putExtra("PARAM_IS_FREE_RESOURCE", isFreeResource);
                startActivityForResult(i, 456);
                getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_to_left);
            } else {
                askPermissions(1, presenter.getPermissionRequests("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"));
            }
        }
    }


    /**
     * Runs after the views are bound. It sets the presenter's scope, builds the menus, search,
     * adapter, paging and pull-to-refresh, registers the broadcast receiver and starts the batch
     * event subscription; the presenter's scope must be set before any loadData call.
     */
    @Override
    public void setUp(View view) {

        // batch is read only in batch mode, because free mode may run with a null batch.
        if (!isFreeResource) presenter.setBatchId(batch.getBatchId());
        presenter.setResourceType(isFreeResource ? 0 : 1);
        presenter.setFolderId(folderId);

        bottomSheetHelper = new BottomSheetHelper(getChildFragmentManager(), this, false);

        setupSortMenu();

        setupSearch();

        // The header and its options icon show only to users who can manage: tutors allowed to
        // manage free resources in free mode, and canManageMaterial in batch mode.
        if (isFreeResource) {
            if (presenter.isTutor() && presenter.canManageFreeResources()) {
                layout_header.setVisibility(View.VISIBLE);
                iv_options.setVisibility(View.VISIBLE);
            } else {
                layout_header.setVisibility(View.GONE);
                iv_options.setVisibility(View.GONE);
            }
        } else {
            if (canManageMaterial()) {
                layout_header.setVisibility(View.VISIBLE);
                iv_options.setVisibility(View.VISIBLE);
            } else {
                layout_header.setVisibility(View.GONE);
                iv_options.setVisibility(View.GONE);
            }
        }

        if (!isFreeResource) {
            TextView tv_title_text = layout_header.findViewById(R.id.tv_title_text);
            tv_title_text.setText("File will be visible to all the students in batch");
        }
        StudyMaterialAdapter.ItemListener adapterListener;
        // Guests get the redirecting listener; everyone else is handled by this fragment.
        if (presenter.isGuest())
            adapterListener = createAdapterListener();
        else
            adapterListener = this;

        adapter = new StudyMaterialAdapter(getContext(), new ArrayList<>(), new ArrayList<>(), adapterListener);
        adapter.setFreeResource(isFreeResource);
        rv_study_material.setAdapter(adapter);
        // setShowOptions uses the free-resource rule in both modes, while setCanManage uses the
        // rule of the current mode.
        adapter.setShowOptions(presenter.isTutor() && presenter.canManageFreeResources());
        adapter.setCanManage(isFreeResource ? presenter.isTutor() && presenter.canManageFreeResources() : canManageMaterial());
        rv_study_material.setLayoutManager(new LinearLayoutManager(getContext()));

        // Load the next page once the list is scrolled to its bottom
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            View view_ = nestedScrollView.findViewById(R.id.rv_study_material);

            // Zero when the list's bottom edge meets the viewport's bottom. A list ending at 2400
            // px inside an 800 px view scrolled to 1600 gives 2400 - (800 + 1600) = 0 and loads
            // the next page, unless a load is already running or no pages remain.
            int diff = (view_.getBottom() - (nestedScrollView.getHeight() + nestedScrollView.getScrollY()));

            if (diff == 0 && !presenter.isLoading() && presenter.hasMoreItems()) {
                loadData(false);
            }
        });

        // With nested scrolling off, the list scrolls as part of the NestedScrollView, which is
        // what the listener above measures.
        ViewCompat.setNestedScrollingEnabled(rv_study_material, false);

        swipe_refresh_layout.setOnRefreshListener(() -> {
            // The spinner is stopped at once and the list reloads from the first page.
            swipe_refresh_layout.setRefreshing(false);
            refreshList();
        });

        // The default sort is most recent, matching the "Recent" label set for free mode below.
        sortOrder = Analytics.SortType.CREATED_AT.getValue();

        tv_heading.setText("Folders");
        // Free mode shows the sort row; batch mode shows the tag filter instead.
        if (isFreeResource) {
            ll_sort_type.setVisibility(View.VISIBLE);
            tv_sort_type.setText("Recent");
        } else {
            ll_filter.setVisibility(View.VISIBLE);
        }

        Timer timer = new Timer();
        handler = new Handler();

        // Notifies the host that setup has finished.
        if (listener != null)
            listener.onFragmentReady();

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver,
                new IntentFilter("API_CREATE_FREE_RES_FOLDER"));

        iv_options.setOnClickListener(v1 -> showOptionsMenu());

        rv_external_link.setOnClickListener(v1 -> {
            if (studyMaterialModel == null || TextUtils.isEmpty(studyMaterialModel.getBatchStudyMaterialUrl()))
                return;

            String url = studyMaterialModel.getBatchStudyMaterialUrl();
            Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
            if (url.startsWith("https://") || url.startsWith("http://"))
                intent.putExtra("PARAM_URL", studyMaterialModel.getBatchStudyMaterialUrl());
            else
                intent.putExtra("PARAM_URL", "https://" + studyMaterialModel.getBatchStudyMaterialUrl());
            startActivity(intent);
        });

        // Subscribed last; onDestroy disposes it.
        subscribeToBatchEvents();
    }

    /**
     * Joins the ids of the selected tags with commas: tags 3 (selected), 5 and 8 (selected) give
     * "3,8". Returns null when the host is detached or the list is null or empty, and an empty
     * string when tags exist but none is selected.
     */
    public final String getSelectedTagIds() {
        String ids = null;
        if (listener != null) {
            if (selectedTags != null && selectedTags.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < selectedTags.size(); i++) {
                    NameId nameId = selectedTags.get(i);
                    if (nameId.isSelected()) {
                        if (sb.length() == 0)
                            sb.append(nameId.getId());
                        else {
                            sb.append(",");
                            sb.append(nameId.getId());
                        }
                    }

                }
                ids = sb.toString();
            }
        }
        return ids;
    }

    /**
     * Opens the folder screen in edit mode (type 4) for the given folder.
     */
    @Override
    public void onFolderEditRequested(FolderModel folder) {
        if (listener != null && listener.isFragmentActive()) {
            openNewFolderScreen(4, folder);
        }
    }

    /**
     * On refusal only a toast is shown. On acceptance, 2345 opens the document picker and 2346 the
     * image picker, finishing the action that asked; other codes do nothing.
     */
    @Override
    public void onPermissionResult(int request, boolean accepted) {
        if (!accepted)
            showToast("Camera and Storage permission required for viewing/adding resources!!");
        else {
            switch (request) {
                case 2345: {
                    pickDocuments();
                    break;
                }
                case 2346: {
                    pickImages();
                    break;
                }
            }
        }
    }

    /**
     * This adapter folder callback asks the user whether to delete the folder.
     */
    @Override
    public void onFolderClicked(FolderModel folder) {
        if (listener != null && listener.isFragmentActive())
            confirmDeleteFolder(folder);
    }

    /**
     * With allFailedFlag the generic message is used; otherwise the count is put into the text, as
     * in "2 files failed to upload...". TRY AGAIN reruns the upload on the current attachments, so
     * only entries whose URL is still blank are sent again; DISMISS clears them.
     */
    public final void showUploadError(int countUploaded, boolean allFailedFlag) {
        String message = allFailedFlag ? "The selected files failed to upload. Please check your internet and try again" :
                countUploaded + " files failed to upload. Please check your internet and try again";

        final MessageDialog dialog = new MessageDialog(requireContext(), 3, R.drawable.ic_error,
                "Failed to Upload", message, "TRY AGAIN",
                new MessageDialog.ConfirmListener() {
                    @Override
                    public void negativeBtnClick(int position) {
                        attachments.clear();
                    }

                    @Override
                    public void positiveBtnClick(int position) {
                        uploadPendingAttachments();
                    }
                },
                true, "DISMISS", true);
        dialog.show();
    }

    /**
     * Wraps a picked URI as an attachment with its resolved local path and upload status 0, ready
     * for collectUnuploadedPaths.
     */
    public final Attachment createAttachment(String pathUri) {
        String absolutePath = FileUtils.getPath(requireContext(), pathUri);
        Attachment attachment = new Attachment();
        attachment.setPathUri(Uri.parse(pathUri));
        attachment.setLocalPath(absolutePath);
        attachment.setIsUploaded(0);
        return  attachment;
    }
    @Override
    public void onAttachmentRemoveRequested(Attachment attachment) {
        confirmDeleteAttachment(attachment);
    }

    /**
     * Link dialog used both for adding (empty text, update false) and for editing (current URL,
     * update true). An empty submit keeps the dialog open; otherwise the link is saved for the
     * current batch code and the field is cleared before the dialog closes.
     */
    public final void showExternalLinkDialog(String text, Boolean update) {
        LinkInputDialog linkInputDialog = LinkInputDialog.newInstance("Enter study material link", "Cancel", "Save", "Paste URL here", false, text);
        linkInputDialog.setListener(new LinkInputListener() {
            @Override
            public void onCancel(String link) {
                linkInputDialog.setInputText("");
                linkInputDialog.dismiss();
            }

            @Override
            public void onSubmit(String link) {
                if (!TextUtils.isEmpty(link)) {
                    // text is the previous link, empty when adding, so on edits analytics records
                    // the old value.
                    trackEvent("Batch study material added", getToolbarTitle(), "link", text, -1);
                    presenter.saveStudyMaterialLink(batch.getBatchCode(), link, update);
                    linkInputDialog.setInputText("");
                    linkInputDialog.dismiss();
                }
            }
        });
        linkInputDialog.show(getChildFragmentManager(), LinkInputDialog.TAG);
    }

    /**
     * Applies a folder response: refreshes the adapter's permission and management flags, passes
     * the folders and attachments with the current search text to the adapter, and chooses between
     * the empty state and the list.
     */
    @Override
    public void showFolderContent(MultilevelFolderResponse.MultilevelFolder data) {
        adapter.setHasStoragePermission(hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"));
        adapter.setCanManage(isFreeResource ? presenter.isTutor() && presenter.canManageFreeResources() : canManageMaterial());
        adapter.setFolders(data.getFolders(), searchQuery);
        adapter.setAttachments(data.getAttachments(), searchQuery);

        studyMaterialModel = data.getStudyMaterialUrl();
        // The empty state needs no active filter, no rows and no visible link row; the link row
        // counts only in batch mode at folder 0 when its URL is set.
        if (!hasActiveFilter && adapter.getItemCount() < 1 && (folderId != 0 || isFreeResource || studyMaterialModel == null || TextUtils.isEmpty(studyMaterialModel.getBatchStudyMaterialUrl()))) {
            tv_heading.setText("Total");
            ll_no_study_material.setVisibility(View.VISIBLE);
            ll_study_material.setVisibility(View.GONE);
        } else {
            int count = 0;
            // The link row adds one to the total: 2 folders, 3 attachments and a link give "Total
            // (6)".
            if (!isFreeResource && folderId == 0 && studyMaterialModel != null && !TextUtils.isEmpty(studyMaterialModel.getBatchStudyMaterialUrl()))
                count = 1;
            tv_heading.setText(String.format(Locale.ENGLISH, "Total (%d)", data.getFoldersCount() + count + data.getAttachmentsCount()));
            ll_no_study_material.setVisibility(View.GONE);
            ll_study_material.setVisibility(View.VISIBLE);
            // When a link row is shown, the no-results check is skipped.
            if (folderId != 0 || isFreeResource || studyMaterialModel == null || TextUtils.isEmpty(studyMaterialModel.getBatchStudyMaterialUrl()))
                updateNoResultsVisibility();
        }

        if (!isFreeResource && folderId == 0 && studyMaterialModel != null && !TextUtils.isEmpty(studyMaterialModel.getBatchStudyMaterialUrl())) {
            rv_external_link.setVisibility(View.VISIBLE);
            tv_external_link.setText(studyMaterialModel.getBatchStudyMaterialUrl());
            tv_external_link_name.setText(studyMaterialModel.getName());
            tv_external_link_owner.setText("By " + studyMaterialModel.getCreatedByName());
        } else rv_external_link.setVisibility(View.GONE);

        btn_add_study_material.setText("ADD STUDY MATERIAL");

        // The empty-state text invites an upload only for tutors who can manage in this mode;
        // others see a plain message without the add button.
        if (isFreeResource ? presenter.isTutor() && presenter.canManageFreeResources() : presenter.isTutor() && canManageMaterial()) {
            tv_title.setText("You have not uploaded any content yet.");
            btn_add_study_material.setVisibility(View.VISIBLE);
            tv_empty_sub_msg.setVisibility(View.VISIBLE);
        } else {
            tv_title.setText("No study material!");
            btn_add_study_material.setVisibility(View.GONE);
            tv_empty_sub_msg.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only the add sheet. The upload and folder options need camera and storage; without
     * them, the request code tells onPermissionResult which picker to open afterwards (2346
     * images, 2345 documents), while the folder case uses code 1, which is not resumed.
     */
    @Override
    public void onBottomSheetOption(MyBottomSheetDTO option, String sheetType) {

        if (sheetType.equals("ADD_STUDY_MATERIAL_SHEET")) {
            // Dismissed before acting, so the sheet is gone when a screen, picker or dialog opens.
            bottomSheetHelper.dismiss();

            switch (option.getId()) {

                case 1: {
                    if (hasPermission("android.permission.CAMERA") && hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        openNewFolderScreen(1, null);
                    } else {
                        askPermissions(1, presenter.getPermissionRequests("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"));
                    }

                    break;
                }
                case 2: {
                    if (hasPermission("android.permission.CAMERA") && hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        pickImages();
                    } else {
                        askPermissions(2346, presenter.getPermissionRequests("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"));
                    }
                    break;
                }
                case 3: {
                    if (hasPermission("android.permission.CAMERA") && hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        pickDocuments();
                    } else {
                        askPermissions(2345, presenter.getPermissionRequests("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"));
                    }
                    break;
                }
                case 4: {
                    showExternalLinkDialog("", false);
                    break;
                }
            }
        }
    }

    /**
     * Type 1 creates a folder under the current one; type 4 edits the given folder, passing parent
     * -1 with its id, name and tags. Both return as 123, which reloads the list, and the batch id
     * is -1 without a batch. Other types do nothing, and type 4 needs a non-null folder.
     */
    public final void openNewFolderScreen(int type, FolderModel folder) {
        Intent i;
        switch (type) {
            case 1: {
                i = new Intent(getActivity(), NewFolderActivity.class).putExtra("PARAM_TYPE", 1);
                i.putExtra("PARAM_BATCH_RESOURCE_ID", batch != null ? batch.getBatchId() : -1);
                i.putExtra("PARAM_PARENT_FOLDER", folderId);
                startActivityForResult(i, 123);
                break;
            }
            case 4: {
                i = new Intent(getActivity(), NewFolderActivity.class).putExtra("PARAM_TYPE", 4);
                i.putExtra("PARAM_BATCH_RESOURCE_ID", batch != null ? batch.getBatchId() : -1);
                i.putExtra("PARAM_PARENT_FOLDER", -1);
                i.putExtra("PARAM_ID", folder.getId());
                i.putExtra("PARAM_NAME", folder.getName());
                i.putParcelableArrayListExtra("PARAM_TAGS", folder.getTags());

                startActivityForResult(i, 123);
                break;
            }
        }
    }

    /**
     * Replaces the settings that canManageMaterial checks; the change takes effect at its next
     * call, such as in the next showFolderContent.
     */
    public void setCoownerSettings(BatchCoownerSettings coownerSettings) {
        this.coownerSettings = coownerSettings;
    }

    /**
     * Builds an analytics property map: action and batch code always, material type only when
     * DateUtils2.isNotEmpty accepts it, link only when non-empty, and the count only when
     * StringUtils2.isValid accepts it (callers pass -1 when it does not apply). Any exception,
     * including one from a null link, is logged rather than thrown.
     */
    public final void trackEvent(String action, String batchCode, String materialType, String link, int studyMaterialCount) {
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("ACTION", action);
            properties.put("batchCode", batchCode);
            if (co.valmera.app.utils.DateUtils2.isNotEmpty(materialType)) {
                properties.put("materialType", materialType);
            }

            if (!link.isEmpty()) {
                properties.put("link", link);
            }
            if (StringUtils2.isValid(studyMaterialCount)) {
                properties.put("totalFreeStudyMaterialCount", studyMaterialCount);
            }
            AnalyticsTracker.trackEvent(properties, requireContext());

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onItemCountChanged(int count) {
    }

    /**
     * Signed-in users never enter multi-select on this screen.
     */
    @Override
    public boolean isMultiSelectMode() {
        return false;
    }

    @Override
    public void onSelectionCleared() {
    }

    /**
     * Host contract: onFragmentReady is called at the end of setUp, and isFragmentActive gates
     * menus, dialogs and navigation.
     */
    public interface FragmentListener {
        void onFragmentReady();

        boolean isFragmentActive();
    }

}
