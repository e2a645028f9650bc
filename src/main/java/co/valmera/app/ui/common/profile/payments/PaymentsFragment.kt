package co.valmera.app.ui.common.profile.payments

import android.content.Intent
import co.valmera.app.data.model.payments.transactions.FeeTransaction
import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.common.profile.tabs.ProfileTabFragment
import co.valmera.app.ui.common.profile.tabs.ProfileTabPresenter
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * The payments tab: the student's fee instalments; one opens the listing of its fee record's instalments
 * (PaymentsListingActivity, started by class name until the fee records area joins).
 */
class PaymentsFragment : ProfileTabFragment() {
    private val rows = ArrayList<JsonObject>()

    override fun fetch() = presenter.fetchRecords("fee_transactions", ProfileTabPresenter.filter("studentId", metaData.studentId, "_sort", "dueDate"))

    override fun title(row: JsonObject) =
        "${ProfileTabPresenter.text(row, "transactionName")} Installment - ${ProfileTabPresenter.text(row, "instalmentNumber")}"

    override fun subTitle(row: JsonObject) = lines(row, "discountedAmount", "Amount", "dueDate", "Due")

    override fun showRecords(records: ArrayList<JsonObject>) {
        rows.addAll(records)
        super.showRecords(records)
    }

    override fun onRowClicked(row: JsonObject) {
        val record = rows.filter { it.get("userFeeId") == row.get("userFeeId") }
        startActivity(Intent().setClassName(requireContext(), "co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting.PaymentsListingActivity")
            .putExtra("EXTRA_POSITION", record.indexOf(row))
            .putExtra("EXTRA_TITLE", ProfileTabPresenter.text(row, "transactionName"))
            .putParcelableArrayListExtra("EXTRA_INSTALMENTS", ArrayList(record.map { Gson().fromJson(it, FeeTransaction::class.java) })))
    }

    companion object {
        @JvmStatic
        fun newInstance(metaData: MetaData, tab: TabsResponseModel.Tab?) = PaymentsFragment().withArgs(metaData, tab)
    }
}
