/*
 * Hosts the contact picker fragment and passes the picked contacts to AddStudentsPresenter. The
 * presenter reports back through onStudentsAdded, and the activity then returns those people and
 * closes. Intent extras decide which add call is made. The presenter is injected and given this
 * view in onCreate, and it is detached in onDestroy.
 */
package co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.selectcontacts.SelectContactsFragment
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsPresenter
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsView
import co.valmera.gca.R
import java.util.ArrayList
import javax.inject.Inject

/**
 * The phone's contacts to add to a batch (PARAM_BATCH_CODE): as its students, or as its faculty members with
 * PARAM_ADD_FACULTY (the batch screens' and the batch form's "add faculty from contacts"). RESULT_OK with the added
 * people as param_added_students. With param_course_id they become faculties of that store course.
 */
class AddStudentFromContactsActivity : BaseActivity(), SelectContactsFragment.OnFragmentInteractionListener, AddStudentsView {

    @Inject
    lateinit var presenter: AddStudentsPresenter<AddStudentsView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_batch)
        // Injection must come before setView, because presenter is lateinit and unset until it is
        // injected.
        activityComponent.inject(this)
        presenter.setView(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_close_cross)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setTitle(R.string.students_add_from_contacts)
        // On recreation the fragment manager restores the picker itself, so adding it again would
        // stack a second picker.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.frame_layout, SelectContactsFragment.newInstance(false), SelectContactsFragment.TAG).commit()
        }
    }

    override fun onContactsSelected(contacts: ArrayList<ContactModel>) {
        val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        val courseId = intent.getIntExtra("param_course_id", -1)
        // A course id takes precedence over the faculty flag: course 7 with PARAM_ADD_FACULTY true
        // still adds course faculties. -1 means no course id was passed.
        if (courseId != -1) presenter.addCourseFaculties(courseId, contacts)
        else if (intent.getBooleanExtra("PARAM_ADD_FACULTY", false)) presenter.addFaculties(batchCode, contacts)
        else presenter.addStudents(batchCode, contacts)
    }

    override fun onFragmentReady() {}

    override fun onStudentsAdded(students: ArrayList<StudentBaseModel>) {
        setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("param_added_students", students))
        finish()
    }

    override fun onDestroy() {
        // Covers an activity destroyed before injection ran, when reading presenter would throw.
        if (this::presenter.isInitialized) presenter.detachView()
        super.onDestroy()
    }
}
