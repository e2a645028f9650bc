/*
 * Shows a student's report for one test, using ids and an attempts count taken from the launching
 * intent. The injected presenter is injected and given this view in attachPresenter, and only then
 * asked to fetch the stats. The results come in through showTestStats, part of StoreTestStatsView,
 * as a StudentTestStatsv2. That method fills the result label, sets the re-attempt controls from
 * the attempts count and fills the first-attempt and latest-attempt cards. It also shows how the
 * rank changed between the two attempts. The re-attempt button ends the screen with RESULT_OK for
 * the caller, and the presenter is detached in onDestroy.
 */
package co.valmera.app.ui.common.videostore.teststats

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import co.valmera.app.data.model.tests.student.StudentTestStats
import co.valmera.app.data.model.tests.student.StudentTestStatsv2
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import co.valmera.gca.R
import java.util.Locale
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_store_test_stats.*
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.screens.store.teststats.Presenter
import co.valmera.app.ui.screens.store.teststats.StoreTestStatsView
import co.valmera.app.ui.student.testdetails.SectionsAdapter
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.ProfileUtils

class StoreTestStatsActivity : BaseActivity(), StoreTestStatsView, SectionsAdapter.SectionListener {

    @Inject
    lateinit var presenter: Presenter<StoreTestStatsView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_test_stats)
        // finish() does not leave onCreate, so the steps below still run; a missing int extra
        // reaches the presenter as -1.
        if (!(intent.hasExtra("PARAM_COURSE_ID") && intent.hasExtra("PARAM_BATCH_TEST_ID")
                        && intent.hasExtra("PARAM_CONTENT_ID") && intent.hasExtra("PARAM_NO_OF_ATTEMPTS"))) {
            showToast("Error loading, try again!!")
            finish()
        }
        Analytics.logEvent(this,"View report click OB")
        // Must come before fetchTestStats: the lateinit presenter is only set by inject(), and
        // reading it earlier throws UninitializedPropertyAccessException.
        attachPresenter()
        initViews()
        presenter.fetchTestStats(intent.getIntExtra("PARAM_COURSE_ID", -1), intent.getStringExtra("PARAM_BATCH_TEST_ID"),
                intent.getIntExtra("PARAM_CONTENT_ID", -1))
    }

    override fun onDestroy() {
        // Pairs with setView in attachPresenter and runs before super.onDestroy().
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * The toolbar's up arrow (android.R.id.home) behaves like Back and returns true as handled;
     * any other item goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    fun attachPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        // setSupportActionBar must run before the supportActionBar!! calls, which would throw
        // while no action bar is set.
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // PARAM_TEST_NAME is not among the extras checked in onCreate, so the title may be null.
        supportActionBar!!.title = intent.getStringExtra("PARAM_TEST_NAME")
    }

    override fun initViews() {
        setupToolbar()
        // "Reattempt test": the caller (the course's content) takes the test again
        bt_oc_attempt.setOnClickListener { setResult(RESULT_OK); finish() }
    }

    /**
     * A null attempt leaves the card untouched. A null scoredMarks counts as absent, showing
     * "Absent" and "-" and hiding the max marks. For example, scoredMarks 37.24 with maxMarks 50.9
     * shows "37.2" and " /50", because toInt() truncates.
     */
    fun showFirstAttemptStats(firstAttempt: StudentTestStats?) {
        firstAttempt?.let {
            ll_oc_firstAttempt.visibility = View.VISIBLE
            if (it.scoredMarks != null) {
                tv_scored_marks.text = String.format(Locale.US, "%.1f", firstAttempt.scoredMarks)
                tv_max_marks.text = String.format(" /%d", firstAttempt.maxMarks.toInt())
                firstAttempt.studentObtainedGrade?.let {
                    tv_obtained_grade.text = it.toUpperCase()
                }
            } else {
                tv_scored_marks.text = "Absent"
                tv_max_marks.visibility = View.GONE
                tv_obtained_grade.text = "-"
            }
             // With no average, the fallback shows "-" and hides the average's max; the `let`
             // there runs on the activity, not on a value.
             firstAttempt.avgMarks?.let {
                 tv_average_marks.text = String.format(Locale.US, "%.1f", it)
                 tv_average_max_marks.text = String.format(" /%d", firstAttempt.maxMarks.toInt())
             } ?: let {
                 tv_average_marks.text = "-"
                 tv_average_max_marks.visibility = View.GONE
             }

            // A null time keeps whatever text the view already has.
            firstAttempt.studentTimeTaken?.let {
                tv_time_taken.text = it
            }
            firstAttempt.avgTimeTaken?.let {
                tv_avg_time_taken.text = it
            }
            // The button shows only for a non-empty URL; the listener below is attached either
            // way, but a GONE button can't be tapped. It opens CMSWebviewActivity with the URL in
            // PARAM_CMS_URL.
            if (TextUtils.isEmpty(firstAttempt.solutionUrl)){
                btn_view_sol.visibility = View.GONE
            }else{
                btn_view_sol.visibility = View.VISIBLE
            }

            btn_view_sol.setOnClickListener {
                startActivity(Intent(this, CMSWebviewActivity::class.java).putExtra("PARAM_CMS_URL", firstAttempt.solutionUrl))
            }

            if (firstAttempt.sectionsList != null && firstAttempt.sectionsList!!.size>0){
                /* Display sections analysis*/
                cv_sections.visibility = View.VISIBLE
                val sectionsList = firstAttempt.sectionsList
                // This activity is passed as the adapter's SectionListener; the two booleans are
                // SectionsAdapter's own flags.
                val adapter = SectionsAdapter(this, sectionsList, false, true,this)
                rv_sections.adapter = adapter
            }else{
                cv_sections.visibility = View.GONE
            }

            // A rank of 0 is treated as no rank, so the row is hidden.
            if (firstAttempt.rank != 0){
                ll_your_rank_first.visibility = View.VISIBLE
                tv_obtained_rank.text = firstAttempt.rank.toString()
            }else{
                ll_your_rank_first.visibility = View.GONE
                tv_obtained_rank.text = "-"
            }
        }
    }

    /**
     * Same rules as showFirstAttemptStats for marks, grade, time, solution and rank. The latest
     * card has no average marks, no average time and no sections list.
     */
    fun showLastAttemptStats(lastAttempt: StudentTestStats?) {
        lastAttempt?.let {
            ll_oc_latestAttempt.visibility = View.VISIBLE
            if (it.scoredMarks != null) {
                tv_scored_marks_latest.text = String.format(Locale.US, "%.1f", lastAttempt.scoredMarks)
                tv_max_marks_latest.text = String.format(" /%d", lastAttempt.maxMarks.toInt())
                lastAttempt.studentObtainedGrade?.let {
                    tv_obtained_grade_latest.text = it.toUpperCase()
                }
            } else {
                tv_scored_marks_latest.text = "Absent"
                tv_max_marks_latest.visibility = View.GONE
                tv_obtained_grade_latest.text = "-"

            }
            lastAttempt.studentTimeTaken?.let {
                tv_time_taken_latest.text = it
            }
            if (TextUtils.isEmpty(lastAttempt.solutionUrl)){
                btn_view_sol_latest.visibility = View.GONE
            }else{
                btn_view_sol_latest.visibility = View.VISIBLE
            }

            btn_view_sol_latest.setOnClickListener {
                startActivity(Intent(this, CMSWebviewActivity::class.java).putExtra("PARAM_CMS_URL", lastAttempt.solutionUrl))
            }

            if (lastAttempt.rank != 0){
                ll_last_attempt_tv_rank_label_latest.visibility = View.VISIBLE
                tv_obtained_rank_latest.text = lastAttempt.rank.toString()
            }else{
                ll_last_attempt_tv_rank_label_latest.visibility = View.GONE
                tv_obtained_rank_latest.text = "-"
            }
        }
    }

    override fun showTestStats(studentTestStats: StudentTestStatsv2) {
        tv_oc_test_name.text = intent.getStringExtra("PARAM_TEST_NAME")
        if (ProfileUtils.isTextNotEmpty(studentTestStats.resultLabel)){
            tv_label_result.visibility = View.VISIBLE
            tv_label_result.text =studentTestStats.resultLabel
        }else{
            tv_label_result.visibility = View.GONE
        }
        // -1 is also the default when the extra is absent; it shows the re-attempt button with no
        // count. 0 hides both the button and the count. For example, 2 shows "You have 2 more
        // attempts left." next to the button.
        val noOfAttempts = intent.getIntExtra("PARAM_NO_OF_ATTEMPTS", -1)
        if (noOfAttempts == -1) {
            llAttemptsLeft.visibility = View.GONE
            bt_oc_attempt.visibility = View.VISIBLE
            bt_oc_attempt.setText(R.string.label_reattempt_test)
        } else if (noOfAttempts == 0) {
            bt_oc_attempt.visibility = View.GONE
            //hide below textiew
            llAttemptsLeft.visibility = View.GONE
        } else {
            llAttemptsLeft.visibility = View.VISIBLE
            tvReattemptsLeft.visibility = View.VISIBLE
            tvReattemptsLeft.text = String.format(Locale.getDefault(), "You have %d more attempts left.", noOfAttempts)
            bt_oc_attempt.visibility = View.VISIBLE
            bt_oc_attempt.setText(R.string.label_reattempt_test)
        }

        // showFirstAttemptStats already makes the card visible, so this repeat changes nothing
        // when stats exist.
        if (studentTestStats.firstAttempt != null ){
            showFirstAttemptStats(studentTestStats.firstAttempt)
            ll_oc_firstAttempt.visibility = View.VISIBLE
        }else{
            ll_oc_firstAttempt.visibility = View.GONE
        }

        if (studentTestStats.lastAttempt != null ){
            showLastAttemptStats(studentTestStats.lastAttempt)
            ll_oc_latestAttempt.visibility = View.VISIBLE
        }else{
            ll_oc_latestAttempt.visibility = View.GONE
        }

        /*calculating difference between rank of first attempt and last attempt */
        try {
            // Returning here leaves the projected rank view as the layout defines it. Once both
            // attempts exist, the label becomes "Projected Rank" even if a rank is 0.
            if( studentTestStats.firstAttempt == null || studentTestStats.lastAttempt == null){
                return
            } else{
                last_attempt_tv_rank_label_latest.text = "Projected Rank"
                if(studentTestStats.firstAttempt?.rank == 0  || studentTestStats.lastAttempt?.rank == 0){
                    return
                }else{
                    tv_obtained_rank_projected.visibility = View.VISIBLE
                    // A lower rank number is better, so a positive diff means improvement. For
                    // example, first 12 and last 5 give 7 with an up arrow, and first 5 and last 9
                    // give -4, shown as "4" with a down arrow. A diff of 0 leaves the view visible
                    // with its text unchanged.
                    val diff = studentTestStats.firstAttempt!!.rank - studentTestStats.lastAttempt!!.rank
                    if(diff > 0){
                        tv_obtained_rank_projected.text = diff.toString()
                        tv_obtained_rank_projected.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0)
                    }else if(diff != 0) {
                        tv_obtained_rank_projected.text = (diff * -1).toString()
                        tv_obtained_rank_projected.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0)
                    }
                }
            }
        }catch (ex: Exception){

            // Any exception while doing this hides the projected rank instead of crashing the
            // screen.
            tv_obtained_rank_projected.visibility = View.GONE
        ex.printStackTrace()
        }
    }

    override fun onRetry() {
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    companion object
}
