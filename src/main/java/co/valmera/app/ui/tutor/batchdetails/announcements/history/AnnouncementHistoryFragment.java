/*
 * Lists announcements for either a batch, found by its code, or an online course, found by its id.
 * Each one is drawn as a row in a plain LinearLayout, and all rows are rebuilt whenever the held
 * list changes. setUp reads the arguments, sets the add button's visibility and starts the fetch.
 * The host activity must implement AnnouncementListener, since row taps and the add button cast
 * getActivity to it. The host keeps the list current through addNewAnnouncement, onNoticeDeleted
 * and onNoticeUpdated, and can push new batch details or co-owner settings after creation.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.notices.history.NoticeHistoryItem;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;
import co.valmera.app.utils.Analytics;
import co.valmera.gca.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A batch's (or an online course's) announcements tab, newest first: one opens its preview (the host screen's); the
 * batch's owner, or a co-owner allowed announcements, adds one through the composer; for a course, its tutors.
 */
public class AnnouncementHistoryFragment extends BaseFragment {
    public static final String TAG = AnnouncementHistoryFragment.class.getSimpleName();

    private String batchCode;
    private String batchName;
    private int ownerId;
    /**
     * -1 means batch mode; any other value switches loading, permission checks and the composer
     * over to the course.
     */
    private int courseId = -1;
    private BatchCoownerSettings coownerSettings;
    private final ArrayList<NoticeHistoryItem> notices = new ArrayList<>();
    /**
     * The fetch started in setUp; it is disposed in onDestroyView so no reply arrives once the
     * view is gone.
     */
    private Disposable loading;
    private View root;

    public static AnnouncementHistoryFragment newInstance(String batchCode, int ownerId, BatchCoownerSettings coownerSettings, String batchName) {
        Bundle args = new Bundle();
        args.putString("PARAM_BATCH_CODE", batchCode);
        args.putInt("PARAM_BATCH_OWNER_ID", ownerId);
        args.putParcelable("param_coowner_settings", coownerSettings);
        args.putString("PARAM_BATCH_NAME", batchName);
        AnnouncementHistoryFragment fragment = new AnnouncementHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** An online course's announcements (the course page's tab). */
    public static AnnouncementHistoryFragment newInstance(boolean isOnlineCourse, int courseId) {
        Bundle args = new Bundle();
        // A false flag stores -1, which setUp treats as batch mode.
        args.putInt("PARAM_COURSE_ID", isOnlineCourse ? courseId : -1);
        AnnouncementHistoryFragment fragment = new AnnouncementHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_announcement_history, container, false);
    }

    @Override
    public void setUp(View view) {
        root = view;
        batchCode = getArguments().getString("PARAM_BATCH_CODE");
        ownerId = getArguments().getInt("PARAM_BATCH_OWNER_ID");
        batchName = getArguments().getString("PARAM_BATCH_NAME");
        courseId = getArguments().getInt("PARAM_COURSE_ID", -1);
        // Settings already pushed through setCoownerSettings take precedence over the ones in the
        // arguments.
        if (coownerSettings == null) coownerSettings = getArguments().getParcelable("param_coowner_settings");
        View add = view.findViewById(R.id.b_add_announcement);
        add.setVisibility(canAnnounce() ? View.VISIBLE : View.GONE);
        add.setOnClickListener(v -> onAddNoticeClicked());
        DataManager dataManager = getBaseActivity().dataManager;
        loading = (courseId != -1 ? dataManager.getCourseNotices(dataManager.getAccessToken(), courseId)
                : dataManager.getBatchNotices(dataManager.getAccessToken(), batchCode))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reply -> {
                    notices.clear();
                    notices.addAll(reply.getData());
                    showNotices();
                }, e -> onErrorRes(R.string.api_default_error));
    }

    private boolean canAnnounce() {
        DataManager dataManager = getBaseActivity().dataManager;
        // Only tutors qualify. Among them, any tutor of a course qualifies, as does the batch
        // owner or a co-owner whose announcement permission is YES. A tutor who is neither owner
        // nor co-owner of a batch, with null settings, is refused.
        return dataManager.getUserType() == Analytics.UserType2.TUTOR.getValue() && (courseId != -1 || ownerId == dataManager.getTutorId()
                || coownerSettings != null && coownerSettings.getAnnouncementPermission() == Analytics.YesNo.YES.getValue());
    }

    private void showNotices() {
        // A reply or host callback after onDestroyView finds root null and only updates the held
        // list.
        if (root == null) return;
        LinearLayout list = root.findViewById(R.id.ll_announcements);
        // All rows are discarded and rebuilt each time, so the layout always mirrors the list's
        // order.
        list.removeAllViews();
        for (NoticeHistoryItem notice : notices) {
            View row = getLayoutInflater().inflate(R.layout.item_announcement, list, false);
            ((TextView) row.findViewById(R.id.tv_announcement_text)).setText(notice.getDescription());
            ((TextView) row.findViewById(R.id.tv_announcement_details)).setText(notice.getTutorName());
            row.setOnClickListener(v -> ((AnnouncementListener) getActivity()).openAnnouncementPreview(notice));
            list.addView(row);
        }
        root.findViewById(R.id.tv_no_announcements).setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The composer for a new announcement of the batch, when the batch's Pro plan allows it. */
    public void onAddNoticeClicked() {
        // The host decides whether the fragment may act; when it says no, the click does nothing.
        if (!((AnnouncementListener) getActivity()).isFragmentActive()) return;
        // The permission is checked again at click time because setCoownerSettings or
        // updateBatchInfo may have changed the inputs since the button was shown.
        if (!canAnnounce()) {
            onErrorRes(R.string.faculty_access_error);
            return;
        }
        if (courseId != -1) {
            startActivity(new Intent(getActivity(), CreateMessageActivity.class).putExtra("param_message_type", "type_online_course_announcement")
                    .putExtra("PARAM_COURSE_ID", courseId).putExtra("PARAM_IS_ONLINE_COURSE", true));
            return;
        }
        startActivity(new Intent(getActivity(), CreateMessageActivity.class).putExtra("param_message_type", "type_announcement")
                .putExtra("PARAM_BATCH_CODE", batchCode).putExtra("PARAM_BATCH_NAME", batchName));
    }

    public void addNewAnnouncement(NoticeHistoryItem notice) {
        if (notice == null) return;
        // New announcements go to the front, matching the newest-first order; a null notice is
        // ignored.
        notices.add(0, notice);
        showNotices();
    }

    public void onNoticeDeleted(NoticeHistoryItem notice) {
        int at = indexOf(notice);
        if (at >= 0) notices.remove(at);
        showNotices();
    }

    public void onNoticeUpdated(NoticeHistoryItem notice) {
        int at = indexOf(notice);
        if (at >= 0) notices.set(at, notice);
        showNotices();
    }

    private int indexOf(NoticeHistoryItem notice) {
        // Matches by id rather than by object, so an edited copy from another screen still finds
        // its row. A null notice or an unknown id gives -1, and the list is left unchanged.
        for (int i = 0; notice != null && i < notices.size(); i++) if (notices.get(i).getId() == notice.getId()) return i;
        return -1;
    }

    public void updateBatchInfo(String batchCode, int ownerId) {
        this.batchCode = batchCode;
        this.ownerId = ownerId;
        // Writing into the arguments keeps the new batch for a later setUp, which reads the batch
        // code and owner from there.
        if (getArguments() != null) {
            getArguments().putString("PARAM_BATCH_CODE", batchCode);
            getArguments().putInt("PARAM_BATCH_OWNER_ID", ownerId);
        }
    }

    public void setCoownerSettings(BatchCoownerSettings coownerSettings) {
        this.coownerSettings = coownerSettings;
        // Before the view exists, only the field is set; setUp then skips the arguments' copy and
        // sets the button according to these settings.
        if (root != null) root.findViewById(R.id.b_add_announcement).setVisibility(canAnnounce() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        if (loading != null) loading.dispose();
        root = null;
        super.onDestroyView();
    }

    /** The batch screen: it previews an announcement, behind the batch's Pro gate. */
    public interface AnnouncementListener {
        void openAnnouncementPreview(NoticeHistoryItem item);

        boolean isFragmentActive();
    }
}
