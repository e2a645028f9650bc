/*
 * Holds the homework form's checks that need the session or the clock: whether voice notes are on
 * for the current user, and whether a picked due date and time already lie in the past.
 */
package co.valmera.app.ui.tutor.batch.homework.create;

import java.util.Calendar;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.AttachmentPresenter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** The homework form's rules: the deadline may not be past, and the tutor's voice notes. */
public class HomeworkCreateUpdatePresenter<V extends HomeworkCreateUpdateView> extends AttachmentPresenter<V> {
    private String batchId;

    @Inject
    public HomeworkCreateUpdatePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    /** Voice notes are the tutors'. */
    public int getVoiceNoteEnabled() {
        return isTutor() ? Analytics.YesNo.YES.getValue() : Analytics.YesNo.NO.getValue();
    }

    /** Whether the day with that time is already past. */
    public boolean isPastTime(Calendar day, int hour, int minutes) {
        // Cloned so that the caller's Calendar is not changed.
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minutes);
        // Seconds and milliseconds come from the given day unchanged. Today at 10:30, checked at
        // 10:31, is past.
        return time.getTimeInMillis() < System.currentTimeMillis();
    }
}
