/*
 * Lets the user write a course recommendation (a title, a message with a 200-character counter,
 * and recipients) and sends it through the injected presenter. Start it with createIntent, whose
 * extras supply courseId and optionally prefill the title and message. onCreate sets the layout,
 * toolbar, injection and views, in that order. Recipients are picked in RecommendReceiptActivity,
 * return through onActivityResult and are kept in recipientAdapter, which the Done button reads at
 * send time. The presenter answers through onError3 or onRecommendSuccess, and both close the
 * screen.
 */
package co.valmera.app.ui.common.videostore.recommendCourse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptActivity
import co.valmera.gca.R
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.videostore.recommend.PresenterHolder
import co.valmera.app.ui.common.videostore.recommend.RecipientAdapter
import co.valmera.app.ui.common.videostore.recommend.RecommendCourseView
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_recommend_course.*

class RecommendCourseActivity: BaseActivity(), RecipientAdapter.OnRecipientSelectListener, RecommendCourseView {

    @Inject
    lateinit var presenter: PresenterHolder<RecommendCourseView>
    // Holds the current recipient selection, read both when opening the picker and when sending.
    var recipientAdapter: RecipientAdapter? = null
    // Value the donut counter returns to when the message is empty.
    private var defaultProgress: Int = 0
    private var recommendTitle: String? = null
    private var recommendMessage: String? = null
    // Stays -1 when the launching intent has no EXTRA_COURSE_ID, because that is the default
    // passed to getIntExtra.
    private var courseId: Int = -1

    companion object {
        private const val EXTRA_COURSE_ID = "EXTRA_COURSE_ID"
        private const val EXTRA_TITLE = "EXTRA_TITLE"
        private const val EXTRA_RECOMMEND_TITLE = "EXTRA_RECOMMEND_TITLE"
        private const val EXTRA_RECOMMEND_MESSAGE = "EXTRA_RECOMMEND_MESSAGE"

        /**
         * Request code that onActivityResult matches to recognise the recipient picker's result.
         */
        private const val PICK_RECIPIENT_REQUEST = 169

        /**
         * A null or empty recommendTitle or recommendMessage leaves the matching field blank in
         * setupViews.
         */
        fun createIntent(context: Context, courseId: Int, title: String, recommendTitle: String?, recommendMessage: String?): Intent {
            return Intent(context, RecommendCourseActivity::class.java)
                    .putExtra(EXTRA_COURSE_ID, courseId)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_RECOMMEND_TITLE, recommendTitle)
                    .putExtra(EXTRA_RECOMMEND_MESSAGE, recommendMessage)
        }
    }

    // Shows the error and then leaves the screen, so a failed send is not retried from here.
    override fun onError3(errorMessage: String) {
        showMessage(errorMessage)
        onBackPressed()
    }

    override fun onRecommendSuccess() {
        onBackPressed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_course)
        setupToolbar()
        injectDependencies()
        setupViews()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun injectDependencies() {
        activityComponent?.inject(this)
        presenter.setView(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.label_recommend_course)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupViews(){
        setupToolbar()

        courseId = intent.getIntExtra(EXTRA_COURSE_ID, -1)
        recommendTitle = intent.getStringExtra(EXTRA_RECOMMEND_TITLE)
        recommendMessage = intent.getStringExtra(EXTRA_RECOMMEND_MESSAGE)

        if(!TextUtils.isEmpty(recommendTitle)){
            et_recommend_title.setText(recommendTitle)
        }
        if(!TextUtils.isEmpty(recommendMessage)){
            et_recommend_text.setText(recommendMessage)
            // The text watcher is only attached further down, so prefilled text does not fire it;
            // this call makes the counter match the prefilled message.
            recommendMessage?.let { updateCharCount(it) }
        }
        recipientAdapter = RecipientAdapter(this, arrayListOf(), true, this)
        rv_recipients.apply {
            layoutManager = LinearLayoutManager(this@RecommendCourseActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = recipientAdapter
        }

        // Lets a long message scroll inside the field.
        et_recommend_text.movementMethod = ScrollingMovementMethod()

        iv_add_recipient.setOnClickListener {
            // The picker receives courseId and the recipients selected so far.
            startActivityForResult(recipientAdapter?.getSelectedRecipients()?.let { RecommendReceiptActivity.createIntent(this, courseId, "Select Recipient", 1, it) }, PICK_RECIPIENT_REQUEST)
        }
        et_recommend_text.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable) {
                updateCharCount(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })

        cb_send_sms.setOnCheckedChangeListener { _, _ -> }

        b_done.setOnClickListener {
            // If getSelectedRecipients returns null, nothing happens. The checks run in order
            // (recipients, then title, then text), and the first failure shows a message and
            // stops. Whitespace-only input still counts as non-empty.
            recipientAdapter?.getSelectedRecipients()?.apply {
                if(this.size <= 0){
                    showMessage("Please Select atleast one recipient")
                    return@setOnClickListener
                } else if(et_recommend_title.text.toString().length <= 0){
                    showMessage("Please Input title")
                    return@setOnClickListener
                } else if(et_recommend_text.text.toString().length <= 0){
                    showMessage("Please Input text")
                    return@setOnClickListener
                }else {
                    // Here `this` is the selected recipient list, sent with the SMS checkbox
                    // state.
                    presenter.sendRecommendation(courseId, et_recommend_title.text.toString(), et_recommend_text.text.toString(), cb_send_sms.isChecked, this)
                }
            }

        }
    }

    // Example: a 150-character message shows "150" with the donut at 150 of 200. An empty message
    // resets the donut to defaultProgress and shows "0".
    private fun updateCharCount(s: String) {
        if(TextUtils.isEmpty(s)){
            donut_progress.progress = defaultProgress.toFloat()
            donut_progress.text = "0"
            return
        }

        val length = s.length
        if(length < 201){
            donut_progress.text = "$length"
            donut_progress.max = 200
            donut_progress.progress = s.length.toFloat()
        } else {
            // Beyond 200 characters the counter keeps its last value and the text is not cut. The
            // message repeats on every further change.
            showMessage("Maximum Character Limit Reached")
        }
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PICK_RECIPIENT_REQUEST -> {
                if(resultCode == Activity.RESULT_OK && data != null){
                    // Reads the list under "extra_selected_items". A cancelled result or missing
                    // data is ignored.
                    val selectedRecipients = data.getSerializableExtra("extra_selected_items") as ArrayList<RecommendUser>?
                    if(selectedRecipients != null && selectedRecipients.isNotEmpty()){
                        // Replaces what the adapter showed with the picker's selection. An empty
                        // or missing list only shows the prompt.
                        recipientAdapter?.setRecipients(selectedRecipients)
                    } else {
                        showMessage("Please Select atleast one recipient")
                    }
                }
            }
        }
    }
}
