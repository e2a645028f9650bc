/*
 * A read-only sheet entry with a title, an optional subtitle and the deep link to open. No setters
 * or constructor are declared, so nothing in this class changes its values.
 */
package co.valmera.app.data.model.chatV2;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/** An entry of the chats tab's new-chat sheet ("chat_options" of the user's type): a title and the deep link it opens. */
public class BottomSheetOption {
    private String title;
    private String subTitle;
    private DeeplinkModel deeplink;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }
}
