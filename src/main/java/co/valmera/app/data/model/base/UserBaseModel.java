/*
 * Holds a user's profile: id, name, contact details, type, picture, birth date, bio and hash. Each
 * field has a getter and a setter, so screens can change the profile in place. BatchOwner extends
 * it with a tutor id.
 */
package co.valmera.app.data.model.base;

import co.valmera.app.data.model.GsonParcelable;

public class UserBaseModel extends GsonParcelable {
    /**
     * Static fields are not inherited per subclass, so BatchOwner declares its own CREATOR with
     * its own class.
     */
    public static final Creator<UserBaseModel> CREATOR = creator(UserBaseModel.class);

    private int id;
    private String name;
    private String email;
    private String mobile;
    /**
     * A bare int code with no named constants here; it stays 0 when never filled.
     */
    private int type;
    private String imageUrl;
    /**
     * Kept as the server's text; nothing here parses or checks its format.
     */
    private String dob;
    private String bio;
    private String hash;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    /** The user's hash, which the server's test and challenge links take in place of "{hash}". */
    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
