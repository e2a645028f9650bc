/*
 * Gives the stand-alone tab screen a presenter with nothing of its own; all it offers, including
 * the session held by the data manager, comes from BasePresenter.
 */
package co.valmera.app.ui.common.dynamicscreen;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** The stand-alone tab screen's presenter: the session decides which variant of a tab (tutor's or student's) it hosts. */
public class DynamicScreenPresenter<V extends DynamicScreenView> extends BasePresenter<V> {
    @Inject
    public DynamicScreenPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }
}
