/*
 * Loads the server-backed filter options and hands them to EnquiryFilterView. Each fetch builds an
 * Observable of a Runnable: the network and list mapping run on the io scheduler. load then runs
 * the Runnable on the ui scheduler, where it works out the options, calls the view and finally
 * hides the empty sections. Subject and source options come from the enquiries themselves, and
 * assignees from the tutors list.
 */
package co.valmera.app.ui.tutor.enquiry.list.filter;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The options of the filter sections that depend on stored data: the subjects and sources of the
 * shown tutor's enquiries and the tutors leads can be assigned to.
 */
public class EnquiryFilterPresenter<V extends EnquiryFilterView> extends BasePresenter<V> {

    @Inject
    public EnquiryFilterPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchAllFilters() {
        // zipWith needs both requests to succeed; if either fails, no section gets options and one
        // error is reported.
        load(enquiries().zipWith(assignees(), (list, tutors) -> () -> {
            getView().showClassSubjects(distinct(list, Enquiry::getSubject));
            getView().showSources(distinct(list, Enquiry::getSource));
            getView().showAssignedTo(tutors);
        }));
    }

    public void fetchClassSubjects() {
        load(enquiries().map(list -> () -> getView().showClassSubjects(distinct(list, Enquiry::getSubject))));
    }

    public void fetchSources() {
        load(enquiries().map(list -> () -> getView().showSources(distinct(list, Enquiry::getSource))));
    }

    public void fetchAssignees() {
        load(assignees().map(tutors -> () -> getView().showAssignedTo(tutors)));
    }

    /** The shown tutor's enquiries ("view as", else the logged-in tutor's). */
    private Observable<ArrayList<Enquiry>> enquiries() {
        // A value of -1 means no "view as" tutor is chosen, so the logged-in tutor is used.
        int tutorId = getDataManager().getCaretakerTutorId() == -1 ? getDataManager().getTutorId() : getDataManager().getCaretakerTutorId();
        // Every search, filter, sort and paging argument is null, so the options come from
        // whatever unfiltered list the server returns.
        return getDataManager().getEnquiries(getDataManager().getAccessToken(), tutorId, null, null, null, null, null, null, null,
                null, null, null, null, null, null).map(model -> model.getEnquiryModel().getEnquiries());
    }

    private Observable<ArrayList<NameId>> assignees() {
        return getDataManager().getTutors(getDataManager().getAccessToken()).map(model -> {
            ArrayList<NameId> tutors = new ArrayList<>();
            // Each tutor becomes a NameId of its name and tutor id.
            for (TutorBaseModel tutor : model.getGetTutors().getTutorsList()) tutors.add(new NameId(tutor.getName(), tutor.getTutorId()));
            return tutors;
        });
    }

    /** The different non-empty texts of the field, in the order first met, numbered from 1. */
    private static ArrayList<NameId> distinct(ArrayList<Enquiry> list, Function<Enquiry, String> field) {
        // LinkedHashSet drops repeats and keeps the order in which texts first appear. For
        // example, subjects Maths, empty, Physics, Maths give Maths as 1 and Physics as 2. The
        // numbers follow position, so they can shift when the enquiries change.
        Set<String> texts = new LinkedHashSet<>();
        for (Enquiry enquiry : list) if (!TextUtils.isEmpty(field.apply(enquiry))) texts.add(field.apply(enquiry));
        ArrayList<NameId> options = new ArrayList<>();
        for (String text : texts) options.add(new NameId(text, options.size() + 1));
        return options;
    }

    /** Runs the fetch, then shows its result on the main thread and hides the sections left empty. */
    private void load(Observable<Runnable> fetch) {
        getCompositeDisposable().add(fetch.subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(show -> {
                    // Without an attached view the result is dropped, because the Runnable calls
                    // getView.
                    if (!isViewAttached()) return;
                    show.run();
                    // Runs after every successful fetch, so sections that got no options are
                    // hidden.
                    getView().hideEmptySections();
                }, e -> {
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_ENQUIRY_FILTERS");
                }));
    }
}
