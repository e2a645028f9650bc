/*
 * ViewModel that exposes three LiveData streams: the faculty page, the add result and the remove
 * message. Every request goes through run, which posts loading and then success or error.
 * fetchFaculties zips the course's faculty page with the permissions and the faculty tutors, and
 * keeps page and count for paging. Subscriptions are held in disposables and end in onCleared.
 */
package co.valmera.app.ui.modules.videostore.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.data.model.videostore.overview.faculty.AllFacultiesModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultyAddedResponseModel
import co.valmera.app.data.model.videostore.overview.faculty.UpdateFacultyModel
import co.valmera.app.ui.base.LoadingStatus
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsPresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * A course's faculties ("faculties" records with its courseId, isActive 1) by pages, with the search query; what a
 * faculty may do (the first "faculty_permissions" record) and the institute's faculty tutors to add; adding and
 * removing (isActive 0) faculties.
 */
class FacultiesViewModel @Inject constructor(private val dataManager: DataManager, private val schedulerProvider: SchedulerProvider) : ViewModel() {

    private val disposables = CompositeDisposable()
    /**
     * The Boolean is the request's refresh flag, so an observer can tell a first page from an
     * appended one.
     */
    private val faculties = MutableLiveData<Resource<Pair<Boolean, AllFacultiesModel>>>()
    private val added = MutableLiveData<Resource<FacultyAddedResponseModel>>()
    private val message = MutableLiveData<Resource<String>>()
    /**
     * Set by fetchFaculties and cleared by an error in run or by setLoading. A success leaves it
     * set.
     */
    private var loading = false
    private var page = 0
    private var count = 0
    private var query: String? = null

    fun allFaculties(): LiveData<Resource<Pair<Boolean, AllFacultiesModel>>> = faculties

    fun facultyAdded(): LiveData<Resource<FacultyAddedResponseModel>> = added

    fun facultyMessage(): LiveData<Resource<String>> = message

    fun isLoading() = loading

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun loadingStatus() = if (loading) LoadingStatus.LOADING else LoadingStatus.IDLE

    /**
     * page is the last page received and count is the server's total. With 45 faculties, page 2
     * gives 40 < 45 so more remain, and page 3 gives 60 so none do.
     */
    fun hasNextPage() = page * PAGE_SIZE < count

    fun setSearchQuery(query: String?) {
        this.query = query
    }

    /** The next page, or the first again on [refresh]. */
    fun fetchFaculties(refresh: Boolean, courseId: Int) {
        val token = dataManager.accessToken
        // refresh restarts at page 1, whatever page holds.
        val next = if (refresh) 1 else page + 1
        val filters = hashMapOf("isActive" to "1", "_limit" to PAGE_SIZE.toString(), "_page" to next.toString())
        // A null query sends no _q filter.
        query?.let { filters["_q"] = it }
        loading = true
        // page and count change only when all three calls succeed, so a failed request leaves
        // paging where it was.
        run(Observable.zip(dataManager.getCourseFaculties(token, courseId, filters), dataManager.getFacultyPermissions(token),
            dataManager.getFacultyTutors(token, "faculty")) { list, permissions, tutors ->
            page = next
            count = list.count
            Pair(refresh, AllFacultiesModel(AllFacultiesModel.FacultiesModel("Faculties ($count)", list.data),
                permissions.data.firstOrNull(), tutors.data))
        }, faculties)
    }

    fun addFaculty(courseId: Int, contacts: ArrayList<ContactModel>) {
        val token = dataManager.accessToken
        // concatMap sends the contacts one at a time, in order, and toList waits for all of them.
        // One failure errors the whole result even though earlier contacts were already saved. An
        // empty list succeeds without any request.
        run(Observable.fromIterable(contacts).concatMap { dataManager.addFaculty(token, courseFaculty(courseId, it)) }.toList()
            .toObservable().map { FacultyAddedResponseModel("Faculty added") }, added)
    }

    fun removeFaculty(courseId: Int, list: ArrayList<UpdateFacultyModel>) {
        val token = dataManager.accessToken
        // Each record gets the isActive value it carries, with one request after another.
        run(Observable.fromIterable(list).concatMap { dataManager.updateFaculty(token, it.id, JsonObject().apply { addProperty("isActive", it.isActive) }) }
            .toList().toObservable().map { "Faculty removed" }, message)
    }

    private fun <T> run(call: Observable<T>, into: MutableLiveData<Resource<T>>) {
        // Loading is posted before subscribing, so observers see it first. LiveData setValue needs
        // the main thread, so run must be called from it.
        into.value = Resource.loading()
        disposables.add(call.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ into.value = Resource.success(it) }, { loading = false; into.value = Resource.error(it) }))
    }

    override fun onCleared() = disposables.dispose()

    companion object {
        private const val PAGE_SIZE = 20

        /** A course faculty record of a contact (its mobile as the app stores mobiles). */
        fun courseFaculty(courseId: Int, contact: ContactModel) = JsonObject().apply {
            addProperty("courseId", courseId)
            addProperty("name", contact.name)
            addProperty("mobile", AddStudentsPresenter.mobileOf(contact.mobile))
            addProperty("isActive", 1)
        }
    }
}
