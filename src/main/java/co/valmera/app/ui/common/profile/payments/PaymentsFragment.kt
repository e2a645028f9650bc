package co.valmera.app.ui.common.profile.payments

import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.common.profile.tabs.ProfileTabFragment
import co.valmera.app.ui.common.profile.tabs.ProfileTabPresenter
import com.google.gson.JsonObject

/** The payments tab: the student's fee records. */
class PaymentsFragment : ProfileTabFragment() {
    override fun fetch() = presenter.fetchRecords("fee_records", ProfileTabPresenter.filter("studentId", metaData.studentId))

    override fun title(row: JsonObject) = ProfileTabPresenter.text(row, "name")

    override fun subTitle(row: JsonObject) = lines(row, "amount", "Amount", "status", "Status")

    companion object {
        @JvmStatic
        fun newInstance(metaData: MetaData, tab: TabsResponseModel.Tab?) = PaymentsFragment().withArgs(metaData, tab)
    }
}
