package co.valmera.app.ui.tutor.batchdetails.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.homework.HomeworkDateItem;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.screens.batch.homework.HomeworkPresenter;
import co.valmera.app.ui.screens.batch.homework.HomeworkView;
import co.valmera.app.ui.tutor.batchdetails.homework.createupdate.update.EditHomeworkActivity;
import co.valmera.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity;
import co.valmera.gca.R;

/**
 * The batch screens' assignments tab: the batch's homework by month. A tutor opens one in HomeworkDetailActivity and,
 * as the batch's owner or a co-owner allowed to manage homework, sets a new one; a student or parent opens theirs in
 * StudentHomeworkDetailActivity.
 */
public class HomeworkFragment extends BaseFragment implements HomeworkView, HomeworkAdapter.OnHomeworkClickListener {
    public static final String TAG = "HomeworkFragment";


    @Inject
    public HomeworkPresenter<HomeworkView> presenter;

    private String batchCode;
    private int batchId;
    private int ownerId;
    private BatchCoownerSettings coownerSettings;
    private HomeworkAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private View fabAdd, tvEmpty;
    private HomeworkListener listener;

    /** The batch screen hosting the tab. */
    public interface HomeworkListener {
        /** Whether the batch can be worked on (not archived, its owner's plan active); otherwise it says why. */
        boolean isFragmentActive();
    }

    public static HomeworkFragment newInstance(String batchCode, int batchId, int ownerId, BatchCoownerSettings coownerSettings) {
        HomeworkFragment fragment = new HomeworkFragment();
        Bundle args = new Bundle();
        args.putString("PARAM_BATCH_CODE", batchCode);
        args.putInt("PARAM_BATCH_ID", batchId);
        args.putInt("PARAM_OWNER_ID", ownerId);
        args.putParcelable("PARAM_COOWNER_SETTINGS", coownerSettings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homework, container, false);
    }

    @Override
    public void setUp(View view) {
        getActivityComponent().inject(this);
        presenter.setView(this);
        if (getActivity() instanceof HomeworkListener) listener = (HomeworkListener) getActivity();
        batchCode = requireArguments().getString("PARAM_BATCH_CODE");
        batchId = requireArguments().getInt("PARAM_BATCH_ID");
        ownerId = requireArguments().getInt("PARAM_OWNER_ID", -1);
        if (coownerSettings == null) coownerSettings = requireArguments().getParcelable("PARAM_COOWNER_SETTINGS");
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        tvEmpty = view.findViewById(R.id.tv_empty);
        fabAdd = view.findViewById(R.id.fab_add_homework);
        fabAdd.setOnClickListener(v -> onAddHomeworkClicked());
        updateAddButton();
        RecyclerView list = view.findViewById(R.id.rv_homework);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HomeworkAdapter(getContext(), presenter, new ArrayList<>());
        adapter.setListener(this);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (manager.findLastVisibleItemPosition() + 1 == adapter.getItemCount() && !presenter.isLoading() && presenter.hasMore())
                    presenter.fetchHomework(batchId, false);
            }
        });
        swipeRefresh.setOnRefreshListener(this::refreshHomework);
        if (isDataLoaded()) presenter.fetchHomework(batchId, true);
    }

    @Override
    public void loadData() {
        super.loadData();
        if (presenter != null) presenter.fetchHomework(batchId, true);
    }

    public void refreshHomework() {
        if (presenter != null && adapter != null) presenter.fetchHomework(batchId, true);
    }

    public void setCoownerSettings(BatchCoownerSettings coownerSettings) {
        this.coownerSettings = coownerSettings;
        if (fabAdd != null) updateAddButton();
    }

    private boolean canManage() {
        return presenter.canManage(ownerId, coownerSettings == null ? 0 : coownerSettings.getHomeworkManagementPermission());
    }

    private void updateAddButton() {
        fabAdd.setVisibility(canManage() ? View.VISIBLE : View.GONE);
    }

    public void onAddHomeworkClicked() {
        if (!canManage() || listener != null && !listener.isFragmentActive()) return;
        startActivityForResult(new Intent(getActivity(), EditHomeworkActivity.class)
                .putExtra("PARAM_BATCH_CODE", batchCode)
                .putExtra("PARAM_BATCH_ID", batchId), 921);
    }

    @Override
    public void onHomeworkLoaded(ArrayList<HomeworkDateItem> items, boolean clear) {
        swipeRefresh.setRefreshing(false);
        if (clear) adapter.clear();
        adapter.addItems(items);
        tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHomeworkClicked(HomeworkDateItem item) {
        Intent intent = new Intent().putExtra("PARAM_HOMEWORK_ID", item.getId()).putExtra("PARAM_BATCH_ID", batchId);
        if (presenter.isTutor()) {
            intent.setClass(requireContext(), HomeworkDetailActivity.class).putExtra("PARAM_BATCH_CODE", batchCode);
        } else {
            intent.setClassName(requireContext(), "co.valmera.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity");
        }
        startActivityForResult(intent, 922);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) refreshHomework();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) presenter.detachView();
        super.onDestroy();
    }
}
