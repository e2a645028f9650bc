/*
 * Immutable pair of a button label and the deep link it opens. The instalments presenter leaves
 * the label null and points the link at the user profile.
 */
package co.valmera.app.ui.tutor.fees.ezemi;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/** A button of the EzCred EMI dialog: its text and the screen it opens. */
public class EzEmiActionModel {
    private final String text;
    private final DeeplinkModel deeplink;

    public EzEmiActionModel(String text, DeeplinkModel deeplink) {
        this.text = text;
        this.deeplink = deeplink;
    }

    public String getText() {
        return text;
    }

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }
}
