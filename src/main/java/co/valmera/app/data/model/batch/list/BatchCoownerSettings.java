/*
 * Holds a batch's co-owner permissions as eight int flags with getters and setters, so a screen
 * can read the values and flip single flags in place. The nested PERMISSIONS enum names the same
 * permissions as constants.
 */
package co.valmera.app.data.model.batch.list;

import co.valmera.app.data.model.GsonParcelable;

/**
 * What a batch's co-owners may do: one flag per permission, YES (1) or NO (0), as the batch
 * settings give them.
 */
public class BatchCoownerSettings extends GsonParcelable {
    public static final Creator<BatchCoownerSettings> CREATOR = creator(BatchCoownerSettings.class);

    /**
     * Each flag is a primitive int, so a permission missing from the data stays 0, the same as NO;
     * a caller cannot tell "not sent" apart from "denied".
     */
    private int attendancePermission;
    private int announcementPermission;
    private int studentManagementPermission;
    private int testPermission;
    private int batchEditPermission;
    private int resourceManagementPermission;
    private int homeworkManagementPermission;
    private int studyMaterialPermission;

    public int getAttendancePermission() {
        return attendancePermission;
    }

    /**
     * Each setter changes only this field of this object; the other flags and any list built from
     * them are not updated.
     */
    public void setAttendancePermission(int attendancePermission) {
        this.attendancePermission = attendancePermission;
    }

    public int getAnnouncementPermission() {
        return announcementPermission;
    }

    public void setAnnouncementPermission(int announcementPermission) {
        this.announcementPermission = announcementPermission;
    }

    public int getStudentManagementPermission() {
        return studentManagementPermission;
    }

    public void setStudentManagementPermission(int studentManagementPermission) {
        this.studentManagementPermission = studentManagementPermission;
    }

    public int getTestPermission() {
        return testPermission;
    }

    public void setTestPermission(int testPermission) {
        this.testPermission = testPermission;
    }

    public int getBatchEditPermission() {
        return batchEditPermission;
    }

    public void setBatchEditPermission(int batchEditPermission) {
        this.batchEditPermission = batchEditPermission;
    }

    public int getResourceManagementPermission() {
        return resourceManagementPermission;
    }

    public void setResourceManagementPermission(int resourceManagementPermission) {
        this.resourceManagementPermission = resourceManagementPermission;
    }

    public int getHomeworkManagementPermission() {
        return homeworkManagementPermission;
    }

    public void setHomeworkManagementPermission(int homeworkManagementPermission) {
        this.homeworkManagementPermission = homeworkManagementPermission;
    }

    public int getStudyMaterialPermission() {
        return studyMaterialPermission;
    }

    public void setStudyMaterialPermission(int studyMaterialPermission) {
        this.studyMaterialPermission = studyMaterialPermission;
    }

    /** The co-owner permissions a batch owner can switch on or off. */
    public enum PERMISSIONS {
        /**
         * The constants keep their own order, not the fields' order: TEST has ordinal 2 while
         * testPermission is the fourth field, and STUDENT_MANAGEMENT has ordinal 4 while its field
         * is third. Map them by name, never by position, and note that STUDY_MATERIAL_MANAGEMENT
         * pairs with studyMaterialPermission.
         */
        ATTENDANCE, ANNOUNCEMENT, TEST, BATCH_EDIT, STUDENT_MANAGEMENT, RESOURCE_MANAGEMENT, HOMEWORK_MANAGEMENT,
        STUDY_MATERIAL_MANAGEMENT
    }
}
