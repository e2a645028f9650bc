/*
 * Models a profile's user as a parcelable record built with GsonParcelable's creator, where
 * non-zero defaults mark values that were never filled.
 */
package co.valmera.app.data.model.studentprofile;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.GsonParcelable;

/** The user a profile shows (their users record), with their student record's id and active flag for a student. */
public class MetaData extends GsonParcelable {
    public static final Creator<MetaData> CREATOR = creator(MetaData.class);

    /**
     * The JSON key id fills userId; a JSON key named userId would not.
     */
    @SerializedName("id")
    private int userId;
    private String name;
    private String imageUrl;
    private String mobile;
    private String email;
    /**
     * Starts at -1, so an unset type can be told apart from 0.
     */
    private int type = -1;
    /**
     * Stays -1 until filled, as it is for a user with no student record.
     */
    private int studentId = -1;
    /**
     * Starts at 1 unless set otherwise; isActive() returns this raw int, not a boolean.
     */
    private int isActive = 1;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public int getType() {
        return type;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public int isActive() {
        return isActive;
    }

    public void setActive(int isActive) {
        this.isActive = isActive;
    }
}
