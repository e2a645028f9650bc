/*
 * Loads and saves the tab order of either a batch or a store course, identified by one code.
 * loadTabs first looks the code up as a batch. If no batch matches and the code is numeric, the
 * code is treated as a course id instead. The id chosen is kept in batchId or courseId, and
 * saveTabs uses whichever was set, so loadTabs must have finished first.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The order of a batch's tabs (the batch's "tabs"; every tab in its default order when the batch has none), and
 * saving a new order with the tabs' positions renumbered from 1.
 */
class BatchTabsSettingsPresenter<V : BatchTabsSettingsPresenter.TabsView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider,
                                                                                              compositeDisposable: CompositeDisposable) :
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    interface TabsView : BaseView {
        fun showTabs(tabs: ArrayList<BatchTabsModel>)

        fun onTabsSaved()
    }

    /**
     * -1 means not yet known; once courseId holds any other value, both methods take the course
     * path.
     */
    private var batchId = -1
    private var courseId = -1

    fun loadTabs(batchCode: String) {
        val token = dataManager.accessToken
        getView().showLoading()
        compositeDisposable.add(dataManager.getBatchByCode(token, batchCode).flatMap {
            // An online batch (a store course, OnlineBatchSettingsActivity) goes by its course id: no batch has it.
            if (it.data.isEmpty() && batchCode.toIntOrNull() != null) {
                courseId = batchCode.toInt()
                return@flatMap dataManager.getCourseTabsOrder(token, courseId)
            }
            // Otherwise the first matching batch supplies the id used for loading now and for
            // saving later.
            batchId = it.data[0].batchId
            dataManager.getBatchTabsOrder(token, batchId)
        }.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({ order ->
            if (!isViewAttached) return@subscribe
            getView().hideLoading()
            // With no saved order, a course gets three default tabs and a batch gets every
            // BatchTabType, numbered from 1 in listing order and all active.
            val tabs = if (courseId != -1) order.data.tabs.ifEmpty {
                listOf(Analytics.TabType.CONTENT to "Content", Analytics.TabType.ANNOUNCEMENTS to "Announcements", Analytics.TabType.STUDENTS to "Students")
                    .mapIndexed { i, (tab, label) -> BatchTabsModel(tab.value, label, i + 1, 1) }
            } else order.data.tabs.ifEmpty {
                Analytics.BatchTabType.values().mapIndexed { i, tab -> BatchTabsModel(tab.value, tab.label, i + 1, 1) }
            }
            // The tabs are sorted by position before they are shown, so the screen starts in the
            // saved order whatever order the server sent them in.
            getView().showTabs(ArrayList(tabs.sortedBy { it.position }))
        }, { failed(it) }))
    }

    fun saveTabs(tabs: List<BatchTabsModel>) {
        // Positions are rewritten from list order, so tabs shown as C, A, B get 1, 2 and 3 in that
        // order; this also changes the caller's objects.
        tabs.forEachIndexed { i, tab -> tab.position = i + 1 }
        // Each tab object is serialised whole by Gson into the tabs array, so the active flags set
        // on screen are sent as well.
        val body = JsonObject().apply { add("tabs", Gson().toJsonTree(tabs)) }
        getView().showLoading()
        val token = dataManager.accessToken
        // courseId decides the target: a store course update when loadTabs took the course path,
        // otherwise a batch update using batchId.
        compositeDisposable.add((if (courseId != -1) dataManager.updateStoreCourse(token, courseId, body) else dataManager.updateBatch(token, batchId, body))
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({
                if (!isViewAttached) return@subscribe
                getView().hideLoading()
                getView().onTabsSaved()
            }, { failed(it) }))
    }

    private fun failed(e: Throwable) {
        // Shared by both requests, it does nothing once the view is gone, and errors that are not
        // a RetrofitException reach handleApiError as null.
        if (!isViewAttached) return
        getView().hideLoading()
        handleApiError(e as? RetrofitException, null, "API_BATCH_TABS")
    }
}
