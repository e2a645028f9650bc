/*
 * Picker item contract; being Parcelable, chosen items can travel back to the caller inside a
 * Bundle or an Intent.
 */
package co.valmera.app.ui.base;

import android.os.Parcelable;

/** An item the pickers list and return: its id, its label and whether it is chosen. */
public interface Selectable extends Parcelable {
    String getItemId();

    void setItemId(String itemId);

    String getItemName();

    boolean isSelected();

    void setIsSelected(boolean isSelected);
}
