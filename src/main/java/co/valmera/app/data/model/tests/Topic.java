/*
 * Models a test topic that pickers can list and tick through the Selectable interface. The
 * Selectable methods are aliases for the topic's own fields: getItemId and setItemId read and
 * write id, and getItemName returns name. setIsSelected writes the same flag as setSelected, so a
 * change made through either path shows in the other. The topic is also parcelable through
 * GsonParcelable's creator.
 */
package co.valmera.app.data.model.tests;

import co.valmera.app.data.model.GsonParcelable;
import co.valmera.app.ui.base.Selectable;

/** A test topic as the test pickers list it. */
public class Topic extends GsonParcelable implements Selectable {
    public static final Creator<Topic> CREATOR = creator(Topic.class);

    /**
     * A String id, so getItemId hands it to the picker without conversion.
     */
    private String id;
    private String name;
    private int isAssigned;
    private String createdAt;
    private String previewUrl;
    /**
     * Starts false, and both setSelected and setIsSelected write it.
     */
    private boolean isSelected;
    private int onlineTestType;
    private int tutorId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsAssigned() {
        return isAssigned;
    }

    public void setIsAssigned(int isAssigned) {
        this.isAssigned = isAssigned;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String getItemId() {
        return id;
    }

    @Override
    public void setItemId(String itemId) {
        // Overwrites the topic's own id, not a separate picker id.
        this.id = itemId;
    }

    @Override
    public String getItemName() {
        return name;
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    // Tests (A09): the kind of online test it is (Analytics.OnlineTestType) and the tutor who made it.
    public int getOnlineTestType() {
        return onlineTestType;
    }

    public int getTutorId() {
        return tutorId;
    }
}
