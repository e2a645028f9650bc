/*
 * Reuses FeeListPresenter's behaviour unchanged for the payments listing and only narrows the view
 * type it accepts; the injected constructor passes its dependencies straight to the parent.
 */
package co.valmera.app.ui.screens.profile.payments;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.tutor.feemanagement.FeeListPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** The instalments listing: reminders for the tutor shown, paying with EzCred, the tax of upcoming instalments. */
public class ListingPresenter<V extends PaymentsListingView> extends FeeListPresenter<V> {

    @Inject
    public ListingPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }
}
