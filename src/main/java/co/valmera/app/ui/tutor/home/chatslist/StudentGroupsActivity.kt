/*
 * Shows a chats list fragment in a screen whose toolbar has an up arrow and the student-groups
 * title. onCreate sets the layout, configures the toolbar and then adds the fragment to
 * frameLayout. The activity also serves as the fragment's ChatsListListener.
 */
package co.valmera.app.ui.tutor.home.chatslist

import android.os.Bundle
import android.view.MenuItem
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R
import kotlinx.android.synthetic.main.activity_student_groups.*
import co.valmera.app.di.component.ActivityComponent

class StudentGroupsActivity : BaseActivity(), ChatsListFragment.ChatsListListener {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_groups)
        setupToolbar()

        // Only on a fresh start: after recreation, the fragment manager restores the fragment it
        // already holds, and adding it here again would stack a second copy.
        if (savedInstanceState == null) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            val chatsListFragment = ChatsListFragment.newInstanceWithType(true, 2)
            fragmentTransaction.add(R.id.frameLayout, chatsListFragment)
            fragmentTransaction.commit()
        }
    }

    override fun isChatsTabActive() = false

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow acts like the back key.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun getActivityComponent(): ActivityComponent? = null

    fun setupToolbar() {
        val toolbar = toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.title_student_groups)
    }
}
