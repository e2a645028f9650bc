/*
 * Loads the data for the caretaker screen and saves the choice. fetchTutors zips the tutor's own
 * record with all tutors, so the view gets one callback only after both replies arrive; the
 * combiner fills the ticked id set and drops the tutor from the list. saveCaretakers sends the ids
 * as the tutor's caretakerIds. Both calls report errors through handleApiError.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.caretaker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/** The logged-in tutor's caretakers: the other tutors, those named in the tutor's caretakerIds ticked; saving names them. */
public class CaretakerSettingsPresenter<V extends CaretakerSettingsView> extends BasePresenter<V> {

    @Inject
    public CaretakerSettingsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchTutors() {
        String token = getDataManager().getAccessToken();
        int me = getDataManager().getTutorId();
        // Made per call and filled inside the combiner, then passed with the list to the view.
        Set<Integer> chosen = new HashSet<>();
        getCompositeDisposable().add(Observable.zip(getDataManager().getTutor(token, me), getDataManager().getTutors(token), (own, all) -> {
                    // A missing data object, a missing key or a non-array value leaves the set
                    // empty, so no tutor starts ticked.
                    JsonElement ids = own.getData() == null ? null : own.getData().get("caretakerIds");
                    if (ids != null && ids.isJsonArray()) for (JsonElement id : ids.getAsJsonArray()) chosen.add(id.getAsInt());
                    // Copied so that removing the tutor does not alter the reply's own list.
                    List<TutorBaseModel> others = new ArrayList<>(all.getData());
                    others.removeIf(tutor -> tutor.getTutorId() == me);
                    return others;
                })
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(others -> {
                    if (isViewAttached()) getView().showTutors(others, chosen);
                }, e -> {
                    // Errors that are not a RetrofitException reach handleApiError as null.
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_TUTORS");
                }));
    }

    public void saveCaretakers(List<Integer> tutorIds) {
        JsonArray ids = new JsonArray();
        // For example, ids 4 and 9 give the body {"caretakerIds":[4,9]}; an empty pick sends an
        // empty array.
        for (int id : tutorIds) ids.add(id);
        JsonObject body = new JsonObject();
        body.add("caretakerIds", ids);
        getCompositeDisposable().add(getDataManager().updateTutor(getDataManager().getAccessToken(), getDataManager().getTutorId(), body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    if (isViewAttached()) getView().onCaretakersSaved();
                }, e -> {
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_CARETAKERS");
                }));
    }
}
