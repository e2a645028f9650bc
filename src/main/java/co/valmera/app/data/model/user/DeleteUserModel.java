/*
 * Holds a listed user's id, name, image, mobile and type read-only, plus a selection flag that the
 * screen toggles.
 */
package co.valmera.app.data.model.user;

/** A registered user (student or parent) as the registered-users screen lists it; selected is the screen's own tick. */
public class DeleteUserModel {
    private int id;
    private String name;
    private String imageUrl;
    private String mobile;
    private int type;
    /**
     * Marked transient, so Java serialization and Gson skip it by default: a parsed user starts
     * unselected, and the tick is not written out.
     */
    private transient boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
