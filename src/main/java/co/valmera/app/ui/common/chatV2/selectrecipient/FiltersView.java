/*
 * What the filter list and the recipient picker receive from PagedPresenter: loaded filters,
 * recipients, an empty state and the signal to finish. Every method except onFiltersLoaded has an
 * empty default, so each screen overrides only what it shows.
 */
package co.valmera.app.ui.common.chatV2.selectrecipient;

import java.util.ArrayList;

import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.filters.FiltersData;
import co.valmera.app.ui.base.BaseView;

/** The recipient picker and the filter list as their presenter sees them; each screen takes what it shows. */
public interface FiltersView extends BaseView {
    void onFiltersLoaded(boolean refresh, FiltersData filtersData);

    default void onUsersLoaded(boolean refresh, ArrayList<ChatUser> data, int total, int page, boolean last) {
    }

    default void showEmptyState() {
    }

    /** Recipients: a first page (append false, replacing the list) or the next one; the selection is cleared when asked. */
    default void showRecipients(boolean append, ArrayList<ChatUser> users, int totalCount, int maxCount, boolean deleteParticipants) {
    }

    default void finishWithResult() {
    }
}
