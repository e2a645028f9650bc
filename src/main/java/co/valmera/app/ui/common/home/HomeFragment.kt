/*
 * Home tab that lists dynamic cards: the header texts come from a FixedModel in the arguments, the
 * cards from HomePresenter. Tapping a card sends its deeplink and the presenter's user type to
 * DeeplinkRouter. Injection and setView happen in onCreateView, before setUp can call fetch, and
 * the view is detached in onDestroyView.
 */
package co.valmera.app.ui.common.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.valmera.app.data.model.dynamiccards.DynamicCardModel
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.gca.R
import java.util.ArrayList
import javax.inject.Inject

/** The home tab: the fixed header the tabs record gives, then the cards for the user's type; a card opens its deeplink. */
class HomeFragment : ListTabFragment<DynamicCardModel>(), HomeView {

    @Inject
    lateinit var presenter: HomePresenter<HomeView>

    /**
     * The adapter is created with the fragment, before injection; presenter is read only inside
     * the click lambda, so it is not touched until onCreateView has injected it.
     */
    override val adapter = EntriesAdapter<DynamicCardModel>({ it.title }, { it.subTitle }, { it.imageUrl }) { card ->
        DeeplinkRouter.DeeplinkNavigator.navigate(requireContext(), card.deeplink, presenter.userType)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home_list, container, false)
        activityComponent.inject(this)
        // The view must be set before any fetch, because replies reach showCards only while a view
        // is attached.
        presenter.setView(this)
        return view
    }

    override fun setUp(view: View) {
        val fixed: FixedModel? = arguments?.getParcelable(PARAM_FIXED)
        // When the arguments or the FixedModel are missing, both header lines are set to empty
        // text.
        view.findViewById<TextView>(R.id.tv_list_title).text = fixed?.title ?: ""
        view.findViewById<TextView>(R.id.tv_list_subtitle).text = fixed?.subTitle ?: ""
        // When toPerform is false or there are no arguments, fetching is left to ListTabFragment's
        // loadData and isDataLoaded.
        setUpList(view, arguments?.getBoolean(PARAM_TO_PERFORM) == true)
    }

    override fun fetch() = presenter.fetchCards()

    override fun showCards(cards: ArrayList<DynamicCardModel>) = showItems(cards)

    override fun onDestroyView() {
        // The view is detached before super, so a reply that arrives later is dropped by the
        // presenter's isViewAttached check.
        presenter.detachView()
        super.onDestroyView()
    }

    companion object {
        private const val PARAM_QUERY = "PARAM_QUERY"
        private const val PARAM_FIXED = "PARAM_FIXED"
        private const val PARAM_TO_PERFORM = "PARAM_TO_PERFORM"

        @JvmStatic
        fun newInstance(query: String?, fixed: FixedModel?, toPerform: Boolean) = HomeFragment().apply {
            arguments = Bundle().apply {
                putString(PARAM_QUERY, query)
                putParcelable(PARAM_FIXED, fixed)
                putBoolean(PARAM_TO_PERFORM, toPerform)
            }
        }
    }
}
