/*
 * Backs the lead screens: creating an enquiry, then its first activity; loading tutors as NameId
 * choices; and assigning a selection of enquiries to one of them. The tutor list is kept in people
 * so that an assignment can also store the assignee's name, which only works once loadItems has
 * finished. An assignment updates the enquiries one after another and reports once, after all are
 * written. Every request goes through run, which drops results and errors once the view has
 * detached.
 */
package co.valmera.app.ui.tutor.enquiry.leads;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
 * Adds an enquiry to a tutor's enquiries (with its first follow-up), lists the tutors a lead can be
 * assigned to and assigns the enquiries the list screen selected (some by id, or all that match its
 * search and filters but the deselected ones).
 */
public class LeadPresenter<V extends LeadView> extends BasePresenter<V> {
    /**
     * Filled by loadItems, which replaces it on each load; read by submitAssignment to look up the
     * assignee's name.
     */
    private final ArrayList<NameId> people = new ArrayList<>();

    @Inject
    public LeadPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** The tutor whose enquiries the list shows ("view as"), and the logged-in tutor's own id. */
    public int getSelectedPosition() {
        return getDataManager().getCaretakerTutorId();
    }

    public int getDefaultPosition() {
        return getDataManager().getTutorId();
    }

    /** Owners may add a person to assign leads to; faculty may not. */
    public boolean canAddNew() {
        return !isFaculty();
    }

    public void loadItems() {
        run(getDataManager().getTutors(getDataManager().getAccessToken()).map(model -> {
            ArrayList<NameId> list = new ArrayList<>();
            for (TutorBaseModel tutor : model.getGetTutors().getTutorsList()) list.add(new NameId(tutor.getName(), tutor.getTutorId()));
            return list;
        }), list -> {
            people.clear();
            people.addAll(list);
            getView().showItems(list);
        }, "API_TUTORS");
    }

    /** Stores the enquiry for the tutor (-1: the logged-in one); a chosen follow-up becomes its first activity. */
    public void saveEnquiry(Enquiry enquiry, int tutorId) {
        String token = getDataManager().getAccessToken();
        // Gson writes every field of the enquiry; id is removed so the body carries none.
        JsonObject body = new Gson().toJsonTree(enquiry).getAsJsonObject();
        body.remove("id");
        // A tutorId of -1 resolves to the logged-in tutor's id.
        body.addProperty("tutorId", tutorId == -1 ? getDataManager().getTutorId() : tutorId);
        // Without a follow-up type, the follow-up time is removed too, so a time is never sent on
        // its own.
        boolean hasFollowup = !TextUtils.isEmpty(enquiry.getRecentFollowUpType());
        if (hasFollowup) body.addProperty("recentFollowUpStatus", "created");
        else body.remove("recentFollowUpTime");
        // The activity is added only after the enquiry exists, using the id from the create reply.
        // Without a follow-up, the chain goes straight to finishWithResult.
        run(getDataManager().createEnquiry(token, body).flatMap(saved -> {
            if (!hasFollowup) return Observable.just(true);
            JsonObject activity = new JsonObject();
            activity.addProperty("type", enquiry.getRecentFollowUpType());
            activity.addProperty("endTime", enquiry.getRecentFollowUpTime());
            activity.addProperty("status", "created");
            return getDataManager().addEnquiryActivity(token, saved.getData().getId(), activity).map(added -> true);
        }), done -> getView().finishWithResult(), "API_ADD_ENQUIRY");
    }

    /** Assigns the selection the list screen sent (param_send_json) to the person with the id in "assignedTo". */
    public void submitAssignment(JsonObject json) {
        String token = getDataManager().getAccessToken();
        JsonObject body = new JsonObject();
        body.add("assignedLead", json.get("assignedTo"));
        for (NameId person : people)
            if (person.getItemId().equals(json.get("assignedTo").getAsString())) body.addProperty("assignedLeadName", person.getName());
        Observable<List<Integer>> ids;
        // When all are selected, the server is queried again with the same search and filters, and
        // the deselected ids are dropped from the reply.
        if (json.get("isAllSelected").getAsBoolean()) {
            Set<Integer> deselected = new HashSet<>(ints(json.get("deSelectedArray")));
            // -1 means the list shows the logged-in tutor's own enquiries.
            int tutorId = getSelectedPosition() == -1 ? getDefaultPosition() : getSelectedPosition();
            // Empty filters go as null. endDate is widened to the last millisecond of that day, so
            // a value D becomes D + "T23:59:59.999Z" and enquiries from that day are included.
            ids = getDataManager().getEnquiries(token, tutorId, text(json, "search"), strings(json.get("status")),
                    strings(json.get("followUpType")), strings(json.get("activitystatus")), strings(json.get("source")),
                    strings(json.get("subject")), strings(json.get("assignedLead")), text(json, "startDate"),
                    text(json, "endDate") == null ? null : text(json, "endDate") + "T23:59:59.999Z", null, null, null, null)
                    .map(model -> {
                        List<Integer> all = new ArrayList<>();
                        // Only the enquiries in this single reply are considered.
                        for (Enquiry enquiry : model.getEnquiryModel().getEnquiries())
                            if (!deselected.contains(enquiry.getId())) all.add(enquiry.getId());
                        return all;
                    });
        } else {
            // Otherwise exactly the listed ids are assigned, in their given order.
            ids = Observable.just(ints(json.get("selectedArray")));
        }
        // concatMap updates one enquiry at a time, in order. The first failure stops the rest,
        // while earlier updates stay. toList waits for all of them, so the screen finishes once.
        // An empty id list still completes and finishes.
        run(ids.flatMapIterable(list -> list).concatMap(id -> getDataManager().updateEnquiry(token, id, body)).toList().toObservable(),
                done -> getView().finishWithResult(), "API_ASSIGN_LEAD");
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        // An empty string counts as absent, so no empty filter is sent.
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? null : value.getAsString();
    }

    private static List<String> strings(JsonElement array) {
        // A missing, non-array or empty value gives null rather than an empty list; for example,
        // [] gives null and ["a"] gives [a].
        if (array == null || !array.isJsonArray() || array.getAsJsonArray().size() == 0) return null;
        List<String> values = new ArrayList<>();
        for (JsonElement value : array.getAsJsonArray()) values.add(value.getAsString());
        return values;
    }

    private static List<Integer> ints(JsonElement array) {
        List<Integer> values = new ArrayList<>();
        // A missing or non-array value gives an empty list, so a missing selectedArray assigns
        // nothing.
        if (array != null && array.isJsonArray()) for (JsonElement value : (JsonArray) array) values.add(value.getAsInt());
        return values;
    }

    private <T> void run(Observable<T> call, io.reactivex.functions.Consumer<T> onDone, String api) {
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(result -> {
                    if (isViewAttached()) onDone.accept(result);
                }, e -> {
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, api);
                }));
    }
}
