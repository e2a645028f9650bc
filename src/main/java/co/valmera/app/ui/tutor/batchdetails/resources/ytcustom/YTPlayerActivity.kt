/*
 * Plays one YouTube video in an embedded YouTubePlayerView with custom controls, counts the
 * seconds it plays and reports them to YoutubeAnalyticsService when the activity is destroyed.
 * onCreate reads the intent extras, builds the view and prepares a listener whose onReady wires
 * YouTubeCustomControls and loads the video. That listener is attached only when isAdbEnabled() is
 * false; otherwise pendingListener defers it until a later onResume finds the check false. A
 * one-second Rx timer adds to durationWatched while the listener reports playing. On each resume a
 * stored package list is checked, and any match pauses playback and forces the activity to close.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.ytcustom

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.constraintlayout.widget.ConstraintLayout

import co.valmera.app.data.DataManager
import co.valmera.app.ui.common.utils.StringUtils
import co.valmera.app.ui.common.youtube.player.YouTubePlayer
import co.valmera.app.ui.common.youtube.player.listeners.AbstractPlayerListener
import co.valmera.app.ui.common.youtube.player.utils.loadVideo
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.tutor.batch.resources.controls.YouTubeCustomControls
import co.valmera.app.utils.HarmfulAppChecker

import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.youtube.player.views.YouTubePlayerView
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.youtubeanalytics.YoutubeAnalyticsService
import co.valmera.gca.R

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

class YTPlayerActivity : BaseActivity() {

    /**
     * Empty when the extra is missing; onReady loads a video only when StringUtils.isValid accepts
     * it.
     */
    private var videoId: String = ""

    private var sourceId: String = ""
    /**
     * Optional, like sourceId; each is added to the analytics intent only when valid.
     */
    private var source: String = ""

    private var youTubePlayer: YouTubePlayer? = null
    private var customControls: YouTubeCustomControls? = null

    @Inject
    lateinit var dataManager: DataManager

    /**
     * Mirrors the player's state from onPlayingStateChanged; the timer counts a second only while
     * this is true.
     */
    private var isVideoPlaying: Boolean = false
    private var timerDisposable: Disposable? = null
    /**
     * Seconds counted by the timer; reset to zero after each report, so a second sendWatchDuration
     * call sends nothing.
     */
    private var durationWatched = 0

    private var youTubePlayerView: YouTubePlayerView? = null
    private var customView: View? = null

    private var playerListener: AbstractPlayerListener? = null

    /**
     * When true the player view is initialized with HTML from dataManager instead of null.
     */
    private var isHtml: Boolean = false
    private var isSpeedControl: Boolean = false
    /**
     * Set when onResume pauses for the developer-settings dialog, so the listener is attached once
     * a later resume passes the check.
     */
    private var pendingListener: Boolean = false


    override fun getActivityComponent(): ActivityComponent? = null

    private fun injectDependencies() {
        activityComponent.inject(this)

    }

    /**
     * A back press in full screen only leaves full screen; otherwise the activity closes.
     */
    override fun onBackPressed() {
        if (youTubePlayerView?.isFullScreen() == true) youTubePlayerView?.exitFullScreen()
        else super.onBackPressed()
    }

    /**
     * Landscape puts controls and view into full screen, portrait takes them out; before onReady
     * creates customControls neither view call runs.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        customControls?.setFullScreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        if (customControls?.isFullScreen() == true) youTubePlayerView?.enterFullScreen()
        else if (customControls != null) youTubePlayerView?.exitFullScreen()
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE keeps the window content out of screenshots and screen recordings.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_y_t_player)
        injectDependencies()
        readIntentExtras()
        // The view is created in code and added to layout_yt_root with -1 (MATCH_PARENT) width and
        // height.
        youTubePlayerView = YouTubePlayerView(this)

        //initialize player
        findViewById<ConstraintLayout>(R.id.layout_yt_root).addView(youTubePlayerView, ViewGroup.LayoutParams(-1, -1))
        if (isHtml) youTubePlayerView?.initialize(dataManager.getPlayerHtml())
        else youTubePlayerView?.initialize(null)
        youTubePlayerView?.let { lifecycle.addObserver(it) }

        //inflate custom controls view
        customView = youTubePlayerView?.inflateCustomView(R.layout.layout_custom_ytplayer)
        if (customView == null) {
            showMessage("Something Went Wrong !!")
            onBackPressed()
        }
        //handle player events
        this.playerListener = object : AbstractPlayerListener(), YouTubeCustomControls.ControlsListener {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                this@YTPlayerActivity.youTubePlayer = youTubePlayer
                // Controls need both the view and the inflated custom view; if either is null,
                // customControls stays null and no state listeners are added.
                customControls = if (youTubePlayerView != null && customView != null) YouTubeCustomControls(this@YTPlayerActivity, customView!!, youTubePlayer, youTubePlayerView!!, this, isSpeedControl)
                else null
                if (customControls != null) {
                    youTubePlayer.addListener(customControls!!)
                    youTubePlayerView?.addPlayerStateListener(customControls!!)
                }
                // loadVideo is given the activity lifecycle and starts at 0 seconds.
                if (StringUtils.isValid(videoId)) youTubePlayer.loadVideo(lifecycle, videoId, 0f)
            }

            override fun onPlayingStateChanged(playing: Boolean) {
                isVideoPlaying = playing
            }
        }

        // Only the attached listener reaches onReady, so while isAdbEnabled() is true no controls
        // are built, no video is loaded and the timer is not started.
        if (isAdbEnabled()) {
            showDeveloperSettingsDialog()
        } else {
            attachPlayerListener()
            startDurationTimer()
        }
    }

    /**
     * Reports the counted seconds first, then stops the timer and cancels coroutines launched by
     * onBlockedPackagesFetched.
     */
    override fun onDestroy() {
        super.onDestroy()
        sendWatchDuration()
        timerDisposable?.dispose()
        scope.cancel()
    }

    /**
     * The check repeats on every resume: if it is now true, playback pauses behind the dialog; if
     * false, the dialog is dismissed, any deferred listener is attached and playback resumes.
     */
    override fun onResume() {
        super.onResume()
        if (isAdbEnabled()) {
            pendingListener = true
            youTubePlayer?.pause()
            showDeveloperSettingsDialog()
        } else {
            dismissSettingsDialog()
            if (pendingListener) {
                pendingListener = false
                attachPlayerListener()
            }
            youTubePlayer?.play()
        }

        // Runs on every resume, so the harmful-app check repeats each time the user returns.
        loadBlockedPackages()
    }

    /**
     * Reads a JSON array of package names stored under "packages"; a missing value skips the
     * check, and JSON that fails to parse is logged to Crashlytics with no check run.
     */
    private fun loadBlockedPackages() {
        val sharedPreferences = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE)
        val jsonString = sharedPreferences.getString("packages", null)

        if (StringUtils.isValid(jsonString)) {
            try {
                // TypeToken keeps the generic ArrayList<String> type available to Gson at runtime.
                val listType = object : TypeToken<ArrayList<String>>() {}.type
                val packages: ArrayList<String> = Gson().fromJson(jsonString, listType)
                onBlockedPackagesFetched(packages)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance()
                    .log(e.message ?: "Exception while parsing blocked packages in ExoPlayerActivity:184")
            }
        }
    }

    /**
     * Repeating a one-shot timer emits once per second until disposed; ticks are handled on the
     * main thread, and 60 playing ticks add 60 to durationWatched.
     */
    private fun startDurationTimer() {
        timerDisposable = Observable.timer(1, TimeUnit.SECONDS)
            .repeat()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { if (isVideoPlaying) Log.i("Duration Watched", (++durationWatched).toString()) }
    }

    /**
     * Missing string extras become empty strings and missing flags become false.
     */
    private fun readIntentExtras() {
        intent?.apply {
            this@YTPlayerActivity.videoId = intent.getStringExtra(PARAM_VIDEO_ID) ?: ""
            this@YTPlayerActivity.source = intent.getStringExtra(PARAM_SOURCE) ?: ""
            this@YTPlayerActivity.sourceId = intent.getStringExtra(PARAM_SOURCE_ID) ?: ""
            this@YTPlayerActivity.isHtml = intent.getBooleanExtra(PARAM_HTML, false)
            this@YTPlayerActivity.isSpeedControl = intent.getBooleanExtra(PARAM_SPEED, false)
        }
    }

    /**
     * Called from onCreate when the check passes, or from onResume once a deferred listener is
     * pending.
     */
    private fun attachPlayerListener() {
        playerListener?.let {
            youTubePlayerView?.addPlayerListener(it)
        }
    }

    /**
     * Sends only when at least one second was counted; for example 95 counted seconds send
     * PARAM_DURATION "95" with the video id, then the count drops to 0.
     */
    private fun sendWatchDuration() {
        if (durationWatched > 0) {
            val intent = Intent(this, YoutubeAnalyticsService::class.java)
            intent.putExtra(PARAM_VIDEO_ID, videoId)

            if (StringUtils.isValid(source)) {
                intent.putExtra(PARAM_SOURCE, source)
            }

            if (StringUtils.isValid(sourceId)) {
                intent.putExtra(PARAM_SOURCE_ID, sourceId)
            }

            intent.putExtra("PARAM_DURATION", durationWatched.toString())
            startService(intent)

            durationWatched = 0
        }
    }

    /**
     * The check runs in a main-thread coroutine; isActive in the callback stops results that
     * arrive after onDestroy cancels the scope from showing a dialog.
     */
    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        super.onBlockedPackagesFetched(blockedPackages)
        scope.launch {
            val checker = HarmfulAppChecker(this@YTPlayerActivity)
            checker.check(blockedPackages, object : HarmfulAppChecker.Callback {
                override fun onResult(harmfulPackageNames: List<String>) {
                    if (isActive && harmfulPackageNames.isNotEmpty()) {
                        // Matched names are logged as one "app_name" value joined with ", ", so
                        // two matches give "a, b".
                        FirebaseAnalytics.getInstance(this@YTPlayerActivity).logEvent("recording", Bundle().also {
                            it.putString("app_name", harmfulPackageNames.joinToString())
                        })

                        youTubePlayer?.pause()
                        // The dialog cannot be cancelled, so its Okay button, which finishes the
                        // activity, is the only way out.
                        AlertDialog.Builder(this@YTPlayerActivity)
                            .setTitle("Warning")
                            .setMessage("Please uninstall following app(s) to use this feature:\n${harmfulPackageNames.joinToString("\n")}")
                            .setCancelable(false)
                            .setPositiveButton("Okay") { dialogInterface, _ ->
                                dialogInterface?.dismiss()
                                this@YTPlayerActivity.finish()
                            }.show()
                    } else Timber.w("No harmful Package Found!")
                }
            })
        }
    }

    /**
     * Builds settingsDialog once and reuses it; the isShowing check keeps repeated resumes from
     * stacking it. Its only button opens developer settings and closes the player.
     */
    override fun showDeveloperSettingsDialog() {
        if (settingsDialog == null) {
            settingsDialog = androidx.appcompat.app.AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Alert!")
                .setMessage(R.string.label_content_dialog)
                .setPositiveButton("Go To Setting") { _, _ ->
                    startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
                    finish()
                }.create()
        }

        if (!settingsDialog!!.isShowing) {
            settingsDialog!!.show()
        }
    }

    companion object {
        const val PARAM_VIDEO_ID = "PARAM_VIDEO_ID"
        const val PARAM_SOURCE_ID = "PARAM_SOURCE_ID"
        const val PARAM_SOURCE = "PARAM_SOURCE"
        private const val PARAM_HTML = "PARAM_HTML"
        private const val PARAM_SPEED = "PARAM_SPEED"

        /**
         * Null id or source arguments become missing string extras, which readIntentExtras turns
         * into empty strings.
         */
        fun newIntent(context: Context, isHtml: Boolean, isSpeedControl: Boolean, videoId: String?, srcId: String?, src: String?): Intent =
            Intent(context, YTPlayerActivity::class.java)
                .putExtra(PARAM_VIDEO_ID, videoId)
                .putExtra(PARAM_SOURCE_ID, srcId)
                .putExtra(PARAM_SOURCE, src)
                .putExtra(PARAM_HTML, isHtml)
                .putExtra(PARAM_SPEED, isSpeedControl)
    }

    /**
     * MainScope dispatches on the main thread; onDestroy cancels it.
     */
    private val scope = MainScope()
}
