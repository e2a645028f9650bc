/*
 * Shows a full-screen background image described by a JSON deep-link model from the launching
 * intent, and can turn that image into a tap target that routes to another screen. onCreate parses
 * the extra and passes it to setupDeeplink. A missing or unparsable extra sends the user out
 * through onBackPressed, which first opens the login landing screen when nothing else is in the
 * task.
 */
package co.valmera.app.ui.common.fullscreen

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.gca.R
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_full_screen.*
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.app.utils.ImageLoader

class FullScreenActivity : BaseActivity() {

    /**
     * Loads paramOne into the background before checking paramTwo, so the image still shows when
     * there is no tap target.
     */
    fun setupDeeplink(params: DeeplinkModel) {
        ImageLoader
                .loadImage(iv_fs_background,
                        params.paramOne,
                        R.drawable.splash_background)

        if (TextUtils.isEmpty(params.paramTwo))
            return

        // paramTwo carries the click target as "screen[,paramOne[,paramTwo]]"
        val model = DeeplinkModel()
        val split = params.paramTwo?.split(",")

        // Example: "quiz,42" gives screen "quiz" and paramOne "42". Four or more parts return
        // early, so the image gets no click listener.
        when (split?.size) {
            1 -> model.screen = split[0]
            2 -> {
                model.screen = split[0]
                model.paramOne = split[1]
            }
            3 -> {
                model.screen = split[0]
                model.paramOne = split[1]
                model.paramTwo = split[2]
            }
            else ->
                return
        }

        iv_fs_background.setOnClickListener {
            // A leading comma, as in ",42", leaves screen empty, so taps do nothing.
            if (!TextUtils.isEmpty(model.screen))
                startActivity(DeeplinkRouter.createDeeplinkIntent(this, model))
        }

    }

    override fun onBackPressed() {
        // When this is the only activity in its task, launching the landing screen before
        // finishing keeps the user in the app instead of leaving an empty task.
        if (this.isTaskRoot)
            startActivity(Intent(this, LoginLandingActivity::class.java))
        super.onBackPressed()
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen)
        if (intent.hasExtra("PARAM_DEEP_LINK"))
        {
            try
            {
                setupDeeplink(Gson().fromJson(intent.getStringExtra("PARAM_DEEP_LINK"), DeeplinkModel::class.java))
            }
            catch (e: Exception)
            {
                onBackPressed()
            }
        }
        else
            onBackPressed()
    }
}
