package co.valmera.app.ui.tutor.signups

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.home.EntriesAdapter
import co.valmera.gca.R
import java.util.ArrayList
import javax.inject.Inject

/** The app sign-ups (PARAM_VIEW_TYPE 69: downloads of the app): the students who signed up, newest first; a row opens the profile. */
class SignUpsActivity : BaseActivity(), SignUpsView {

    @Inject
    lateinit var presenter: SignUpsPresenter<SignUpsView>

    private val adapter = EntriesAdapter<UserBaseModel>({ it.name }, { it.mobile ?: it.email }, { it.imageUrl }) { user ->
        startActivity(Intent().setClassName(this, "co.valmera.app.ui.common.userprofile.UserProfileActivity").putExtra("PARAM_USER_ID", user.id))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_list)
        activityComponent.inject(this)
        presenter.setView(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.home_title_sign_ups)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<RecyclerView>(R.id.rv_items).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        presenter.fetchSignUps()
    }

    override fun getPresenter(): BasePresenter<*> = presenter

    override fun showSignUps(users: ArrayList<UserBaseModel>) {
        adapter.setItems(users)
        findViewById<TextView>(R.id.tv_empty).visibility = if (users.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }
}
