package co.valmera.app.data.model.chatV2.events;

/** The set of downloads changed (one added or removed): the offline list fetches again. */
public class DownloadUpdateSocketEvent extends BaseSocketEvent {
}
