/*
 * Decides what the splash screen does at start. A logged-in user is sent on at once; otherwise the
 * organisation's login settings are fetched unless they are already stored. Fetched settings are
 * saved through DataManager before the view is told, and any failure is logged and falls back to
 * login. UTM attribution is sent separately, fire-and-forget.
 */
package co.valmera.app.ui.screens.splash

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.utm.UtmModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class SplashPresenter<V : SplashView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /** A logged-in user skips the splash: login routes them to the home of their role. */
    fun checkIfUserLoggedIn(): Boolean {
        // Compared with the type of MODE_LOGGED_IN; any other stored mode returns false without
        // touching the view.
        if (dataManager.getLoginMode() != Analytics.LoginMode.MODE_LOGGED_IN.type) return false
        view.openLoginScreen()
        return true
    }

    /** The org's login settings are fetched once; after that the stored ones stand. */
    fun shouldSkipOrgSettings(): Boolean = dataManager.getOrgSettingsJson() != null

    fun fetchOrgSettings(orgId: Int, orgCode: String) {
        compositeDisposable.add(dataManager.getOrgSettings(orgId, orgCode, view.getTimeZoneId())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                if (!isViewAttached) return@subscribe
                // The settings are stored before the view acts on them.
                dataManager.saveOrgSettings(response)
                view.onOrgSettingsFetched(response.data)
            }, { e ->
                ErrorLogger.logException(e)
                // Errors are logged even when no view is attached; on failure, login type 0 is
                // passed.
                if (isViewAttached) view.navigateToLogin(0)
            }))
    }

    fun sendUtmDetails(utm: UtmModel, referrerUrl: String) {
        val body = JsonObject().apply {
            addProperty("source", utm.source)
            addProperty("medium", utm.medium)
            addProperty("campaign", utm.campaign)
            addProperty("term", utm.term)
            addProperty("content", utm.content)
            addProperty("anId", utm.anId)
            addProperty("referrerUrl", referrerUrl)
        }
        // No observeOn: the result is ignored and only errors are logged, so nothing needs the UI
        // thread.
        compositeDisposable.add(dataManager.sendUtmDetails(body)
            .subscribeOn(schedulerProvider.io())
            .subscribe({}, { ErrorLogger.logException(it) }))
    }
}
