/*
 * Presenter for the fees hub. fetchTutors zips the logged-in tutor's record with the tutors who
 * list that tutor as a caretaker, and returns one model with the logged-in tutor first. Choosing a
 * tutor stores the id through DataManager and fetches that tutor's fee settings to store the tax.
 * Only then does it tell the view to load the tabs, whether the fetch worked or not.
 */
package co.valmera.app.ui.tutor.payments;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The payments screen: the tutors a tutor may view the fees of (themself first, then those whose caretakers include
 * them) and the one chosen, kept across the screen's restarts.
 */
public class MvpPresenter<V extends MvpView> extends BasePresenter<V> {

    @Inject
    public MvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchTutors() {
        String token = getDataManager().getAccessToken();
        int me = getLoggedInTutorId();
        getCompositeDisposable().add(Observable.zip(getDataManager().getTutor(token, me), getDataManager().getCaretakerTutors(token, me),
                        (own, others) -> {
                            List<TutorBaseModel> tutors = others.getData();
                            // Removes the logged-in tutor from the caretaker list, so they do not
                            // appear twice once added at the top.
                            tutors.removeIf(tutor -> tutor.getTutorId() == me);
                            // If the tutor response has no data, the list is left without the
                            // logged-in tutor.
                            if (own.getData() != null) tutors.add(0, new Gson().fromJson(own.getData(), TutorBaseModel.class));
                            // The caretaker response is returned with its list edited in place,
                            // the same list obtained from getData above.
                            return others;
                        })
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> {
                    if (isViewAttached()) getView().onTutorsFetched(model);
                }, e -> {
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_TUTORS");
                }));
    }

    public int getLoggedInTutorId() {
        return getDataManager().getTutorId();
    }

    /**
     * Stores the id only, without fetching fee settings or loading the tabs.
     */
    public void saveCaretakerTutorId(int tutorId) {
        getDataManager().setCaretakerTutorId(tutorId);
    }

    /** The tutor whose fees the tabs show (-1: the logged-in tutor); the tabs load once that tutor's tax is known. */
    public void setSelectedTutorId(int tutorId) {
        getDataManager().setCaretakerTutorId(tutorId);
        // -1 stands for the logged-in tutor, so that tutor's fee settings are fetched.
        getCompositeDisposable().add(getDataManager().getFeeSettings(getDataManager().getAccessToken(), tutorId == -1 ? getLoggedInTutorId() : tutorId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(settings -> {
                    // The tax is stored even if the view is gone, so later screens read the chosen
                    // tutor's tax.
                    getDataManager().setTax(settings.getFeeSettings().getTax());
                    if (isViewAttached()) getView().loadPaymentTabs();
                }, e -> {
                    if (!isViewAttached()) return;
                    // On failure the tabs still load, using whatever tax was stored before.
                    getView().loadPaymentTabs();
                    handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_FEE_SETTINGS");
                }));
    }

    public ArrayList<HelpVideoData> getHelpVideos() {
        return getDataManager().getHelpVideos();
    }
}
