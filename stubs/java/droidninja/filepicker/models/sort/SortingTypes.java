package droidninja.filepicker.models.sort;

/** Stand-in for droidninja FilePicker's document orders. */
public enum SortingTypes {
    NAME, NONE
}
