/*
 * Holds the fee record being edited on the instalments screen and drives its server calls.
 * feeRecord is shared state: setFeeRecord or fetchFeeRecord sets it, and it must be present before
 * updates, saves, buildRequestBody or the amount getters run. Adding and updating both go through
 * save, which for an EMI-active record first checks that the owning tutor has bank details.
 * buildRequestBody turns the record into the JSON those calls send, and the amount getters feed
 * the screen's totals.
 */
package co.valmera.app.ui.tutor.fees.record.installments;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment;
import co.valmera.app.ui.tutor.fees.FeeSettingsPresenter;
import co.valmera.app.ui.tutor.fees.ezemi.EzEmiActionModel;
import co.valmera.app.ui.tutor.fees.ezemi.EzEmiDialogViewModel;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A fee record and its instalments: a new one (id -1) is added for the students picked, a saved one is fetched, updated
 * or deleted by id. An EzCred EMI record needs the tutor's bank details first. The total is the record's amount after
 * discount, which the instalments must add up to; paid instalments count with their tax.
 */
public class PaymentsInstallmentsPresenter<V extends PaymentsInstallmentsView> extends FeeSettingsPresenter<V> {
    private FeeRecord feeRecord;
    /**
     * Only a new record's body carries the student selection and the batch filter.
     */
    private boolean newRecord;
    /**
     * Kept apart from the record's own instalments: getInstalmentsAmount sums this list, while
     * getAmountPaid reads the record's list.
     */
    private ArrayList<FeeRecordInstalment> instalmentList = new ArrayList<>();

    @Inject
    public PaymentsInstallmentsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** The saved record with its instalments. */
    public void fetchFeeRecord(JsonObject body) {
        getView().showLoading();
        // Only the body's id is used. A failure goes to onFeeRecordError rather than to the shared
        // failed handler.
        getCompositeDisposable().add(getDataManager().getFeeRecord(getAccessToken(), body.get("id").getAsInt())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    feeRecord = reply.getData();
                    getView().onInstalmentsFetched();
                }, e -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().onFeeRecordError();
                }));
    }

    public void addFeeRecord(JsonObject body) {
        save(body, getDataManager().addFeeRecord(getAccessToken(), body).map(reply -> true), true);
    }

    public void updateFeeRecord(JsonObject body) {
        // The id comes from the held record, not from the body.
        save(body, getDataManager().updateFeeRecord(getAccessToken(), feeRecord.getId(), body).map(reply -> true), false);
    }

    /** An EzCred EMI record needs the tutor's bank details: without them nothing is saved and the EMI dialog says so. */
    private void save(JsonObject body, Observable<Boolean> call, boolean added) {
        getView().showLoading();
        // A record that is not EMI-active skips the check with true. Otherwise the tutor's
        // bank_details records are fetched, and any entry at all counts as having bank details.
        Observable<Boolean> hasBank = feeRecord.getEzEMIActive() != Analytics.YesNo.YES.getValue() ? Observable.just(true)
                : getDataManager().getRecords(getAccessToken(), "bank_details", java.util.Collections.singletonMap("tutorId", String.valueOf(getOwnerId())))
                .map(reply -> !reply.getData().isEmpty());
        // A false check short-circuits to a false result instead of the save call, so nothing is
        // sent and the subscriber shows the dialog. A true check runs the add or update call,
        // mapped to true.
        getCompositeDisposable().add(hasBank.flatMap(ok -> ok ? call : Observable.just(false))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(saved -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    if (!saved) {
                        DeeplinkModel profile = new DeeplinkModel();
                        profile.setScreen("USER_PROFILE");
                        profile.setParamOne(String.valueOf(getCurrentUserId()));
                        // The only action is a deep link to the USER_PROFILE screen for the
                        // current user. The title, message and second button stay null.
                        getView().showEzEmiDialog(new EzEmiDialogViewModel(null, null, new EzEmiActionModel(null, profile), null));
                        return;
                    }
                    // A new record reports onFeeRecordAdded before the screen closes with a
                    // result; an update only closes the screen.
                    if (added) getView().onFeeRecordAdded();
                    getView().finishWithResult();
                }, this::failed));
    }

    public void deleteFeeRecord(JsonObject body) {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().deleteFeeRecord(getAccessToken(), body.get("id").getAsInt())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().onFeeRecordDeleted();
                    getView().finishWithResult();
                }, this::failed));
    }

    /**
     * The record as the server takes it: its fields and instalments, the tutor and tax, and the students: all of them
     * (within the batch filter) but the deselected ones, or the selected ones.
     */
    public JsonObject buildRequestBody() {
        // A new record with all students selected, two of them deselected and a filter string of
        // "[3,8]" sends isAllSelected true, deselectedStudentIds holding those two ids and
        // batchIds [3,8]. The local helper fields themselves are stripped.
        JsonObject body = new Gson().toJsonTree(feeRecord).getAsJsonObject();
        for (String local : new String[]{"localSelectedStudents", "localDeselectedStudents", "localIsAllSelected", "localFilterString"})
            body.remove(local);
        // tutorId follows getOwnerId, so a caretaker saves the record under the tutor being shown.
        body.addProperty("tutorId", getOwnerId());
        body.addProperty("taxValue", getTaxValue());
        if (newRecord) {
            body.addProperty("isAllSelected", feeRecord.getLocalIsAllSelected());
            body.add("studentIds", ids(feeRecord.getLocalSelectedStudents()));
            body.add("deselectedStudentIds", ids(feeRecord.getLocalDeselectedStudents()));
            if (feeRecord.getLocalFilterString() != null)
                body.add("batchIds", new Gson().fromJson(feeRecord.getLocalFilterString(), JsonArray.class));
        }
        return body;
    }

    private static JsonArray ids(ArrayList<StudentBaseModel> students) {
        JsonArray ids = new JsonArray();
        // A null list gives an empty array rather than null, so a new record's body always carries
        // both id fields.
        if (students != null) for (StudentBaseModel student : students) ids.add(student.getStudentId());
        return ids;
    }

    public String getStudentIds() {
        // JSON text of the selected ids, such as "[101,102]", or "[]" when none are set.
        return ids(feeRecord.getLocalSelectedStudents()).toString();
    }

    public double getTotalAmount() {
        return feeRecord.getDiscountedAmount();
    }

    public double getInstalmentsAmount() {
        double sum = 0;
        // Adds up the discounted amount of every instalment in the working list, paid or not, with
        // no tax.
        for (FeeRecordInstalment instalment : instalmentList) sum += instalment.getDiscountedAmount();
        return sum;
    }

    public double getAmountPaid() {
        double sum = 0;
        // Only instalments marked paid count, each with tax added by calculateAmountWithTax using
        // the record's tax type. A record without instalments gives 0.
        if (feeRecord.getInstalments() != null)
            for (FeeRecordInstalment instalment : feeRecord.getInstalments())
                if (instalment.getIsPaid() == Analytics.YesNo.YES.getValue())
                    sum += DateUtils2.calculateAmountWithTax(instalment.getDiscountedAmount(), feeRecord.getTaxType(), getTaxValue());
        return sum;
    }

    public FeeRecord getFeeRecord() {
        return feeRecord;
    }

    public void setFeeRecord(FeeRecord feeRecord) {
        this.feeRecord = feeRecord;
    }

    public boolean isNewRecord() {
        return newRecord;
    }

    public void setNewRecord(boolean newRecord) {
        this.newRecord = newRecord;
    }

    public ArrayList<FeeRecordInstalment> getInstalmentList() {
        return instalmentList;
    }

    public void setInstalmentList(ArrayList<FeeRecordInstalment> instalmentList) {
        this.instalmentList = instalmentList;
    }
}
