/*
 * Holds an immutable name, icon resource and id, plus two mutable flags, selection and offline
 * batch, that list screens toggle on the same object. fromBatches maps batch models onto these
 * rows.
 */
package co.valmera.app.ui.common.bottomSheet;

/**
 * One option of a bottom-sheet list (a name, its icon and an id), also used as a selectable batch row.
 */
public class MyBottomSheetDTO {
    private final String name;
    private final int icon;
    private final int id;
    private boolean isSelected;
    private boolean offlineBatch;

    public MyBottomSheetDTO(String name, int icon, int id) {
        this.name = name;
        this.icon = icon;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean getOfflineBatch() {
        return offlineBatch;
    }

    public void setOfflineBatch(boolean offlineBatch) {
        this.offlineBatch = offlineBatch;
    }

    /** The batches as rows of a batch filter (fees' lists): each batch's name and id, picked as the batch is. */
    public static java.util.List<MyBottomSheetDTO> fromBatches(java.util.List<? extends co.valmera.app.data.model.base.BatchBaseModel> batches) {
        java.util.List<MyBottomSheetDTO> rows = new java.util.ArrayList<>();
        for (co.valmera.app.data.model.base.BatchBaseModel batch : batches) {
            // Icon 0 gives the row no drawable in BottomSheetHelper. The batch id becomes the row
            // id, so a picked row maps back to its batch by id.
            MyBottomSheetDTO row = new MyBottomSheetDTO(batch.getName(), 0, batch.getBatchId());
            // Selection is copied when the row is built; toggling the row later does not change
            // the batch.
            row.setIsSelected(batch.isSelected());
            rows.add(row);
        }
        return rows;
    }
}
