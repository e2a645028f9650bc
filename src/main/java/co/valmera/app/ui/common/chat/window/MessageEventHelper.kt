/*
 * Applies a socket message event to the open chat's list: a "delete" event, in any letter case,
 * marks its messages deleted; a null id list or adapter changes nothing.
 */
package co.valmera.app.ui.common.chat.window

import co.valmera.app.data.model.chatV2.events.MessageSocketEvent
import co.valmera.app.ui.common.chatV2.ChatWindowAdapterV2

/** What every message event does to the open conversation's list: messages deleted by their sender read as deleted. */
object MessageEventHelper {
    fun apply(event: MessageSocketEvent, adapter: ChatWindowAdapterV2?) {
        if (event.type.equals("delete", ignoreCase = true)) event.messageIdList?.let { adapter?.markDeleted(it) }
    }
}
