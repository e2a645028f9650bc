/*
 * Holds a test as the server sends it, parcelled as JSON through GsonParcelable; every field but
 * testDateType, isAttempted and attemptDeeplink has a setter. The id comes from JSON "id" and the
 * name from "testName" or "name". On writing, Gson uses "id" and "testName", so a parcelled copy
 * reads back through the same names. clone gives a shallow copy: scalar fields are separate, but
 * the id lists and attemptDeeplink are shared with the original.
 */
package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.GsonParcelable;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.ui.tutor.batch.tests.TestListItem;

/**
 * A test of a batch (a "tests" record): its id and name (as the timetable's records also give them), batch, subject,
 * chapter, type (Analytics.TestType, Analytics.OnlineTestType), times in the server's date format, result and SMS
 * settings and attempts (-1: unlimited). testDateType 2: the test is over.
 */
public class TestBaseModel extends GsonParcelable implements TestListItem, Cloneable {
    /**
     * Built from TestBaseModel, so unparcelling restores every field from the JSON, the id lists
     * included.
     */
    public static final Creator<TestBaseModel> CREATOR = creator(TestBaseModel.class);

    /**
     * Integer so an absent id stays null; the getter turns that into 0.
     */
    @SerializedName("id")
    private Integer batchTestId;
    /**
     * When a reply has both keys, Gson keeps the one that comes later in the JSON.
     */
    @SerializedName(value = "testName", alternate = {"name"})
    private String testName;
    private int testType;
    private int onlineTestType;
    /**
     * Read-only here, like isAttempted and attemptDeeplink: each has a getter but no setter.
     */
    private int testDateType;
    private int isAttempted;
    /**
     * Read from the JSON and carried in the parcel with the rest.
     */
    private DeeplinkModel attemptDeeplink;
    private int userId;
    private String tutorName;
    private int batchId;
    private String batchCode;
    private String batchName;
    private int subjectId;
    private String subjectName;
    private int chapterId;
    private String chapterName;
    private String courseName;
    private String startTime;
    private String endTime;
    private String resultTime;
    private int resultCheck;
    /**
     * sendSMS is a boolean while resultSMS is an int; each keeps the JSON type its field declares.
     */
    private boolean sendSMS;
    private int resultSMS;
    private long numberOfAttempts;
    private Double maxMarks;
    /**
     * No initial value: both id lists are null until the server or a setter supplies them.
     */
    private ArrayList<Integer> selectedIds;
    private ArrayList<Integer> unselectedIds;

    /**
     * A missing or null id gives 0, so callers get an int without a null check; a test without
     * "id" reports 0.
     */
    public int getBatchTestId() {
        return batchTestId == null ? 0 : batchTestId;
    }

    /**
     * Takes an int, so after this call batchTestId is never null.
     */
    public void setBatchTestId(int batchTestId) {
        this.batchTestId = batchTestId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public int getOnlineTestType() {
        return onlineTestType;
    }

    public void setOnlineTestType(int onlineTestType) {
        this.onlineTestType = onlineTestType;
    }

    public int getTestDateType() {
        return testDateType;
    }

    public int getIsAttempted() {
        return isAttempted;
    }

    public DeeplinkModel getAttemptDeeplink() {
        return attemptDeeplink;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTutorName() {
        return tutorName;
    }

    public void setTutorName(String tutorName) {
        this.tutorName = tutorName;
    }

    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getResultTime() {
        return resultTime;
    }

    public void setResultTime(String resultTime) {
        this.resultTime = resultTime;
    }

    public int getResultCheck() {
        return resultCheck;
    }

    public void setResultCheck(int resultCheck) {
        this.resultCheck = resultCheck;
    }

    /**
     * Named getSendSMS rather than isSendSMS, so Kotlin reads it as the property sendSMS.
     */
    public boolean getSendSMS() {
        return sendSMS;
    }

    public void setSendSMS(boolean sendSMS) {
        this.sendSMS = sendSMS;
    }

    public int getResultSMS() {
        return resultSMS;
    }

    public void setResultSMS(int resultSMS) {
        this.resultSMS = resultSMS;
    }

    public long getNumberOfAttempts() {
        return numberOfAttempts;
    }

    public void setNumberOfAttempts(long numberOfAttempts) {
        this.numberOfAttempts = numberOfAttempts;
    }

    /** An offline test's maximum marks, which the tutor gives when assigning it (null: none given). */
    public Double getMaxMarks() {
        return maxMarks;
    }

    public void setMaxMarks(Double maxMarks) {
        this.maxMarks = maxMarks;
    }
    /** The students the test is for: the chosen ones, or (none chosen) the batch's students but the unselected ones. */
    public ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(ArrayList<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public ArrayList<Integer> getUnselectedIds() {
        return unselectedIds;
    }

    public void setUnselectedIds(ArrayList<Integer> unselectedIds) {
        this.unselectedIds = unselectedIds;
    }

    /**
     * super.clone works because the class implements Cloneable. It copies each field, so the
     * clone's selectedIds and unselectedIds are the same list objects as the original's, and
     * adding an id to one shows in the other. Giving the copy new lists through setSelectedIds or
     * setUnselectedIds keeps them apart.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
