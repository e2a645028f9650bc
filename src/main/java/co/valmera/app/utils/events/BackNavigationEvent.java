package co.valmera.app.utils.events;

/** The user left a screen with back. */
public class BackNavigationEvent {
}
