/*
 * Retrofit turns each annotated method into one HTTP request. The annotation gives the verb and a
 * path relative to the base URL, @Path fills the braces, @Query and @QueryMap add parameters, and
 * @Body becomes the request body. The Observable's type says how the reply is parsed: mostly the
 * ListResponse or ItemResponse envelopes, sometimes a model of its own or a raw JsonObject.
 * Several methods share one path and differ only in the type they parse, so one record can be read
 * in more than one shape. The interface keeps no state; every call takes the token from its
 * caller.
 */
package co.valmera.app.data.network

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.ForceUpdateModel
import co.valmera.app.data.model.base.ItemResponse
import co.valmera.app.data.model.base.ListResponse
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.data.model.drawer.DrawerOptionsModel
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

    /**
     * tutorId is boxed: null drops the parameter, while 42 sends fee/settings?tutorId=42.
     */
    @GET("fee/settings")
    fun getFeeSettings(@Header("Authorization") token: String?, @Query("tutorId") tutorId: Int?): Observable<FeeSettingsModel>

    @POST("leads")
    fun createLead(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<CreateLeadResponse>

    @POST("device_tokens")
    fun registerDeviceToken(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    /**
     * Has no Authorization parameter at all, unlike the calls around it, so it needs no stored
     * token; whatever it sends is in the body.
     */
    @POST("auth/refresh")
    fun refreshToken(@Body body: JsonObject): Observable<BaseResponseModel>

    /**
     * The reply parses into BlockedPackagesResponseModel, whose data and list may both be null.
     */
    @GET("org/blocked_packages")
    fun getBlockedPackages(@Header("Authorization") token: String?): Observable<BlockedPackagesResponseModel>

    @POST("deeplinks")
    fun postDeeplink(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    /**
     * Needs no token. orgId fills the path, and a null orgCode or timeZone drops that parameter,
     * so orgId 7 with only a timeZone of UTC sends org_settings/7?timeZone=UTC.
     */
    @GET("org_settings/{orgId}")
    fun getOrgSettings(@Path("orgId") orgId: Int, @Query("orgCode") orgCode: String?, @Query("timeZone") timeZone: String?): Observable<OrgSettingsResponse>

    /**
     * Sends no Authorization header, so it can run before anyone has logged in.
     */
    @POST("utm_installs")
    fun sendUtmDetails(@Body body: JsonObject): Observable<BaseResponseModel>

    /**
     * generateOtp, verifyOtp, loginAsGuest and signUp send no token. The last three parse the same
     * LoginResponse, so code after any of them handles the result alike.
     */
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

    /**
     * Takes no parameters; the whole list arrives in one CountryListResponse.
     */
    @GET("countries")
    fun getCountries(): Observable<CountryListResponse>

    @POST("appointments")
    fun scheduleAppointment(@Body body: JsonObject): Observable<BaseResponseModel>

    /**
     * Returns the raw JsonObject unparsed, so its shape is whatever the reply holds.
     */
    @GET("test_data")
    fun fetchTestData(): Observable<JsonObject>

    // The homes: tabs, drawer, cards, profile, update notices, surveys, categories, batches and store.
    @GET("home_tabs")
    fun getHomeTabs(@Header("Authorization") token: String?, @Query("userType") userType: Int): Observable<ListResponse<BottomTabs>>

    /**
     * userType is a non-null Int and always sent: 2 gives drawer_options?userType=2, the same
     * filter getHomeTabs and getHomeCards use.
     */
    @GET("drawer_options")
    fun getDrawerOptions(@Header("Authorization") token: String?, @Query("userType") userType: Int): Observable<ListResponse<DrawerOptionsModel>>

    @GET("home_cards")
    fun getHomeCards(@Header("Authorization") token: String?, @Query("userType") userType: Int): Observable<ListResponse<DynamicCardModel>>

    /**
     * The profile comes as a raw JsonObject inside ItemResponse, so its fields are read by key
     * rather than through a model.
     */
    @GET("me")
    fun getUserProfile(@Header("Authorization") token: String?): Observable<ItemResponse<JsonObject>>

    /**
     * Both filters are always sent: userId 5 with isRead 0 gives notifications?userId=5&isRead=0.
     */
    @GET("notifications")
    fun getUnreadNotifications(@Header("Authorization") token: String?, @Query("userId") userId: Int, @Query("isRead") isRead: Int): Observable<ListResponse<JsonObject>>

    @GET("force_updates")
    fun getForceUpdates(@Header("Authorization") token: String?, @Query("orgCode") orgCode: String?): Observable<ForceUpdateModel>

    @GET("surveys")
    fun getSurveys(@Header("Authorization") token: String?, @Query("userType") userType: Int): Observable<ListResponse<SurveyModel>>

    @POST("survey_responses")
    fun postSurveyResponse(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    /**
     * This CategoryResponseModel is the chat one (chatV2), imported at the top, not the store's
     * class of the same name.
     */
    @GET("categories")
    fun getCategories(@Header("Authorization") token: String?): Observable<CategoryResponseModel>

    /**
     * A PUT to users/{userId} that parses the user back. updateProfile sends the same request but
     * reads only the envelope, and getProfileUser reads the same path.
     */
    @PUT("users/{userId}")
    fun updateUser(@Header("Authorization") token: String?, @Path("userId") userId: Int, @Body body: JsonObject): Observable<ItemResponse<UserBaseModel>>

    /**
     * Three methods GET batches and differ only in their filter: tutorId, none, or batchCode.
     * getBatchByCode still gets a ListResponse, so its caller reads a list, not a single item.
     */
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

    /**
     * query and isPublished may be null and are then left out, so (token, null, null) asks for
     * plain courses while isPublished 1 sends courses?isPublished=1.
     */
    @GET("courses")
    fun getCourses(@Header("Authorization") token: String?, @Query("_q") query: String?, @Query("isPublished") isPublished: Int?): Observable<ListResponse<CourseBaseModel>>

    /**
     * type, sort and order are non-null and always sent, for instance
     * users?type=1&_sort=id&_order=desc.
     */
    @GET("users")
    fun getSignUps(@Header("Authorization") token: String?, @Query("type") type: Int, @Query("_sort") sort: String, @Query("_order") order: String): Observable<ListResponse<co.valmera.app.data.model.signups.SignUpsStudentModel>>

    @GET("students")
    fun searchStudents(@Header("Authorization") token: String?, @Query("_q") query: String?): Observable<ListResponse<JsonObject>>

    @PUT("students/{studentId}")
    fun updateStudent(@Header("Authorization") token: String?, @Path("studentId") studentId: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    // Foundation: file uploads (ProfileImageUploader); the reply is the file as the server keeps it.
    @POST("files")
    fun uploadFile(@Header("Authorization") token: String?, @Query("name") name: String, @Body file: okhttp3.RequestBody): Observable<ItemResponse<co.valmera.app.data.model.notices.history.Attachment>>

    // Enquiries (A25): the tutor's enquiries with their filters, sort and pages, their activities, the
    // caretaker tutors ("view as": the tutor and the tutors whose caretakerIds name them) and the people
    // leads are assigned to; a student added from an enquiry.
    @GET("enquiries")
    fun getEnquiries(@Header("Authorization") token: String?, @Query("tutorId") tutorId: Int, @Query("_q") search: String?,
                     @Query("status") statuses: List<String>?, @Query("recentFollowUpType") followUpTypes: List<String>?,
                     @Query("recentFollowUpStatus") activityStatuses: List<String>?, @Query("source") sources: List<String>?,
                     @Query("subject") subjects: List<String>?, @Query("assignedLead") assignees: List<String>?,
                     @Query("createdAt_gte") startDate: String?, @Query("createdAt_lte") endDate: String?,
                     @Query("_sort") sort: String?, @Query("_order") order: String?,
                     @Query("_page") page: Int?, @Query("_limit") limit: Int?): Observable<co.valmera.app.data.model.enquiry.EnquiryListModel>

    /**
     * Reading, creating and updating an enquiry all parse ItemResponse<Enquiry>, so a create or
     * update reply has the same shape as a read.
     */
    @GET("enquiries/{id}")
    fun getEnquiry(@Header("Authorization") token: String?, @Path("id") id: Int): Observable<ItemResponse<co.valmera.app.data.model.enquiry.Enquiry>>

    @POST("enquiries")
    fun createEnquiry(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.enquiry.Enquiry>>

    @PUT("enquiries/{id}")
    fun updateEnquiry(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.enquiry.Enquiry>>

    @retrofit2.http.DELETE("enquiries/{id}")
    fun deleteEnquiry(@Header("Authorization") token: String?, @Path("id") id: Int): Observable<ItemResponse<JsonObject>>

    /**
     * Retrofit keeps a query written into the path, so enquiry 9 requests
     * enquiries/9/enquiry_activities?_sort=endTime.
     */
    @GET("enquiries/{id}/enquiry_activities?_sort=endTime")
    fun getEnquiryActivities(@Header("Authorization") token: String?, @Path("id") id: Int): Observable<ListResponse<co.valmera.app.data.model.enquiry.EnquiryActivity>>

    /**
     * Activities are created under their enquiry's path but updated by their own id, so
     * updateEnquiryActivity needs only the activity id.
     */
    @POST("enquiries/{id}/enquiry_activities")
    fun addEnquiryActivity(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.enquiry.EnquiryActivity>>

    @PUT("enquiry_activities/{id}")
    fun updateEnquiryActivity(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.enquiry.EnquiryActivity>>

    /**
     * The collection, sort and order are fixed in the path and recordId is added after them:
     * record_changes?collection=enquiries&_sort=id&_order=desc&recordId=9. getCouponHistory reads
     * the same changes collection for coupons.
     */
    @GET("record_changes?collection=enquiries&_sort=id&_order=desc")
    fun getEnquiryHistory(@Header("Authorization") token: String?, @Query("recordId") enquiryId: Int): Observable<ListResponse<JsonObject>>

    /**
     * caretakerIds carries a single tutor id here: 3 sends tutors?caretakerIds=3.
     */
    @GET("tutors")
    fun getCaretakerTutors(@Header("Authorization") token: String?, @Query("caretakerIds") caretakerId: Int): Observable<co.valmera.app.data.model.caretaker.GetTutorsModel>

    /**
     * Every tutor, sorted by name in the path, parsed into the same GetTutorsModel as
     * getCaretakerTutors.
     */
    @GET("tutors?_sort=name")
    fun getTutors(@Header("Authorization") token: String?): Observable<co.valmera.app.data.model.caretaker.GetTutorsModel>

    /**
     * The mobile is URL-encoded by Retrofit, so characters such as + arrive unchanged.
     */
    @GET("students")
    fun getStudentsByMobile(@Header("Authorization") token: String?, @Query("mobile") mobile: String): Observable<ListResponse<JsonObject>>

    @POST("students")
    fun createStudent(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>
    // Chat (A14/A15): conversations, their messages and the socket's events, the new-chat sheet, broadcasts.
    @GET("conversations")
    fun getConversations(@Header("Authorization") token: String?, @retrofit2.http.QueryMap filters: Map<String, String>): Observable<ListResponse<co.valmera.app.data.model.chatV2.Conversation>>

    /**
     * Reading, creating and updating a conversation parse the same ItemResponse<Conversation>.
     * updateConversation uses PATCH where most updates here use PUT.
     */
    @GET("conversations/{id}")
    fun getConversation(@Header("Authorization") token: String?, @Path("id") conversationId: Int): Observable<ItemResponse<co.valmera.app.data.model.chatV2.Conversation>>

    @POST("conversations")
    fun createConversation(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.chatV2.Conversation>>

    @retrofit2.http.PATCH("conversations/{id}")
    fun updateConversation(@Header("Authorization") token: String?, @Path("id") conversationId: Int, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.chatV2.Conversation>>

    /**
     * Reads only the BaseResponseModel envelope, nothing beyond it.
     */
    @retrofit2.http.DELETE("conversations/{id}")
    fun deleteConversation(@Header("Authorization") token: String?, @Path("id") conversationId: Int): Observable<BaseResponseModel>

    @GET("conversations/{id}/messages")
    fun getMessages(@Header("Authorization") token: String?, @Path("id") conversationId: Int, @retrofit2.http.QueryMap page: Map<String, String>): Observable<ListResponse<co.valmera.app.data.model.chatV2.MessageV2>>

    @POST("conversations/{id}/messages")
    fun postMessage(@Header("Authorization") token: String?, @Path("id") conversationId: Int, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.chatV2.MessageV2>>

    /**
     * A message is changed by its own id, outside its conversation's path, so the caller needs
     * only the message id.
     */
    @retrofit2.http.PATCH("messages/{id}")
    fun updateMessage(@Header("Authorization") token: String?, @Path("id") messageId: Int, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.chatV2.MessageV2>>

    @POST("chat_events")
    fun postChatEvent(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @GET("chat_options")
    fun getChatOptions(@Header("Authorization") token: String?, @Query("userType") userType: Int): Observable<ListResponse<co.valmera.app.data.model.chatV2.BottomSheetOption>>

    /**
     * getUsers and getUser return raw JsonObjects; a null query leaves out the _q search.
     */
    @GET("users")
    fun getUsers(@Header("Authorization") token: String?, @Query("_q") query: String?): Observable<ListResponse<JsonObject>>

    @GET("users/{id}")
    fun getUser(@Header("Authorization") token: String?, @Path("id") userId: Int): Observable<ItemResponse<JsonObject>>

    /**
     * collection fills the first path segment, so "homeworks" with a map requests homeworks?...
     * Retrofit URL-encodes path values, so a slash in collection becomes %2F and cannot reach a
     * nested path.
     */
    @GET("{collection}")
    fun getRecords(@Header("Authorization") token: String?, @Path("collection") collection: String, @retrofit2.http.QueryMap filters: Map<String, String>): Observable<ListResponse<JsonObject>>

    /**
     * The same trick with an id: ("batches", 5) requests batches/5/students, the path
     * getBatchStudents uses, parsed here as raw JsonObjects.
     */
    @GET("{collection}/{id}/students")
    fun getStudentsOf(@Header("Authorization") token: String?, @Path("collection") collection: String, @Path("id") id: Int): Observable<ListResponse<JsonObject>>

    @POST("broadcasts")
    fun sendBroadcast(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    // Profiles and account billing (A07): profiles and their tabs, parents, bank details, coins, SMS and live-hour
    // recharges, posters (a profile tab's list comes from getRecords above).
    @GET("users/{userId}")
    fun getProfileUser(@Header("Authorization") token: String?, @Path("userId") userId: Int): Observable<ItemResponse<JsonObject>>

    /**
     * Both parameters are required, so _sort is always sent with userType.
     */
    @GET("profile_tabs")
    fun getProfileTabs(@Header("Authorization") token: String?, @Query("userType") userType: Int, @Query("_sort") sort: String): Observable<ListResponse<co.valmera.app.data.model.studentprofile.TabsResponseModel.Tab>>

    /**
     * The same PUT to users/{userId} as updateUser, but this one reads only the envelope, for when
     * the updated user is not needed.
     */
    @PUT("users/{userId}")
    fun updateProfile(@Header("Authorization") token: String?, @Path("userId") userId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    /**
     * deleteUser and deleteStudent hit different collections, so an id meant for one names another
     * record in the other.
     */
    @retrofit2.http.DELETE("users/{userId}")
    fun deleteUser(@Header("Authorization") token: String?, @Path("userId") userId: Int): Observable<BaseResponseModel>

    @retrofit2.http.DELETE("students/{studentId}")
    fun deleteStudent(@Header("Authorization") token: String?, @Path("studentId") studentId: Int): Observable<BaseResponseModel>

    /**
     * A parent is created with POST and changed with PUT on its parentId; deleteParent, further
     * on, removes one.
     */
    @POST("parents")
    fun createParent(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @PUT("parents/{parentId}")
    fun updateParent(@Header("Authorization") token: String?, @Path("parentId") parentId: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @POST("bank_details")
    fun createBankDetails(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @PUT("bank_details/{id}")
    fun updateBankDetails(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @GET("credit_info")
    fun getCreditInfo(@Header("Authorization") token: String?): Observable<ListResponse<co.valmera.app.data.model.credit.CreditInfo>>

    /**
     * userId, sort and order are all required, for instance
     * credits_history?userId=5&_sort=id&_order=desc.
     */
    @GET("credits_history")
    fun getCreditsHistory(@Header("Authorization") token: String?, @Query("userId") userId: Int, @Query("_sort") sort: String, @Query("_order") order: String): Observable<ListResponse<co.valmera.app.data.model.credit.CreditsHistory>>

    /**
     * SMS accounts are read under the tutor's path but updated by their own id through
     * updateSmsAccount.
     */
    @GET("tutors/{tutorId}/sms_accounts")
    fun getSmsAccounts(@Header("Authorization") token: String?, @Path("tutorId") tutorId: Int): Observable<ListResponse<co.valmera.app.data.model.sms.SmsDetailsModel.SmsDetailsData>>

    @PUT("sms_accounts/{id}")
    fun updateSmsAccount(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @POST("sms_recharges")
    fun addSmsRecharge(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    /**
     * getLiveAccounts reads tutors/{tutorId}/live_credits, while getLiveCredits filters
     * live_credits by tutorId, and the two parse different models.
     */
    @GET("tutors/{tutorId}/live_credits")
    fun getLiveAccounts(@Header("Authorization") token: String?, @Path("tutorId") tutorId: Int): Observable<ListResponse<co.valmera.app.data.model.liveClasses.LiveStreamResponseModel.LiveStreamData>>

    @PUT("live_credits/{id}")
    fun updateLiveAccount(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @POST("live_recharges")
    fun addLiveRecharge(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @GET("posters")
    fun getPosters(@Header("Authorization") token: String?): Observable<ListResponse<co.valmera.app.ui.tutor.grow.Poster>>

    // Notifications (A16): received pushes kept per user, the tutor's sent and scheduled notifications, their
    // recipients and landing screens, and the uploads' requests (homework, study-material folders).
    @POST("notifications")
    fun saveNotification(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    /**
     * Newest first is fixed in the path and userId comes after it:
     * notifications?_sort=notificationDate&_order=desc&userId=5. getUnreadNotifications reads the
     * same collection without that sort.
     */
    @GET("notifications?_sort=notificationDate&_order=desc")
    fun getNotifications(@Header("Authorization") token: String?, @Query("userId") userId: Int): Observable<ListResponse<JsonObject>>

    /**
     * The same fixed order for the tutor's own notifications, filtered by tutorId.
     */
    @GET("tutor_notifications?_sort=notificationDate&_order=desc")
    fun getTutorNotifications(@Header("Authorization") token: String?, @Query("tutorId") tutorId: Int): Observable<ListResponse<JsonObject>>

    @POST("tutor_notifications")
    fun createTutorNotification(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @PUT("tutor_notifications/{id}")
    fun editTutorNotification(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    /**
     * Like most deletes here it parses an ItemResponse of a raw JsonObject; deleteConversation,
     * deleteUser, deleteStudent and deleteParent read only BaseResponseModel.
     */
    @retrofit2.http.DELETE("tutor_notifications/{id}")
    fun deleteTutorNotification(@Header("Authorization") token: String?, @Path("id") id: Int): Observable<ItemResponse<JsonObject>>

    @GET("app_download_groups")
    fun getAppDownloadGroups(@Header("Authorization") token: String?): Observable<ListResponse<co.valmera.app.data.model.notifications.RecipientModel>>

    @GET("landing_screens")
    fun getLandingScreens(@Header("Authorization") token: String?): Observable<ListResponse<co.valmera.app.data.model.notifications.landing.LandingScreenModel>>

    /**
     * createHomework and updateHomework read back a raw JsonObject, while getHomework parses
     * AssignmentDetail.
     */
    @POST("homeworks")
    fun createHomework(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @PUT("homeworks/{id}")
    fun updateHomework(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    // Homework (A11, A12): a batch's homeworks and the students' submissions ("homework_submissions", one per recipient,
    // made by the server with the homework; read with the homework's topic, deadline and question attachments).
    @GET("homeworks?_sort=submissionDate&_order=desc")
    fun getHomeworks(@Header("Authorization") token: String?, @Query("batchId") batchId: Int, @Query("_page") page: Int, @Query("_limit") limit: Int): Observable<ListResponse<co.valmera.app.data.model.homework.HomeworkDateItem>>

    @GET("homeworks/{id}")
    fun getHomework(@Header("Authorization") token: String?, @Path("id") id: Int): Observable<ItemResponse<co.valmera.app.data.model.homework.AssignmentDetail>>

    @retrofit2.http.DELETE("homeworks/{id}")
    fun deleteHomework(@Header("Authorization") token: String?, @Path("id") id: Int): Observable<ItemResponse<JsonObject>>

    /**
     * Every filter is boxed, and each null one is left out. Only homeworkId 8 sends
     * homework_submissions?_sort=name&homeworkId=8, and no filter at all asks for the whole
     * collection sorted by name.
     */
    @GET("homework_submissions?_sort=name")
    fun getHomeworkSubmissions(@Header("Authorization") token: String?, @Query("homeworkId") homeworkId: Int?, @Query("batchId") batchId: Int?,
                               @Query("studentId") studentId: Int?, @Query("status") status: String?, @Query("_q") query: String?,
                               @Query("_page") page: Int?, @Query("_limit") limit: Int?): Observable<ListResponse<co.valmera.app.data.model.homework.AssignmentStudentInfoModel>>

    /** A student's submission of a homework (the list holds one). */
    @GET("homework_submissions")
    fun getStudentHomework(@Header("Authorization") token: String?, @Query("homeworkId") homeworkId: Int, @Query("studentId") studentId: Int): Observable<ListResponse<co.valmera.app.data.model.homework.AssignmentStudentDetail>>

    /**
     * One submission by id, in the same AssignmentStudentDetail shape as the single entry
     * getStudentHomework returns.
     */
    @GET("homework_submissions/{id}")
    fun getHomeworkSubmission(@Header("Authorization") token: String?, @Path("id") id: Int): Observable<ItemResponse<co.valmera.app.data.model.homework.AssignmentStudentDetail>>

    /** A submission's change: the student's answers, or the tutor's review (status, remarks). */
    @PUT("homework_submissions/{id}")
    fun updateHomeworkSubmission(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    /** A tutor's reminder to a student to submit (A12): kept under the submission. */
    @POST("homework_submissions/{id}/reminders")
    fun remindHomeworkSubmission(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    /**
     * Posts to folders, a collection apart from study_material_folders and resource_folders.
     */
    @POST("folders")
    fun createFolder(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>
    // Batches, timetable, tutor reports and batch details (A04, A05).
    @GET("batches")
    fun getBatchesPage(@Header("Authorization") token: String?, @Query("tutorId") tutorId: Int, @Query("isArchive") isArchive: Int?, @Query("_q") query: String?,
                       @Query("_sort") sort: String?, @Query("_order") order: String?, @Query("_start") start: Int, @Query("_limit") limit: Int): Observable<ListResponse<BatchList>>

    /**
     * createBatch and updateBatch both parse ItemResponse<BatchList>, the shape the batch lists
     * use.
     */
    @POST("batches")
    fun createBatch(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<BatchList>>

    @PUT("batches/{batchId}")
    fun updateBatch(@Header("Authorization") token: String?, @Path("batchId") batchId: Int, @Body body: JsonObject): Observable<ItemResponse<BatchList>>

    @retrofit2.http.DELETE("batches/{batchId}")
    fun deleteBatch(@Header("Authorization") token: String?, @Path("batchId") batchId: Int): Observable<ItemResponse<JsonObject>>

    /**
     * getBatch and getBatchTabsOrder send the same GET batches/{batchId}. This one parses
     * ItemResponse<BatchList>, while the other reads the tabs into BatchTabsOrderSettings without
     * the envelope type.
     */
    @GET("batches/{batchId}")
    fun getBatch(@Header("Authorization") token: String?, @Path("batchId") batchId: Int): Observable<ItemResponse<BatchList>>

    /** The batch record: its "tabs" are the server's order of the batch screen's tabs. */
    @GET("batches/{batchId}")
    fun getBatchTabsOrder(@Header("Authorization") token: String?, @Path("batchId") batchId: Int): Observable<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings>

    /**
     * The batch's students with no paging; getBatchStudentsPage adds sorting, search and pages on
     * the same path.
     */
    @GET("batches/{batchId}/students")
    fun getBatchStudents(@Header("Authorization") token: String?, @Path("batchId") batchId: Int): Observable<ListResponse<co.valmera.app.data.model.base.StudentBaseModel>>

    @GET("batches/{batchId}/timings")
    fun getBatchTimings(@Header("Authorization") token: String?, @Path("batchId") batchId: Int): Observable<ListResponse<co.valmera.app.data.model.batch.overview.Timing>>

    /**
     * Faculties come as BatchOwner; addFaculty and updateFaculty return that type too, while
     * removeFaculty returns only a raw JsonObject.
     */
    @GET("batches/{batchId}/faculties")
    fun getBatchFaculties(@Header("Authorization") token: String?, @Path("batchId") batchId: Int): Observable<ListResponse<co.valmera.app.data.model.batch.settings.BatchOwner>>

    /**
     * status is a required string, so the filter is always sent; updateBatchRequest changes one
     * request by its own id.
     */
    @GET("batches/{batchId}/batch_requests")
    fun getBatchRequests(@Header("Authorization") token: String?, @Path("batchId") batchId: Int, @Query("status") status: String): Observable<ListResponse<JsonObject>>

    @GET("batches/{batchId}/tests")
    fun getBatchTests(@Header("Authorization") token: String?, @Path("batchId") batchId: Int): Observable<ListResponse<JsonObject>>

    @GET("batches/{batchId}/homeworks")
    fun getBatchHomeworks(@Header("Authorization") token: String?, @Path("batchId") batchId: Int): Observable<ListResponse<JsonObject>>

    @POST("faculties")
    fun addFaculty(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.batch.settings.BatchOwner>>

    @PUT("faculties/{facultyId}")
    fun updateFaculty(@Header("Authorization") token: String?, @Path("facultyId") facultyId: Int, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.batch.settings.BatchOwner>>

    @retrofit2.http.DELETE("faculties/{facultyId}")
    fun removeFaculty(@Header("Authorization") token: String?, @Path("facultyId") facultyId: Int): Observable<ItemResponse<JsonObject>>

    /**
     * Timings are created without an id and updated by timingId, and both parse the Timing model
     * that getBatchTimings lists.
     */
    @POST("timings")
    fun createTiming(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.batch.overview.Timing>>

    @PUT("timings/{timingId}")
    fun updateTiming(@Header("Authorization") token: String?, @Path("timingId") timingId: Int, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.batch.overview.Timing>>

    /** Every batch's class timings on that week day (0 Sunday .. 6 Saturday). */
    @GET("timings")
    fun getTimingsOfDay(@Header("Authorization") token: String?, @Query("day") day: Int, @Query("_q") query: String?): Observable<ListResponse<JsonObject>>

    /**
     * Batch courses are filtered by categoryId and come as NameId pairs; createBatchCourse returns
     * the new one in the same shape.
     */
    @GET("batch_courses")
    fun getBatchCourses(@Header("Authorization") token: String?, @Query("categoryId") categoryId: Int): Observable<ListResponse<co.valmera.app.data.model.base.NameId>>

    @POST("batch_courses")
    fun createBatchCourse(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.base.NameId>>

    /** The subjects of a course ("courseId") or of a batch ("batchId"). */
    @GET("batch_subjects")
    fun getBatchSubjects(@Header("Authorization") token: String?, @retrofit2.http.QueryMap filter: Map<String, Int>): Observable<ListResponse<co.valmera.app.data.model.base.NameId>>

    /**
     * Creates a subject, returned as NameId. getBatchSubjects reads subjects through a map of Int
     * values: ("courseId" to 7) sends batch_subjects?courseId=7.
     */
    @POST("batch_subjects")
    fun createBatchSubject(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.base.NameId>>

    /**
     * date is required and sent as given, so the caller chooses its format; a null query leaves
     * out _q.
     */
    @GET("events")
    fun getEvents(@Header("Authorization") token: String?, @Query("date") date: String, @Query("_q") query: String?): Observable<ListResponse<JsonObject>>

    @POST("events")
    fun createEvent(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @PUT("events/{eventId}")
    fun updateEvent(@Header("Authorization") token: String?, @Path("eventId") eventId: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @retrofit2.http.DELETE("events/{eventId}")
    fun deleteEvent(@Header("Authorization") token: String?, @Path("eventId") eventId: Int): Observable<ItemResponse<JsonObject>>

    @GET("tests")
    fun searchTests(@Header("Authorization") token: String?, @Query("_q") query: String?): Observable<ListResponse<JsonObject>>

    /**
     * tutorId is sent under the userId key: 3 requests tests?userId=3.
     */
    @GET("tests")
    fun getTutorTests(@Header("Authorization") token: String?, @Query("userId") tutorId: Int): Observable<ListResponse<JsonObject>>

    @GET("tests/{testId}")
    fun getTest(@Header("Authorization") token: String?, @Path("testId") testId: Int): Observable<ItemResponse<JsonObject>>

    @POST("tutors")
    fun createTutor(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @GET("tutors/{tutorId}")
    fun getTutor(@Header("Authorization") token: String?, @Path("tutorId") tutorId: Int): Observable<ItemResponse<JsonObject>>

    /**
     * Sends the same DELETE live_sessions/{id} as deleteLiveSession and parses the same reply;
     * only the name differs.
     */
    @retrofit2.http.DELETE("live_sessions/{sessionId}")
    fun cancelLiveSession(@Header("Authorization") token: String?, @Path("sessionId") sessionId: Int): Observable<ItemResponse<JsonObject>>

    // Players, offline downloads and live classes (A19).
    @GET("contents?downloadable=1")
    fun getOfflineContents(@Header("Authorization") token: String?): Observable<ListResponse<co.valmera.app.data.model.content.ContentItem>>

    /**
     * Posts to video_stats; sendWatchDuration posts to a separate collection,
     * video_watch_durations.
     */
    @POST("video_stats")
    fun updateVideoStats(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    /**
     * Both post to subscriber_events. This one has the converter serialize a SubscriberData
     * object, while sendSubscriberUpdate sends a free-form JsonObject.
     */
    @POST("subscriber_events")
    fun sendSubscriberEvent(@Header("Authorization") token: String?, @Body body: co.valmera.app.data.model.jwplayer.SubscriberData): Observable<ItemResponse<JsonObject>>

    @POST("subscriber_events")
    fun sendSubscriberUpdate(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @GET("live_credits")
    fun getLiveCredits(@Header("Authorization") token: String?, @Query("tutorId") tutorId: Int): Observable<ListResponse<co.valmera.app.data.model.liveClasses.LiveDataResponseModel.LiveData>>

    /**
     * createLiveSession and updateLiveSession parse CreateLiveSessionResponseModel directly,
     * without an ItemResponse envelope; getLiveSession reads ItemResponse<LiveSessionResponse>.
     */
    @POST("live_sessions")
    fun createLiveSession(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel>

    @PUT("live_sessions/{id}")
    fun updateLiveSession(@Header("Authorization") token: String?, @Path("id") sessionId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel>

    @GET("live_sessions/{id}")
    fun getLiveSession(@Header("Authorization") token: String?, @Path("id") sessionId: Int): Observable<ItemResponse<co.valmera.app.data.model.liveClasses.LiveSessionResponse>>

    @retrofit2.http.DELETE("live_sessions/{id}")
    fun deleteLiveSession(@Header("Authorization") token: String?, @Path("id") sessionId: Int): Observable<ItemResponse<JsonObject>>

    /**
     * Newest first is fixed; entityId and type are required, so 5 and 1 give
     * live_sessions?_sort=id&_order=desc&entityId=5&type=1.
     */
    @GET("live_sessions?_sort=id&_order=desc")
    fun getLiveSessions(@Header("Authorization") token: String?, @Query("entityId") entityId: Int, @Query("type") type: Int): Observable<ListResponse<co.valmera.app.data.model.liveClasses.LiveSessionResponse>>

    /**
     * Joining posts an attendee under the session's own path, for instance
     * live_sessions/12/attendees.
     */
    @POST("live_sessions/{id}/attendees")
    fun joinLiveSession(@Header("Authorization") token: String?, @Path("id") sessionId: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @POST("zoom_links")
    fun saveZoomLink(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>
    // Study material (A17): a level's folders and files (filters: resourceType 0 free / 1 batch, batchId, parentId or
    // folderId, tagIds, _q, _sort, pages), a batch's external link (study_material_links), a folder's files and the tags.
    @GET("study_material_folders")
    fun getStudyMaterialFolders(@Header("Authorization") token: String?, @retrofit2.http.QueryMap filters: Map<String, String>, @Query("tagIds") tagIds: List<String>?): Observable<ListResponse<co.valmera.app.data.model.freeresources.FolderModel>>

    /**
     * A map holds one value per key, so the repeated tagIds get their own List parameter. Tags 3
     * and 4 add tagIds=3&tagIds=4, and null or an empty list adds none. getStudyMaterialFolders
     * builds its request the same way.
     */
    @GET("study_material_files")
    fun getStudyMaterialFiles(@Header("Authorization") token: String?, @retrofit2.http.QueryMap filters: Map<String, String>, @Query("tagIds") tagIds: List<String>?): Observable<ListResponse<co.valmera.app.data.model.notices.history.Attachment>>

    @POST("study_material_folders")
    fun createStudyMaterialFolder(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @PUT("study_material_folders/{id}")
    fun updateStudyMaterialFolder(@Header("Authorization") token: String?, @Path("id") folderId: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @retrofit2.http.DELETE("study_material_folders/{id}")
    fun deleteStudyMaterialFolder(@Header("Authorization") token: String?, @Path("id") folderId: Int): Observable<ItemResponse<JsonObject>>

    @POST("study_material_files")
    fun addStudyMaterialFile(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @retrofit2.http.DELETE("study_material_files/{id}")
    fun deleteStudyMaterialFile(@Header("Authorization") token: String?, @Path("id") fileId: Int): Observable<ItemResponse<JsonObject>>

    /**
     * Links are kept per batch: createStudyMaterialLink posts without an id and
     * updateStudyMaterialLink puts to study_material_links/{id}.
     */
    @GET("study_material_links")
    fun getStudyMaterialLinks(@Header("Authorization") token: String?, @Query("batchId") batchId: Int): Observable<ListResponse<co.valmera.app.data.model.freeresources.StudyMaterialModel>>

    @POST("study_material_links")
    fun createStudyMaterialLink(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @PUT("study_material_links/{id}")
    fun updateStudyMaterialLink(@Header("Authorization") token: String?, @Path("id") linkId: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    /**
     * Tags come sorted by name as NameId pairs; createTag returns the new tag in the same shape.
     */
    @GET("tags?_sort=name")
    fun getTags(@Header("Authorization") token: String?): Observable<ListResponse<co.valmera.app.data.model.base.NameId>>

    @POST("tags")
    fun createTag(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.base.NameId>>

    // Videos tab (A18): its folders (resource_folders: a batch's by batchCode, free ones without).
    @POST("resource_folders")
    fun createResourceFolder(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    /**
     * A resource folder is changed by its own id, whichever batch holds it.
     */
    @PUT("resource_folders/{id}")
    fun updateResourceFolder(@Header("Authorization") token: String?, @Path("id") folderId: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    // Videos tab (A18): a level's folders (parentId) and videos (resources: folderId, isHidden for students), a
    // YouTube link's details (youtube_videos by videoId) and the counselling videos with their heading.
    @GET("resource_folders")
    fun getResourceFolders(@Header("Authorization") token: String?, @retrofit2.http.QueryMap filters: Map<String, String>): Observable<ListResponse<co.valmera.app.data.model.freeresources.FolderModel>>

    @retrofit2.http.DELETE("resource_folders/{id}")
    fun deleteResourceFolder(@Header("Authorization") token: String?, @Path("id") folderId: Int): Observable<ItemResponse<JsonObject>>

    /**
     * Filters come only through the map: folderId "12" with isHidden "0" sends
     * resources?folderId=12&isHidden=0. A null key or value in the map makes Retrofit throw.
     */
    @GET("resources")
    fun getResources(@Header("Authorization") token: String?, @retrofit2.http.QueryMap filters: Map<String, String>): Observable<ListResponse<co.valmera.app.data.model.resources.ResourceItem>>

    @POST("resources")
    fun addResource(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    /**
     * Uses PATCH, unlike the PUT of updateResourceFolder.
     */
    @retrofit2.http.PATCH("resources/{id}")
    fun updateResource(@Header("Authorization") token: String?, @Path("id") resourceId: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @retrofit2.http.DELETE("resources/{id}")
    fun deleteResource(@Header("Authorization") token: String?, @Path("id") resourceId: Int): Observable<ItemResponse<JsonObject>>

    /**
     * videoId is sent as the id parameter, and the reply is parsed as a list even though one video
     * is asked for.
     */
    @GET("youtube_videos")
    fun getYoutubeVideo(@Header("Authorization") token: String?, @Query("id") videoId: String): Observable<ListResponse<co.valmera.app.data.model.resources.YoutubeItem>>

    @POST("video_watch_durations")
    fun sendWatchDuration(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @GET("counselling")
    fun getCounsellingHeading(@Header("Authorization") token: String?): Observable<ListResponse<JsonObject>>

    /**
     * limit comes before page here, the reverse of most paged calls, so the page size is passed
     * first.
     */
    @GET("counselling_videos")
    fun getCounsellingVideos(@Header("Authorization") token: String?, @Query("_limit") limit: Int, @Query("_page") page: Int): Observable<ListResponse<co.valmera.app.data.model.counselling.CounsellingModel.CounsellingVideo>>


    // Attendance (A08): a class's sheet (stubs/server/README.md: attendance_sheets), a student's months, feedback.
    @GET("attendance_sheets")
    fun getAttendanceSheet(@Header("Authorization") token: String?, @Query("batchId") batchId: Int, @Query("date") date: String?,
                           @Query("classId") classId: Int): Observable<ItemResponse<co.valmera.app.data.model.attendance.AttendanceItemModel>>

    /**
     * markAttendance posts and updateAttendanceSheet puts to the same attendance_sheets path with
     * no id in it, so only the body says which sheet is meant; both parse AttendanceItemModel.
     */
    @POST("attendance_sheets")
    fun markAttendance(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.attendance.AttendanceItemModel>>

    @PUT("attendance_sheets")
    fun updateAttendanceSheet(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.attendance.AttendanceItemModel>>

    /**
     * Every filter is required; month is sent as given, so the caller chooses its format.
     */
    @GET("student_attendance")
    fun getStudentAttendance(@Header("Authorization") token: String?, @Query("batchId") batchId: Int, @Query("studentId") studentId: Int,
                             @Query("month") month: String, @Query("_page") page: Int, @Query("_limit") limit: Int):
            Observable<ItemResponse<co.valmera.app.data.model.attendance.StudentAttendanceModel.AttendanceData>>

    /**
     * A single attendance entry is changed by its own id under attendances, apart from the sheet
     * calls.
     */
    @PUT("attendances/{id}")
    fun updateAttendance(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    // Announcements and the composer (A13).
    @GET("notices?_sort=id&_order=desc")
    fun getBatchNotices(@Header("Authorization") token: String?, @Query("batchCode") batchCode: String?): Observable<ListResponse<co.valmera.app.data.model.notices.history.NoticeHistoryItem>>

    /**
     * The same newest-first notices as getBatchNotices, filtered by courseId instead; a null
     * batchCode there drops the filter altogether.
     */
    @GET("notices?_sort=id&_order=desc")
    fun getCourseNotices(@Header("Authorization") token: String?, @Query("courseId") courseId: Int): Observable<ListResponse<co.valmera.app.data.model.notices.history.NoticeHistoryItem>>

    @POST("notices")
    fun createNotice(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.notices.history.NoticeHistoryItem>>

    @PUT("notices/{id}")
    fun updateNotice(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.notices.history.NoticeHistoryItem>>

    @retrofit2.http.DELETE("notices/{id}")
    fun deleteNotice(@Header("Authorization") token: String?, @Path("id") id: Int): Observable<ItemResponse<JsonObject>>

    /**
     * All three parameters are optional and a null one is left out, so only text sends
     * sms_count?text= with the text URL-encoded.
     */
    @GET("sms_count")
    fun getSmsCount(@Header("Authorization") token: String?, @Query("text") text: String?, @Query("messageType") messageType: String?,
                    @Query("batchName") batchName: String?): Observable<ItemResponse<co.valmera.app.data.model.sms.SmsCountDetailModel>>

    @POST("sms_messages")
    fun sendSms(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    // Tests (A09, A10): a batch's tests by its code (newest first, a page, _q searching), the batch's challenge summary.
    @GET("tests?_sort=id&_order=desc")
    fun getTests(@Header("Authorization") token: String?, @Query("batchCode") batchCode: String?, @Query("_q") query: String?,
                 @Query("_limit") limit: Int, @Query("_page") page: Int): Observable<ListResponse<co.valmera.app.data.model.base.TestBaseModel>>

    /**
     * A null batchCode drops the filter, so the scoreboards come unfiltered.
     */
    @GET("test_scoreboards")
    fun getTestScoreboards(@Header("Authorization") token: String?, @Query("batchCode") batchCode: String?): Observable<ListResponse<JsonObject>>

    // A student's results ("test_results": one per batch test and student), of one test or of a batch (no batchCode: all).
    @GET("test_results")
    fun getTestResults(@Header("Authorization") token: String?, @Query("batchTestId") batchTestId: Int, @Query("batchCode") batchCode: String?,
                       @Query("studentId") studentId: Int): Observable<ListResponse<co.valmera.app.data.model.tests.student.StudentTestStatsv2>>

    /**
     * Sorted by startTime in the path; studentId is always sent, while a null batchCode is left
     * out.
     */
    @GET("test_results?_sort=startTime")
    fun getStudentTestResults(@Header("Authorization") token: String?, @Query("studentId") studentId: Int,
                              @Query("batchCode") batchCode: String?): Observable<ListResponse<co.valmera.app.data.model.student.dashboard.StudentBatchTest>>

    @POST("tests")
    fun createTest(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.base.TestBaseModel>>

    /**
     * batchTestId fills the path and the page goes in _limit and _page, for instance
     * batch_test_stats/40?_limit=20&_page=1.
     */
    @GET("batch_test_stats/{batchTestId}")
    fun getBatchTestStats(@Header("Authorization") token: String?, @Path("batchTestId") batchTestId: Int, @Query("_limit") limit: Int,
                          @Query("_page") page: Int): Observable<ItemResponse<co.valmera.app.data.model.tests.stats.BatchStats>>

    /**
     * A test mark is changed by its own id; getTestMarks reads marks with optional filters.
     */
    @PUT("test_marks/{id}")
    fun updateTestMarks(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    /**
     * Every parameter is optional. minRank 1 with minMarks 50 adds rank_gte=1&marks_gte=50, and
     * nulls add nothing.
     */
    @GET("test_marks")
    fun getTestMarks(@Header("Authorization") token: String?, @Query("batchTestId") batchTestId: Int?, @Query("testId") testId: Int?,
                     @Query("_sort") sort: String?, @Query("_order") order: String?, @Query("rank_gte") minRank: Int?, @Query("marks_gte") minMarks: Int?,
                     @Query("_limit") limit: Int?): Observable<ListResponse<co.valmera.app.data.model.tests.stats.StudentMarks>>

    @PUT("tests/{id}")
    fun updateTest(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.base.TestBaseModel>>

    /**
     * The name sort is fixed in the path; a null query leaves out the search, while limit and page
     * are always sent.
     */
    @GET("batches/{batchId}/students?_sort=name")
    fun getBatchStudentsPage(@Header("Authorization") token: String?, @Path("batchId") batchId: Int, @Query("_q") query: String?,
                             @Query("_limit") limit: Int, @Query("_page") page: Int): Observable<ListResponse<co.valmera.app.data.model.base.StudentBaseModel>>

    /**
     * Grading settings are listed per tutor, created with POST and updated by id with PUT.
     */
    @GET("grading_settings")
    fun getGradingSettings(@Header("Authorization") token: String?, @Query("tutorId") tutorId: Int): Observable<ListResponse<JsonObject>>

    @POST("grading_settings")
    fun createGradingSettings(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @PUT("grading_settings/{id}")
    fun updateGradingSettings(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    /**
     * Chapters per subjectId and topics per chapterId are both sorted by name in the path;
     * chapters parse as NameId, topics as Topic.
     */
    @GET("chapters?_sort=name")
    fun getChapters(@Header("Authorization") token: String?, @Query("subjectId") subjectId: Int): Observable<ListResponse<co.valmera.app.data.model.base.NameId>>

    @GET("topics?_sort=name")
    fun getTopics(@Header("Authorization") token: String?, @Query("chapterId") chapterId: Int): Observable<ListResponse<co.valmera.app.data.model.tests.Topic>>
    // The course store (A20): categories, courses with their tabs, filters, purchases, coupons, orders,
    // content and updates. A purchase ("course_purchases") is stored once a payment succeeded.
    @GET("store_categories")
    fun getStoreCategories(@Header("Authorization") token: String?, @retrofit2.http.Query("tabCategoryId") tabCategoryId: Int?): Observable<ListResponse<co.valmera.app.data.model.videostore.categories.GetCategoryResponseModel.Category>>

    /**
     * parentIds repeat the parentId key, so "3" and "4" send
     * store_categories?parentId=3&parentId=4; a null tabCategoryId drops that filter.
     */
    @GET("store_categories")
    fun getStoreSubCategories(@Header("Authorization") token: String?, @Query("tabCategoryId") tabCategoryId: Int?, @Query("parentId") parentIds: List<String>?): Observable<ListResponse<co.valmera.app.data.model.videostore.categories.GetCategoryResponseModel.Category>>

    /** The store's courses: [url] is "courses" with the list's filters and page. */
    @GET
    fun getStoreCourses(@Header("Authorization") token: String?, @retrofit2.http.Url url: String): Observable<ListResponse<CourseBaseModel>>

    @GET("courses")
    fun getStoreCoursesByIds(@Header("Authorization") token: String?, @Query("id") ids: List<Int>): Observable<ListResponse<CourseBaseModel>>

    @GET("store_filters")
    fun getStoreFilters(@Header("Authorization") token: String?, @Query("tabCategoryId") tabCategoryId: Int?): Observable<ListResponse<co.valmera.app.ui.common.videostore.filter.GenericFilter>>

    /**
     * filterId, limit and page are always sent; name goes out as _q and is left out when null.
     */
    @GET("store_filter_options")
    fun getStoreFilterOptions(@Header("Authorization") token: String?, @Query("filterId") filterId: Int, @Query("_q") name: String?, @Query("_limit") limit: Int, @Query("_page") page: Int): Observable<ListResponse<co.valmera.app.data.model.base.NameId>>

    /**
     * Three methods GET courses/{courseId}: this one parses CourseDetailModel, getCourseTabsOrder
     * reads the tabs into BatchTabsOrderSettings, and getStoreCourseRecord keeps the record as a
     * raw JsonObject.
     */
    @GET("courses/{courseId}")
    fun getStoreCourse(@Header("Authorization") token: String?, @Path("courseId") courseId: Int): Observable<ItemResponse<co.valmera.app.data.model.videostore.course.CourseDetailModel>>

    /** The course record: its "tabs" are the course page's tabs. */
    @GET("courses/{courseId}")
    fun getCourseTabsOrder(@Header("Authorization") token: String?, @Path("courseId") courseId: Int): Observable<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings>

    @PUT("courses/{courseId}")
    fun updateStoreCourse(@Header("Authorization") token: String?, @Path("courseId") courseId: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @retrofit2.http.DELETE("courses/{courseId}")
    fun deleteStoreCourse(@Header("Authorization") token: String?, @Path("courseId") courseId: Int): Observable<ItemResponse<JsonObject>>

    /**
     * A null courseId drops that filter, so the request filters by userId alone.
     */
    @GET("course_purchases")
    fun getCoursePurchases(@Header("Authorization") token: String?, @Query("courseId") courseId: Int?, @Query("userId") userId: Int): Observable<ListResponse<JsonObject>>

    @POST("course_purchases")
    fun createCoursePurchase(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    /** The coupons that apply to a course ("courseIds" holds it). */
    @GET("coupons")
    fun getCourseCoupons(@Header("Authorization") token: String?, @Query("courseIds") courseId: Int, @Query("status") status: String): Observable<ListResponse<co.valmera.app.data.model.videostore.overview.CourseCouponsModel.Coupon>>

    // A coupon's detail screens (A22): its changes (record_changes) and the paid orders that used it.
    @GET("record_changes?collection=coupons&_sort=id&_order=desc")
    fun getCouponHistory(@Header("Authorization") token: String?, @Query("recordId") couponId: Int): Observable<ListResponse<JsonObject>>

    /**
     * Paid orders, newest first, are fixed in the path; code goes out as couponCode, and a null
     * code drops that filter.
     */
    @GET("course_orders?status=paid&_sort=id&_order=desc")
    fun getCouponRedemptions(@Header("Authorization") token: String?, @Query("couponCode") code: String?, @Query("_limit") limit: Int,
                             @Query("_page") page: Int): Observable<ListResponse<JsonObject>>

    @POST("course_orders")
    fun createCourseOrder(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    /**
     * Order ids are strings, unlike the Int ids elsewhere, so updateCourseOrder and getCourseOrder
     * take the order id as text.
     */
    @PUT("course_orders/{orderId}")
    fun updateCourseOrder(@Header("Authorization") token: String?, @Path("orderId") orderId: String, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @GET("course_orders/{orderId}")
    fun getCourseOrder(@Header("Authorization") token: String?, @Path("orderId") orderId: String): Observable<ItemResponse<JsonObject>>

    /** A folder's content (folderId -1: the course's top level). */
    @GET("course_contents")
    fun getCourseContents(@Header("Authorization") token: String?, @Query("courseId") courseId: Int, @Query("folderId") folderId: Int): Observable<ListResponse<co.valmera.app.data.model.videostore.content.ContentBaseModel>>

    /**
     * sort and order are required strings, for instance
     * course_updates?courseId=5&_sort=id&_order=desc.
     */
    @GET("course_updates")
    fun getCourseUpdates(@Header("Authorization") token: String?, @Query("courseId") courseId: Int, @Query("_sort") sort: String, @Query("_order") order: String): Observable<ListResponse<JsonObject>>

    // The course store's authoring (A21): a course as stored, the store's categories and sub-categories.
    @GET("courses/{courseId}")
    fun getStoreCourseRecord(@Header("Authorization") token: String?, @Path("courseId") courseId: Int): Observable<ItemResponse<JsonObject>>

    /**
     * The same store_categories collection as getStoreCategories, but with no filter and parsed as
     * CategoryResponse, the selectable model.
     */
    @GET("store_categories")
    fun getAllStoreCategories(@Header("Authorization") token: String?): Observable<ListResponse<co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse>>

    /**
     * Takes one parentId, while getStoreSubCategories repeats parentId for several and parses the
     * other Category model.
     */
    @GET("store_categories")
    fun getStoreSubCategoriesOf(@Header("Authorization") token: String?, @Query("parentId") parentId: Int): Observable<ListResponse<co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse>>

    @POST("store_categories")
    fun createStoreCategory(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse>>

    /** A course's faculties: the "faculties" records with its courseId (added with isActive 1, removed with 0). */
    @GET("courses/{courseId}/faculties")
    fun getCourseFaculties(@Header("Authorization") token: String?, @Path("courseId") courseId: Int, @retrofit2.http.QueryMap filters: Map<String, String>): Observable<ListResponse<co.valmera.app.data.model.videostore.overview.faculty.FacultiesInfoModel>>

    @GET("faculty_permissions")
    fun getFacultyPermissions(@Header("Authorization") token: String?): Observable<ListResponse<co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionModel>>

    /**
     * Shares the tutors collection with getTutors and getCaretakerTutors, filtered here by
     * premiumType and parsed as RecommendedFacultyModel.
     */
    @GET("tutors")
    fun getFacultyTutors(@Header("Authorization") token: String?, @Query("premiumType") premiumType: String): Observable<ListResponse<co.valmera.app.data.model.videostore.overview.faculty.RecommendedFacultyModel>>

    /** The students a course can be recommended to: [url] is "students" with the search, filters and page. */
    @GET
    fun getRecommendUsers(@Header("Authorization") token: String?, @retrofit2.http.Url url: String): Observable<ListResponse<co.valmera.app.data.model.videostore.recommendCourse.RecommendUser>>

    @GET("recommend_filters")
    fun getRecommendFilters(@Header("Authorization") token: String?): Observable<ListResponse<co.valmera.app.ui.common.videostore.filter.GenericFilter>>

    @POST("course_recommendations")
    fun sendCourseRecommendation(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    // Students and people (A06): a batch's or course's students by status, join requests, registered users, a
    // student's parent.
    /** A page of the students of a batch or course: "data", "count" and both counts, activeStudentsCount and inactiveStudentsCount. */
    @GET("{collection}/{id}/students")
    fun getStudentsPage(@Header("Authorization") token: String?, @Path("collection") collection: String, @Path("id") id: Int, @retrofit2.http.QueryMap filters: Map<String, String>): Observable<JsonObject>

    /**
     * A join request is updated by its own requestId; getBatchRequests lists them under their
     * batch.
     */
    @PUT("batch_requests/{requestId}")
    fun updateBatchRequest(@Header("Authorization") token: String?, @Path("requestId") requestId: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    /** The users of those types (any of them), by name, a page of them; a mobile carries its country code. */
    @GET("registered_users?_sort=name")
    fun getRegisteredUsers(@Header("Authorization") token: String?, @Query("type") types: List<Int>, @Query("_q") query: String?, @Query("_limit") limit: Int, @Query("_page") page: Int): Observable<ListResponse<co.valmera.app.data.model.user.DeleteUserModel>>

    @retrofit2.http.DELETE("parents/{parentId}")
    fun deleteParent(@Header("Authorization") token: String?, @Path("parentId") parentId: Int): Observable<BaseResponseModel>

    // Fees and payments (A23): a tutor's or a student's instalments, unpaid or upcoming (isPaid 0, by due date) or paid
    // (isPaid 1, by receipt date), with batch, search and date filters and pages; paying or recording one; reminders (kept
    // by the server, no SMS); the tutor's batches and their students.
    @GET("fee_transactions")
    fun getFeeTransactions(@Header("Authorization") token: String?, @Query("isPaid") isPaid: Int, @Query("tutorId") tutorId: Int?,
                           @Query("studentId") studentId: Int?, @Query("batchId") batchIds: List<Int>?, @Query("_q") query: String?,
                           @Query("dueDate_gte") dueFrom: String?, @Query("dueDate_lte") dueTo: String?,
                           @Query("receiptDate_gte") paidFrom: String?, @Query("receiptDate_lte") paidTo: String?,
                           @Query("_sort") sort: String, @Query("_order") order: String?, @Query("_page") page: Int?,
                           @Query("_limit") limit: Int?): Observable<ListResponse<co.valmera.app.data.model.payments.transactions.FeeTransaction>>

    /**
     * Paying or recording an instalment is a PUT on its own id. The reply parses into the same
     * FeeTransaction that getFeeTransactions lists, so the changed row can replace the old one.
     */
    @PUT("fee_transactions/{id}")
    fun updateFeeTransaction(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.payments.transactions.FeeTransaction>>

    @POST("fee_reminders")
    fun sendFeeReminder(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    /**
     * Three calls read a tutor's batches by tutorId and differ only in the parsed type:
     * getTotalBatches (sorted by name) as TotalBatchesModel, getTutorBatchList as GetBatchesModel,
     * and getTutorBatches as ListResponse<BatchList>.
     */
    @GET("batches?_sort=name")
    fun getTotalBatches(@Header("Authorization") token: String?, @Query("tutorId") tutorId: Int): Observable<co.valmera.app.data.model.batch.list.TotalBatchesModel>

    /**
     * batchIds repeat the key, so 2 and 7 send batchIds=2&batchIds=7; page and limit are always
     * sent.
     */
    @GET("students?_sort=name")
    fun getStudentsOfBatches(@Header("Authorization") token: String?, @Query("batchIds") batchIds: List<Int>, @Query("_q") query: String?,
                             @Query("_page") page: Int, @Query("_limit") limit: Int): Observable<ListResponse<co.valmera.app.data.model.base.StudentBaseModel>>

    // The tutors a tutor names as caretakers (they may view the tutor's enquiries and fees).
    @PUT("tutors/{tutorId}")
    fun updateTutor(@Header("Authorization") token: String?, @Path("tutorId") tutorId: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    // Fee records and setup (A24): a student's fee record (user_fees; its instalments are the fee_transactions with its id
    // as userFeeId: the server makes a record for each picked student, keeps its instalments in step and drops them with
    // it), the tutor's fee structures, fee settings (tax details, reminders, the EzCred EMI switch) and EzCred's schemes.
    @GET("user_fees/{id}")
    fun getFeeRecord(@Header("Authorization") token: String?, @Path("id") id: Int): Observable<ItemResponse<co.valmera.app.data.model.payments.feerecord.FeeRecord>>

    /**
     * Parses a ListResponse rather than an ItemResponse, so the reply can hold one record for each
     * student the body names.
     */
    @POST("user_fees")
    fun addFeeRecord(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ListResponse<JsonObject>>

    @PUT("user_fees/{id}")
    fun updateFeeRecord(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<JsonObject>>

    @retrofit2.http.DELETE("user_fees/{id}")
    fun deleteFeeRecord(@Header("Authorization") token: String?, @Path("id") id: Int): Observable<ItemResponse<JsonObject>>

    /**
     * Parses FeeStructureModel without the list envelope, while addFeeStructure and
     * updateFeeStructure parse ItemResponse<FeeStructure>.
     */
    @GET("fee_structures?_sort=name")
    fun getFeeStructures(@Header("Authorization") token: String?, @Query("tutorId") tutorId: Int): Observable<co.valmera.app.data.model.payments.structure.FeeStructureModel>

    @POST("fee_structures")
    fun addFeeStructure(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.payments.structure.FeeStructure>>

    @PUT("fee_structures/{id}")
    fun updateFeeStructure(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.payments.structure.FeeStructure>>

    @retrofit2.http.DELETE("fee_structures/{id}")
    fun deleteFeeStructure(@Header("Authorization") token: String?, @Path("id") id: Int): Observable<ItemResponse<JsonObject>>

    /**
     * Writes by the settings id, while getFeeSettings reads by an optional tutorId.
     */
    @PUT("fee_settings/{id}")
    fun updateFeeSettings(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.data.model.payments.settings.FeeSettings>>

    @GET("ezcred_schemes")
    fun getEzCreditSchemes(@Header("Authorization") token: String?): Observable<ListResponse<co.valmera.app.data.model.payments.ezcredit.EzCreditScheme>>

    @GET("batches")
    fun getTutorBatchList(@Header("Authorization") token: String?, @Query("tutorId") tutorId: Int): Observable<co.valmera.app.data.model.batch.list.GetBatchesModel>

    // Coupons (A22): a tutor's coupons ("coupons"); the server adds each one's status and usageCount and refuses a
    // code already taken. What a coupon applies to: its courseIds and userIds, or all of them.
    @GET("coupons?_sort=id&_order=desc")
    fun getCoupons(@Header("Authorization") token: String?, @Query("_q") query: String?, @Query("_limit") limit: Int,
                   @Query("_page") page: Int): Observable<ListResponse<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel>>

    /**
     * code goes out as the code parameter, and null drops the filter. Create, update and delete
     * also parse this CouponListModel shape.
     */
    @GET("coupons")
    fun getCouponsByCode(@Header("Authorization") token: String?, @Query("code") code: String?): Observable<ListResponse<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel>>

    @POST("coupons")
    fun createCoupon(@Header("Authorization") token: String?, @Body coupon: JsonObject): Observable<ItemResponse<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel>>

    @PUT("coupons/{id}")
    fun updateCoupon(@Header("Authorization") token: String?, @Path("id") id: Int, @Body body: JsonObject): Observable<ItemResponse<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel>>

    /**
     * Parses the coupon back as CouponListModel, unlike most deletes here, which read a raw
     * JsonObject.
     */
    @retrofit2.http.DELETE("coupons/{id}")
    fun deleteCoupon(@Header("Authorization") token: String?, @Path("id") id: Int): Observable<ItemResponse<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel>>

    /** A page of store courses: those of [ids], or (none given) all priced at least [minPrice]. */
    @GET("courses?_sort=name")
    fun getCouponCourses(@Header("Authorization") token: String?, @Query("id") ids: List<Int>?, @Query("price_gte") minPrice: Int?,
                         @Query("_limit") limit: Int, @Query("_page") page: Int): Observable<ListResponse<co.valmera.app.ui.tutor.couponManagement.couponModels.CoursesModel>>

    /** A page (no limit: all) of the institute's students: those of [ids] when given, matching the search, in any of the batches and courses given. */
    @GET("students?_sort=name")
    fun getCouponStudents(@Header("Authorization") token: String?, @Query("id") ids: List<Int>?, @Query("_q") query: String?,
                          @Query("batchIds") batchIds: List<String>?, @Query("courseIds") courseIds: List<String>?, @Query("_limit") limit: Int?,
                          @Query("_page") page: Int?): Observable<ListResponse<co.valmera.app.ui.tutor.couponManagement.couponModels.UsersModel>>

    /** The filters of the coupon's student picker (app downloads, courses, batches). */
    @GET("coupon_student_filters")
    fun getCouponStudentFilters(@Header("Authorization") token: String?): Observable<ListResponse<co.valmera.app.ui.common.videostore.filter.GenericFilter>>

    /**
     * courseId, contentId and studentId are required ints; batchTestId is a string here, unlike
     * the Int that getTestResults takes, and it is left out when null.
     */
    @GET("store_test_stats")
    fun getStoreTestStats(@Header("Authorization") token: String?, @Query("courseId") courseId: Int, @Query("batchTestId") batchTestId: String?,
                          @Query("contentId") contentId: Int, @Query("studentId") studentId: Int): Observable<ListResponse<co.valmera.app.data.model.tests.student.StudentTestStatsv2>>
}
