/*
 * Base of the profile tabs that list JsonObject records. A subclass supplies fetch plus the title,
 * subtitle and click hooks, and the shared adapter calls those hooks for each row. The presenter
 * delivers results through showRecords, or through showInfo, which defaults to it, and they go
 * straight to the list. The presenter is attached in onCreateView and detached in onDestroyView,
 * so results that arrive after the view is gone fail the presenter's attachment check and are
 * dropped.
 */
package co.valmera.app.ui.common.profile.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.common.home.EntriesAdapter
import co.valmera.app.ui.common.home.ListTabFragment
import co.valmera.gca.R
import com.google.gson.JsonObject
import java.util.ArrayList
import javax.inject.Inject

/**
 * A tab of a user's profile (UserProfileActivity): a list of rows, fetched when the profile first shows the tab. The
 * user (MetaData) and the tab come as arguments.
 */
abstract class ProfileTabFragment : ListTabFragment<JsonObject>(), ProfileTabView {

    @Inject
    lateinit var presenter: ProfileTabPresenter<ProfileTabView>

    /**
     * Read from the arguments on every access; a fragment created without withArgs fails here with
     * a null.
     */
    val metaData: MetaData
        get() = requireArguments().getParcelable(PARAM_META_DATA)!!

    /**
     * The adapter only holds lambdas, so it can be built before injection; the hooks run when rows
     * bind or are clicked.
     */
    override val adapter = EntriesAdapter<JsonObject>({ title(it) }, { subTitle(it) }, { null }) { onRowClicked(it) }

    protected abstract fun title(row: JsonObject): String?

    protected abstract fun subTitle(row: JsonObject): String?

    protected open fun onRowClicked(row: JsonObject) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home_list, container, false)
        // presenter is lateinit, so injection has to happen here, before setView and before any
        // fetch.
        activityComponent.inject(this)
        presenter.setView(this)
        return view
    }

    override fun setUp(view: View) = setUpList(view, false)

    override fun showRecords(records: ArrayList<JsonObject>) = showItems(records)

    override fun onDestroyView() {
        // Detached before the view is torn down, so a request still in flight no longer reaches
        // it.
        presenter.detachView()
        super.onDestroyView()
    }

    companion object {
        const val PARAM_META_DATA = "PARAM_META_DATA"
        const val PARAM_TAB = "PARAM_TAB"

        /** The fragment with the user and the tab as its arguments. */
        fun <T : ProfileTabFragment> T.withArgs(metaData: MetaData, tab: TabsResponseModel.Tab?): T = apply {
            arguments = Bundle().apply {
                putParcelable(PARAM_META_DATA, metaData)
                putParcelable(PARAM_TAB, tab)
            }
        }

        /** "Label: value" for each pair of field name and label whose value the record holds, one a line. */
        fun lines(row: JsonObject, vararg fieldsAndLabels: String): String =
            fieldsAndLabels.toList().chunked(2).mapNotNull { (field, label) ->
                ProfileTabPresenter.text(row, field)?.let { "$label: $it" }
            }.joinToString("\n")
    }
}
