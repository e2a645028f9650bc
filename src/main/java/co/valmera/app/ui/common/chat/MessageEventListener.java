/*
 * One callback per event; ChatAnalytics calls it with an "add" event once a sent message has been
 * stored.
 */
package co.valmera.app.ui.common.chat;

import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;

/** Hears the chat socket's answer to a message sent: the stored message, or its status. */
public interface MessageEventListener {
    void onMessageEvent(MessageSocketEvent event);
}
