package co.valmera.app.ui.tutor.signups

import android.os.Bundle
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.home.EntriesAdapter
import co.valmera.app.ui.common.home.ListScreenActivity
import co.valmera.app.ui.common.userprofile.UserProfileActivity
import co.valmera.gca.R
import java.util.ArrayList
import javax.inject.Inject

/** The app sign-ups (PARAM_VIEW_TYPE 69: downloads of the app): the students who signed up, newest first; a row opens the profile. */
class SignUpsActivity : ListScreenActivity<UserBaseModel>(), SignUpsView {

    @Inject
    lateinit var presenter: SignUpsPresenter<SignUpsView>

    override val adapter = EntriesAdapter<UserBaseModel>({ it.name }, { it.mobile ?: it.email }, { it.imageUrl }) { user ->
        startActivity(UserProfileActivity.newIntent(this, user.id.toString()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpList(R.layout.activity_home_list, R.string.home_title_sign_ups, true)
        activityComponent.inject(this)
        presenter.setView(this)
        presenter.fetchSignUps()
    }

    override fun getPresenter(): BasePresenter<*> = presenter

    override fun showSignUps(users: ArrayList<UserBaseModel>) = showItems(users)

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }
}
