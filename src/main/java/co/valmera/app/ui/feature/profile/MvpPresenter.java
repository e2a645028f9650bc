/*
 * Presenter behind the own-profile editor. The getters read the signed-in user's values from the
 * DataManager session, and both network paths run on the io scheduler and deliver on the ui
 * scheduler. fetchBankDetails caches the tutor's first bank record in bankDetails. updateProfile
 * later reads that cache to decide whether to create a bank record or update the cached one by its
 * id. Session values change only after the server accepts the profile, and every failure goes
 * through fail.
 */
package co.valmera.app.ui.feature.profile;

import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.payments.TutorBankDetailsModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.common.profile.tabs.ProfileTabPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import rebus.permissionutils.PermissionEnum;

/**
 * The logged-in user's own profile: name, bio and picture go to their users record and the session; a tutor's bank
 * details to their "bank_details" record (a field once filled stays as it is).
 */
public class MvpPresenter<V extends ProfileView> extends BasePresenter<V> {
    /**
     * The tutor's first bank_details record as the server returned it. It stays null until
     * fetchBankDetails delivers one, and while it is null updateProfile creates a new record
     * instead of updating.
     */
    private JsonObject bankDetails;

    @Inject
    public MvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public String getName() {
        return getDataManager().getUserName();
    }

    public String getMobile() {
        return getDataManager().getUserMobile();
    }

    public String getEmail() {
        return getDataManager().getUserEmail();
    }

    public String getBio() {
        return getDataManager().getUserBio();
    }

    public String getProfilePicUrl() {
        return getDataManager().getUserImageUrl();
    }

    public String getToken() {
        return getDataManager().getAccessToken();
    }

    public PermissionEnum[] getPermissions(String... permissions) {
        return getLogTrees(permissions);
    }

    /** A name needs three letters or more; the field tells what is wrong. */
    public boolean isNameValid(EditText name) {
        // The text is trimmed first, so "  ab " counts as 2 letters and fails, and a field of only
        // spaces trims to empty and gets the empty-name error.
        String text = name.getText().toString().trim();
        if (text.length() >= 3) return true;
        name.setError(text.isEmpty() ? "Name cannot be empty!" : "Name should be at least 3 character long");
        return false;
    }

    public void fetchBankDetails() {
        getCompositeDisposable().add(getDataManager().getRecords(getToken(), "bank_details", ProfileTabPresenter.filter("tutorId", getDataManager().getTutorId()))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // If there is no record, bankDetails stays null. A detached view also returns
                    // before the assignment, so the cache is only filled while the view is shown.
                    if (response.getData().isEmpty() || !isViewAttached()) return;
                    bankDetails = response.getData().get(0);
                    getView().showBankDetails(new Gson().fromJson(bankDetails, TutorBankDetailsModel.TutorBankDetails.class));
                }, this::fail));
    }

    /** photoUrl: the uploaded picture's url, or null to keep the picture. */
    public void updateProfile(String name, String bio, String photoUrl, String beneficiaryName, String accountNumber, String ifscCode) {
        JsonObject user = new JsonObject();
        user.addProperty("name", name.trim());
        user.addProperty("bio", bio);
        if (photoUrl != null) user.addProperty("imageUrl", photoUrl);
        // The user update is built first and the bank step is chained after it, so no bank data is
        // sent if the profile update fails.
        Observable<?> update = getDataManager().updateProfile(getToken(), getDataManager().getUserId(), user);
        JsonObject bank = new JsonObject();
        // Blank fields are left out of the body rather than sent empty. The IFSC is upper-cased,
        // so "abcd0" goes out as "ABCD0".
        if (!TextUtils.isEmpty(beneficiaryName)) bank.addProperty("beneficiaryName", beneficiaryName.trim());
        if (!TextUtils.isEmpty(accountNumber)) bank.addProperty("accountNumber", accountNumber.trim());
        if (!TextUtils.isEmpty(ifscCode)) bank.addProperty("ifscCode", ifscCode.trim().toUpperCase());
        // Bank data is sent only for a tutor who filled in at least one field. tutorId is added
        // after the size check, so it does not count as a field.
        if (isTutor() && bank.size() > 0) {
            bank.addProperty("tutorId", getDataManager().getTutorId());
            // bankDetails is read when the profile update emits, not when updateProfile is called.
            update = update.flatMap(r -> bankDetails == null ? getDataManager().createBankDetails(getToken(), bank)
                    : getDataManager().updateBankDetails(getToken(), bankDetails.get("id").getAsInt(), bank));
        }
        getCompositeDisposable().add(update
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // The session is updated even when the view has gone, so it matches what the
                    // server saved.
                    getDataManager().setUserName(name.trim());
                    getDataManager().setUserBio(bio);
                    if (photoUrl != null) getDataManager().setUserImageUrl(photoUrl);
                    if (!isViewAttached()) return;
                    getView().onProfileUpdated();
                    getView().showToast("Profile updated");
                    getView().onClose();
                }, this::fail));
    }

    private void fail(Throwable e) {
        // Errors other than RetrofitException reach handleApiError as null.
        if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_PROFILE");
    }
}
