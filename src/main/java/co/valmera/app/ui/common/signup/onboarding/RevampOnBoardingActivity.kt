/*
 * Walks a new user through a four-slide onboarding pager and then hands off to signup. The
 * launching intent's "param_type" picks the student set of titles, subtitles and images, or the
 * parent set for every other user type. setupViewPager must run before setClickListeners, because
 * the listeners and goToNextPage read the adapter and binding it creates. While the user pages, a
 * page-change listener swaps the text and toggles between the next/skip pair and the continue
 * button. Continue forwards the same intent to a tutor or a general signup screen and closes
 * onboarding.
 */
package co.valmera.app.ui.common.signup.onboarding

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.registrationtutor.AfterTutorSignupActivity
import co.valmera.app.ui.common.signup.SignUpActivityV2
import co.valmera.gca.R
import co.valmera.gca.databinding.OnboardingBinding
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.screens.signup.onboarding.OnBoardingAdapter
import co.valmera.app.utils.Analytics

class RevampOnBoardingActivity : BaseActivity() {

    companion object {
        /**
         * Both lists hold four drawables and differ only in the third slide, so page count and
         * positions are the same for either user type.
         */
        fun getParentImages(): ArrayList<Int> {
            return arrayListOf(
                R.drawable.consuming, R.drawable.chatannouncements,
                R.drawable.parentfees, R.drawable.testanalysis
            )
        }

        fun getStudentImages(): ArrayList<Int> {
            return arrayListOf(
                R.drawable.consuming, R.drawable.chatannouncements,
                R.drawable.store, R.drawable.testanalysis
            )
        }
    }

    var binding: OnboardingBinding? = null
    private var userType: Int = 0
    private var adapter: OnBoardingAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra counts as a student; any other value, tutor included, gets the parent
        // text and images in setupViewPager.
        userType = intent.getIntExtra("param_type", Analytics.UserType2.STUDENT.value)
        binding = OnboardingBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        setupViewPager()
        setClickListeners()
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    private fun navigateToSignUp() {
        // The incoming intent is reused, so its extras, "param_type" included, travel to the next
        // screen; finish() removes onboarding from the back stack.
        val intent = intent
        if (userType == Analytics.UserType2.TUTOR.value) {
            intent.setClass(this, AfterTutorSignupActivity::class.java)
        } else {
            intent.setClass(this, SignUpActivityV2::class.java)
        }
        startActivity(intent)
        finish()
    }

    private fun setClickListeners() {
        binding?.tvNext?.setOnClickListener {
            goToNextPage()
        }
        binding?.tvSkip?.setOnClickListener {
            // Jumps to index 3, the fourth slide, which is the last page when the pager holds four
            // pages; the page listener then shows the continue button.
            binding?.viewPager?.currentItem = 3
        }
        binding?.btnContinue?.setOnClickListener {
            navigateToSignUp()
        }
    }

    private fun setupViewPager() {
        // Titles and subtitles are indexed by page position, so each array needs at least one
        // entry per page.
        val titles =
            if (userType == Analytics.UserType2.STUDENT.value)
                ArrayList(resources.getStringArray(R.array.onboarding_revamp_text_student).toList())
            else
                ArrayList(resources.getStringArray(R.array.onboarding_revamp_text_parent).toList())
        val subTitles =
            if (userType == Analytics.UserType2.STUDENT.value)
                ArrayList(resources.getStringArray(R.array.onboarding_revamp_sub_text_student).toList())
            else
                ArrayList(resources.getStringArray(R.array.onboarding_revamp_sub_text_parent).toList())

        val images = if (userType == Analytics.UserType2.STUDENT.value) {
            getStudentImages()
        } else {
            getParentImages()
        }
        adapter = OnBoardingAdapter(this, images)
        binding?.viewPager?.adapter = adapter
        binding?.pageIndicator?.setViewPager(binding?.viewPager)

        // setClickListeners runs right after this method and sets the same handler on tvNext
        // again.
        binding?.tvNext?.setOnClickListener {
            goToNextPage()
        }
        binding?.tvTitle?.text = titles[0]
        binding?.tvSubTitle?.text = subTitles[0]
        binding?.viewPager?.setCurrentItem(0, true)
        binding?.viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // onPageScrolled reports the left-hand page of a drag: with four pages the last index
            // is 3, so buttons switch to continue once position reaches 3 and switch back as soon
            // as a drag toward page 2 begins.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Only the last page shows the continue button instead of next/skip
                if (position == adapter!!.count - 1) {
                    binding?.tvNext?.visibility = View.GONE
                    binding?.tvSkip?.visibility = View.GONE
                    binding?.btnContinue?.visibility = View.VISIBLE
                } else {
                    binding?.tvNext?.visibility = View.VISIBLE
                    binding?.tvSkip?.visibility = View.VISIBLE
                    binding?.btnContinue?.visibility = View.GONE
                }
            }

            override fun onPageSelected(position: Int) {
                binding?.tvTitle?.text = titles[position]
                binding?.tvSubTitle?.text = subTitles[position]
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * Advances one page with a smooth scroll; on the last page it does not move and instead shows
     * the continue button directly.
     */
    private fun goToNextPage() {
        val viewPager = binding?.viewPager ?: return
        val lastPosition = adapter?.count?.minus(1)
        if (viewPager.currentItem < lastPosition!!) {
            viewPager.setCurrentItem(viewPager.currentItem + 1, true)
        } else if (viewPager.currentItem == lastPosition) {
            binding?.tvNext?.visibility = View.GONE
            binding?.tvSkip?.visibility = View.GONE
            binding?.btnContinue?.visibility = View.VISIBLE
        }
    }
}
