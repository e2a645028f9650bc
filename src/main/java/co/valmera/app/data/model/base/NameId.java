/*
 * Gives pickers and spinners one type for any id-and-name record, parcelled as JSON through
 * GsonParcelable. Equality and hash come from id alone, so ("Maths", 3) and ("Math", 3) are equal.
 * As a result, contains, indexOf, remove and HashSet match items by id whatever their names or
 * selection.
 */
package co.valmera.app.data.model.base;

import co.valmera.app.data.model.GsonParcelable;
import co.valmera.app.ui.base.Selectable;

/**
 * A named item with a numeric id (a tag, category, course, subject, faculty, ...), as the pickers
 * list it. Two items are equal when their ids are; spinners show the name.
 */
public class NameId extends GsonParcelable implements Selectable {
    public static final Creator<NameId> CREATOR = creator(NameId.class);

    private int id;
    private String name;
    private boolean isSelected;

    public NameId() {
    }

    /**
     * Name comes first, then id: new NameId("Maths", 3).
     */
    public NameId(String name, int id) {
        this.name = name;
        this.id = id;
    }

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

    @Override
    public String getItemId() {
        return String.valueOf(id);
    }

    @Override
    public void setItemId(String itemId) {
        // Integer.parseInt throws NumberFormatException for text that is not a whole number.
        this.id = Integer.parseInt(itemId);
    }

    @Override
    public String getItemName() {
        return name;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /** {@link #setIsSelected(boolean)} under the name Kotlin's {@code isSelected = ...} calls. */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also matches subclasses, and a null o gives false.
        return o instanceof NameId && ((NameId) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returns id itself, consistent with equals.
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
