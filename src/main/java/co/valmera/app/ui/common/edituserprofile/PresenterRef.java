/*
 * Saves a profile section in two steps. Each picked file goes through uploadFile, which blocks
 * until the server answers with a url, and then updateProfile sends all fields as one JSON object.
 * A successful save of the user's own name also updates the locally stored name. Failures hide the
 * progress and go to handleApiError.
 */
package co.valmera.app.ui.common.edituserprofile;

import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.studentprofile.info.InfoItemModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import rebus.permissionutils.PermissionEnum;

/** Saves a profile section: picked files are uploaded, then each field's value goes to the users record under its key. */
public class PresenterRef<V extends ProfileView> extends BasePresenter<V> {
    @Inject
    public PresenterRef(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public PermissionEnum[] requestPermissions(String... permissions) {
        return getLogTrees(permissions);
    }

    /** Uploads the file at the path (off the main thread) and answers the server's url for it. */
    public String uploadFile(String path) {
        File file = new File(path);
        // blockingFirst waits on the calling thread and throws if the upload fails, so the caller
        // must run it off the main thread and handle its errors.
        return getDataManager().uploadFile(getDataManager().getAccessToken(), file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file)).blockingFirst().getData().getUrl();
    }

    public void updateProfile(int userId, List<InfoItemModel> items) {
        JsonObject body = new JsonObject();
        for (InfoItemModel item : items) {
            // Rows without a key are skipped; when two rows share a key, the later value stays,
            // since addProperty replaces.
            if (item.getKey() != null) body.addProperty(item.getKey(), item.getValue());
        }
        getCompositeDisposable().add(getDataManager().updateProfile(getDataManager().getAccessToken(), userId, body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // Runs before the view check, so the stored name updates even if the screen
                    // has closed.
                    if (userId == getDataManager().getUserId() && body.has("name") && !body.get("name").isJsonNull()) {
                        getDataManager().setUserName(body.get("name").getAsString());
                    }
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onProfileUpdated(response);
                }, e -> onUpdateFailed(e)));
    }

    public void onUpdateFailed(Throwable e) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_UPDATE_PROFILE");
    }
}
