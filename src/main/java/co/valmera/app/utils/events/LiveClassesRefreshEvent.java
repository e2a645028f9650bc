package co.valmera.app.utils.events;

/** A live session was scheduled, changed or cancelled: the live tab fetches its sessions again. */
public class LiveClassesRefreshEvent {
}
