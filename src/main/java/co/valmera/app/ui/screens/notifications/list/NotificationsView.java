/*
 * Declares the callback that delivers a tab's already filtered notifications, as raw JSON objects,
 * to the panel tab.
 */
package co.valmera.app.ui.screens.notifications.list;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import co.valmera.app.ui.base.BaseView;

/** A tab of the notification panel. */
public interface NotificationsView extends BaseView {
    void showNotifications(ArrayList<JsonObject> notifications);
}
