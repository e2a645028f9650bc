/*
 * Read-only tutor data that Gson fills and that can be rebuilt through CREATOR; the getters are
 * the only way to read it.
 */
package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.GsonParcelable;

/**
 * A tutor as the caretaker pickers list one ("view as"): the tutor id (JSON "id"), name, photo and
 * premium status (1 premium, 0 not).
 */
public class TutorBaseModel extends GsonParcelable {
    public static final Creator<TutorBaseModel> CREATOR = creator(TutorBaseModel.class);

    /**
     * A primitive, so a response without "id" leaves the id at 0, and callers cannot tell that
     * apart from a real 0.
     */
    @SerializedName("id")
    private int tutorId;
    private String name;
    private String imageUrl;
    private int premiumStatus;

    public int getTutorId() {
        return tutorId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPremiumStatus() {
        return premiumStatus;
    }
}
