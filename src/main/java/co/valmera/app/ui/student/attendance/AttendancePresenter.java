/*
 * Loads one month of a student's attendance a page at a time and sends ratings back. The month
 * comes from selectedDate and the student from studentId, which prefers a handed-in student. page,
 * loaded and total track paging, and fetching marks a request in flight for the view to check.
 */
package co.valmera.app.ui.student.attendance;

import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Calendar;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.attendance.StudentAttendance;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.rx.SchedulerProvider;

/**
 * A student's attendance in a batch, month by month in pages: the student's own (student, parent: the selected
 * child) or, for a tutor, the student handed in (view only). Students and parents rate the classes attended.
 */
public class AttendancePresenter<V extends AttendanceView> extends BasePresenter<V> {
    private static final int PAGE_SIZE = 20;

    private Calendar selectedDate = Calendar.getInstance();
    private StudentBaseModel student;
    private boolean fetching;
    /**
     * page is the last page received, counting from 1. loaded counts the rows so far, and total is
     * the month's count from the server.
     */
    private int page;
    private int loaded;
    private int total;

    @Inject
    public AttendancePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public Calendar getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(Calendar selectedDate) {
        this.selectedDate = selectedDate;
    }

    public void setStudent(StudentBaseModel student) {
        this.student = student;
    }

    public boolean isFetching() {
        return fetching;
    }

    public void setFetching(boolean fetching) {
        // Only the error path of fetchAttendance clears fetching. After a page arrives, it stays
        // set until this is called.
        this.fetching = fetching;
    }

    public boolean hasMoreItems() {
        // With 40 loaded out of 45, another page is due.
        return loaded < total;
    }

    /** A tutor looking at a student's history only reads it. */
    public boolean isViewOnly() {
        // Also true for anyone who was handed a student, not only for tutors.
        return student != null || isTutor();
    }

    /** The tutors' remarks are for tutors. */
    public boolean canViewRemarks() {
        return isTutor();
    }

    public boolean canSubmitFeedback() {
        return !isViewOnly();
    }

    /** "2024-03-05" gives "Tue, 05 Mar". */
    public String getFormattedDate(String date) {
        return DateUtils2.convertDateFormat(date, "yyyy-MM-dd", "EEE, dd MMM");
    }

    private int studentId() {
        // A handed-in student comes first. Otherwise a parent gets the selected child, and anyone
        // else the user's own student id.
        if (student != null) return student.getStudentId();
        return isParent() ? getDataManager().getSelectedStudentId() : getDataManager().getStudentId();
    }

    /** The selected month's first page (clear) or its next page. */
    public void fetchAttendance(int batchId, boolean clear) {
        fetching = true;
        // clear starts again at page 1; otherwise, with page 2 loaded, it asks for page 3.
        int nextPage = clear ? 1 : page + 1;
        // The month is read from selectedDate at call time: 5 March 2024 gives "2024-03".
        String month = DateUtils2.formatDate(selectedDate.getTime(), "yyyy-MM");
        getCompositeDisposable().add(getDataManager().getStudentAttendance(getDataManager().getAccessToken(), batchId, studentId(), month, nextPage, PAGE_SIZE)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    // A reply that arrives after the view has gone changes no counters.
                    if (!isViewAttached()) return;
                    page = nextPage;
                    // On clear, loaded restarts from this page's size; otherwise the size is added
                    // to it.
                    loaded = (clear ? 0 : loaded) + reply.getData().getStudentAttendances().size();
                    total = reply.getData().getMonthTotalCount();
                    getView().onAttendanceFetched(reply.getData(), clear);
                }, e -> {
                    fetching = false;
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_STUDENT_ATTENDANCE");
                }));
    }

    public void submitFeedback(int batchId, StudentAttendance attendance) {
        JsonObject body = new JsonObject();
        // Sends only the rating and feedback from the attendance. On success the view gets back
        // the same object.
        body.addProperty("rating", attendance.getRating());
        body.addProperty("feedback", attendance.getFeedback());
        getCompositeDisposable().add(getDataManager().updateAttendance(getDataManager().getAccessToken(), attendance.getId(), body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    if (isViewAttached()) getView().onFeedbackSubmitted(attendance);
                }, e -> {
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_ATTENDANCE_FEEDBACK");
                }));
    }
}
