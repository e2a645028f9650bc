/*
 * Loads the posters with the stored access token and exposes them as LiveData wrapped in Resource,
 * so observers follow the states of the load through the base view model's load helper.
 */
package co.valmera.app.ui.tutor.grow

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.utils.rx.SchedulerProvider
import javax.inject.Inject

/** A marketing poster the institute gives its tutors to share. */
class Poster(val title: String?, val imageUrl: String?)

/** The institute's marketing posters ("posters"). */
class PostersViewModel @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    BaseViewModel(dataManager, schedulerProvider) {

    private val postersData = MutableLiveData<Resource<List<Poster>>>()

    val posters: LiveData<Resource<List<Poster>>> = postersData

    /**
     * Each reply is mapped to its data list before load fills postersData, and observers read that
     * value through posters.
     */
    fun loadPosters() = load(dataManager.getPosters(dataManager.accessToken).map<List<Poster>> { it.data }, postersData)
}
