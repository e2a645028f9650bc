/*
 * A mutable drawer entry with plain getters and setters for its label, icon address and link
 * target.
 */
package co.valmera.app.data.model.drawer;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import com.google.gson.annotations.SerializedName;

/** One drawer entry: its label, icon and the deeplink it opens. */
public class DrawerOptionsModel {
    private String displayName;
    private String iconUrl;
    /**
     * Gson reads and writes this field under the JSON key "deeplink", not under the field name, so
     * renaming the field leaves the JSON unchanged.
     */
    @SerializedName("deeplink")
    private DeeplinkModel deeplinkModel;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public DeeplinkModel getDeeplinkModel() {
        return deeplinkModel;
    }

    public void setDeeplinkModel(DeeplinkModel deeplinkModel) {
        this.deeplinkModel = deeplinkModel;
    }
}
