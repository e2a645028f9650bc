/*
 * Each public method builds one Observable that yields the saved people as StudentBaseModel rows.
 * add runs it off the main thread with loading shown, then hands the list to onStudentsAdded or
 * the error to handleApiError. Contacts are handled one after another with concatMap, so any
 * failure ends the chain and the view gets an error instead of a list. Mobiles always pass through
 * mobileOf before they are searched for or sent.
 */
package co.valmera.app.ui.tutor.batchdetails.students.addstudent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Adds people (name and mobile) to the batch with that code: as students (the student with that mobile joins the
 * batch, or a new student is created in it) or as faculty members (a tutor of the faculty plan, as the manual
 * co-owner form adds one).
 */
public class AddStudentsPresenter<V extends AddStudentsView> extends BasePresenter<V> {
    @Inject
    public AddStudentsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** A phone number as the app stores mobiles: its last 10 digits ("+91 98765-43210" gives "9876543210"). */
    public static String mobileOf(String number) {
        // A null number gives an empty string, and a number of ten digits or fewer is kept whole.
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    public void addStudents(String batchCode, List<ContactModel> contacts) {
        String token = getDataManager().getAccessToken();
        // A null code is sent as an empty one, and the first batch found supplies the id.
        add(getDataManager().getBatchByCode(token, batchCode == null ? "" : batchCode).flatMap(found -> {
            int batchId = found.getData().get(0).getBatchId();
            // The lookup uses the normalized mobile, so a contact saved with a country code finds
            // a student stored under the ten-digit form.
            return Observable.fromIterable(contacts).concatMap(contact -> getDataManager().getStudentsByMobile(token, mobileOf(contact.getMobile())).flatMap(same -> {
                // No student has that mobile, so a new one is created already in this batch.
                if (same.getData().isEmpty()) {
                    JsonObject student = new JsonObject();
                    student.addProperty("name", contact.getName());
                    student.addProperty("mobile", mobileOf(contact.getMobile()));
                    JsonArray batchIds = new JsonArray();
                    batchIds.add(batchId);
                    student.add("batchIds", batchIds);
                    return getDataManager().createStudent(token, student);
                }
                // When several students match, only the first is updated.
                JsonObject student = same.getData().get(0);
                JsonArray batchIds = new JsonArray();
                JsonElement old = student.get("batchIds");
                if (old != null && old.isJsonArray()) batchIds.addAll(old.getAsJsonArray());
                // JsonPrimitive compares numbers by value, so a batch already listed is not added
                // twice.
                if (!batchIds.contains(new com.google.gson.JsonPrimitive(batchId))) batchIds.add(batchId);
                JsonObject body = new JsonObject();
                body.add("batchIds", batchIds);
                // The body holds only batchIds: the old list plus this batch.
                return getDataManager().updateStudent(token, student.get("studentId").getAsInt(), body);
            }).map(saved -> toStudent(saved.getData()))).toList().toObservable();
        }));
    }

    public void addFaculties(String batchCode, List<ContactModel> contacts) {
        String token = getDataManager().getAccessToken();
        add(getDataManager().getBatchByCode(token, batchCode == null ? "" : batchCode).flatMap(found -> {
            int batchId = found.getData().get(0).getBatchId();
            return Observable.fromIterable(contacts).concatMap(contact -> {
                JsonObject tutor = new JsonObject();
                tutor.addProperty("name", contact.getName());
                tutor.addProperty("mobile", mobileOf(contact.getMobile()));
                tutor.addProperty("premiumType", "faculty");
                // Each contact gets a new tutor, then a faculty record linking that tutor to the
                // batch. The row returned is built from the contact, not from the reply, so it
                // carries no id.
                return getDataManager().createTutor(token, tutor).flatMap(created -> {
                    JsonObject faculty = new JsonObject();
                    faculty.addProperty("batchId", batchId);
                    faculty.addProperty("tutorId", created.getData().get("id").getAsInt());
                    faculty.addProperty("name", contact.getName());
                    faculty.addProperty("mobile", mobileOf(contact.getMobile()));
                    return getDataManager().addFaculty(token, faculty);
                }).map(saved -> toStudent(created(contact)));
            }).toList().toObservable();
        }));
    }

    /** The contacts as faculties of a store course (the course's faculties screen). */
    public void addCourseFaculties(int courseId, List<ContactModel> contacts) {
        String token = getDataManager().getAccessToken();
        // There is no batch lookup here: FacultiesViewModel.courseFaculty builds the body from the
        // course id and the contact.
        add(Observable.fromIterable(contacts).concatMap(contact -> getDataManager().addFaculty(token,
                co.valmera.app.ui.modules.videostore.viewmodels.FacultiesViewModel.Companion.courseFaculty(courseId, contact))
                .map(saved -> toStudent(created(contact)))).toList().toObservable());
    }

    /**
     * A record with only the name and the normalized mobile, used where the server's reply is not
     * read.
     */
    private static JsonObject created(ContactModel contact) {
        JsonObject person = new JsonObject();
        person.addProperty("name", contact.getName());
        person.addProperty("mobile", mobileOf(contact.getMobile()));
        return person;
    }

    private static StudentBaseModel toStudent(JsonObject record) {
        StudentBaseModel student = new StudentBaseModel();
        // A missing name or mobile stays null.
        student.setName(record.has("name") ? record.get("name").getAsString() : null);
        student.setMobile(record.has("mobile") ? record.get("mobile").getAsString() : null);
        // The id is left unset when the record has none, as for rows built by created.
        if (record.has("id")) student.setStudentId(record.get("id").getAsInt());
        return student;
    }

    private void add(Observable<List<StudentBaseModel>> call) {
        if (!isViewAttached()) return;
        getView().showLoading();
        getCompositeDisposable().add(call.subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui()).subscribe(added -> {
            if (!isViewAttached()) return;
            getView().hideLoading();
            // Copied because the view takes an ArrayList.
            getView().onStudentsAdded(new ArrayList<>(added));
        }, e -> {
            if (!isViewAttached()) return;
            getView().hideLoading();
            handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_ADD_STUDENTS");
        }));
    }
}
