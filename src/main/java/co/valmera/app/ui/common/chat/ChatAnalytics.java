package co.valmera.app.ui.common.chat;

import android.app.Application;

import javax.inject.Inject;
import javax.inject.Singleton;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;

/**
 * The chat session of the logged-in user. The institute's chat socket cannot be had here, so the
 * events the app sends go round to its own socket bus.
 */
@Singleton
public class ChatAnalytics {
    private final Application application;
    private String token;

    @Inject
    public ChatAnalytics(Application application) {
        this.application = application;
    }

    public void init(String token) {
        this.token = token;
    }

    public boolean isActive() {
        return token != null;
    }

    public void send(GlobalSocketEvent event) {
        ((ValmeraApplication) application).getSocketRxBus().send(event);
    }
}
