/*
 * Holds the choices of a new fee record across its screens and loads the tutor's fee structures
 * for the picker. The screen writes the student selection, joining date, filter and chosen
 * structure through the setters and reads them back later, so this state lives in the presenter
 * rather than the view. fetchFeeStructures shows loading and fetches on the io scheduler. On the
 * ui thread it stores the structures before telling the view to open the picker. Help videos come
 * straight from the data manager.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord;

import java.util.ArrayList;
import java.util.Calendar;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.ui.tutor.fees.FeeSettingsPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * What a new fee record is made of until its instalments are set: the students picked (all but the deselected ones within
 * the batch filter, or the selected ones), the joining date and the fee structure (the tutor's structures, fetched once).
 */
public class FeeRecordPresenter<V extends FeeRecordView> extends FeeSettingsPresenter<V> {
    /**
     * Joining date; stays null until setCalendar is called.
     */
    private Calendar calendar;
    /**
     * Both lists start empty, not null. The setters store the caller's list itself, so later edits
     * by the caller show here too.
     */
    private ArrayList<StudentBaseModel> selectedStudents = new ArrayList<>();
    private ArrayList<StudentBaseModel> deselectedStudents = new ArrayList<>();
    /**
     * Kept as an int flag and passed through unchanged; nothing here reads its value.
     */
    private int isAllSelected;
    private String filterString;
    /**
     * Null until the first fetch succeeds.
     */
    private ArrayList<FeeStructure> feeStructures;
    private FeeStructure selectedStructure;

    @Inject
    public FeeRecordPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** The tutor's fee structures; the screen then opens the structure picker. */
    public void fetchFeeStructures(String accessToken) {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().getFeeStructures(accessToken, getOwnerId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(reply -> {
                    // Stored before the attached check, so the list is kept even when the screen
                    // left before the reply came.
                    feeStructures = reply.getStructures();
                    if (!isViewAttached()) return;
                    getView().hideLoading();
                    getView().openFeeStructure();
                }, this::failed));
    }

    public ArrayList<HelpVideoData> getHelpVideos() {
        return getDataManager().getHelpVideos();
    }

    /**
     * True only for a non-null, non-empty list.
     */
    public boolean isHelpVideosEnabled() {
        return getHelpVideos() != null && !getHelpVideos().isEmpty();
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public ArrayList<StudentBaseModel> getSelectedStudents() {
        return selectedStudents;
    }

    public void setSelectedStudents(ArrayList<StudentBaseModel> selectedStudents) {
        this.selectedStudents = selectedStudents;
    }

    public ArrayList<StudentBaseModel> getDeselectedStudents() {
        return deselectedStudents;
    }

    public void setDeselectedStudents(ArrayList<StudentBaseModel> deselectedStudents) {
        this.deselectedStudents = deselectedStudents;
    }

    public int getIsAllSelected() {
        return isAllSelected;
    }

    public void setIsAllSelected(int isAllSelected) {
        this.isAllSelected = isAllSelected;
    }

    public String getFilterString() {
        return filterString;
    }

    public void setFilterString(String filterString) {
        this.filterString = filterString;
    }

    public ArrayList<FeeStructure> getFeeStructures() {
        return feeStructures;
    }

    public void setFeeStructures(ArrayList<FeeStructure> feeStructures) {
        this.feeStructures = feeStructures;
    }

    public FeeStructure getSelectedStructure() {
        return selectedStructure;
    }

    public void setSelectedStructure(FeeStructure selectedStructure) {
        this.selectedStructure = selectedStructure;
    }
}
