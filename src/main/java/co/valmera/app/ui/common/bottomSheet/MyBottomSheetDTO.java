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
}
