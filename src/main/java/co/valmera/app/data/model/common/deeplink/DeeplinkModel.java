/*
 * Names a destination screen and carries up to three generic parameters plus tracking and source
 * values, all strings whose meaning depends on the screen. It is mutable, so a link can be built
 * field by field, and it parcels through GsonParcelable like the chat models that embed it.
 */
package co.valmera.app.data.model.common.deeplink;

import co.valmera.app.data.model.GsonParcelable;

/** A screen of the app and its parameters, as pushes, links and the server name them. */
public class DeeplinkModel extends GsonParcelable {
    public static final Creator<DeeplinkModel> CREATOR = creator(DeeplinkModel.class);

    private String screen;
    /**
     * Every parameter is a String, null when absent, and its meaning depends on the screen it goes
     * with.
     */
    private String paramOne;
    private String paramTwo;
    private String paramThree;
    private String paramTracking;
    private String paramSource;

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getParamOne() {
        return paramOne;
    }

    public void setParamOne(String paramOne) {
        this.paramOne = paramOne;
    }

    public String getParamTwo() {
        return paramTwo;
    }

    public void setParamTwo(String paramTwo) {
        this.paramTwo = paramTwo;
    }

    public String getParamThree() {
        return paramThree;
    }

    public void setParamThree(String paramThree) {
        this.paramThree = paramThree;
    }

    public String getParamTracking() {
        return paramTracking;
    }

    public void setParamTracking(String paramTracking) {
        this.paramTracking = paramTracking;
    }

    public String getParamSource() {
        return paramSource;
    }

    public void setParamSource(String paramSource) {
        this.paramSource = paramSource;
    }
}
