/*
 * Plays one streamed video (HLS, or progressive when the format extra is "mp4") in a secured
 * window, with a custom controller offering quality, speed and fullscreen choices,
 * picture-in-picture and per-viewer watch limits. onCreate reads the launch or deep-link intent,
 * then loadContent builds the ExoPlayer, binds the controller views, installs listeners and starts
 * a one-second timer; the first ready state then fills the quality menu from the track selector.
 * The timer, a 200 ms PositionTimer and the player callbacks share fields such as playing,
 * elapsedSeconds and samplingEnabled to enforce a watch-time limit and a free-sample cutoff. Usage
 * is reported through the presenter, and releaseAndFinish tears everything down and returns the
 * sampling extras as the activity result.
 */
package co.valmera.app.ui.common.offline.player

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Base64
import android.util.Rational
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.ImageViewCompat
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.jwplayer.SubscriberData
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.offline.download.TrackUtils
import co.valmera.app.ui.common.utils.StringUtils
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.ExoConstants
import co.valmera.app.utils.HarmfulAppChecker
import co.valmera.gca.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.exoplayer_activity.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import io.reactivex.disposables.Disposable
import timber.log.Timber
import io.reactivex.schedulers.Schedulers

/**
 * Registers itself as the player's event listener in setupClickListeners, as the presenter's view
 * in bindPresenter and as the touch listener of the rewind and forward buttons, so all these
 * callbacks read and change the same fields below.
 */
class OnlineExoPlayerActivity : BaseActivity(), Player.EventListener, PlayerContract, View.OnTouchListener {


    companion object {

        /**
         * Builds the launch intent; type defaults to -1 and decoration to shown. The format extra
         * is added only for a non-empty value, and loadContent treats anything other than "mp4"
         * (case ignored), including no extra at all, as HLS.
         */
        fun createIntent(context: Context, content: ContentBaseModel,type:Int?=-1,videoFormat:String?=null,showDecoration:Boolean=true): Intent {
            val intent = Intent(context, OnlineExoPlayerActivity::class.java)
                .putExtra("PARAM_CONTENT", content)
                .putExtra("PARAM_VIDEO_TYPE",type)
                .putExtra("PARAM_SHOW_DECORATION",showDecoration)

            if(StringUtils.isNotEmpty(videoFormat)){
                intent.putExtra("PARAM_FORMAT",videoFormat)
            }
            return intent
        }

    }

    /**
     * Follows the orientation: set to true on landscape in onConfigurationChanged and reset to
     * false by each loadContent.
     */
    private var fullscreen = false
    /**
     * Set before entering picture-in-picture so that the onPause that follows does not pause
     * playback; onStop also checks it before reporting viewing time.
     */
    private var inPictureInPicture = false
    /**
     * Drives the per-second timer: elapsed time and the view-count trigger advance only on ticks
     * where this is true.
     */
    private var playing = false
    /**
     * True until the first ready state has been handled; the quality menu is built at that point,
     * once the media is prepared and the mapped track info is available.
     */
    private var firstFrameShown = true
    private var qualityPopup: PopupWindow? = null
    private var timerSubscription: Disposable? = null
    /**
     * Created in onCreate and shown when the allowed watch time runs out; its button releases the
     * player and finishes.
     */
    private var restrictionDialog: ConfirmDialog? = null
    private var content: ContentBaseModel? = null
    /**
     * Set in startProgressTimer when the content has a view-count limit (not null and not -1); the
     * count event is sent only then.
     */
    private var hasMaxCount: Boolean = false
    /**
     * Set when the content has a watch-time limit; it turns on the cutoff check in the timer and
     * makes sendViewUpdate report elapsed time instead of -1.
     */
    private var hasMaxDuration: Boolean = false
    /**
     * Watched seconds, weighted by the whole-number part of playbackSpeed; cleared after each view
     * report.
     */
    private var elapsedSeconds: Long = 0
    /**
     * Allowed watch time in milliseconds, compared against elapsedSeconds converted to
     * milliseconds.
     */
    private var videoDuration: Long = 0
    private var trackSelector: DefaultTrackSelector? = null

    /**
     * Free-sample mode from the intent extras; it hides the seeking controls and ends playback at
     * samplingDuration.
     */
    private var samplingEnabled = false
    /**
     * Sample length in milliseconds, compared directly with the player position.
     */
    private var samplingDuration: Long = 0
    /**
     * Recreated on every ready state and cancelled on every state change, so at most one countdown
     * runs.
     */
    private var positionTimer: PositionTimer? = null

    private var playButton: ImageView? = null
    private var pauseButton: ImageView? = null
    private var rewindButton: ImageView? = null
    private var forwardButton: ImageView? = null

    private var qualityLayout: View? = null
    private var fullscreenLayout: View? = null
    private var speedLayout: View? = null

    private var backButton: View? = null
    private var titleView: TextView? = null
    private var speedView: TextView? = null
    private var fullscreenStateView: TextView? = null
    private var leftTimeView: TextView? = null
    private var progressBar: DefaultTimeBar? = null

    private var positionView: View? = null
    private var durationView: View? = null

    /**
     * Main-thread scope for the harmful-app check; cancelled in releaseAndFinish so a result that
     * arrives later is ignored.
     */
    private val scope = MainScope()

    private var controllerView: PlayerControlView? = null

    @Inject
    lateinit var presenter: PlayerPresenter<PlayerContract>

    /**
     * Starts from the intent extra and is forced off in bindPlayerViews when sampling, which hides
     * the quality and speed menus.
     */
    private var showDecoration: Boolean = true

    private var player: SimpleExoPlayer? = null

    /**
     * Each state change cancels the running countdown. On ready, and on the first ready only,
     * quality options are read from the selector, the menu is built and the blank cover view is
     * hidden; after that a fresh PositionTimer starts from the current position.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        positionTimer?.cancel()
        // 3 is the ready state
        if (playbackState == 3) {
            if (firstFrameShown) {
                firstFrameShown = false
                trackSelector?.let { applyTrackSelection(it) }
                showQualityMenu()
                findViewById<View>(R.id.blank_view).visibility = View.GONE
            }

            // The countdown length is duration minus position; e.g. a 600000 ms video at 120000 ms
            // gives 480000 ms of 200 ms ticks.
            player?.let {
                positionTimer =
                    PositionTimer(it.currentPosition, it.duration)
            }
        }
        // The time bar's enabled state is forced off again after every state change while
        // sampling.
        if (samplingEnabled) {
            progressBar?.isEnabled = false
        }
    }

    /**
     * Re-prepares the player to retry playback after any error; nothing is shown to the user.
     */
    override fun onPlayerError(exoPlaybackException: ExoPlaybackException) {
        player?.prepare()
    }

    /**
     * The parameter reports whether the player is actually playing; it is copied into playing for
     * the timer.
     */
    override fun onIsPlayingChanged(loading: Boolean) {
        playing = loading
    }

    /**
     * Runs the harmful-app check against the blocked package list. When any listed package is
     * found while the scope is still active, the names go into an analytics event, playback pauses
     * and a non-cancelable dialog lists them; its only button finishes the activity. An empty
     * result only logs a warning.
     */
    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        super.onBlockedPackagesFetched(blockedPackages)
        scope.launch {
            HarmfulAppChecker(this@OnlineExoPlayerActivity).also { checker ->
                checker.check(blockedPackages, object : HarmfulAppChecker.Callback {
                    override fun onResult(harmfulPackageNames: List<String>) {
                        // isActive is false once releaseAndFinish has cancelled the scope, so a
                        // result arriving after teardown shows no dialog.
                        if (this@launch.isActive && harmfulPackageNames.isNotEmpty()) {
                            FirebaseAnalytics.getInstance(this@OnlineExoPlayerActivity).also { mFirebaseAnalytics ->
                                val bundle = Bundle()
                                bundle.putString("app_name", harmfulPackageNames.joinToString())
                                mFirebaseAnalytics.logEvent("recording", bundle)
                            }
                            pausePlayback()
                            AlertDialog.Builder(this@OnlineExoPlayerActivity)
                                .setTitle("Warning")
                                .setMessage("Please uninstall following app(s) to use this feature:\n${harmfulPackageNames.joinToString("\n")}")
                                .setCancelable(false)
                                .setPositiveButton("Okay") { dialog, _ ->
                                    dialog?.dismiss()
                                    finish()
                                }.show()
                        } else {
                            Timber.w("No harmful Package Found!")
                        }
                    }
                })
            }
        }
    }

    /**
     * Returns null; this screen has no view model and works through the injected presenter.
     */
    fun getBaseViewModel(): BaseViewModel? {
        return null
    }

    /**
     * Landscape counts as fullscreen and portrait does not, so rotating the device updates the
     * controller icon, system bars and layout through setFullscreen.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        fullscreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        setFullscreen(fullscreen)
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any content is shown, so the window's content is kept out of screenshots and
        // non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.exoplayer_activity)
        // The presenter must be injected before isPlayerBlocked and every later presenter call.
        bindPresenter()
        if (isPlayerBlocked()) {
            showPlayerBlockedView()
            return
        }

        // A malformed deep link calls finish(), so isFinishing stops setup here.
        parseDeepLinkIntent()
        if (isFinishing) return
        showDecoration = intent?.getBooleanExtra("PARAM_SHOW_DECORATION", true) ?: true
        // The blank cover stays visible until the first ready state hides it.
        findViewById<View>(R.id.blank_view).visibility = View.VISIBLE
        restrictionDialog = ConfirmDialog.newInstance(
            "",
            "OK",
            resources.getString(R.string.video_restriction_title),
            resources.getString(R.string.video_restriction_text)
        )


        // Must run before loadContent: showSpeedMenu, reached through setupClickListeners, reads
        // speedOptions and selectedSpeed.
        initSpeedOptions()
        loadContent(intent)

    }

    private fun bindPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    /**
     * Releases the player and reports viewing whenever the activity is destroyed, whatever the
     * route.
     */
    override fun onDestroy() {
        releaseAndFinish()
        super.onDestroy()
    }

    /**
     * A new intent reuses this instance; loadContent releases the old player and builds a new one
     * for the new content.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        loadContent(intent)
    }

    /**
     * Playback keeps running in picture-in-picture; in every other case leaving the screen pauses
     * it.
     */
    override fun onPause() {
        super.onPause()
        if (!inPictureInPicture) {
            pausePlayback()
        }
    }

    /**
     * Controls are hidden in the small picture-in-picture window and restored when it returns to
     * full size.
     */
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration?
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        inPictureInPicture = isInPictureInPictureMode
        findViewById<PlayerView>(R.id.player_view).useController = !isInPictureInPictureMode
    }

    /**
     * While the player is blocked, playback pauses and a reload is flagged; the first resume after
     * the block lifts reloads the content from the current intent before starting playback. The
     * blocked-package check runs on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (isPlayerBlocked()) {
            pendingReload = true
            pausePlayback()
            showPlayerBlockedView()
        } else {
            hidePlayerBlockedView()
            if (pendingReload) {
                pendingReload = false
                loadContent(intent)
            }
            startPlayback()
        }
        loadBlockedPackages()
    }

    /**
     * onPause did not pause in picture-in-picture, so stopping is where that window's playback
     * pauses and its viewing time is reported.
     */
    override fun onStop() {
        super.onStop()
        pausePlayback()
        if (inPictureInPicture) sendViewUpdate()
    }

    /**
     * Keyed by view id: whether a press began on that view. A release counts as a tap only after a
     * recorded press.
     */
    private val touchStates = mutableMapOf<Int, Boolean>()

    /**
     * Used only on the rewind and forward buttons. In sampling mode it returns false, leaving
     * those buttons to their no-op click handlers. A down records the press; an up after a
     * recorded press clears it, plays the seek animation and calls performClick so the button's
     * own click action still runs. Other actions such as moves or cancels are not consumed.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (samplingEnabled) return false

        return when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                view?.let { touchStates[it.id] = true }
                true
            }

            MotionEvent.ACTION_UP -> {
                if (view != null && touchStates[view.id] == true) {
                    touchStates[view.id] = false
                    animateSeekFeedback(view)
                    view.performClick()
                    return true
                } else false
            }

            else -> false
        }
    }


    /**
     * Entering picture-in-picture needs API 26 or later, the system feature and the presenter's
     * permission. The flag is set first because onPause runs next and checks it. The window uses a
     * 2:1 aspect ratio.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        ) {
            if (presenter.isPipAllowed()) {
                val params = PictureInPictureParams.Builder().setAspectRatio(Rational(2, 1)).build()
                inPictureInPicture = true
                enterPictureInPictureMode(params)
            }
        }
    }

    /**
     * Parses only ACTION_VIEW intents. Path segment 2 is a Base64 URL decoded as UTF-8, segment 3
     * is the title and segment 4 a sample length in milliseconds; e.g. a five-segment path ending
     * in 300000 turns on sampling for 300 s. The results are written back as extras on the
     * activity intent, where loadContent and bindPlayerViews read them. Fewer than three segments,
     * bad Base64 or a non-numeric length shows an error and finishes.
     */
    private fun parseDeepLinkIntent() {
        fun showError() {
            showToast("Error loading!!")
            finish()
        }

        intent?.let {
            if (it.action == Intent.ACTION_VIEW) {
                try {
                    val pathSegments = it.data?.pathSegments
                    if (pathSegments != null && pathSegments.size > 2) {
                        val content = ContentBaseModel()
                        content.url = String(Base64.decode(pathSegments[2], 0), Charset.forName("UTF-8"))
                        if (pathSegments.size > 3)
                            content.name = pathSegments[3]

                        if (pathSegments.size > 4) {
                            pathSegments[4]?.let { segment ->
                                val samplingDuration = segment.toLong()
                                // A zero or negative length leaves sampling off.
                                if(samplingDuration > 0){
                                    it.putExtra("PARAM_SAMPLING_DURATION", samplingDuration)
                                    it.putExtra("PARAM_SAMPLING_ENABLED", true)
                                }
                            }

                        }
                        // The decoded content replaces any PARAM_CONTENT extra already on the
                        // intent.
                        it.putExtra("PARAM_CONTENT", content)
                    } else {
                        showError()
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                    showError()
                }
            }
        }
    }

    /**
     * Stops output without releasing the player; playing is cleared at once so the timer stops
     * counting before the listener reports the change.
     */
    private fun pausePlayback() {
        rotationView.clearText()
        player?.playWhenReady = false
        playing = false
    }

    private fun startPlayback() {
        rotationView.refreshText()
        player?.playWhenReady = true
        playing = true
    }


    /**
     * Called every 200 ms by PositionTimer; it does nothing outside sampling mode or when the
     * position is unknown. It shows the time left, e.g. a 300000 ms sample at position 250000
     * leaves 50000 ms, and once the position reaches samplingDuration the player is released and
     * the screen closes.
     */
    private fun updatePlaybackPosition(position: Long) {
        if (position == ExoConstants.PLAYER_POSITION_UNKNOWN || !samplingEnabled) return
        progressBar?.isEnabled = false

        val remainingTime = samplingDuration - position
        leftTimeView?.text = getString(R.string.free_time, StringUtils.formatDuration(remainingTime))
        if (position >= samplingDuration) {
            releaseAndFinish()
        }
    }

    /**
     * Stops playback and both timers before showing the limit dialog, so no further tick calls
     * this again; the visibility check keeps the dialog from being shown twice.
     */
    private fun showRestrictionDialog() {
        pausePlayback()
        timerSubscription?.dispose()
        positionTimer?.cancel()
        restrictionDialog?.let { dialog ->
            if (!dialog.isVisible) {
                dialog.setListener {
                    dialog.dismiss()
                    releaseAndFinish()
                }
                dialog.show(supportFragmentManager, ConfirmDialog.TAG)
            }
        }
    }

    /**
     * Shared exit path for system back, the back button, the limit dialog, the sample cutoff and
     * onDestroy. The view report runs before release because it reads the player position; the
     * result intent carries the sampling extras back to the caller.
     */
    private fun releaseAndFinish() {
        pausePlayback()
        sendViewUpdate()
        timerSubscription?.dispose()
        positionTimer?.cancel()
        player?.release()
        scope.cancel()

        val data = Intent().apply {
            putExtra("PARAM_SAMPLING_DURATION", samplingDuration)
            putExtra("PARAM_SAMPLING_ENABLED", samplingEnabled)
        }
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * Back takes the same exit path, so viewing is reported and the result is set.
     */
    override fun onBackPressed() {
        releaseAndFinish()
    }

    /**
     * Called from the timer on the fifth playing second of a load when the content has a count
     * limit. Both ids must pass StringUtils.isValid; an unknown position, or no player, is
     * reported as 0. The stats call and the subscriber event both carry the COUNT activity type.
     */
    private fun reportCountEvent() {
        val courseId = content?.courseId ?: ExoConstants.ItemStatus.INVALID.value
        val contentId = content?.id ?: ExoConstants.ItemStatus.INVALID.value

        if (StringUtils.isValid(courseId) && StringUtils.isValid(contentId)) {
            val playerPosition = if (player?.currentPosition != ExoConstants.PLAYER_POSITION_UNKNOWN) {
                player?.currentPosition ?: 0L
            } else 0L

            presenter.updateVideoStats(contentId.toString(), -1L, 1, playerPosition, 1)
            presenter.sendSubscriberEvent(
                SubscriberData(
                    courseId,
                    contentId,
                    content?.type ?: -1,
                    ExoConstants.VideoActivity.COUNT.value
                )
            )
        }
    }


    /**
     * Reports watched time and position with the VIEW activity type. The local duration is
     * elapsedSeconds in milliseconds when a watch-time limit exists, e.g. 90 s gives 90000, and -1
     * otherwise; the last flag tells whether no limit applies.
     */
    private fun sendViewUpdate() {
        val courseId = content?.courseId ?: ExoConstants.ItemStatus.INVALID.value
        val contentId = content?.id ?: ExoConstants.ItemStatus.INVALID.value

        if (StringUtils.isValid(courseId) && StringUtils.isValid(contentId)) {
            val playerPosition = if (player?.currentPosition != ExoConstants.PLAYER_POSITION_UNKNOWN) {
                player?.currentPosition ?: 0L
            } else 0L

            val videoDuration = if (hasMaxDuration) {
                TimeUnit.SECONDS.toMillis(elapsedSeconds)
            } else {
                -1L
            }
            presenter.updateVideoStats(contentId.toString(), videoDuration, -1, playerPosition, 2)
            presenter.sendSubscriberEvent(
                SubscriberData(
                    content?.courseId!!,
                    content?.id!!,
                    content?.type ?: -1,
                    ExoConstants.VideoActivity.VIEW.value,
                    TimeUnit.SECONDS.toMillis(elapsedSeconds),
                    playerPosition,
                    !hasMaxDuration
                )
            )
            // Cleared so the next report covers only new viewing.
            elapsedSeconds = 0
        }
    }

    /**
     * Recomputes the limit flags and allowed time from the content, then ticks once a second on
     * the main thread. Each tick pauses when the player is blocked, counts playing time, shows the
     * limit dialog once the allowed time is used up, and sends the count event on the fifth
     * playing second. iterationCount is local, so each load restarts that count.
     */
    private fun startProgressTimer() {
        var iterationCount = 0
        hasMaxCount = content?.videoMaxCount != null && content?.videoMaxCount != -1
        hasMaxDuration = content?.videoMaxDuration != null && content?.videoMaxDuration != -1.toLong()
        videoDuration = content?.videoDurationAvailable ?: 0
        timerSubscription = Observable.timer(1, TimeUnit.SECONDS)
            .repeat()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (isPlayerBlocked()) {
                    pausePlayback()
                }

                if (playing) {
                    // Speed is truncated to a whole number: 1.25x and 1.5x count 1 s per tick, 2x
                    // to 2.5x count 2 s; speeds below 1 were already raised to 1 in applySpeed.
                    elapsedSeconds += playbackSpeed.toInt() * 1
                    // The count stops at 6, so equality with 5 holds on exactly one playing tick.
                    if (iterationCount <= 5) iterationCount++
                }
                // E.g. with 60000 ms allowed, the dialog appears once 60 weighted seconds have
                // been counted.
                if (hasMaxDuration && (videoDuration - TimeUnit.SECONDS.toMillis(elapsedSeconds)) <= 0) {
                    showRestrictionDialog()
                }
                if (playing && iterationCount == 5 && hasMaxCount) {
                    reportCountEvent()
                }
            }
    }

    /**
     * Builds a fresh player for the intent's content. The abr_algorithm extra picks adaptive
     * (missing or "default") or random track selection; any other value shows an error and
     * finishes. The previous player is released first, media comes from the cached data source
     * factory, and playback starts at lastSeek. Views, listeners and the timer are then set up in
     * that order, since the listeners need bound views and the timer needs the content.
     */
    private fun loadContent(intent: Intent?) {
        content = intent?.getSerializableExtra("PARAM_CONTENT") as ContentBaseModel?
        val abrAlgorithm = intent?.getStringExtra("abr_algorithm")
        val trackSelectionFactory: ExoTrackSelection.Factory
        if (abrAlgorithm == null || "default" == abrAlgorithm) {
            trackSelectionFactory = AdaptiveTrackSelection.Factory()
        } else if ("random" == abrAlgorithm) {
            trackSelectionFactory = RandomTrackSelection.Factory()
        } else {
            showError(R.string.error_unrecognized_abr_algorithm)
            finish()
            return
        }
        val shouldPreferExtensionDecoders = intent?.getBooleanExtra("prefer_extension_decoders", false) ?: false
        val renderersFactory = (application as ValmeraApplication).createRenderersFactory(shouldPreferExtensionDecoders)
        trackSelector = DefaultTrackSelector(this, trackSelectionFactory)
        // Releasing first keeps a reload from onNewIntent or onResume from leaving the old player
        // holding its decoders.
        player?.release()
        player = SimpleExoPlayer.Builder(this, renderersFactory).apply {
            setTrackSelector(trackSelector!!)
        }.build().also {
            // Starts playing as soon as preparation completes.
            it?.playWhenReady = true
        }

        player_view.setPlayer(player)
        val mediaSource = (application as ValmeraApplication)
            .createCachedDataSourceFactory()
            .let {
                if (intent?.getStringExtra("PARAM_FORMAT").equals("mp4", true))
                {
                    ProgressiveMediaSource.Factory(it).createMediaSource(Uri.parse(content?.url))
                }
                else {
                    HlsMediaSource.Factory(it).createMediaSource(Uri.parse(content?.url))
                }
            }

        fullscreen = false
        // Starting position in milliseconds, 0 when the content has none.
        val seek = content?.lastSeek ?: 0
        if (mediaSource != null) {
            player?.prepare(mediaSource)
            player?.seekTo(seek)

        }

        bindPlayerViews()
        setupClickListeners()
        startProgressTimer()
    }

    /**
     * Reads the sampling extras, then finds the controller's child views. Sampling turns off
     * decoration, shows the time-left label, hides position, duration and the time bar, and gives
     * the rewind and forward buttons transparent icons and no-op click handlers. The quality and
     * speed entries show only with decoration.
     */
    private fun bindPlayerViews() {
        samplingEnabled = intent?.getBooleanExtra("PARAM_SAMPLING_ENABLED", false) ?: false
        samplingDuration = intent?.getLongExtra("PARAM_SAMPLING_DURATION", 0) ?: 0
        controllerView = player_view.findViewById(R.id.exo_controller)
        playButton = controllerView?.findViewById<ImageButton>(R.id.exo_play)
        pauseButton = controllerView?.findViewById<ImageButton>(R.id.exo_pause)
        rewindButton = controllerView?.findViewById(R.id.exo_rew)
        forwardButton = controllerView?.findViewById(R.id.exo_ffwd)
        fullscreenLayout = controllerView?.findViewById<LinearLayout>(R.id.ll_fullscreen)
        progressBar = controllerView?.findViewById(R.id.exo_progress)
        backButton = controllerView?.findViewById<ImageView>(R.id.iv_back)
        qualityLayout = controllerView?.findViewById<LinearLayout>(R.id.ll_quality)
        speedLayout = controllerView?.findViewById<LinearLayout>(R.id.ll_speed)
        titleView = controllerView?.findViewById(R.id.tv_video_title)
        leftTimeView = controllerView?.findViewById(R.id.tv_left_time)
        fullscreenStateView = controllerView?.findViewById(R.id.tv_fullscreen_state)
        speedView = controllerView?.findViewById(R.id.tv_speed)
        positionView = controllerView?.findViewById<TextView>(R.id.exo_position)
        durationView = controllerView?.findViewById<TextView>(R.id.exo_duration)
        // Once sampling has turned decoration off it stays off, even on a later load without
        // sampling.
        showDecoration = showDecoration && !samplingEnabled
        titleView?.text = content?.name
        speedView?.text =this.getString(R.string.speed,"1X")
        leftTimeView?.visibility = StringUtils.getVisibility(samplingEnabled)
        if (samplingEnabled) {
            // Alpha 0 makes the tint fully transparent, so the seek icons disappear.
            val iconColor = ColorUtils.setAlphaComponent(Color.rgb(160, 160, 160), 0)
            rewindButton?.let {
                ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(iconColor))
                it.setOnClickListener { }
            }
            forwardButton?.let {
                ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(iconColor))
                it.setOnClickListener { }
            }
        }
        positionView?.visibility = StringUtils.getVisibility(!samplingEnabled)
        durationView?.visibility = StringUtils.getVisibility(!samplingEnabled)
        progressBar?.visibility = StringUtils.getVisibility(!samplingEnabled)
        findViewById<TextView>(R.id.tv_1)?.visibility = StringUtils.getVisibility(!samplingEnabled)
        qualityLayout?.visibility = StringUtils.getVisibility(showDecoration)
        speedLayout?.visibility = StringUtils.getVisibility(showDecoration)

        // Each time the controller's visibility changes, the time bar's enabled state is set again
        // from sampling mode.
        player_view.setControllerVisibilityListener { progressBar?.isEnabled = !samplingEnabled }
        player_view.useController = true
    }

    /**
     * Attaches the activity to the player and wires the controller. The quality and speed popups
     * open at the bottom, anchored on the time bar, and hide the controller. The quality popup
     * exists only after the first ready state, so a tap before then does nothing. Rewind and
     * forward go through onTouch for their animation.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupClickListeners() {
        player?.addListener(this)

        player_view.visibility = View.VISIBLE
        player_view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        showSpeedMenu()
        qualityLayout?.setOnClickListener {
            qualityPopup?.showAtLocation(
                controllerView?.findViewById<DefaultTimeBar>(R.id.exo_progress),
                Gravity.BOTTOM,
                0,
                0
            )
            controllerView?.hide()
        }

        speedLayout?.setOnClickListener {
            speedPopup?.showAtLocation(
                controllerView?.findViewById<DefaultTimeBar>(R.id.exo_progress),
                Gravity.BOTTOM,
                0,
                0
            )
            controllerView?.hide()
        }

        fullscreenLayout?.setOnClickListener { setFullscreen(!fullscreen); }
        backButton?.setOnClickListener { releaseAndFinish() }
        rewindButton?.setOnTouchListener(this)
        forwardButton?.setOnTouchListener(this)
    }

    /**
     * Counts down the remaining media time in 200 ms ticks and starts itself when constructed.
     * Each tick passes the current position, or the unknown marker when there is no player, to
     * updatePlaybackPosition. Finishing does nothing.
     */
    inner class PositionTimer(currentPosition: Long, maxDuration: Long) :
        CountDownTimer(maxDuration - currentPosition, 200) {
        init {
            start()
        }

        override fun onTick(millisUntilFinished: Long) {
            val playerPosition = player?.currentPosition ?: ExoConstants.PLAYER_POSITION_UNKNOWN
            updatePlaybackPosition(playerPosition)
        }

        override fun onFinish() {}
    }

    /**
     * Rebuilds the quality options from the selector's mapped track info. For each video renderer,
     * every track the device can play becomes an option named by its frame size, e.g. "1280 x
     * 720", holding an override for its group and track. The list is cleared first so a rebuild
     * holds no duplicates; with no mapped info it stays empty.
     */
    private fun applyTrackSelection(trackSelector: DefaultTrackSelector) {
        qualityOptions.clear()
        val trackInfo = trackSelector.currentMappedTrackInfo
        (0 until (trackInfo?.rendererCount ?: 0)).forEach { rendererIndex ->
            if (trackInfo != null) {
                if (!TrackUtils.hasSupportedTracks(trackInfo)) return@forEach

                val trackType = trackInfo.getRendererType(rendererIndex)
                val trackGroups = trackInfo.getTrackGroups(rendererIndex)

                // 2 is the video track type, 4 marks a format the device can play
                if (trackType == 2) {
                    (0 until trackGroups.length).forEach { groupIndex ->
                        (0 until trackGroups.get(groupIndex).length).forEach { trackIndex ->
                            if (trackInfo.getTrackSupport(
                                    rendererIndex,
                                    groupIndex,
                                    trackIndex
                                ) == 4
                            ) {
                                val trackName =
                                    "${trackGroups.get(groupIndex).getFormat(trackIndex).width} x ${
                                        trackGroups.get(groupIndex).getFormat(trackIndex).height
                                    }"
                                val trackOverride =
                                    DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex)
                                qualityOptions.add(
                                    QualityOption(
                                        trackName,
                                        rendererIndex,
                                        trackOverride,
                                        trackType
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * When the option carries an override, a builder taken from the selector gets it and is set
     * back on the selector, pinning that renderer to the chosen group and track. The choice is
     * then recorded so a rebuilt menu preselects it. A null option changes nothing.
     */
    private fun applyQuality(quality: QualityOption?) {
        quality?.let {
            val parametersBuilder = trackSelector?.parameters?.buildUpon()
            val mappingTrackInfo = trackSelector?.currentMappedTrackInfo
            quality.name
            parametersBuilder?.apply {
                clearSelectionOverrides(quality.rendererIndex)
                setRendererDisabled(quality.rendererIndex, false)
            }
            mappingTrackInfo?.getTrackGroups(quality.rendererIndex)?.let { trackGroups ->
                parametersBuilder?.setSelectionOverride(quality.rendererIndex, trackGroups, quality.selectionOverride)

                if (quality.selectionOverride == null) {
                    trackSelector?.buildUponParameters()?.clearSelectionOverride(quality.rendererIndex, trackGroups)
                } else {
                    trackSelector?.buildUponParameters()?.let { builder ->
                        builder.setSelectionOverride(quality.rendererIndex, trackGroups, quality.selectionOverride!!)
                        trackSelector?.setParameters(builder)
                    }
                }
            }
            selectedQuality = quality
        }
    }

    /**
     * Filled by applyTrackSelection; a menu item's position matches its index here.
     */
    private val qualityOptions = ArrayList<QualityOption>()
    private var selectedQuality: QualityOption? = null

    /**
     * Rate used to weight counted watch time; applySpeed never sets it below 1.
     */
    private var playbackSpeed = 1f

    /**
     * Returns a value from 7 to 106, used as the base for item view ids in a popup.
     */
    private fun randomRequestCode(): Int {
        return (7 + Math.random() * 100).toInt()
    }

    private var speedPopup: PopupWindow? = null
    /**
     * Builds the speed popup with one text item per option. Each item's id is the request code
     * plus the option's index, and the click listener receives the same code with an index lookup
     * and applySpeed. The item matching selectedSpeed is clicked at once, so the default 1X is
     * applied when the menu is first built.
     */
    private fun showSpeedMenu() {
        if (speedLayout == null) return

        val inflater = LayoutInflater.from(this)
        val lay1 = inflater.inflate(R.layout.horizontal_popup_menu, null)
        speedPopup = PopupWindow(lay1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        speedPopup?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        var root: View? = null
        val METHOD_REQ_CODE = randomRequestCode()
        val listClickListener =   OptionClickListener(
            { index -> speedOptions.getOrNull(index) },
            { pop1 -> applySpeed(pop1) },
            METHOD_REQ_CODE,
            speedPopup
        )
        lay1.findViewById<LinearLayout>(R.id.menu_container)?.removeAllViews()
        speedOptions.forEachIndexed { index, pop1 ->
            val item = inflater.inflate(
                R.layout.menu_item_simple_tv,
                lay1.findViewById(R.id.menu_container),
                false
            )
            item.apply {
                id = METHOD_REQ_CODE + index
                (this as? TextView)?.text = pop1.label
                setOnClickListener(listClickListener)
                lay1.findViewById<LinearLayout>(R.id.menu_container)?.addView(this)
                if (pop1 == selectedSpeed) root = this
            }
        }

        root?.performClick()
    }

    /**
     * The quality entry shows only with more than one option and decoration on; without decoration
     * no popup is built. Items are built as in showSpeedMenu, each named by its frame size. On the
     * first build nothing is selected, so nothing is clicked and the selector keeps its own track
     * choice.
     */
    private fun showQualityMenu() {
        qualityLayout?.visibility = StringUtils.getVisibility(qualityOptions.size > 1 && showDecoration)
        if (qualityLayout == null || !showDecoration) return

        val inflater = LayoutInflater.from(this)
        val lay1 = inflater.inflate(R.layout.horizontal_popup_menu, null)
        qualityPopup = PopupWindow(lay1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        qualityPopup?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        var root: View? = null
        val METHOD_REQ_CODE = randomRequestCode()
        val listClickListener =   OptionClickListener(
            { index -> qualityOptions.getOrNull(index) },
            { pop1 -> applyQuality(pop1) },
            METHOD_REQ_CODE,
            qualityPopup
        )

        lay1.findViewById<LinearLayout>(R.id.menu_container)?.removeAllViews()
        qualityOptions.forEachIndexed { index, pop1 ->
            val item = inflater.inflate(
                R.layout.menu_item_simple_tv,
                lay1.findViewById(R.id.menu_container),
                false
            )
            item.apply {
                id = METHOD_REQ_CODE + index
                (this as? TextView)?.text = pop1.name
                setOnClickListener(listClickListener)
                lay1.findViewById<LinearLayout>(R.id.menu_container)?.addView(this)

                if (pop1 == selectedQuality) root = this
            }
        }

        root?.performClick()
    }

    private var speedOptions = ArrayList<SpeedOption>()
    private var selectedSpeed: SpeedOption? = null
    /**
     * Seven fixed speeds from 0.5x to 2.5x; index 1, normal speed, is the default selection.
     */
    private fun initSpeedOptions() {
        speedOptions = ArrayList()
        speedOptions.add(SpeedOption(0.5f, "0.5X"))
        speedOptions.add(SpeedOption(1f, "1X NORMAL"))
        speedOptions.add(SpeedOption(1.25f, "1.25X"))
        speedOptions.add(SpeedOption(1.5f, "1.5X"))
        speedOptions.add(SpeedOption(2f, "2X"))
        speedOptions.add(SpeedOption(2.25f, "2.25X"))
        speedOptions.add(SpeedOption(2.5f, "2.5X"))
        selectedSpeed = speedOptions.getOrNull(1)
    }

    /**
     * Set while the player is blocked on resume; the next unblocked resume reloads the content.
     */
    private var pendingReload = false
    /**
     * Sets the player speed, or default parameters when the option has no speed. The label's first
     * word becomes the display text, e.g. "1X NORMAL" shows as "1X".
     */
    private fun applySpeed(option: SpeedOption?) {
        option?.let {
            val playbackParameters = option.speed?.let { speed -> PlaybackParameters(speed) }
            player?.setPlaybackParameters(playbackParameters ?: PlaybackParameters.DEFAULT)
            val speed = option.speed ?: 1f
            // speeds below normal are counted as normal speed
            playbackSpeed = if (speed <= 1) 1f else speed
            speedView?.text = this.getString(R.string.speed, option.label?.split(" ")?.getOrNull(0))
            selectedSpeed = option
        }
    }

    /**
     * Rotates the view about its centre to toDegrees over duration, then swaps in iconResId and
     * rotates back to fromDegrees over delay milliseconds. fillAfter holds each end angle until
     * the next animation starts.
     */
    private fun createRotateAnimation(
        view: ImageView,
        iconResId: Int,
        duration: Long = 200,
        delay: Long = 100,
        fromDegrees: Float = 0f,
        toDegrees: Float
    ): Animation {
        return RotateAnimation(
            fromDegrees, toDegrees,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            this.duration = duration
            fillAfter = true
            interpolator = AccelerateInterpolator()
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    view.setImageResource(iconResId)
                    view.startAnimation(
                        RotateAnimation(
                            toDegrees, fromDegrees,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f
                        ).apply {
                            this.duration = delay
                            fillAfter = true
                        }
                    )
                }
            })
        }
    }

    /**
     * Plays the rotate-and-swap animation on the pressed button and fades its increment or
     * decrement label in and out over 1500 ms along the listed alpha steps. Forward animates only
     * while the position is below the duration, and rewind only while it is above 0.
     */
    private fun animateSeekFeedback(view: View) {
        val animator = ValueAnimator().apply {
            setFloatValues(0f, 0.3f, 0.7f, 1.0f, 1.0f, 0.7f, 0.3f, 0f)
            duration = 1500
        }

        val resId = view.id
        val forward = forwardButton
        if (forward != null && resId == forward.id) {
            // Without a player the fallbacks compare Long.MAX_VALUE with Long.MIN_VALUE, so
            // forward does not animate.
            if ((player?.currentPosition ?: Long.MAX_VALUE) < (player?.duration ?: Long.MIN_VALUE)) {
                forwardButton?.setImageResource(R.drawable.ic_fforward_blank)
                forwardButton?.let {
                    it.startAnimation(
                        createRotateAnimation(
                            it,
                            R.drawable.ic_fforward,
                            toDegrees = 45f
                        )
                    )
                }
                animator.addUpdateListener { animation ->
                    controllerView?.findViewById<TextView>(R.id.tv_incr_val)?.alpha =
                        animation.animatedValue as? Float ?: 0f
                }
                animator.start()
            }
        } else {
            val rewind = rewindButton
            if (rewind != null && resId == rewind.id) {
                // Without a player the fallback Long.MAX_VALUE is above 0, so rewind still
                // animates.
                if ((player?.currentPosition ?: Long.MAX_VALUE) > 0) {
                    rewindButton?.setImageResource(R.drawable.ic_rewind_blank)
                    rewindButton?.let {
                        it.startAnimation(
                            createRotateAnimation(
                                it,
                                R.drawable.ic_rewind,
                                toDegrees = -45f
                            )
                        )
                    }
                    animator.addUpdateListener { animation ->
                        controllerView?.findViewById<TextView>(R.id.tv_dcr_val)?.alpha =
                            animation.animatedValue as? Float ?: 0f
                    }
                    animator.start()
                }
            }
        }
    }

    /**
     * Fullscreen hides the action bar, sets the fullscreen flag and locks landscape; leaving it
     * forces non-fullscreen, shows the action bar and locks portrait. The player view fills its
     * parent in both cases, and the icon and label switch to match. onConfigurationChanged also
     * calls this after a rotation.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    fun setFullscreen(fullscreen: Boolean) {
        this.fullscreen = fullscreen
        val fullscreenImageView: ImageView? = controllerView?.findViewById(R.id.iv_fullscreen)
        if (fullscreen) {
            fullscreenImageView?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exo_controls_fullscreen_exit))
            val params = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            supportActionBar?.hide()
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            val playerView = findViewById<PlayerView>(R.id.player_view)
            playerView.layoutParams = params

            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            fullscreenStateView?.text = getString(R.string.exit_fullscreen)
        } else {
            fullscreenImageView?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exo_controls_fullscreen_enter))
            val params = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
            )
            supportActionBar?.show()
            val playerView = findViewById<PlayerView>(R.id.player_view)
            playerView.layoutParams = params

            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            fullscreenStateView?.text = getString(R.string.fullscreen)
        }
    }

    /**
     * Reads a JSON array of package names saved under "packages" and passes it to
     * onBlockedPackagesFetched. Empty or missing data skips the check; a parse failure is logged
     * to Crashlytics and the check is skipped.
     */
    private fun loadBlockedPackages() {
        val prefs = getSharedPreferences("blocked_packages", MODE_PRIVATE)
        val blockedList = prefs.getString("packages", null)
        if (StringUtils.isNotEmpty(blockedList)) {
            try {
                val typeToken = object : TypeToken<ArrayList<String>>() {}.type
                val packages = Gson().fromJson<ArrayList<String>>(blockedList, typeToken)
                onBlockedPackagesFetched(packages)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log(e.message ?: "Exception while parsing blocked packages in ExoPlayerActivity:184")
            }
        }
    }

}
