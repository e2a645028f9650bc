/*
 * Lets the user add a parent to a student, or edit an existing parent's name, and validates the
 * form before handing the data to an injected presenter. onCreate reads the student id, parent id,
 * name and number from the intent, and whether a number is present decides between edit and add
 * mode. In add mode the user can open a contacts picker, whose result is normalised in
 * onActivityResult and written into the form through fillFields. The presenter reports success
 * through onParentSaved, which returns RESULT_OK to the caller and closes the screen.
 */
package co.valmera.app.ui.common.userprofile.editparent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.studentDetails.addparent.AddParentFromContactsActivity
import co.valmera.app.utils.Analytics
import co.valmera.app.ui.common.utils.StringUtils
import co.valmera.gca.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_add_edit_parent.*

class AddEditParentActivity : BaseActivity(), AddParentMvpView {
    @Inject
    lateinit var presenter: AddParentPresenter<AddParentMvpView>
    // Set once in onCreate, true when the intent carried a number; on save it selects editParent
    // over addParent.
    private var editMode: Boolean = false
    // Both ids are overwritten in onCreate from the intent extras and fall back to -1 when an
    // extra is absent.
    private var studentId: Int? = -1
    private var parentId: Int? = -1
    private var userName: String? = ""
    private var userNumber: String? = ""

    override fun getActivityComponent(): ActivityComponent? = null

    // Must run before any presenter call, because presenter is only assigned by this injection;
    // onCreate calls it right after setContentView.
    private fun initPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    override fun onParentSaved() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun getCountryCode(): String {
        return StringUtils.getCountryZipCode(this)
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_edit_parent)
        initPresenter()
        studentId = intent.getIntExtra(EXTRA_STUDENT_ID, -1)
        parentId = intent.getIntExtra(EXTRA_PARENT_ID, -1)
        userName = intent.getStringExtra(EXTRA_USER_NAME)
        userNumber = intent.getStringExtra(EXTRA_USER_NUMBER)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (etName != null) {
            etName?.setText(userName)
        }
        // A non-empty number means an existing parent is being edited, so the number becomes
        // read-only and only the name can change.
        if (!TextUtils.isEmpty(userNumber)) {
            /*to remove all the non digit value*/
            userNumber = userNumber?.replace("[^0-9]".toRegex(), "")?.trim { it <= ' ' }
            // drops the leading Indian country code from a 12 digit number
            if (userNumber!!.length > 10 && userNumber!!.startsWith(COUNTRY_CODE_INDIA) && userNumber!!.length == 12) {
                // For example, "+91 12345-67890" is stripped to "911234567890", which has 12
                // digits and starts with 91, so it becomes "1234567890".
                userNumber = userNumber?.substring(2)
            }
            etNumber?.setText(userNumber)
            etNumber?.isEnabled = false
            etNumber?.setBackgroundResource(R.drawable.shape_rectangle_disabled)
            editMode = true
            supportActionBar?.setTitle("Edit Parent")
        } else {
            editMode = false
            supportActionBar?.setTitle("Add Parent")

            etNumber?.setBackgroundResource(R.drawable.shape_rectangle_gray_outline_r2)
            // The contacts shortcut and the banner are shown only when adding.
            llAddFromContacts.visibility = View.VISIBLE
            tvBanner.visibility = View.VISIBLE
        }

        llAddFromContacts.setOnClickListener {
            val intent = Intent(this, AddParentFromContactsActivity::class.java)
            intent.putExtra(IS_FROM_ADD_EDIT_PARENT, true)
            // The picked contact comes back to onActivityResult under request code ACTIVITY_RC.
            startActivityForResult(intent, ACTIVITY_RC)
        }

        btnSave.setOnClickListener {
            hideKeyboard()
            // Checks run in order and stop at the first failure, so an empty field is reported
            // before a length problem; the number must end up exactly 10 characters long.
            if (TextUtils.isEmpty(etName.text)) {
                showMessage("Name cannot be empty!")
            } else if (TextUtils.isEmpty(etNumber.text)) {
                showMessage("Mobile number cannot be empty!")
            } else if (etName.text!!.length < 3) {
                showMessage("Name should be at least 3 character long")
            } else if (etNumber.text!!.length != 10) {
                showMessage("Mobile should be 10 digits!")
            } else {
                if (editMode)
                    // The `?: -1` fallbacks never apply here, because onCreate assigns both ids
                    // from getIntExtra, which returns a non-null Int.
                    this.presenter.editParent(name = etName.text.toString(),
                            mobile = etNumber.text.toString(), parentId = parentId ?: -1,
                            userType = Analytics.UserType2.PARENT.value)
                else
                    this.presenter.addParent(etName.text.toString(), etNumber.text.toString(), studentId
                            ?: -1)
            }
        }

        btnCancel.setOnClickListener { onBackPressed() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick that returns data is handled; a cancelled pick leaves the form
        // unchanged.
        if (requestCode == ACTIVITY_RC && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("name") && data.hasExtra("number")) {
                val name = data.getStringExtra("name")
                val mobile = data.getStringExtra("number")
                var mobileNumber = mobile.replace("[^0-9]".toRegex(), "")
                mobileNumber = mobileNumber.trim { it <= ' ' }

                // Same normalisation as in onCreate: an 11 digit number starting with 91 is kept
                // whole, and only a 12 digit one loses the prefix.
                if (mobileNumber.length > 10 && mobileNumber.startsWith(COUNTRY_CODE_INDIA) && mobileNumber.length == 12) {
                    mobileNumber = mobileNumber.substring(2)
                }
                fillFields(name, mobileNumber)
            }

        }
    }

    // Replaces whatever is in both fields, including the number field that is disabled in edit
    // mode.
    override fun fillFields(name: String, mobile: String) {
        etName.setText(name)
        etNumber.setText(mobile)
    }

    // Treats the toolbar up arrow the same as the back button.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val EXTRA_STUDENT_ID = "EXTRA_STUDENT_ID"
        const val EXTRA_PARENT_ID = "EXTRA_PARENT_ID"
        const val EXTRA_USER_NAME = "EXTRA_USER_NAME"
        const val EXTRA_USER_NUMBER = "EXTRA_USER_NUMBER"
        const val IS_FROM_ADD_EDIT_PARENT = "IS_FROM_ADD_EDIT_PARENT"
        /**
         * Request code that onActivityResult matches for the contacts picker.
         */
        const val ACTIVITY_RC = 101
        const val COUNTRY_CODE_INDIA = "91"
    }

}
