/*
 * Read-only holder for one landing-screen parameter. It has no constructor and no setters, so
 * label and values stay null until a reflective JSON mapping fills them. Callers should check both
 * for null before use.
 */
package co.valmera.app.data.model.notifications.landing;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;

/** A parameter of a landing screen (a batch, a tab, ...): its label and the values to choose from. */
public class LandingScreenParamModel {
    private String label;
    private ArrayList<NameId> values;

    public String getLabel() {
        return label;
    }

    public ArrayList<NameId> getValues() {
        return values;
    }
}
