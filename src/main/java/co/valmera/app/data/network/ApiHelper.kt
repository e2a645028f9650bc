package co.valmera.app.data.network

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.ForceUpdateModel
import co.valmera.app.data.model.base.ItemResponse
import co.valmera.app.data.model.base.ListResponse
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.data.model.drawer.DrawerOptionsModel
import co.valmera.app.data.model.freeresources.FreeResourceModel
import co.valmera.app.data.model.dynamiccards.DynamicCardModel
import co.valmera.app.data.model.surveys.SurveyModel
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.data.model.login_signup_otp.GenerateOtp
import co.valmera.app.data.model.login_signup_otp.LoginResponse
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse
import co.valmera.app.data.model.payments.settings.FeeSettingsModel
import co.valmera.app.data.model.signups.CountryListResponse
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.model.util.BlockedPackagesResponseModel
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The institute's server, one call per method (paths and envelope: stubs/server/README.md). The
 * access token goes in the Authorization header.
 */
interface ApiHelper {
    @GET("org/details")
    fun getOrgDetails(@Header("Authorization") token: String?): Observable<OrgDetailsResponse>

    @GET("fee/settings")
    fun getFeeSettings(@Header("Authorization") token: String?, @Query("tutorId") tutorId: Int?): Observable<FeeSettingsModel>

    @POST("leads")
    fun createLead(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<CreateLeadResponse>

    @POST("device_tokens")
    fun registerDeviceToken(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @POST("auth/refresh")
    fun refreshToken(@Body body: JsonObject): Observable<BaseResponseModel>

    @GET("org/blocked_packages")
    fun getBlockedPackages(@Header("Authorization") token: String?): Observable<BlockedPackagesResponseModel>

    @POST("deeplinks")
    fun postDeeplink(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @GET("org_settings/{orgId}")
    fun getOrgSettings(@Path("orgId") orgId: Int, @Query("orgCode") orgCode: String?, @Query("timeZone") timeZone: String?): Observable<OrgSettingsResponse>

    @POST("utm_installs")
    fun sendUtmDetails(@Body body: JsonObject): Observable<BaseResponseModel>

    @POST("auth/otp")
    fun generateOtp(@Body body: JsonObject): Observable<GenerateOtp>

    @POST("auth/verify")
    fun verifyOtp(@Body body: JsonObject): Observable<LoginResponse>

    @POST("auth/guest")
    fun loginAsGuest(@Body body: JsonObject): Observable<LoginResponse>

    @POST("auth/signup")
    fun signUp(@Body body: JsonObject): Observable<LoginResponse>

    @POST("notification_clicks")
    fun trackNotificationClick(@Body body: JsonObject): Observable<BaseResponseModel>

    @GET("countries")
    fun getCountries(): Observable<CountryListResponse>

    @POST("appointments")
    fun scheduleAppointment(@Body body: JsonObject): Observable<BaseResponseModel>

    @GET("test_data")
    fun fetchTestData(): Observable<JsonObject>

    // The homes: tabs, drawer, cards, profile, update notices, surveys, categories, batches and store.
    @GET("home_tabs")
    fun getHomeTabs(@Header("Authorization") token: String?, @Query("userType") userType: Int): Observable<ListResponse<BottomTabs>>

    @GET("drawer_options")
    fun getDrawerOptions(@Header("Authorization") token: String?, @Query("userType") userType: Int): Observable<ListResponse<DrawerOptionsModel>>

    @GET("home_cards")
    fun getHomeCards(@Header("Authorization") token: String?, @Query("userType") userType: Int): Observable<ListResponse<DynamicCardModel>>

    @GET("me")
    fun getUserProfile(@Header("Authorization") token: String?): Observable<ItemResponse<JsonObject>>

    @GET("notifications")
    fun getUnreadNotifications(@Header("Authorization") token: String?, @Query("userId") userId: Int, @Query("isRead") isRead: Int): Observable<ListResponse<JsonObject>>

    @GET("force_updates")
    fun getForceUpdates(@Header("Authorization") token: String?, @Query("orgCode") orgCode: String?): Observable<ForceUpdateModel>

    @GET("surveys")
    fun getSurveys(@Header("Authorization") token: String?, @Query("userType") userType: Int): Observable<ListResponse<SurveyModel>>

    @POST("survey_responses")
    fun postSurveyResponse(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @GET("categories")
    fun getCategories(@Header("Authorization") token: String?): Observable<CategoryResponseModel>

    @PUT("users/{userId}")
    fun updateUser(@Header("Authorization") token: String?, @Path("userId") userId: Int, @Body body: JsonObject): Observable<ItemResponse<UserBaseModel>>

    @GET("batches")
    fun getTutorBatches(@Header("Authorization") token: String?, @Query("tutorId") tutorId: Int): Observable<ListResponse<BatchList>>

    @GET("batches")
    fun getAllBatches(@Header("Authorization") token: String?): Observable<ListResponse<BatchList>>

    @GET("batches")
    fun getBatchByCode(@Header("Authorization") token: String?, @Query("batchCode") batchCode: String): Observable<ListResponse<BatchList>>

    @GET("students/{studentId}")
    fun getStudent(@Header("Authorization") token: String?, @Path("studentId") studentId: Int): Observable<ItemResponse<JsonObject>>

    @POST("batch_requests")
    fun requestToJoinBatch(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @GET("courses")
    fun getCourses(@Header("Authorization") token: String?, @Query("_q") query: String?): Observable<ListResponse<CourseBaseModel>>

    @GET("users")
    fun getSignUps(@Header("Authorization") token: String?, @Query("type") type: Int, @Query("_sort") sort: String, @Query("_order") order: String): Observable<ListResponse<UserBaseModel>>

    @GET("students")
    fun searchStudents(@Header("Authorization") token: String?, @Query("_q") query: String?): Observable<ListResponse<JsonObject>>

    @PUT("students/{studentId}")
    fun updateStudent(@Header("Authorization") token: String?, @Path("studentId") studentId: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @GET("free_resources")
    fun getFreeResources(@Header("Authorization") token: String?): Observable<ListResponse<FreeResourceModel>>

    // Foundation: file uploads (ProfileImageUploader); the reply is the file as the server keeps it.
    @POST("files")
    fun uploadFile(@Header("Authorization") token: String?, @Query("name") name: String, @Body file: okhttp3.RequestBody): Observable<ItemResponse<co.valmera.app.data.model.notices.history.Attachment>>

    // Notifications (A16): received pushes kept per user, the tutor's sent and scheduled notifications, their
    // recipients and landing screens, and the uploads' requests (homework, study-material folders).
    @POST("notifications")
    fun saveNotification(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @GET("notifications?_sort=notificationDate&_order=desc")
    fun getNotifications(@Header("Authorization") token: String?, @Query("userId") userId: Int): Observable<ListResponse<JsonObject>>

    @GET("tutor_notifications?_sort=notificationDate&_order=desc")
    fun getTutorNotifications(@Header("Authorization") token: String?, @Query("tutorId") tutorId: Int): Observable<ListResponse<JsonObject>>

    @POST("tutor_notifications")
    fun createTutorNotification(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @PUT("tutor_notifications/{id}")
    fun editTutorNotification(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @retrofit2.http.DELETE("tutor_notifications/{id}")
    fun deleteTutorNotification(@Header("Authorization") token: String?, @Path("id") id: Int): Observable<ItemResponse<JsonObject>>

    @GET("app_download_groups")
    fun getAppDownloadGroups(@Header("Authorization") token: String?): Observable<ListResponse<co.valmera.app.data.model.notifications.RecipientModel>>

    @GET("landing_screens")
    fun getLandingScreens(@Header("Authorization") token: String?): Observable<ListResponse<co.valmera.app.data.model.notifications.landing.LandingScreenModel>>

    @POST("homeworks")
    fun createHomework(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @PUT("homeworks/{id}")
    fun updateHomework(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @POST("folders")
    fun createFolder(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>
}
