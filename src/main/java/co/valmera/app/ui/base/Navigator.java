/*
 * Injectable but empty: it has only its no-argument constructor.
 */
package co.valmera.app.ui.base;

import javax.inject.Inject;

/** Opens the app's screens for a base screen; the screens open them through DeeplinkRouter. */
public class Navigator {
    @Inject
    public Navigator() {
    }
}
