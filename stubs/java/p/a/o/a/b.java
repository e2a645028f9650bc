package p.a.o.a;

/** Stand-in for droidninja FilePicker's shortened {@code SortingTypes}. */
public enum b {
    NAME, NONE;

    droidninja.filepicker.models.sort.SortingTypes real() {
        return droidninja.filepicker.models.sort.SortingTypes.valueOf(name());
    }

    public static droidninja.filepicker.models.sort.SortingTypes of(b type) {
        return type.real();
    }
}
