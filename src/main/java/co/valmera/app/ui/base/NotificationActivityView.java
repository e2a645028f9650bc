package co.valmera.app.ui.base;

/** The notification panel: its tabs of received, sent and scheduled notifications. */
public interface NotificationActivityView extends BaseView {
    /** The scheduled tab's count changed (its title shows it). */
    void onScheduledCountChanged(Integer count);
}
