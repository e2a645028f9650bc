/*
 * Callbacks through which ProfileTabPresenter delivers results. By default showInfo drops the user
 * name and shows the rows, and showBatchChoices does nothing unless a tab overrides it.
 */
package co.valmera.app.ui.common.profile.tabs;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.ui.base.BaseView;

/** A tab of a user's profile: its rows; the info tab also hears the user's name, the batches tab the batches to add to. */
public interface ProfileTabView extends BaseView {
    void showRecords(ArrayList<JsonObject> records);

    default void showInfo(String userName, ArrayList<JsonObject> rows) {
        showRecords(rows);
    }

    default void showBatchChoices(ArrayList<BatchList> batches) {
    }
}
