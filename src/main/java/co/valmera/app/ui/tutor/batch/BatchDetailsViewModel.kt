/*
 * Backs the tutor's batch screen with three LiveData streams, each filled through the base class's
 * load helper: the batch, its tab order and the survey hash. The batch has to be loaded first,
 * because its stored copy supplies the id that the tab-order request needs. The remaining methods
 * answer at once from DataManager's stored session: ownership, plan, permissions, the current user
 * and the organization.
 */
package co.valmera.app.ui.tutor.batch

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.Gson
import javax.inject.Inject

/**
 * The tutor's batch screen: the batch of a code, the server's order of its tabs, and the batch screen's survey
 * (its hash); who the tutor is to the batch (owner or not, premium, allowed to edit timings).
 */
class BatchDetailsViewModel @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    BaseViewModel(dataManager, schedulerProvider) {

    private val batchLiveData = MutableLiveData<Resource<BatchList>>()
    private val tabsOrderLiveData = MutableLiveData<Resource<BatchTabsOrderSettings>>()
    private val surveyLiveData = MutableLiveData<Resource<String>>()
    /**
     * Set by the block passed in loadBatch. loadTabsOrder reads its batchId and sends nothing
     * while it is null.
     */
    private var batch: BatchList? = null

    fun getBatchLiveData(): LiveData<Resource<BatchList>> = batchLiveData

    fun getTabsOrderLiveData(): LiveData<Resource<BatchTabsOrderSettings>> = tabsOrderLiveData

    /** The batch screen's survey: its hash. */
    fun getBatchCodeLiveData(): LiveData<Resource<String>> = surveyLiveData

    fun loadBatch(batchCode: String?) {
        load(dataManager.getBatchDetails(dataManager.accessToken, batchCode), batchLiveData) { batch = it }
    }

    fun loadTabsOrder(batchCode: String?) {
        // If this is called before the batch has arrived, it sends no request and posts nothing,
        // so the tabs LiveData stays empty until it is called again.
        batch?.let { load(dataManager.getBatchTabsOrder(dataManager.accessToken, it.batchId), tabsOrderLiveData) }
    }

    /** The last step of loading the screen: the batch screen's survey for tutors, unless answered here. */
    fun loadCoownerSettings(batchCode: String?) {
        load(dataManager.getSurveys(dataManager.accessToken, dataManager.userType).map { surveys ->
            surveys.data.firstOrNull { it.screen == "BATCH" && !dataManager.isSurveyCompleted(it.hash ?: "") }?.hash ?: ""
        }, surveyLiveData)
    }

    fun shouldShowSurvey(hash: String): Boolean = !dataManager.isSurveyCompleted(hash)

    /**
     * A null owner id never matches. Otherwise this is a plain comparison: an owner id of 42 with
     * tutorId 42 is the owner.
     */
    fun isOwner(ownerId: Int?): Boolean = ownerId != null && ownerId == dataManager.tutorId

    /**
     * Either signal is enough: a premium type of "premium" with any status, or status 1 with any
     * type.
     */
    fun isTutorPremium(): Boolean = dataManager.premiumType.contentEquals("premium") || dataManager.premiumStatus == 1

    /** The org lets co-owners (faculty) edit class timings. */
    fun canEditTimings(): Boolean = dataManager.hasPermission("PERMISSION_EDIT_TIMINGS")

    /** The videos tab needs the org's videos feature. */
    fun hasResourcesAccess(): Boolean = dataManager.hasPermission("PERMISSION_VIDEOS")

    /**
     * Built fresh on each call from the stored session, so changing the returned model changes
     * nothing that is stored.
     */
    fun getCurrentUser(): UserBaseModel = UserBaseModel().apply {
        id = dataManager.userId
        name = dataManager.userName
        email = dataManager.userEmail
        mobile = dataManager.userMobile
        type = dataManager.userType
    }

    fun getOrgDetails(): OrganizationDetails? =
        dataManager.orgDetailsJson?.takeIf { it.isNotEmpty() }?.let { Gson().fromJson(it, OrganizationDetails::class.java) }

    /** The class days ("Mon, Wed") of the days that have classes. */
    fun formatBatchDays(days: ArrayList<Day>): String = days.filter { it.isSelected }.joinToString(", ") { it.dayText.take(3) }
}
