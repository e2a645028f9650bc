/*
 * A read-only holder with four getters and no setters. The name, the screen value and both
 * parameters stay null when absent, and either parameter may be null when the screen takes fewer.
 */
package co.valmera.app.data.model.notifications.landing;

/** A screen a notification may open: its name, its deeplink screen (value) and up to two parameters. */
public class LandingScreenModel {
    private String name;
    private String value;
    private LandingScreenParamModel paramOne;
    private LandingScreenParamModel paramTwo;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public LandingScreenParamModel getParamOne() {
        return paramOne;
    }

    public LandingScreenParamModel getParamTwo() {
        return paramTwo;
    }
}
