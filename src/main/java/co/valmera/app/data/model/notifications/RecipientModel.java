/*
 * Holds one recipient group and whether it is picked. The two-argument constructor sets name and
 * value, while the empty one leaves them null and 0; isSelected starts false and changes only
 * through setSelected.
 */
package co.valmera.app.data.model.notifications;

import co.valmera.app.data.model.GsonParcelable;

/** One recipient group of a notification (a batch, a course, an app-downloads audience): its name and id (value). */
public class RecipientModel extends GsonParcelable {
    public static final Creator<RecipientModel> CREATOR = creator(RecipientModel.class);

    private String name;
    private int value;
    private boolean isSelected;

    public RecipientModel() {
    }

    public RecipientModel(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The flag lives on this object, so every list that holds it sees the change.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
