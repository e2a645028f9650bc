package co.valmera.app.ui.tutor.schedule.event.create;

import java.util.Calendar;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** Checks the times a schedule form picks. */
public class Presenter<V extends CreateEventView> extends BasePresenter<V> {

    @Inject
    public Presenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** True (the time is refused) when that hour and minute of the calendar's day has already passed. */
    public boolean validateTime(Calendar calendar, int hour, int minute) {
        Calendar time = (Calendar) calendar.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time.before(Calendar.getInstance());
    }
}
