/*
 * Screen for a live session. onCreate reads the session id and role from the intent and fills the
 * header. It then makes one server call by role: a tutor marks the session live, and a student
 * joins its attendees. The outcome is shown in the status line. The end button leads to end, which
 * for a tutor marks the session ended and tells listeners to refresh before the screen closes.
 */
package co.valmera.app.ui.live

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.events.LiveClassesRefreshEvent
import co.valmera.gca.R
import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit

/**
 * The live class. The live video service (its channel and tokens come in the extras) cannot be had here:
 * this plain stand-in screen joins the session through the server (a tutor starts it, a student is
 * added to its attendees) and the tutor's end button ends it there.
 */
class GoLiveActivity : BaseActivity() {
    /**
     * Holds -1 when the intent carries no session id.
     */
    private var sessionId = -1
    private var isTutor = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_go_live)
        sessionId = intent.getIntExtra("EXTRA_LIVE_SESSION_ID", -1)
        isTutor = intent.getBooleanExtra("EXTRA_IS_TUTOR", false)
        // The header is drawn from the extras first. Missing extras give empty texts and 0 minutes
        // until the server copy below redraws them.
        show(intent.getStringExtra("EXTRA_TITLE"), intent.getStringExtra("EXTRA_NAME"), intent.getLongExtra("EXTRA_DURATION", 0))
        // Opened by the session's id alone (the batch overview's live card): the session as the server keeps it.
        if (!intent.hasExtra("EXTRA_TITLE")) dataManager.getLiveSession(dataManager.accessToken, sessionId)
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ show(it.data?.title, it.data?.tutorName, it.data?.expectedDuration ?: 0) }, { ErrorLogger.logException(it) })
        val status = findViewById<TextView>(R.id.tv_live_status)
        val body = JsonObject()
        // Both branches are mapped to true so that one subscriber handles either call.
        val join = if (isTutor) {
            body.addProperty("status", "live")
            // startedAt, and endedAt in end, are epoch milliseconds from the device clock.
            body.addProperty("startedAt", System.currentTimeMillis())
            dataManager.updateLiveSession(dataManager.accessToken, sessionId, body).map { true }
        } else {
            body.addProperty("userId", dataManager.userId)
            body.addProperty("name", dataManager.userName)
            dataManager.joinLiveSession(dataManager.accessToken, sessionId, body).map { true }
        }
        join.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ status.text = getString(if (isTutor) R.string.live_you_are_live else R.string.live_joined) }, {
                ErrorLogger.logException(it)
                status.text = getString(R.string.api_default_error)
            })
        findViewById<Button>(R.id.b_end_live).apply {
            setText(if (isTutor) R.string.live_end else R.string.live_leave)
            setOnClickListener { end() }
        }
    }

    private fun show(title: String?, name: String?, seconds: Long) {
        findViewById<TextView>(R.id.tv_live_title).text = title
        findViewById<TextView>(R.id.tv_live_tutor).text = name
        // Seconds are truncated to whole minutes, so 5400 gives 90 and 119 gives 1.
        findViewById<TextView>(R.id.tv_live_duration).text = getString(R.string.live_duration, TimeUnit.SECONDS.toMinutes(seconds))
    }

    private fun end() {
        // A student leaves without any server call; only the tutor changes the session's status.
        if (!isTutor) {
            finish()
            return
        }
        val body = JsonObject()
        body.addProperty("status", "ended")
        body.addProperty("endedAt", System.currentTimeMillis())
        // On success the refresh event is sent before finish. On failure the screen stays open
        // with a toast, so the tutor can press end again.
        dataManager.updateLiveSession(dataManager.accessToken, sessionId, body)
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({
                (application as ValmeraApplication).primaryEventBus.send(LiveClassesRefreshEvent())
                finish()
            }, { showToast(getString(R.string.api_default_error)) })
    }
}
