package co.valmera.app.ui.tutor.studentDetails.addparent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.selectcontacts.SelectContactsFragment
import co.valmera.gca.R
import java.util.ArrayList

/** One of the phone's contacts as a student's parent (the parent form's "add from contacts"): its "name" and "number" go back. */
class AddParentFromContactsActivity : BaseActivity(), SelectContactsFragment.OnFragmentInteractionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_batch)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_close_cross)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setTitle(R.string.students_add_from_contacts)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.frame_layout, SelectContactsFragment.newInstance(true), SelectContactsFragment.TAG).commit()
        }
    }

    override fun onContactsSelected(contacts: ArrayList<ContactModel>) {
        setResult(Activity.RESULT_OK, Intent().putExtra("name", contacts[0].name).putExtra("number", contacts[0].mobile))
        finish()
    }

    override fun onFragmentReady() {}
}
