/*
 * Callbacks the live-class presenter delivers to a screen; each has an empty default, so a screen
 * overrides only the results it shows, and showMessage picks between BaseView's error and plain
 * message by a flag.
 */
package co.valmera.app.ui.common.live;

import java.util.List;

import co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel;
import co.valmera.app.data.model.liveClasses.LiveDataResponseModel;
import co.valmera.app.data.model.liveClasses.LiveSessionResponse;
import co.valmera.app.ui.base.BaseView;

/** The live-class screens: the go-live form hears about one session, the live tab about the list. */
public interface LiveClassView extends BaseView {
    default void onLiveDataFetched(LiveDataResponseModel response) {
    }

    default void onLiveSessionCreated(CreateLiveSessionResponseModel response) {
    }

    default void onLiveSessionFetched(LiveSessionResponse response) {
    }

    default void onLiveSessionDeleted() {
    }

    default void onLiveSessionsFetched(List<LiveSessionResponse> sessions) {
    }

    /** A message as an error (snackbar) or a plain one (toast). */
    default void showMessage(String message, boolean isError) {
        // The one-argument showMessage is BaseView's overload, not a recursive call into this
        // method.
        if (isError) showError(message);
        else showMessage(message);
    }
}
