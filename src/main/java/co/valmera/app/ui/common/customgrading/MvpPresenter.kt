/*
 * Reads and writes the tutor's single grading record. fetchGradingSettings takes the first
 * record's "grades" field and parses it with Gson; with no record or no such field, it shows an
 * empty GradingSetting. updateGradingSettings looks the record up again, so a save needs no
 * earlier fetch. It then updates that record by its id or creates a new one, and on success shows
 * a toast and closes the screen.
 */
package co.valmera.app.ui.common.customgrading

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.gradingSetting.GradingSetting
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** The tutor's custom grades: a "grading_settings" record (tutorId, grades) read and saved (created on the first save). */
class MvpPresenter<V : GradingView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider,
                                                        compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun fetchGradingSettings() {
        compositeDisposable.add(dataManager.getGradingSettings(dataManager.accessToken, dataManager.tutorId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ list ->
                val grades = list.data.firstOrNull()?.get("grades")
                if (isViewAttached && grades != null) view.showGrades(Gson().fromJson(grades, GradingSetting::class.java))
                else if (isViewAttached) view.showGrades(GradingSetting())
            }, { e -> if (isViewAttached) handleApiError(e as? RetrofitException, null, "API_GRADING") }))
    }

    fun updateGradingSettings(grades: JsonObject) {
        val token = dataManager.accessToken
        // Adds tutorId to the caller's own object, so the same JsonObject goes out already
        // carrying it whichever branch runs.
        grades.addProperty("tutorId", dataManager.tutorId)
        compositeDisposable.add(dataManager.getGradingSettings(token, dataManager.tutorId)
            .flatMap { list ->
                val saved = list.data.firstOrNull()
                // Only the first record counts; when there is none, the first save creates one.
                if (saved == null) dataManager.createGradingSettings(token, grades)
                else dataManager.updateGradingSettings(token, saved.get("id").asInt, grades)
            }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // With the view gone the save still stands; only the toast and the close are
                // skipped.
                if (!isViewAttached) return@subscribe
                view.showToast("Grades saved")
                view.goBack()
            }, { e -> if (isViewAttached) handleApiError(e as? RetrofitException, null, "API_GRADING") }))
    }
}
