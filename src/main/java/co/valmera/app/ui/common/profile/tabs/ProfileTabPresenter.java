/*
 * Loads the rows behind a profile's tabs and the batch changes made from them. Every request
 * builds an Rx Observable from DataManager calls that carry the current access token, and run
 * subscribes it. run delivers the result to the view only while the view is attached. The info tab
 * chains four steps: the users record, its sections, each section filled from that record, then
 * the student's status and parent rows. Rows are plain JsonObjects told apart by the "row" field,
 * which InfoFragment switches on.
 */
package co.valmera.app.ui.common.profile.tabs;

import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.studentprofile.MetaData;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The rows of a profile's tabs. The info tab: the sections the server defines for the user's type ("profile_sections",
 * by position), each field's value read from the users record by its key; for a student also their parent and, for
 * staff who manage students, the student's status. The batches tab: a student's batches (the students record's
 * batchIds) or a tutor's. The other tabs: the records of a collection that name the user.
 */
public class ProfileTabPresenter<V extends ProfileTabView> extends BasePresenter<V> {
    @Inject
    public ProfileTabPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** Staff who run the institute manage its students; faculty do not. */
    public boolean canManage() {
        // A user who is a tutor and not faculty; faculty and non-tutors both get false.
        return isTutor() && !isFaculty();
    }

    public boolean isOwnProfile(MetaData metaData) {
        return metaData.getUserId() == getDataManager().getUserId();
    }

    public void fetchRecords(String collection, Map<String, String> filters) {
        run(records(collection, filters), rows -> getView().showRecords(rows));
    }

    public void fetchInfo(MetaData metaData) {
        String token = getDataManager().getAccessToken();
        Observable<JsonObject> user = getDataManager().getProfileUser(token, metaData.getUserId()).map(r -> r.getData());
        // Sections are requested only after the user record arrives, so the view gets one result
        // holding every row, or an error if any step fails.
        run(user.flatMap(u -> records("profile_sections", filter("userType", metaData.getType(), "_sort", "position"))
                .flatMap(sections -> {
                    ArrayList<JsonObject> rows = new ArrayList<>();
                    // fill changes each section object in place and returns it.
                    for (JsonObject section : sections) rows.add(fill(section, u));
                    return studentRows(metaData, rows);
                })
                .map(rows -> Pair.create(text(u, "name"), rows))), named -> getView().showInfo(named.first, named.second));
    }

    /** The section with each field's value taken from the users record by the field's key. */
    private static JsonObject fill(JsonObject section, JsonObject user) {
        // Marks the row as a section, so InfoFragment titles it by sectionName and allows editing.
        section.addProperty("row", "section");
        JsonElement fields = section.get("subSections");
        if (fields != null && fields.isJsonArray()) {
            for (JsonElement field : fields.getAsJsonArray()) {
                JsonObject item = field.getAsJsonObject();
                String key = text(item, "key");
                // A field without a "key", a key the user record lacks, or a null there leaves no
                // "value", which InfoFragment shows as "-".
                if (key != null && user.has(key) && !user.get(key).isJsonNull()) item.addProperty("value", user.get(key).getAsString());
            }
        }
        return section;
    }

    private Observable<ArrayList<JsonObject>> studentRows(MetaData metaData, ArrayList<JsonObject> rows) {
        // With no student (id -1), or for a user who neither manages students nor is a parent, the
        // section rows go out unchanged.
        if (metaData.getStudentId() == -1 || !(canManage() || isParent())) return Observable.just(rows);
        String token = getDataManager().getAccessToken();
        return getDataManager().getStudent(token, metaData.getStudentId()).flatMap(r -> {
            JsonObject student = r.getData();
            JsonObject parentRow = new JsonObject();
            parentRow.addProperty("row", "parent");
            if (canManage()) {
                JsonObject status = new JsonObject();
                status.addProperty("row", "manage");
                // A student record without isActive counts as active.
                status.addProperty("isActive", student.has("isActive") ? student.get("isActive").getAsInt() : Analytics.YesNo.YES.getValue());
                rows.add(status);
            }
            // The parent row is added even when there is no parent, so the tab can offer "Add
            // parent"; for managing staff the status row precedes it.
            rows.add(parentRow);
            if (!student.has("parentId")) return Observable.just(rows);
            // parentRow is already in the list, so filling its fields here updates the row the
            // view receives.
            return records("parents", filter("id", student.get("parentId").getAsInt())).map(parents -> {
                // No matching parents record leaves the row without parentId, which InfoFragment
                // treats as no parent.
                if (!parents.isEmpty()) {
                    JsonObject parent = parents.get(0);
                    parentRow.add("parentId", parent.get("id"));
                    parentRow.add("name", parent.get("name"));
                    parentRow.add("mobile", parent.get("mobile"));
                    parentRow.add("signedUp", parent.get("signedUp"));
                }
                return rows;
            });
        });
    }

    /** A student's batches, or a tutor's (their tutors record's), as records. */
    public void fetchBatches(MetaData metaData) {
        String token = getDataManager().getAccessToken();
        Observable<ArrayList<JsonObject>> batches;
        // For a student, the batchIds of every students record with this userId are merged into
        // one set. Every batch is then fetched and the matching ones kept. Ids are compared as
        // strings, so a number 5 and a string "5" match.
        if (metaData.getType() == Analytics.UserType2.STUDENT.getValue()) {
            batches = records("students", filter("userId", metaData.getUserId())).flatMap(students -> {
                Set<String> ids = new HashSet<>();
                for (JsonObject student : students) {
                    if (student.has("batchIds")) for (JsonElement id : student.getAsJsonArray("batchIds")) ids.add(id.getAsString());
                }
                return records("batches", Collections.emptyMap()).map(all -> {
                    ArrayList<JsonObject> mine = new ArrayList<>();
                    for (JsonObject batch : all) if (ids.contains(batch.get("id").getAsString())) mine.add(batch);
                    return mine;
                });
            });
        } else if (metaData.getType() == Analytics.UserType2.TUTOR.getValue()) {
            // Only the first tutors record for the user is used; none gives an empty list.
            batches = records("tutors", filter("userId", metaData.getUserId())).flatMap(tutors -> tutors.isEmpty()
                    ? Observable.just(new ArrayList<JsonObject>())
                    : records("batches", filter("tutorId", tutors.get(0).get("id").getAsInt())));
        } else {
            // Any other user type gets an empty list, so the tab shows no rows.
            batches = Observable.just(new ArrayList<>());
        }
        run(batches, rows -> getView().showRecords(rows));
    }

    /** The logged-in tutor's batches, to add a student to. */
    public void fetchBatchChoices() {
        // The choices are the batches of the logged-in tutor, not of the profile being viewed.
        run(getDataManager().getTutorBatches(getDataManager().getAccessToken(), getDataManager().getTutorId()).map(r -> r.getData()),
                batches -> getView().showBatchChoices(batches));
    }

    /** Adds the batch to the student's batchIds, then shows the student's batches again. */
    public void addToBatch(MetaData metaData, BatchList batch) {
        String token = getDataManager().getAccessToken();
        run(getDataManager().getStudent(token, metaData.getStudentId()).flatMap(r -> {
            // The student's current array is extended and sent whole as batchIds; a student with
            // none starts from an empty array.
            JsonArray ids = r.getData().has("batchIds") ? r.getData().getAsJsonArray("batchIds") : new JsonArray();
            ids.add(batch.getBatchId());
            JsonObject body = new JsonObject();
            body.add("batchIds", ids);
            return getDataManager().updateStudent(token, metaData.getStudentId(), body);
        }), updated -> fetchBatches(metaData));
    }

    private Observable<ArrayList<JsonObject>> records(String collection, Map<String, String> filters) {
        return getDataManager().getRecords(getDataManager().getAccessToken(), collection, filters).map(r -> r.getData());
    }

    /** Query filters from alternating names and values. */
    public static Map<String, String> filter(Object... pairs) {
        // LinkedHashMap keeps the order the pairs were given. Values go through String.valueOf, so
        // filter("studentId", 12, "_sort", "dueDate") gives {studentId=12, _sort=dueDate}, and a
        // null value becomes "null".
        Map<String, String> filters = new java.util.LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) filters.put(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
        return filters;
    }

    public static String text(JsonObject record, String key) {
        JsonElement value = record == null ? null : record.get(key);
        // An absent key, a JSON null or a null record gives null; numbers come back in string
        // form.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private <T> void run(Observable<T> call, io.reactivex.functions.Consumer<T> onResult) {
        // Work runs on the io scheduler and results arrive on the ui scheduler; the subscription
        // joins the presenter's CompositeDisposable.
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(result -> {
                    // Results that arrive after detachView are dropped.
                    if (isViewAttached()) onResult.accept(result);
                }, e -> {
                    // Errors other than RetrofitException reach handleApiError as null.
                    if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_PROFILE_TAB");
                }));
    }
}
