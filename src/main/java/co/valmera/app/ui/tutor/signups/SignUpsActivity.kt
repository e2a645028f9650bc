package co.valmera.app.ui.tutor.signups

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.local.store.DataStore
import co.valmera.app.data.local.store.Institute
import co.valmera.app.data.model.signups.SignUpsStudentModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.userprofile.UserProfileActivity
import co.valmera.app.ui.tutor.enquiry.create.AddEnquiryActivity
import co.valmera.gca.R
import java.util.ArrayList
import javax.inject.Inject

/**
 * The app sign-ups (PARAM_VIEW_TYPE 69: downloads of the app): the students who signed up, newest first
 * (SignUpsAdapter). A row's picture opens the profile; its menu calls, messages, edits (the profile), adds the student
 * to an enquiry (not in the lite app) or to a batch (the profile's batches).
 */
class SignUpsActivity : BaseActivity(), SignUpsView, SignUpsAdapter.OnStudentActionListener {

    @Inject
    lateinit var presenter: SignUpsPresenter<SignUpsView>

    private lateinit var signUpsAdapter: SignUpsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.home_title_sign_ups)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activityComponent.inject(this)
        presenter.setView(this)
        signUpsAdapter = SignUpsAdapter(this, ArrayList(), this, DataStore<Institute> { presenter.orgDetails }, false)
        findViewById<RecyclerView>(R.id.rv_items).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = signUpsAdapter
        }
        presenter.fetchSignUps()
    }

    override fun getPresenter(): BasePresenter<*> = presenter

    override fun showSignUps(users: ArrayList<SignUpsStudentModel>) {
        signUpsAdapter.clearStudents()
        signUpsAdapter.addStudents(users)
        findViewById<TextView>(R.id.tv_empty).visibility = if (users.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onProfileClick(student: SignUpsStudentModel) {
        startActivity(UserProfileActivity.newIntent(this, student.id.toString()))
    }

    override fun onCall(student: SignUpsStudentModel) {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + student.mobile)))
    }

    override fun onMessage(student: SignUpsStudentModel) {
        startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + student.mobile)))
    }

    override fun onEdit(student: SignUpsStudentModel) = onProfileClick(student)

    override fun onSelectionChanged(isSelectedAll: Boolean) {}

    override fun onAddToEnquiry(student: SignUpsStudentModel) {
        startActivity(Intent(this, AddEnquiryActivity::class.java).putExtra("PARAM_NAME", student.name).putExtra("PARAM_MOBILE", student.mobile))
    }

    override fun onAddToBatch(student: SignUpsStudentModel) {
        startActivity(UserProfileActivity.newIntent(this, student.id.toString()).putExtra("EXTRA_TAB_NAME", "batches"))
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
