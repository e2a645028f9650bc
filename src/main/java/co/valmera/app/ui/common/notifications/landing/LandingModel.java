/*
 * A parcelable holder for a notification's landing choice. The Gson-based parent supplies the
 * parcel conversion, and every field stays null until its setter runs.
 */
package co.valmera.app.ui.common.notifications.landing;

import co.valmera.app.data.model.GsonParcelable;
import co.valmera.app.data.model.base.NameId;

/** The landing screen chosen for a notification: its name, its deeplink screen (value) and the chosen params. */
public class LandingModel extends GsonParcelable {
    /**
     * Android finds a Parcelable's creator through this public static CREATOR field, so the field
     * must keep that name.
     */
    public static final Creator<LandingModel> CREATOR = creator(LandingModel.class);

    private String name;
    private String value;
    private NameId paramOne;
    private NameId paramTwo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public NameId getParamOne() {
        return paramOne;
    }

    public void setParamOne(NameId paramOne) {
        this.paramOne = paramOne;
    }

    public NameId getParamTwo() {
        return paramTwo;
    }

    public void setParamTwo(NameId paramTwo) {
        this.paramTwo = paramTwo;
    }
}
