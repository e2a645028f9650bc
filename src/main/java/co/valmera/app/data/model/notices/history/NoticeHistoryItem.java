/*
 * Adds no fields to NoticeHistory; its second constructor fills it through copyFrom, and its own
 * CREATOR lets it be rebuilt as this type.
 */
package co.valmera.app.data.model.notices.history;

/** An announcement as a row of the announcement lists and the preview screen. */
public class NoticeHistoryItem extends NoticeHistory {
    public static final Creator<NoticeHistoryItem> CREATOR = creator(NoticeHistoryItem.class);

    public NoticeHistoryItem() {
    }

    public NoticeHistoryItem(NoticeHistory notice) {
        copyFrom(notice);
    }
}
