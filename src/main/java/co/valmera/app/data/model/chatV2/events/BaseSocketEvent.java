package co.valmera.app.data.model.chatV2.events;

/** An event that the chat socket (or the app itself) puts on a socket bus. */
public abstract class BaseSocketEvent {
}
