/*
 * Lets a new user choose a role, then forwards to onboarding with every extra this screen received
 * plus the chosen role. It proceeds only with the login extra. It shows the parent button only
 * when the parent-login flag equals YES. It finishes itself after starting the next screen, so
 * back does not return here.
 */
package co.valmera.app.ui.common.signupType

import android.content.Intent
import android.os.Bundle
import android.view.View
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.signup.SignUpActivityV2
import co.valmera.app.ui.common.signup.onboarding.RevampOnBoardingActivity
import co.valmera.app.utils.Analytics
import co.valmera.gca.R

/**
 * A new user of the legacy login says who they are: student, parent (when the org allows parent
 * login) or tutor. The onboarding pages for that role follow, with the verified login passed on.
 */
class SignUpTypeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_type)
        // Without the mobile-or-email extra there is nothing to pass on, so the screen closes
        // before wiring any buttons.
        if (intent?.getStringExtra(SignUpActivityV2.PARAM_MOBILE_NUM_OR_EMAIL) == null) {
            finish()
            return
        }
        // A missing flag reads as NO, which hides the parent option.
        val parentLogin = intent.getIntExtra("param_is_parent_login_available", Analytics.YesNo.NO.value)
        findViewById<View>(R.id.btn_sign_up_parent)!!.visibility =
            if (parentLogin == Analytics.YesNo.YES.value) View.VISIBLE else View.GONE
        findViewById<View>(R.id.btn_sign_up_student)!!.setOnClickListener { openOnboarding(Analytics.UserType2.STUDENT.value) }
        findViewById<View>(R.id.btn_sign_up_parent)!!.setOnClickListener { openOnboarding(Analytics.UserType2.PARENT.value) }
        findViewById<View>(R.id.btn_sign_up_tutor)!!.setOnClickListener { openOnboarding(Analytics.UserType2.TUTOR.value) }
        findViewById<View>(R.id.iv_back)!!.setOnClickListener { onBackPressed() }
    }

    private fun openOnboarding(type: Int) {
        // putExtras copies this screen's extras first; the puts that follow add the role and
        // overwrite any keys with the same name.
        val next = Intent(this, RevampOnBoardingActivity::class.java).putExtras(intent)
        next.putExtra("param_type", type)
        // A fresh model that carries only the chosen type.
        next.putExtra(SignUpActivityV2.PARAM_DETAILS, UserBaseModel().apply { this.type = type })
        next.putExtra(
            SignUpActivityV2.PARAM_PARENT_LOGIN_AVAILABLE,
            intent.getIntExtra("param_is_parent_login_available", Analytics.YesNo.NO.value)
        )
        startActivity(next)
        finish()
    }
}
