/*
 * Checks a typed name and mobile and hands them to the presenter as a single contact, or starts
 * the contacts screen with this batch's code and id. Either way the result leaves through this
 * activity: onStudentsAdded wraps the presenter's list, while an OK from the contacts screen is
 * passed on with its own intent unchanged. The presenter is injected and given this view in
 * onCreate and detached in onDestroy.
 */
package co.valmera.app.ui.tutor.batchdetails.students.addstudent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity
import co.valmera.gca.R
import java.util.ArrayList
import javax.inject.Inject

/**
 * Adds students to a batch (PARAM_BATCH_CODE; the students tab's add button): one by name and 10-digit mobile, or
 * several from the phone's contacts. The added students go back as param_added_students with RESULT_OK.
 */
class AddStudentsActivity : BaseActivity(), AddStudentsView {

    @Inject
    lateinit var presenter: AddStudentsPresenter<AddStudentsView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_students)
        activityComponent.inject(this)
        presenter.setView(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setTitle(R.string.students_add_students)
        findViewById<android.view.View>(R.id.button_add_students).setOnClickListener { onAddClicked() }
        findViewById<android.view.View>(R.id.tv_add_from_contacts).setOnClickListener {
            // The batch id is passed as -1 when this activity got none.
            startActivityForResult(Intent(this, AddStudentFromContactsActivity::class.java)
                .putExtra("PARAM_BATCH_CODE", intent.getStringExtra("PARAM_BATCH_CODE"))
                .putExtra("PARAM_BATCH_ID", intent.getIntExtra("PARAM_BATCH_ID", -1)), CONTACTS_REQUEST_CODE)
        }
    }

    private fun onAddClicked() {
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        // Non-digits are stripped, so spaces and dashes are ignored, but a number with a country
        // code has more than ten digits and fails the check below.
        val mobile = findViewById<EditText>(R.id.et_mobile_no).text.toString().replace(Regex("\\D"), "")
        // The name is checked first, then the mobile; only when both pass is the batch code read
        // from the intent.
        when {
            name.isEmpty() -> showToast("Enter the student's name")
            mobile.length != 10 -> showToast("Enter a 10 digit mobile number")
            else -> presenter.addStudents(intent.getStringExtra("PARAM_BATCH_CODE"), listOf(ContactModel(name, mobile)))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled contacts screen leaves this one open.
        if (requestCode == CONTACTS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // data is forwarded as it is, so the caller reads whatever extras the contacts screen
            // set.
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun onStudentsAdded(students: ArrayList<StudentBaseModel>) {
        setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("param_added_students", students))
        finish()
    }

    override fun onDestroy() {
        // The isInitialized check covers an activity destroyed before injection ran.
        if (this::presenter.isInitialized) presenter.detachView()
        super.onDestroy()
    }

    companion object {
        private const val CONTACTS_REQUEST_CODE = 1554
    }
}
