/*
 * Handles ACTION_VIEW links by reading the URI path segments and opening a batch details screen
 * suited to the user's role. The third segment is taken as the batch code and an optional fourth
 * as a tab name, uppercased. Tutors go to BatchDetailsActivity, students and parents to
 * StudentBatchDetailsActivity, and any other user to LoginLandingActivity. Any other intent action
 * finishes at once, and any exception is logged, shown as a toast and ends the activity.
 */
package co.valmera.app.ui.common.deeplink

import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity
import android.content.Intent
import android.os.Bundle
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.deeplink.DeepLinkView
import co.valmera.app.ui.common.deeplink.DeepLinkPresenter
import co.valmera.app.utils.ErrorLogger
import java.util.Locale
import javax.inject.Inject

class DeepLinkActivity : BaseActivity(), DeepLinkView {
    @Inject
    lateinit var presenter: DeepLinkPresenter<DeepLinkView>

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(co.valmera.gca.R.layout.activity_deep_link)
        initPresenter()

        // Only view intents are handled; anything else goes straight to finish() in the else
        // branch.
        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            try {

                var dataUri = intent.data
                // For a path such as /x/y/B12/chat the segments are [x, y, B12, chat], giving
                // batch code B12 and tab CHAT.
                var segments = dataUri?.pathSegments


                if (presenter.isTutor()) {

                    // With fewer than three segments a tutor gets no screen started and this
                    // branch does not call finish().
                    if (segments != null && segments.size > 2) {

                        var intent = Intent(this, BatchDetailsActivity::class.java).putExtra(
                            "PARAM_BATCH_CODE",
                            segments[2]
                        )

                        if (segments != null && segments.size > 3) {
                            intent.putExtra(
                                "param_open_tab",
                                segments[3].uppercase(Locale.getDefault())
                            )
                        }

                        startActivity(intent)
                        finish()
                    }
                    // Returning keeps a tutor from falling through into the student and parent
                    // handling below.
                    return
                }

                // A user who is neither student nor parent is sent to the login landing screen.
                if (!presenter.isStudent()) {

                    if (!presenter.isParent()) {
                        startActivity(Intent(this, LoginLandingActivity::class.java))
                        finish()
                        return
                    }
                }

                // Students and parents share this path and need the same three or more segments.
                if (segments != null && segments.size > 2) {

                    var intent =
                        Intent(this, StudentBatchDetailsActivity::class.java).putExtra(
                            "PARAM_BATCH_CODE",
                            segments[2]
                        )

                    if (segments != null && segments.size > 3) {
                        intent.putExtra(
                            "param_open_tab",
                            segments[3].uppercase(Locale.getDefault())
                        )
                    }

                    startActivity(intent)
                    finish()
                }


            } catch (e: Exception) {
                ErrorLogger.log(e)
                showToast("Error loading!!")
                finish()
            }

        } else
            finish()

    }

    /**
     * Must run before any presenter call in onCreate, because the role checks depend on the
     * injected presenter.
     */
    fun initPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }
}
