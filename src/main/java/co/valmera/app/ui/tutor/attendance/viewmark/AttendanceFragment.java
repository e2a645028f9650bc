/*
 * Shows an attendance sheet's students in AttendanceAdapter and answers the host's questions about
 * them. setItems records each student's loaded mark, so getUpdatedItems can later compare the
 * current marks against it. getSelectedItems lists everyone who is present now. refresh and
 * setItems toggle a flag that tells the host whether the rows are current. Pull-to-refresh only
 * forwards the request to the host.
 */
package co.valmera.app.ui.tutor.attendance.viewmark;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;

import co.valmera.app.data.model.attendance.AttendanceItem;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.utils.Analytics;
import co.valmera.gca.R;

/**
 * The students of a class's attendance sheet, hosted by AttendanceActivity: each marked present or absent (when
 * editable), "mark all present", a pull to reload; the present ids to mark and the changed ids to update.
 */
public class AttendanceFragment extends BaseFragment implements AttendanceAdapter.OnItemClickListener {
    public static final String TAG = AttendanceFragment.class.getSimpleName();

    private AttendanceAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * False from refresh until the next setItems; the host reads it through isRefreshed.
     */
    private boolean refreshed;
    /**
     * Student id to isPresent as loaded; this is the baseline for getUpdatedItems.
     */
    private final HashMap<Integer, Integer> loadedMarks = new HashMap<>();
    private Listener listener;

    public static AttendanceFragment newInstance(boolean isEditable, int batchId, int timingId) {
        Bundle args = new Bundle();
        args.putBoolean("param_editable", isEditable);
        args.putInt("PARAM_BATCH_ID", batchId);
        args.putInt("PARAM_TIMING_ID", timingId);
        AttendanceFragment fragment = new AttendanceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attendance_list, container, false);
    }

    @Override
    public void setUp(View view) {
        // The hosting activity is cast to Listener, so an activity that does not implement it
        // fails here with a ClassCastException.
        listener = (Listener) getActivity();
        boolean editable = getArguments().getBoolean("param_editable");
        adapter = new AttendanceAdapter(getActivity(), new ArrayList<>(), editable, this);
        RecyclerView list = view.findViewById(R.id.rv_attendance);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(() -> listener.onRefreshRequested());
        CheckBox markAll = view.findViewById(R.id.cb_mark_all);
        markAll.setVisibility(editable ? View.VISIBLE : View.GONE);
        markAll.setOnCheckedChangeListener((button, checked) -> {
            // The choice is kept in the shared Analytics flag, which setItems reads for sheets
            // loaded later in mark mode; the adapter applies it on its next bind.
            Analytics.markAllAttendance = checked ? Analytics.YesNo.YES : Analytics.YesNo.NO;
            adapter.setMarkAllPending(true);
            adapter.notifyDataSetChanged();
        });
    }

    /** The sheet's rows; in mark mode the "mark all" choice applies to them. */
    public void setItems(ArrayList<AttendanceItem> items, boolean markMode) {
        loadedMarks.clear();
        // If a student id appears twice, the last row's mark is kept.
        for (AttendanceItem item : items) loadedMarks.put(item.getStudentId(), item.getIsPresent());
        // The saved mark-all choice applies only in mark mode, and only when it is YES.
        adapter.setMarkAllPending(markMode && Analytics.markAllAttendance == Analytics.YesNo.YES);
        adapter.updateItems(items);
        refreshed = true;
        swipeRefresh.setRefreshing(false);
    }

    /** A reload is on its way: marking waits for its rows. */
    public void refresh() {
        refreshed = false;
        swipeRefresh.setRefreshing(true);
    }

    public boolean isRefreshed() {
        return refreshed;
    }

    public AttendanceAdapter getAdapter() {
        return adapter;
    }

    public ArrayList<AttendanceItem> getItems() {
        // Uses the adapter's original items when there are any, and otherwise its current items.
        return adapter.getOriginalItems() == null ? adapter.items : adapter.getOriginalItems();
    }

    public JsonArray getSelectedItems() {
        JsonArray ids = new JsonArray();
        // A student counts as present only when isPresent equals YES's value; every other value
        // counts as absent.
        for (AttendanceItem item : getItems()) if (item.getIsPresent() == Analytics.YesNo.YES.getValue()) ids.add(item.getStudentId());
        return ids;
    }

    public JsonArray getUpdatedItems() {
        JsonArray ids = new JsonArray();
        for (AttendanceItem item : getItems()) {
            Integer loaded = loadedMarks.get(item.getStudentId());
            // A student missing from the loaded marks, or whose mark now differs from it, is sent
            // as changed; for example, someone loaded present and now marked absent is included.
            if (loaded == null || loaded != item.getIsPresent()) ids.add(item.getStudentId());
        }
        return ids;
    }

    /** A student's feedback on the class. */
    @Override
    public void onItemClick(AttendanceItem item) {
        // Tapping a row with no feedback does nothing.
        if (item.getFeedback() != null) Toast.makeText(getActivity(), item.getFeedback(), Toast.LENGTH_LONG).show();
    }

    public interface Listener {
        void onRefreshRequested();
    }
}
