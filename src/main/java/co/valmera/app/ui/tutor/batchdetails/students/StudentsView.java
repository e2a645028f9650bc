/*
 * Implemented by the screen that shows the list. Presenter calls showSwipeRefresh and
 * hideSwipeRefresh around each page load and passes the page to onStudentsLoaded. After a change
 * it calls BaseView's loading methods and then onRetry.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.ui.base.BaseView;

/** A list of a batch's or course's students or join requests (StudentsFragment). */
public interface StudentsView extends BaseView {
    /** 1 for the active students' page, 0 for the inactive ones' (and the join requests). */
    Integer getIsActive();

    /**
     * Called once per page, with that page's rows and the active and inactive counts.
     */
    void onStudentsLoaded(StudentListModel.StudentList response);

    /** After a join request was answered: accepted or declined, with or without a search running. */
    void onContactsAdded(boolean emptyBatch, boolean isFilterApplied);

    /** After a student was changed (removed, made active or inactive): the list again and the other screens told. */
    void onRetry();

    void reloadStudents();

    void showSwipeRefresh();

    void hideSwipeRefresh();
}
