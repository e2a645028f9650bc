/*
 * Describes one editable profile field. Only the value and the upload flag can change after
 * creation, so edits made on screen land in those two.
 */
package co.valmera.app.data.model.studentprofile.info;

import co.valmera.app.data.model.GsonParcelable;

/**
 * A field of a profile section: its label, the users record's field it shows (key), its value, its type
 * (Analytics.FieldType), whether it may be edited and must be filled; a picked file waits for upload (isUploadFile).
 */
public class InfoItemModel extends GsonParcelable {
    public static final Creator<InfoItemModel> CREATOR = creator(InfoItemModel.class);

    private String subSectionName;
    private String key;
    private String value;
    private String type;
    /**
     * These flags are ints, and their getters return the raw number, not a boolean.
     */
    private int isValueEditable;
    private int isMandatory;
    /**
     * A boolean, unlike the int flags; it stays false until setUploadFile marks a picked file.
     */
    private boolean isUploadFile;

    public String getSubSectionName() {
        return subSectionName;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Only the value is writable, so an edit keeps the field's key, label and type as they were.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public int getIsValueEditable() {
        return isValueEditable;
    }

    public int getIsMandatory() {
        return isMandatory;
    }

    public boolean isUploadFile() {
        return isUploadFile;
    }

    public void setUploadFile(boolean uploadFile) {
        isUploadFile = uploadFile;
    }
}
