/*
 * Uploads the flagged values on AsyncTask's worker thread and keeps any exception in a field. Back
 * on the UI thread, it either reports that exception or saves every item through the same
 * presenter. The item list is changed in place, so the caller's list holds the uploaded results.
 */
package co.valmera.app.ui.common.edituserprofile;

import android.os.AsyncTask;

import java.util.List;

import co.valmera.app.data.model.studentprofile.info.InfoItemModel;

/** Uploads the section's picked files in the background, their urls becoming the fields' values, then saves the section. */
public class UpdateProfileTask extends AsyncTask<String, Void, Void> {
    private final List<InfoItemModel> items;
    private final PresenterRef<ProfileView> presenter;
    private final int userId;
    private Exception failure;

    public UpdateProfileTask(List<InfoItemModel> items, PresenterRef<ProfileView> presenter, int userId) {
        this.items = items;
        this.presenter = presenter;
        this.userId = userId;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            for (InfoItemModel item : items) {
                if (item.isUploadFile() && item.getValue() != null) {
                    item.setValue(presenter.uploadFile(item.getValue()));
                    // Cleared so that a later run over the same list does not upload this file
                    // again.
                    item.setUploadFile(false);
                }
            }
        } catch (Exception e) {
            // Ends the loop, and items uploaded before the failure keep their new values.
            failure = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (failure != null) presenter.onUpdateFailed(failure);
        else presenter.updateProfile(userId, items);
    }
}
