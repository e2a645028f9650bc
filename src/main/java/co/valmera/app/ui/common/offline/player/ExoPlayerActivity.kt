/*
 * Plays one VideoContent with ExoPlayer and enforces its view-count and watch-time limits while it
 * plays. onCreate reads the intent, marks the window secure and, unless the player is blocked,
 * calls handleIntent; handleIntent builds the player and media source, binds the controller views,
 * wires the listeners and starts a one-second timer. The timer, the pause paths and the exit paths
 * share elapsedSeconds, durationMs and isPlaying, and they report progress by starting
 * SubscriberUpdateService with a numeric PARAM_TYPE. A list of package names stored in shared
 * preferences is checked on create and on each resume, and any match stops playback behind a
 * warning dialog.
 */
package co.valmera.app.ui.common.offline.player

import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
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
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService
import co.valmera.app.utils.RevolveTextView
import co.valmera.gca.R
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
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
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import co.valmera.app.ViewIds
import co.valmera.app.data.model.video.VideoContent
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.feature.offline.download.DownloadTracker
import co.valmera.app.ui.common.offline.player.OptionClickListener
import co.valmera.app.ui.common.offline.player.SpeedOption
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog
import co.valmera.app.utils.BooleanToVisibility
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.HarmfulAppChecker
import co.valmera.app.utils.formatCurrentDate
import timber.log.Timber

class ExoPlayerActivity : BaseActivity(), Player.EventListener, View.OnTouchListener {
    companion object {
        /**
         * A type of -1, which is also the default, makes onCreate treat the content as streaming;
         * any other value selects the HLS-over-HTTP path in handleIntent.
         */
        fun createIntent(context: Context, content: VideoContent, type: Int? = -1): Intent {
            return Intent(context, ExoPlayerActivity::class.java).putExtra("PARAM_CONTENT", content)
                .putExtra("PARAM_TYPE", type)
        }
    }

    private var isFullscreen = false
    private var inPictureInPicture = false
    private var isPlaying = false
    /**
     * Counts seconds during which isPlaying was true at a timer tick; it is never reset, so it
     * covers every player built by this activity.
     */
    private var elapsedSeconds: Long = 0
    /**
     * Remaining watch allowance in milliseconds, taken from getRemainingDuration only on the
     * streaming path, or -1 when content is null. The timer and sendDurationUpdate subtract
     * elapsedSeconds from it.
     */
    private var durationMs: Long = 0
    private var timerDisposable: Disposable? = null

    private var playButton: ImageView? = null
    private var pauseButton: ImageView? = null
    private var rewindButton: ImageView? = null
    private var forwardButton: ImageView? = null
    private var qualityButton: View? = null
    private var fullscreenButton: View? = null
    private var speedButton: View? = null
    private var backButton: View? = null
    private var titleView: TextView? = null
    private var fullscreenLabel: TextView? = null
    private var leftTimeView: TextView? = null
    private var progressBar: DefaultTimeBar? = null
    private var controllerView: PlayerControlView? = null
    private var speedView: TextView? = null

    private var isStreaming: Boolean = true
    private var speedOptions = ArrayList<SpeedOption>()
    private var selectedSpeed: SpeedOption? = null
    private var speedPopup: PopupWindow? = null

    private var content: VideoContent? = null
    private var player: SimpleExoPlayer? = null
    private var downloadManager: DownloadTracker? = null

    private var restrictionDialog: ConfirmDialog? = null
    /**
     * Maps a view id to whether an ACTION_DOWN on it is still waiting for its ACTION_UP.
     */
    private var touchStates = LinkedHashMap<Int, Boolean>()
    /**
     * Created on first use by findViewCached.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Runs the harmful-package check; releaseAndFinish cancels it, which the isActive check in the
     * callback relies on.
     */
    private var scope = MainScope()

    /**
     * Builds the speed popup once and keeps it in speedPopup; the speed button only shows it. Each
     * option row gets id baseId + index, so with baseId 50 the row at index 2 (1.25X) has id 52,
     * and OptionClickListener receives baseId, a lookup from index into speedOptions and
     * applySpeed.
     */
    private fun showSpeedMenu() {
        if (speedButton == null) return

        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.horizontal_popup_menu, null)
        var popup = PopupWindow(
            view,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        speedPopup = popup

        speedPopup!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val baseId = randomViewId()
        val optionClickListener = OptionClickListener(
            { index: Int -> speedOptions.getOrNull(index) },
            { option: SpeedOption? -> applySpeed(option) },
            baseId,
            speedPopup
        )

        // Clears the container so no rows are left over from the layout before the options are
        // added.
        view.findViewById<LinearLayout>(ViewIds.menu_container)?.removeAllViews()
        var selectedOption: View? = null

        speedOptions.forEachIndexed { index, option ->
            val optionView = inflater.inflate(
                R.layout.menu_item_simple_tv,
                view.findViewById<LinearLayout>(ViewIds.menu_container),
                false
            ).apply {
                id = baseId + index
                (this as? TextView)?.text = option.getLabel()
                setOnClickListener(optionClickListener)
            }

            view.findViewById<LinearLayout>(ViewIds.menu_container)?.addView(optionView)

            if (option == selectedSpeed) {
                selectedOption = optionView
            }
        }

        // Clicking the row for selectedSpeed runs the same listener a tap would, so the current
        // speed is applied and shown as soon as the menu is built.
        selectedOption?.performClick()
    }

    private var pendingIntentRefresh = false

    fun showRestrictionDialog() {
        // Pausing and disposing the timer stops the per-second check from calling this again. The
        // isVisible check keeps a second dialog from stacking, and dismissing always closes the
        // player. restrictionDialog is created in onCreate before the initial restriction check.
        pausePlayback()
        timerDisposable?.dispose()
        restrictionDialog?.apply {
            if (!isVisible) {
                setListener(object : ConfirmDialog.Listener {
                    override fun onDismiss() {
                        finish()
                    }
                })
                show(supportFragmentManager, ConfirmDialog.TAG)
            }
        }
    }

    /**
     * Reads a JSON array of package names stored under "packages"; a missing or empty value does
     * nothing, and a parse failure is only logged to Crashlytics, so playback goes on unchecked.
     */
    private fun loadBlockedPackages() {
        val prefs = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE)
        val blockedPackagesListStr = prefs.getString("packages", null)

        if (!blockedPackagesListStr.isNullOrEmpty()) {
            try {
                val type = object : TypeToken<ArrayList<String>>() {}.type
                val packages: ArrayList<String> = Gson().fromJson(blockedPackagesListStr, type)
                onBlockedPackagesFetched(packages)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance()
                    .log(e.message ?: "Exception while parsing blocked packages in ExoPlayerActivity:184")
            }
        }
    }

    /**
     * Counterpart of pausePlayback: refreshes the rotating text and resumes the player. isPlaying
     * is set directly here and also updated by onIsPlayingChanged.
     */
    private fun startRotation() {
        val rotationView = findViewCached(ViewIds.rotationView) as RevolveTextView
        rotationView.refreshText()
        player?.playWhenReady = true
        isPlaying = true
    }

    override fun onIsPlayingChanged(playing: Boolean) {
        isPlaying = playing
    }

    /**
     * Both branches give the player view MATCH_PARENT in both directions; they differ in the
     * action bar, the window fullscreen flag, the locked orientation and the icon and label of the
     * fullscreen control.
     */
    private fun setFullscreen(isFull: Boolean) {
        isFullscreen = isFull

        val playPause = controllerView?.findViewById<ImageView>(ViewIds.iv_fullscreen)

        if (isFullscreen) {
            playPause?.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.exo_controls_fullscreen_exit
                )
            )

            val params = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )

            supportActionBar?.hide()
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )

            (findViewCached(ViewIds.player_view) as PlayerView).layoutParams = params
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            isFullscreen = true
            fullscreenLabel?.text = getString(R.string.exit_fullscreen)
        } else {
            playPause?.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.exo_controls_fullscreen_enter
                )
            )
            val params = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )

            window.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
            )

            supportActionBar?.show()
            (findViewCached(ViewIds.player_view) as PlayerView).layoutParams = params
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            isFullscreen = false
            fullscreenLabel?.text = getString(R.string.fullscreen)
        }
    }

    override fun onBackPressed() {
        releaseAndFinish()
    }

    /**
     * Landscape is treated as fullscreen and any other orientation as windowed, so a rotation
     * changes the action bar, window flags and locked orientation to match.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        isFullscreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        setFullscreen(isFullscreen)
        super.onConfigurationChanged(newConfig)
    }

    /**
     * FLAG_SECURE keeps the window out of screenshots and off non-secure displays. A blocked
     * player returns before handleIntent, so no player, controller or timer is created until
     * onResume finds the block lifted.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.exoplayer_activity)

        restrictionDialog = ConfirmDialog.newInstance(
            "", "OK",
            resources.getString(R.string.video_restriction_title), resources.getString(R.string.video_restriction_text)
        )
        downloadManager = (application as ValmeraApplication).getDownloadManager()
        // Streaming means no PARAM_TYPE extra or a value of -1; this choice sets the media source
        // path and whether updates are sent to SubscriberUpdateService.
        isStreaming =
            (intent.getIntExtra("PARAM_TYPE", -1) == -1)
        initSpeedOptions()
        // Check initial restriction
        if (isPlayerBlocked()) {
            showPlayerBlockedView()
            return
        }
        handleIntent(intent)
        // Runs after handleIntent so that pausePlayback, called when a listed package is found,
        // has a player to pause.
        loadBlockedPackages()
    }

    override fun onDestroy() {
        releaseAndFinish()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * In picture-in-picture the activity is paused but still visible, so playback is kept running
     * there.
     */
    override fun onPause() {
        super.onPause()
        if (!inPictureInPicture) {
            pausePlayback()
        }
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration?
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        inPictureInPicture = isInPictureInPictureMode
        (findViewCached(ViewIds.player_view) as PlayerView).useController = !inPictureInPicture
    }

    /**
     * While blocked, pendingIntentRefresh records that handleIntent must run again; once the block
     * is lifted the player is rebuilt from the current intent before startRotation resumes
     * playback.
     */
    override fun onResume() {
        super.onResume()

        if (isPlayerBlocked()) {
            pendingIntentRefresh = true
            pausePlayback()
            showPlayerBlockedView()
        } else {
            hidePlayerBlockedView()
            if (pendingIntentRefresh) {
                pendingIntentRefresh = false
                handleIntent(intent)
            }
            startRotation()
        }
        loadBlockedPackages()
    }

    /**
     * Only a streaming, duration-limited session in picture-in-picture sends a duration update
     * here.
     */
    override fun onStop() {
        super.onStop()
        pausePlayback()
        if (isStreaming && inPictureInPicture) {
            if (content?.getDurationLimited() == AppConstants.YesNo.YES.value) {
                sendDurationUpdate()
            }
        }
    }

    /**
     * Rewind and forward act on ACTION_UP only if an ACTION_DOWN on the same view id came first.
     * Returning true for ACTION_DOWN is what makes Android deliver the later ACTION_UP to this
     * listener.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null) {
            throw NullPointerException()
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (v != null) {
                    touchStates[v.id] = true
                }
                return true
            }

            MotionEvent.ACTION_UP -> {
                if (v != null && (touchStates[v.id] == true)) {
                    touchStates[v.id] = false
                    animateSeekFeedback(v)
                    v.performClick()
                    return true
                }
            }
        }
        return false
    }

    /**
     * Needs Android O and the picture-in-picture feature; the window uses a 2:1 aspect ratio.
     * inPictureInPicture is set before entering because onPause follows and would otherwise pause
     * playback.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.hasSystemFeature(
                PackageManager.FEATURE_PICTURE_IN_PICTURE
            )
        ) {
            val params = PictureInPictureParams.Builder().setAspectRatio(
                Rational(2, 1)
            ).build()
            inPictureInPicture = true
            enterPictureInPictureMode(params)
        }
    }

    /**
     * Reached from the back key, the back button and onDestroy. For streaming content a
     * duration-limited title sends a duration update, carrying the remaining allowance, and any
     * other title sends a stop update; both carry the current position. The timer, player and
     * coroutine scope are then released.
     */
    private fun releaseAndFinish() {
        pausePlayback()
        if (isStreaming) {
            if (content?.getDurationLimited() != AppConstants.YesNo.YES.value) {
                sendStopUpdate()
            } else {
                sendDurationUpdate()
            }
        }
        timerDisposable?.dispose()
        player?.release()
        setResult(Activity.RESULT_OK, Intent())
        scope.cancel()
        finish()
    }

    // Random base id for the generated speed option views
    private fun randomViewId() = (7 + Math.random() * 100).toInt()

    /**
     * Index 1, the 1.0f entry, is the starting selection.
     */
    private fun initSpeedOptions() {
        speedOptions = ArrayList()
        speedOptions.add(SpeedOption(0.5f, "0.5X"))
        speedOptions.add(SpeedOption(1.0f, "1X NORMAL"))
        speedOptions.add(SpeedOption(1.25f, "1.25X"))
        speedOptions.add(SpeedOption(1.5f, "1.5X"))
        speedOptions.add(SpeedOption(2.0f, "2X"))
        speedOptions.add(SpeedOption(2.25f, "2.25X"))
        speedOptions.add(SpeedOption(2.5f, "2.5X"))
        selectedSpeed = speedOptions.getOrNull(1)
    }

    /**
     * No timer is started when neither the duration nor the view count is limited.
     */
    private fun startProgressTimer() {
        val list =
            (content?.getDurationLimited() != AppConstants.YesNo.YES.value &&
                    content?.getViewCountLimited() != AppConstants.YesNo.YES.value)
        if (list) {
            return
        }

        // counter counts played seconds up to 6. It equals 5 on the tick after the fifth played
        // second, and that tick sends a view update; the next played second moves it to 6, where
        // it stays.
        var counter = 0
        // Ticks every second: counts watched time and enforces the duration and view limits
        timerDisposable = Observable.timer(1, TimeUnit.SECONDS).repeat()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                if (isPlayerBlocked()) {
                    pausePlayback()
                }
                if (isPlaying) {
                    elapsedSeconds += 1
                    if (counter <= 5) {
                        counter += 1
                    }
                }
                // With a remaining allowance of 90000 ms the dialog opens on the tick where
                // elapsedSeconds reaches 90, since 90000 - 90000 = 0.
                if (content?.getDurationLimited() == AppConstants.YesNo.YES.value && durationMs - TimeUnit.SECONDS.toMillis(
                        elapsedSeconds
                    ) <= 0
                ) {
                    showRestrictionDialog()
                }
                if (counter == 5 && content?.getViewCountLimited() == AppConstants.YesNo.YES.value && isStreaming) {
                    sendViewUpdate()
                }
            }
    }

    /**
     * Registers this activity as the player listener so onIsPlayingChanged keeps isPlaying
     * current, then builds the speed menu before the speed button starts showing it.
     */
    private fun setupListeners() {
        player?.addListener(this)
        (findViewCached(ViewIds.player_view) as PlayerView).visibility = View.VISIBLE
        (findViewCached(ViewIds.player_view) as PlayerView).setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)

        showSpeedMenu()

        // The popup is anchored to the controller's progress bar at the bottom, and the controller
        // is hidden while it is open.
        speedButton?.setOnClickListener {
            speedPopup?.showAtLocation(
                controllerView?.findViewById<DefaultTimeBar>(ViewIds.exo_progress),
                Gravity.BOTTOM,
                0,
                0
            )
            controllerView?.hide()
        }

        fullscreenButton?.setOnClickListener {
            setFullscreen(!isFullscreen)
        }

        backButton?.setOnClickListener {
            releaseAndFinish()
        }

        // Rewind and forward go through onTouch, which adds the seek animation before
        // performClick.
        rewindButton?.setOnTouchListener(this)
        forwardButton?.setOnTouchListener(this)
    }

    /**
     * Looks up controls inside the PlayerView's controller; it must run after the player is
     * attached in handleIntent. The remaining-time label and the quality control are hidden, and
     * the speed label starts at 1X.
     */
    private fun bindControllerViews() {
        controllerView =
            (findViewCached(ViewIds.player_view) as PlayerView).findViewById(R.id.exo_controller)
        playButton = controllerView?.findViewById<ImageButton>(ViewIds.exo_play)
        pauseButton = controllerView?.findViewById<ImageButton>(ViewIds.exo_pause)
        rewindButton = controllerView?.findViewById<ImageView>(ViewIds.exo_rew)
        forwardButton = controllerView?.findViewById<ImageView>(ViewIds.exo_ffwd)
        fullscreenButton = controllerView?.findViewById<LinearLayout>(ViewIds.ll_fullscreen)
        progressBar = controllerView?.findViewById<DefaultTimeBar>(ViewIds.exo_progress)
        backButton = controllerView?.findViewById<ImageView>(ViewIds.iv_back)
        qualityButton = controllerView?.findViewById<LinearLayout>(ViewIds.ll_quality)
        speedButton = controllerView?.findViewById<LinearLayout>(ViewIds.ll_speed)
        titleView = controllerView?.findViewById<TextView>(ViewIds.tv_video_title)
        leftTimeView = controllerView?.findViewById<TextView>(ViewIds.tv_left_time)
        fullscreenLabel = controllerView?.findViewById<TextView>(ViewIds.tv_fullscreen_state)
        speedView = controllerView?.findViewById<TextView>(ViewIds.tv_speed)
        titleView?.text = content?.getTitle()
        speedView?.text = getString(R.string.speed, "1X")
        controllerView?.findViewById<TextView>(ViewIds.tv_left_time)?.visibility = false.BooleanToVisibility()

        qualityButton?.visibility = false.BooleanToVisibility()
        (findViewCached(ViewIds.player_view) as PlayerView).useController = true
    }

    /**
     * Used by the timer, the blocking paths, onPause, onStop and releaseAndFinish. It clears the
     * rotating text, stops the player and sets isPlaying to false, so the timer stops counting
     * elapsed seconds.
     */
    private fun pausePlayback() {
        val rotationView = findViewCached(ViewIds.rotationView) as RevolveTextView
        rotationView.clearText()
        player?.playWhenReady = false
        isPlaying = false
    }

    /**
     * Type 1 update. PARAM_COUNT is the remaining view count minus one, so 3 remaining sends 2; a
     * null count is treated as 1 and sends 0.
     */
    private fun sendViewUpdate() {
        val intent = Intent(this, SubscriberUpdateService::class.java).apply {
            putExtra("PARAM_TYPE", 1)
            putExtra("PARAM_ID", content?.getId())
            putExtra(
                "PARAM_TIME_STAMP",
                "yyyy-MM-dd\\'T\\'HH:mm:ss.SSS\\'Z\\'".formatCurrentDate()
            )
            val count = content?.getRemainingViews() ?: 1
            putExtra("PARAM_COUNT", count - 1)
        }
        startService(intent)
    }

    /**
     * Type 2 update. PARAM_DURATION is the allowance left: 600000 ms with 120 played seconds sends
     * 480000.
     */
    private fun sendDurationUpdate() {
        val intent = Intent(this, SubscriberUpdateService::class.java).apply {
            putExtra("PARAM_TYPE", 2)
            putExtra("PARAM_ID", content?.getId())
            putExtra(
                "PARAM_TIME_STAMP",
                "yyyy-MM-dd\\'T\\'HH:mm:ss.SSS\\'Z\\'".formatCurrentDate()
            )
            putExtra(
                "PARAM_DURATION",
                durationMs - TimeUnit.SECONDS.toMillis(elapsedSeconds)
            )
            putExtra("PARAM_LAST_SEEK", player?.currentPosition)
        }
        startService(intent)
    }

    /**
     * Type 3 update: the timestamp and the last playback position, without any count or duration.
     */
    private fun sendStopUpdate() {
        val intent = Intent(this, SubscriberUpdateService::class.java).apply {
            putExtra("PARAM_TYPE", 3)
            putExtra("PARAM_ID", content?.getId())
            putExtra(
                "PARAM_TIME_STAMP",
                "yyyy-MM-dd\\'T\\'HH:mm:ss.SSS\\'Z\\'".formatCurrentDate()
            )
            putExtra("PARAM_LAST_SEEK", player?.currentPosition)
        }
        startService(intent)
    }

    /**
     * Rebuilds playback from the intent; it runs from onCreate, onNewIntent and onResume after a
     * block is lifted. An unknown abr_algorithm shows an error and finishes before any player is
     * built, while no value or "default" selects adaptive selection.
     */
    private fun handleIntent(intent: Intent?) {
        content = intent?.getSerializableExtra("PARAM_CONTENT") as VideoContent?
        if (isStreaming) {
            durationMs = content?.getRemainingDuration() ?: -1
        }
        val trackSelectionFactory =
            when (intent?.getStringExtra("abr_algorithm")) {
                null, "default" -> AdaptiveTrackSelection.Factory()
                "random" -> RandomTrackSelection.Factory()
                else -> {
                    showError(R.string.error_unrecognized_abr_algorithm)
                    finish()
                    return
                }
            }
        val preferExtensionDecoders = intent?.getBooleanExtra("prefer_extension_decoders", false) ?: false
        val renderersFactory =
            (application as ValmeraApplication).createRenderersFactory(preferExtensionDecoders)
        val trackSelector = DefaultTrackSelector(this, trackSelectionFactory)

        // Releases the previous player before a new one replaces it, so repeated calls keep only
        // one player alive.
        player?.release()
        val playerBuilder = SimpleExoPlayer.Builder(this, renderersFactory).apply {
            setTrackSelector(trackSelector)
        }
        player = playerBuilder.build().apply {
            playWhenReady = true
        }
        (findViewCached(ViewIds.player_view) as PlayerView).player = player

        val cacheDataSourceFactory =
            (application as ValmeraApplication).createCacheDataSourceFactory()
        val httpDataSourceFactory =
            (application as ValmeraApplication).createHttpDataSourceFactory()

        // Streaming content plays from the DownloadTracker's stored request through the cache data
        // source factory. If no request exists, mediaSource is null and the player is never
        // prepared. Other content is played as HLS over HTTP.
        val mediaSource = if (isStreaming) {
            val downloadRequest = downloadManager?.getDownloadRequest(Uri.parse(content?.getVideoUrl()))
            downloadRequest?.let {
                DownloadHelper.createMediaSource(it, cacheDataSourceFactory)
            }
        } else {
            HlsMediaSource.Factory(httpDataSourceFactory).createMediaSource(
                Uri.parse(
                    content?.getVideoUrl()
                )
            )
        }

        // Resets only the flag; the window and orientation stay as they were until setFullscreen
        // runs.
        isFullscreen = false

        mediaSource?.let {
            player?.prepare(it)
            // Resumes from the content's saved position, or from 0 when it has none.
            player?.seekTo(content?.getLastSeekPosition() ?: 0L)
        }
        bindControllerViews()
        setupListeners()
        startProgressTimer()
    }

    /**
     * The check runs in the activity's MainScope. Results are ignored once the scope is no longer
     * active. A match logs a "recording" analytics event with the package names, pauses playback
     * and shows a dialog that cannot be cancelled and whose button finishes the activity.
     */
    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        scope.launch {
            val appChecker = HarmfulAppChecker(this@ExoPlayerActivity)
            appChecker.check(blockedPackages, object : HarmfulAppChecker.Callback {
                override fun onResult(harmfulPackageNames: List<String>) {
                    if (this@launch.isActive && harmfulPackageNames.isNotEmpty()) {
                        FirebaseAnalytics.getInstance(this@ExoPlayerActivity)
                            .logEvent("recording", Bundle().apply {
                                putString(
                                    "app_name",
                                    harmfulPackageNames.joinToString()
                                )
                            })
                        pausePlayback()
                        AlertDialog.Builder(this@ExoPlayerActivity).setTitle("Warning")
                            .setMessage(
                                "Please uninstall following app(s) to use this feature:\n${
                                    harmfulPackageNames.joinToString(
                                        separator = "\n"
                                    )
                                }"
                            )
                            .setCancelable(false)
                            .setPositiveButton("Okay") { dialog, _ ->
                                dialog?.dismiss()
                                finish()
                            }.show()
                    } else Timber.w("No harmful Package Found!")
                }
            })
        }
    }

    /**
     * A null option is ignored and a null speed falls back to PlaybackParameters.DEFAULT. The
     * label shows only the first word, so "1X NORMAL" appears as 1X.
     */
    private fun applySpeed(v: SpeedOption?) {
        v?.let { selected ->
            player?.setPlaybackParameters(
                selected.getSpeed()?.let { PlaybackParameters(it) } ?: PlaybackParameters.DEFAULT
            )
            (selected.getSpeed() ?: 1.0f).compareTo(1)
            speedView?.text =
                getString(R.string.speed, (selected.getLabel()?.split(" ")?.getOrNull(0)))
            selectedSpeed = selected
        }
    }

    /**
     * Rotates the view about its centre from fromDeg to toDeg over duration ms. When that ends it
     * sets the icon to res and rotates back over reverseDuration ms, and fillAfter keeps each end
     * angle in place.
     */
    private fun createRotateAnimation(
        view: ImageView,
        res: Int,
        duration: Long = 200,
        reverseDuration: Long = 100,
        fromDeg: Float = 0f,
        toDeg: Float
    ): Animation {
        val rotate = RotateAnimation(
            fromDeg, toDeg, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            this.duration = duration
            fillAfter = true
            interpolator = AccelerateInterpolator()
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    // Restore the icon and rotate back to the start angle
                    view.setImageResource(res)
                    view.startAnimation(
                        RotateAnimation(
                            toDeg, fromDeg, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f
                        ).also {
                            it.duration = reverseDuration
                            it.fillAfter = true
                        }
                    )
                }
            })
        }
        return rotate
    }

    /**
     * Plays the rotate animation on the pressed button and fades its increment label in and back
     * out over 1500 ms through the eight alpha keyframes.
     */
    private fun animateSeekFeedback(v: View) {
        val opacityAnimator = ValueAnimator().apply {
            setFloatValues(0f, 0.3f, 0.7f, 1f, 1f, 0.7f, 0.3f, 0f)
            duration = 1500
        }

        when (v.id) {
            forwardButton?.id -> {
                // Forward animates only before the end. With no player the fallbacks compare
                // Long.MAX_VALUE < Long.MIN_VALUE, so nothing happens.
                if ((player?.currentPosition ?: Long.MAX_VALUE) < (player?.duration
                        ?: Long.MIN_VALUE)
                ) {
                    // The blank icon shows while the button turns 45 degrees;
                    // createRotateAnimation puts ic_fforward back when the turn ends.
                    forwardButton?.setImageResource(R.drawable.ic_fforward_blank)
                    forwardButton?.let { button ->
                        button.startAnimation(
                            createRotateAnimation(button, R.drawable.ic_fforward, toDeg = 45f)
                        )
                    }

                    opacityAnimator.addUpdateListener { animation1 ->
                        controllerView
                            ?.findViewById<TextView>(ViewIds.tv_incr_val)
                            ?.alpha = animation1.animatedValue as? Float ?: 0f
                    }

                    opacityAnimator.start()
                }
            }

            rewindButton?.id -> {
                // Rewind animates only past position 0. With no player the Long.MAX_VALUE fallback
                // lets the check pass.
                if ((player?.currentPosition ?: Long.MAX_VALUE) > 0) {
                    rewindButton?.setImageResource(R.drawable.ic_rewind_blank)
                    rewindButton?.let { button ->
                        button.startAnimation(
                            createRotateAnimation(button, R.drawable.ic_rewind, toDeg = -45f)
                        )
                    }

                    opacityAnimator.addUpdateListener { animation1 ->
                        controllerView
                            ?.findViewById<TextView>(ViewIds.tv_dcr_val)
                            ?.alpha = animation1.animatedValue as? Float ?: 0f
                    }

                    opacityAnimator.start()
                }
            }
        }
    }

    /**
     * Each id is looked up once and then served from viewCache. The id must exist in the layout,
     * or the final !! throws.
     */
    private fun findViewCached(viewId: Int): View {
        viewCache = viewCache ?: HashMap()
        viewCache!![viewId] = viewCache?.get(viewId) ?: findViewById(viewId)
        return viewCache!![viewId]!!
    }

    /**
     * Returns null, so this activity exposes no ActivityComponent.
     */
    override fun getActivityComponent(): ActivityComponent? {
        return null
    }
}
