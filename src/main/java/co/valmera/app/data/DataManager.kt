/*
 * Joins the stored session with the server calls. Preference methods come from AppPreferences over
 * the same SharedPreferences, and every ApiHelper call is delegated to the injected api, so
 * methods here can chain both. The combined calls build RxJava pipelines that read tokens or ids
 * from preferences, then fetch, filter or merge the server's results. It is injected as a
 * singleton, so all callers share its preferences and its in-memory token.
 */
package co.valmera.app.data

import android.app.Application
import android.content.SharedPreferences
import co.valmera.app.data.network.ApiHelper
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The session, kept in the "valmera_pref" SharedPreferences ([AppPreferences]), and the server calls,
 * handed on to the Retrofit [ApiHelper].
 */
@Singleton
class DataManager @Inject constructor(application: Application, prefs: SharedPreferences, api: ApiHelper) :
    AppPreferences(application, prefs), ApiHelper by api {

    // The homes' session values (A03).
    fun isPermissionAccepted(): Boolean = prefs.getBoolean("PREF_KEY_PERMISSION_ACCEPTED", false)

    fun setPermissionAccepted(accepted: Boolean) = prefs.edit().putBoolean("PREF_KEY_PERMISSION_ACCEPTED", accepted).apply()

    fun getUnreadNotificationCount(): Int = prefs.getInt("PREF_KEY_UNREAD_NOTIFICATIONS", 0)

    fun setUnreadNotificationCount(count: Int) = prefs.edit().putInt("PREF_KEY_UNREAD_NOTIFICATIONS", count).apply()

    /** The drawer's options for the user, as the server last sent them (JSON). */
    fun getDrawerOptionsJson(): String? = prefs.getString("PREF_KEY_DRAWER_OPTIONS", null)

    fun setDrawerOptionsJson(json: String?) = prefs.edit().putString("PREF_KEY_DRAWER_OPTIONS", json).apply()

    fun getCoachMarkShownCount(): Int = prefs.getInt("PREF_KEY_COACH_MARK_COUNT", 0)

    fun setCoachMarkShownCount(count: Int) = prefs.edit().putInt("PREF_KEY_COACH_MARK_COUNT", count).apply()

    fun getCoachMarkShownDate(): String = prefs.getString("PREF_KEY_COACH_MARK_DATE", null) ?: ""

    fun setCoachMarkShownDate(date: String?) = prefs.edit().putString("PREF_KEY_COACH_MARK_DATE", date).apply()

    /** Whether the survey with this hash was answered on this device. */
    fun isSurveyCompleted(hash: String): Boolean = prefs.getStringSet("PREF_KEY_COMPLETED_SURVEYS", emptySet())!!.contains(hash)

    /**
     * Copies the stored set before adding, because the set that getStringSet returns must not be
     * changed in place; adding a hash twice leaves one entry.
     */
    fun setSurveyCompleted(hash: String) {
        val done = HashSet(prefs.getStringSet("PREF_KEY_COMPLETED_SURVEYS", emptySet())!!)
        done.add(hash)
        prefs.edit().putStringSet("PREF_KEY_COMPLETED_SURVEYS", done).apply()
    }

    // Batch details (A05): the batch of a code with its class timings, students, faculties and pending join requests.
    fun getBatchDetails(token: String?, batchCode: String?): io.reactivex.Observable<co.valmera.app.data.model.batch.list.BatchList> =
        getBatchByCode(token, batchCode ?: "").flatMap { found ->
            if (found.data.isEmpty()) throw IllegalArgumentException("No batch with the code $batchCode")
            // Only the first batch with the code is used. A code with no match ends the stream in
            // an error, because RxJava turns the throw inside flatMap into onError.
            val batch = found.data[0]
            // zip waits for one result from each of the four calls and fails if any of them fails;
            // the batch object itself is filled in and emitted.
            io.reactivex.Observable.zip(getBatchTimings(token, batch.batchId), getBatchStudents(token, batch.batchId),
                getBatchFaculties(token, batch.batchId), getBatchRequests(token, batch.batchId, "pending")) { timings, students, faculties, requests ->
                batch.timings = timings.data
                batch.students = students.data
                batch.faculties = faculties.data
                // Only the number of pending requests is kept, not the requests themselves.
                batch.requestedStudentsCount = requests.data.size
                batch
            }
        }

    // Videos (A18): the page the YouTube player runs in, when the org gives its own (else the player's built-in page).
    fun getPlayerHtml(): String? = prefs.getString("PREF_KEY_PLAYER_HTML", null)

    // Fees and payments (A23): the instalments a fee tab ("unpaid", "upcoming" or "paid") lists: a student's own (a
    // parent's selected child's), else the tutor's (-1: the logged-in tutor). Unpaid are due by now, upcoming after now,
    // paid go by receipt date; from and to are days ("yyyy-MM-dd"), to taken to its end; null page and limit: all.
    fun getFeeTransactions(tab: String, tutorId: Int, batchIds: Collection<Int>?, query: String?, from: String?, to: String?,
                           page: Int?, limit: Int?): io.reactivex.Observable<co.valmera.app.data.model.base.ListResponse<co.valmera.app.data.model.payments.transactions.FeeTransaction>> {
        // A timestamp string in the same form as end, so the plain string comparisons below order
        // the values by time.
        val now = co.valmera.app.utils.DateUtils2.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        // A to day D becomes "DT23:59:59.999Z", the last millisecond of that day.
        val end = to?.let { it + "T23:59:59.999Z" }
        // A stored -1 still counts as a student here, and tutor is then null.
        val student = when (getUserType()) { 1 -> getStudentId(); 2 -> getSelectedStudentId(); else -> null }
        val tutor = if (student != null) null else if (tutorId == -1) getTutorId() else tutorId
        // An empty batch list or query is passed on as null rather than empty.
        val batches = batchIds?.filterNotNull()?.takeIf { it.isNotEmpty() }
        val search = query?.takeIf { it.isNotEmpty() }
        // Any tab other than "paid" or "upcoming" gets the unpaid query. For upcoming, a from
        // before now is raised to now; this includes a from on today's day, because it is a prefix
        // of now and so sorts first. For unpaid, a missing end or an end after now is cut to now.
        return when (tab) {
            "paid" -> getFeeTransactions(getAccessToken(), 1, tutor, student, batches, search, null, null, from, end, "receiptDate", "desc", page, limit)
            "upcoming" -> getFeeTransactions(getAccessToken(), 0, tutor, student, batches, search, if (from == null || from < now) now else from, end,
                null, null, "dueDate", null, page, limit)
            else -> getFeeTransactions(getAccessToken(), 0, tutor, student, batches, search, from, if (end == null || end > now) now else end,
                null, null, "dueDate", null, page, limit)
        }
    }

    // Batches (A03) and the reports tab (A10): a student's batches, those in the student record's batchIds (or batchId).
    fun getStudentBatches(token: String?, studentId: Int): io.reactivex.Observable<ArrayList<co.valmera.app.data.model.batch.list.BatchList>> =
        getStudent(token, studentId).flatMap { student ->
            getAllBatches(token).map { all ->
                val ids = HashSet<Int>()
                // Both keys are read and merged into one set, so batchIds [3, 5] with batchId 5
                // gives {3, 5}. With neither key, or with null data, no batch matches and the list
                // is empty.
                student.data?.get("batchIds")?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { ids.add(it.asInt) }
                student.data?.get("batchId")?.takeIf { it.isJsonPrimitive }?.let { ids.add(it.asInt) }
                // Keeps the order of the getAllBatches result.
                ArrayList(all.data.filter { ids.contains(it.batchId) })
            }
        }

    /** The hash a test or challenge link's "{hash}" stands for: the session token, as the web views take it. */
    fun getHash(): String = getAccessToken() ?: ""
}
