/*
 * Wraps one DeeplinkModel, fixed at construction and handed back by the getter; nothing here
 * checks it, so a null model passes straight through.
 */
package co.valmera.app.utils.events;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/** A deep link that the screen in front posts to the server. */
public class DeeplinkEvent {
    private final DeeplinkModel deeplinkModel;

    public DeeplinkEvent(DeeplinkModel deeplinkModel) {
        this.deeplinkModel = deeplinkModel;
    }

    public DeeplinkModel getDeeplinkModel() {
        return deeplinkModel;
    }
}
