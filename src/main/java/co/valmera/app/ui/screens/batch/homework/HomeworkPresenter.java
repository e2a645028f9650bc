/*
 * Presenter for a batch's homework page. fetchHomework zips a page of homeworks with the matching
 * submissions, and rows turns them into list items with a status per homework and month headers.
 * page, loaded, total and lastMonth carry across calls, so later pages continue the count and the
 * headers. A clear request resets them. Results reach the view through onHomeworkLoaded along with
 * the clear flag.
 */
package co.valmera.app.ui.screens.batch.homework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.homework.AssignmentStudentDetail;
import co.valmera.app.data.model.homework.AssignmentStudentInfoModel;
import co.valmera.app.data.model.homework.HomeworkDateItem;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A batch's homework list, latest deadline first, by pages, with a header before each month. A tutor sees every
 * homework with how many of its students have submitted; a student or parent (the selected child) sees those given
 * to the student, with the student's own status.
 */
public class HomeworkPresenter<V extends HomeworkView> extends BasePresenter<V> {
    private static final int PAGE_SIZE = 20;

    private boolean loading;
    private int page;
    private int loaded;
    private int total;
    private String lastMonth;

    @Inject
    public HomeworkPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** "3/10 submitted": how many of the homework's students have sent their answers. */
    public static String submissionsText(int submitted, int students) {
        return submitted + "/" + students + " submitted";
    }

    /** Whether a submission's status counts as sent (submitted, approved or rejected). */
    public static boolean isSent(String status) {
        // The check is case-insensitive and null counts as not sent. So "Pending" and "NOT
        // SUBMITTED" are unsent, and any other text counts as sent.
        return status != null && !status.equalsIgnoreCase("pending") && !status.equalsIgnoreCase("not submitted");
    }

    public String formatDate(long date, String pattern) {
        return DateUtils2.formatDate(date, pattern);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMore() {
        // With 45 homeworks and pages of 20, loaded runs 20, 40, 45, and more remain until it
        // reaches 45.
        return loaded < total;
    }

    /** A tutor who owns the batch, or a co-owner allowed to manage its homework, sets homework. */
    public boolean canManage(int ownerId, int homeworkPermission) {
        // This is never true for a student or parent. A permission value of 1 is enough for a
        // tutor; any other value requires ownerId to match the tutor's id.
        return isTutor() && (ownerId == getDataManager().getTutorId() || homeworkPermission == 1);
    }

    private Integer studentId() {
        // A tutor passes null as the student filter.
        if (isTutor()) return null;
        return isParent() ? getDataManager().getSelectedStudentId() : getDataManager().getStudentId();
    }

    public void fetchHomework(int batchId, boolean clear) {
        loading = true;
        // clear restarts at page 1; otherwise the request asks for the page after the last one
        // received.
        int next = clear ? 1 : page + 1;
        String token = getDataManager().getAccessToken();
        getCompositeDisposable().add(Observable.zip(getDataManager().getHomeworks(token, batchId, next, PAGE_SIZE),
                        getDataManager().getHomeworkSubmissions(token, null, batchId, studentId(), null, null, null, null), (homeworks, submissions) -> {
                            // Paging state changes only when both calls succeed. It is set on the
                            // io thread, before the rows are built.
                            page = next;
                            loaded = (clear ? 0 : loaded) + homeworks.getData().size();
                            total = homeworks.getCount();
                            // Clearing forgets the last month, so the first row of a fresh list
                            // always gets a header.
                            if (clear) lastMonth = null;
                            return rows(homeworks.getData(), submissions.getData());
                        })
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(items -> {
                    loading = false;
                    if (isViewAttached()) getView().onHomeworkLoaded(items, clear);
                }, e -> {
                    loading = false;
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_BATCH_HOMEWORK");
                }));
    }

    private ArrayList<HomeworkDateItem> rows(ArrayList<HomeworkDateItem> homeworks, ArrayList<AssignmentStudentInfoModel> submissions) {
        Map<Integer, int[]> counts = new HashMap<>();   // homework id -> {sent, students}
        Map<Integer, String> own = new HashMap<>();     // homework id -> the student's status
        for (AssignmentStudentInfoModel submission : submissions) {
            // Every submission counts toward the homework's students, and only sent ones raise the
            // first slot. For example, submitted, pending and approved give 2/3.
            int[] count = counts.computeIfAbsent(submission.getHomeworkId(), id -> new int[2]);
            if (isSent(submission.getStatus())) count[0]++;
            count[1]++;
            // This keeps the last status seen for each homework; student and parent rows read
            // their status from here.
            own.put(submission.getHomeworkId(), submission.getStatus());
        }
        ArrayList<HomeworkDateItem> rows = new ArrayList<>();
        for (HomeworkDateItem homework : homeworks) {
            if (isTutor()) {
                // A homework with no submissions reads "0/0 submitted".
                int[] count = counts.containsKey(homework.getId()) ? counts.get(homework.getId()) : new int[2];
                homework.setStatus(submissionsText(count[0], count[1]), null);
            } else if (own.containsKey(homework.getId())) {
                String status = own.get(homework.getId());
                homework.setStatus(AssignmentStudentDetail.statusValueOf(status), AssignmentStudentDetail.statusColorOf(status));
            } else {
                continue;   // not given to this student
            }
            String month = formatDate(homework.getSortByDateLong(), "MMM yyyy");
            // lastMonth persists across pages, so a month split between two pages gets only one
            // header. A header goes before the first row of each new month.
            if (!month.equals(lastMonth)) rows.add(HomeworkDateItem.header(homework.getSortByDateLong()));
            lastMonth = month;
            rows.add(homework);
        }
        return rows;
    }
}
