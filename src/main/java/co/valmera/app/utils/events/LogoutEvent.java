package co.valmera.app.utils.events;

/** Sent when the session ended on the server side; the open screen sends the user to sign out. */
public class LogoutEvent {
}
