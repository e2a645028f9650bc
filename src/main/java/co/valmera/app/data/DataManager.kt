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
    AppPreferences(application, prefs), ApiHelper by api
