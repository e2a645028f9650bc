package co.valmera.app.ui.parent.linkstudent

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.home.EntriesAdapter
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.gca.R
import java.util.ArrayList
import javax.inject.Inject

/**
 * A parent links a student: search the org's students by name or number and pick one; the home then opens again on
 * that child. param_can_go_back: whether Back may leave without linking.
 */
class SearchStudentActivity : BaseActivity(), SearchStudentView {

    @Inject
    lateinit var presenter: SearchStudentPresenter<SearchStudentView>

    private val adapter = EntriesAdapter<StudentBaseModel>({ it.name }, { it.mobile }, { it.imageUrl }) { presenter.linkStudent(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_student)
        activityComponent.inject(this)
        presenter.setView(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.home_title_link_student)
        supportActionBar?.setDisplayHomeAsUpEnabled(canGoBack())
        findViewById<RecyclerView>(R.id.rv_items).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        findViewById<SearchView>(R.id.sv_student).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                presenter.searchStudents(query)
                return true
            }

            override fun onQueryTextChange(newText: String?) = false
        })
        presenter.searchStudents(null)
    }

    private fun canGoBack() = intent.getBooleanExtra("param_can_go_back", true)

    override fun getPresenter(): BasePresenter<*> = presenter

    override fun showStudents(students: ArrayList<StudentBaseModel>) {
        adapter.setItems(students)
        findViewById<TextView>(R.id.tv_empty).visibility = if (students.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onStudentLinked(student: StudentBaseModel) {
        showToast(getString(R.string.home_student_linked, student.name))
        startActivity(LoginLandingActivity.loginIntent(this))
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        if (canGoBack()) super.onBackPressed()
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }
}
