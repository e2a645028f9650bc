/*
 * One row of a permissions list, built through its constructor. Type and label are fixed once it
 * is made; value alone can change afterwards through setValue.
 */
package co.valmera.app.data.model.batch.list;

import co.valmera.app.data.model.GsonParcelable;

/** One co-owner permission of a batch as the settings list it: its type ("ATTENDANCE", "BATCH", ...) and YES (1) or NO (0). */
public class BatchCoownerSettingsModel extends GsonParcelable {
    public static final Creator<BatchCoownerSettingsModel> CREATOR = creator(BatchCoownerSettingsModel.class);

    private String type;
    private String label;
    /**
     * Holds the flag as an int; setValue stores whatever it gets, with no check that it is 0 or 1.
     */
    private int value;

    public BatchCoownerSettingsModel(String type, String label, int value) {
        this.type = type;
        this.label = label;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
