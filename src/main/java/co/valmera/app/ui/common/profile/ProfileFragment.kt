/*
 * Hosts the details and settings child fragments and fills a header from the session. The header
 * reads the user model and the stored image url through the injected presenter, on setup and on
 * every resume, so a picture saved by MvpPresenter shows on return. Public update methods reach
 * into the details child and the header views.
 */
package co.valmera.app.ui.common.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BasePresenter2
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.common.profile.details.DetailsFragment
import co.valmera.app.ui.common.profile.settings.SettingsFragment
import co.valmera.app.utils.ImageLoader
import co.valmera.gca.R
import javax.inject.Inject

/**
 * The profile tab: the user's picture, name and contact, then the details section (with "Edit profile") and the
 * settings section. The host can filter the details by a text, hide the settings and show the live connection.
 */
class ProfileFragment : BaseFragment() {

    /** The host of the profile tab. */
    interface ProfileListener

    @Inject
    lateinit var presenter: BasePresenter2<BaseView>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        // Injection must happen before setView, since presenter is a lateinit field and is read
        // right after.
        activityComponent.inject(this)
        presenter.setView(this)
        return view
    }

    override fun setUp(view: View) {
        // Children are added only when the details container is empty, so a fragment restored with
        // its children does not get a second pair.
        if (childFragmentManager.findFragmentById(R.id.fl_profile_details) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.fl_profile_details, DetailsFragment())
                .add(R.id.fl_profile_settings, SettingsFragment())
                .commit()
        }
        showHeader(view)
    }

    override fun onResume() {
        super.onResume()
        // view is null before creation or after destruction, and then the header is not refreshed.
        view?.let { showHeader(it) }
    }

    private fun showHeader(view: View) {
        val user = presenter.userModel
        view.findViewById<TextView>(R.id.tv_profile_name).text = user.name
        // The mobile number is shown when present; otherwise the e-mail, which may itself be null.
        view.findViewById<TextView>(R.id.tv_profile_contact).text = if (user.mobile.isNullOrEmpty()) user.email else user.mobile
        ImageLoader.loadImage(view.findViewById<ImageView>(R.id.iv_profile_image), presenter.dataManager.userImageUrl, user.name)
    }

    /** Filters the details section by the text. */
    fun updateSearchQuery(query: String?) {
        (childFragmentManager.findFragmentById(R.id.fl_profile_details) as? DetailsFragment)?.filter(query)
    }

    /**
     * Delegates to updateSearchQuery, which does nothing when the details child is missing or of
     * another type.
     */
    fun updateQuery(query: String?) = updateSearchQuery(query)

    /** Hides (or shows again) the settings section. */
    fun updateTabState(isHide: Boolean) {
        // Does nothing before the view exists; GONE also frees the section's space, unlike
        // INVISIBLE.
        view?.findViewById<View>(R.id.fl_profile_settings)?.visibility = if (isHide) View.GONE else View.VISIBLE
    }

    /** Shows whether the live connection (chat) is up. */
    fun updateSocketStatus(isSocketConnected: Boolean) {
        view?.findViewById<TextView>(R.id.tv_profile_status)?.setText(if (isSocketConnected) R.string.home_status_online else R.string.home_status_offline)
    }

    companion object {
        private const val PARAM_USER_ID = "PARAM_USER_ID"
        private const val PARAM_SOURCE = "PARAM_SOURCE"

        @JvmStatic
        fun newInstance(userId: Int, source: String?) = ProfileFragment().apply {
            arguments = Bundle().apply {
                putInt(PARAM_USER_ID, userId)
                putString(PARAM_SOURCE, source)
            }
        }
    }
}
