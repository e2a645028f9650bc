/*
 * Shows a list of fee instalments handed over in the launching Intent and, when one is tapped,
 * opens a bottom sheet with its details and actions. The createIntent launcher writes the
 * position, title and instalment list; onCreate reads them back, fills the adapter and routes item
 * clicks into a paid sheet or an unpaid sheet. Each tap first builds the sheet with a setup
 * method, which binds the shared view fields, and then fills those fields with a show method, so
 * the setup call must come first. Actions on the sheets start other screens for a result or call
 * the presenter. Returning from those screens, or resuming after the EzCred action, ends this
 * screen with RESULT_OK.
 */
package co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.payments.feerecord.FeeRecord
import co.valmera.app.data.model.payments.transactions.FeeTransaction
import co.valmera.app.data.model.studentprofile.payments.PaymentsResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.student.payfee.PayFeeActivity
import co.valmera.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity
import co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity
import co.valmera.gca.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_payments_listing.*
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.screens.profile.payments.ListingPresenter
import co.valmera.app.ui.screens.profile.payments.PaymentsListingView
import co.valmera.app.ui.screens.profile.payments.adapter.InstalmentsAdapter
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils2

/**
 * Implements PaymentsListingView only with empty callbacks, because the instalments come from the
 * Intent and not from a presenter load.
 */
class PaymentsListingActivity : BaseActivity(), PaymentsListingView {

    /**
     * Injected in setupPresenter, which onCreate calls before the adapter listener can use it
     * through isTutor and the sheet actions.
     */
    @Inject
    lateinit var presenter: ListingPresenter<PaymentsListingView>

    /**
     * These view fields hold the views of the most recently inflated sheet. Both layouts rebind
     * the IDs they share, such as tv_name, tv_amount and tv_notes. Fields bound only by the unpaid
     * layout keep pointing at the last unpaid sheet after a paid sheet is built.
     */
    var tvName: TextView? = null
    var llEdit: View? = null
    var tvInstallment: TextView? = null
    var tvDate: TextView? = null
    var tvAmount: TextView? = null
    var tvDueDate: TextView? = null
    var tvNotes: TextView? = null
    var tvRecordPayment: TextView? = null
    var tvSendReminder: TextView? = null
    var tvPayFees: TextView? = null
    var llPayFeesWithEzCred: LinearLayout? = null
    var tvPaymentMode: TextView? = null
    var tvReceiptDate: TextView? = null
    var tvDownloadReceipt: TextView? = null
    var tvViewRecord: TextView? = null

    /**
     * Set by the EzCred click so that the next onResume closes this screen with RESULT_OK.
     */
    var shouldFinish = false
    /**
     * Used only by showUpcomingDetails to parse dueDate into milliseconds. It is built in onCreate
     * with the same pattern that DateUtils2.convertDateFormat receives as its input format.
     */
    private var dateFormat: SimpleDateFormat? = null

    private var unpaidDialog: BottomSheetDialog? = null
    private var paidDialog: BottomSheetDialog? = null
    /**
     * Starts empty and is replaced in onCreate only when the Intent carries EXTRA_INSTALMENTS.
     */
    private var instalments = ArrayList<FeeTransaction>(0)

    /**
     * The extra keys written here must match the keys that onCreate reads.
     */
    companion object Launcher {
        fun createIntent(
            context: Context,
            position: Int,
            title: String,
            instalments: ArrayList<FeeTransaction>
        ): Intent {
            return Intent(context, PaymentsListingActivity::class.java).apply {
                putExtra("EXTRA_POSITION", position)
                putExtra("EXTRA_TITLE", title)
                putParcelableArrayListExtra("EXTRA_INSTALMENTS", instalments)
            }
        }
    }

    /**
     * Returns null, so the base class is given no presenter from this method; the injected
     * presenter is wired separately in setupPresenter.
     */
    override fun getPresenter(): BasePresenter<*>? {
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any of the payment screens started from here closes this listing with RESULT_OK
        if (requestCode == 4521
            || requestCode == 13222
            || requestCode == 776
            || requestCode == 991
        ) {
            // resultCode is not checked, so returning from any of these request codes closes this
            // listing, even when the child screen was cancelled.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payments_listing)
        setSupportActionBar(toolbar)
        // The title extra is optional, and the Up arrow is enabled only when a title is supplied.
        if (intent.hasExtra("EXTRA_TITLE")) {
            supportActionBar?.title = intent.getStringExtra("EXTRA_TITLE")
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        setupPresenter()

        if (intent.hasExtra("EXTRA_INSTALMENTS")) {
            instalments = intent.getParcelableArrayListExtra("EXTRA_INSTALMENTS")
        }

        // The time zone is GMT, so a dueDate string is parsed as a GMT instant before it is
        // compared with the current time in showUpcomingDetails.
        dateFormat = SimpleDateFormat(getString(R.string.date_format_Z_gmt), Locale.ENGLISH)
        dateFormat?.timeZone = TimeZone.getTimeZone("GMT")

        // If EXTRA_POSITION is absent, the adapter receives -1.
        val adapter = InstalmentsAdapter(intent.getIntExtra("EXTRA_POSITION", -1))
        adapter.setListener(object : InstalmentsAdapter.OnItemClickListener {
            override fun onItemClick(feeTransaction: FeeTransaction) {
                try {
                    // The checks run in order. A paid instalment gets the paid sheet whatever the
                    // role. An unpaid one gets the tutor sheet with edit, record and reminder
                    // actions when isTutor is true, and otherwise the student sheet with the pay
                    // actions.
                    when {
                        feeTransaction.isPaid == AppConstants.YesNo.YES.value -> {
                            setupPaidBottomSheet()
                            showPaidDetails(feeTransaction)
                            paidDialog?.show()
                        }
                        presenter.isTutor() -> {
                            setupUnpaidBottomSheet()
                            showUpcomingDetails(feeTransaction)
                            unpaidDialog?.show()
                        }
                        else -> {
                            setupUnpaidBottomSheet()
                            showUnpaidDetails(feeTransaction)
                            unpaidDialog?.show()
                        }
                    }
                } catch (ex: ParseException) {
                    ex.printStackTrace()
                }
            }
        })
        // The adapter is filled once from the Intent and is never refreshed here. After a change,
        // this screen closes with RESULT_OK instead of reloading.
        adapter.items.addAll(instalments)
        adapter.notifyDataSetChanged()
        rvInstalments.layoutManager = LinearLayoutManager(this)
        rvInstalments.adapter = adapter
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // shouldFinish is true only after the EzCred row was tapped, so the first resume after
        // that tap finishes the activity.
        if (shouldFinish) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onPaymentsLoaded(data: PaymentsResponseModel.Data.ResponseData?) {}

    override fun onPaymentsEmpty() {}

    private fun setupPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    /**
     * Each tap creates a new dialog and inflates a fresh layout, replacing the previous paidDialog
     * reference.
     */
    private fun setupPaidBottomSheet() {
        paidDialog = BottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.layout_bottom_sheet_paid_details, null)
        tvName = sheetView.findViewById(R.id.tv_name)
        tvInstallment = sheetView.findViewById(R.id.tv_installment)
        tvPaymentMode = sheetView.findViewById(R.id.tv_payment_mode)
        tvAmount = sheetView.findViewById(R.id.tv_amount)
        tvReceiptDate = sheetView.findViewById(R.id.tv_receipt_date)
        tvNotes = sheetView.findViewById(R.id.tv_notes)
        tvDownloadReceipt = sheetView.findViewById(R.id.tv_download_receipt)
        tvViewRecord = sheetView.findViewById(R.id.tv_view_record)
        paidDialog?.setContentView(sheetView)
    }

    private fun setupUnpaidBottomSheet() {
        unpaidDialog = BottomSheetDialog(this)
        val sheetView =
            layoutInflater.inflate(R.layout.layout_bottom_sheet_unpaid_upcoming_details, null)
        tvName = sheetView.findViewById(R.id.tv_name)
        llEdit = sheetView.findViewById(R.id.ll_edit)
        tvInstallment = sheetView.findViewById(R.id.tv_installment)
        tvDate = sheetView.findViewById(R.id.tv_date)
        tvAmount = sheetView.findViewById(R.id.tv_amount)
        tvDueDate = sheetView.findViewById(R.id.tv_due_date)
        tvNotes = sheetView.findViewById(R.id.tv_notes)
        tvRecordPayment = sheetView.findViewById(R.id.tv_record_payment)
        tvSendReminder = sheetView.findViewById(R.id.tv_send_reminder)
        tvPayFees = sheetView.findViewById(R.id.tv_pay_fees)
        llPayFeesWithEzCred = sheetView.findViewById(R.id.ll_pay_fees_with_ez_cred)
        unpaidDialog?.setContentView(sheetView)
    }

    private fun downloadReceipt(transaction: FeeTransaction) {
        // There are three outcomes. An empty or null receiptUrl shows an error. With the storage
        // permission granted, the download service is started with the URL nested inside a Bundle
        // under "param_bundle". Without it, permissions are requested with request code 3 and no
        // download starts on this tap.
        if (!TextUtils.isEmpty(transaction.receiptUrl)) {
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val downloadServiceIntent = Intent(this, DownloadPaymentReceiptService::class.java)
                val bundle = Bundle()
                bundle.putString(
                    "param_download_url",
                    transaction.receiptUrl
                )
                downloadServiceIntent.putExtra(
                    "param_bundle",
                    bundle
                )
                startService(downloadServiceIntent)
                showToast("Receipt is being downloaded!!\nCheck notification")
            } else {
                val cs = presenter.getPermissionRequests(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                askPermissions(3, *cs)
            }
        } else {
            showError("Receipt not available currently !!")
        }
    }

    private fun showPaidDetails(transaction: FeeTransaction) {
        // A student sees the transaction name and "Installment - n". A tutor sees the student's
        // name, with the transaction name put before the number, for example "Term 1 Installment -
        // 2".
        if (!presenter.isTutor()) {
            tvName?.text = transaction.transactionName
            tvInstallment?.text = String.format(
                Locale.ENGLISH,
                "Installment - %d",
                transaction.instalmentNumber
            )
        } else {
            tvName?.text = transaction.student.name
            tvInstallment?.text = String.format(
                Locale.ENGLISH,
                "%s Installment - %d",
                transaction.transactionName,
                transaction.instalmentNumber
            )
        }
        tvPaymentMode?.text = String.format(Locale.ENGLISH, "Paid by %s", transaction.paymentMode)
        // The shown amount is derived from discountedAmount, taxType and taxValue by
        // DateUtils2.calculateAmount. It is printed with two decimals after the rupee_symbol
        // string, so a result of 1180.0 shows as the symbol followed by "1180.00".
        val amount = DateUtils2.calculateAmount(
            transaction.discountedAmount,
            transaction.taxType,
            transaction.taxValue
        )
        tvAmount?.text = String.format(
            Locale.ENGLISH,
            "%s%.2f",
            getString(R.string.rupee_symbol),
            amount
        )
        // receiptDate is converted from the GMT pattern to the day/month/year slash pattern.
        tvReceiptDate?.text = DateUtils2.convertDateFormat(
            transaction.receiptDate,
            getString(R.string.date_format_Z_gmt),
            getString(R.string.date_format_day_month_year_slash)
        )
        // The Notes line is hidden when remarks is null or empty; otherwise it reads "Notes: "
        // followed by the remarks.
        if (!TextUtils.isEmpty(transaction.remarks)) {
            tvNotes?.visibility = View.VISIBLE
            tvNotes?.text = String.format(Locale.ENGLISH, "%s%s", "Notes: ", transaction.remarks)
        } else {
            tvNotes?.visibility = View.GONE
        }
        tvDownloadReceipt?.setOnClickListener {
            if (presenter.isTutor()) {
                downloadReceipt(transaction)
            } else {
                downloadReceipt(transaction)
            }
            paidDialog?.dismiss()
        }
        // View record is shown only to tutors. It opens the instalments screen with a FeeRecord
        // whose only field set is id = userFeeId, using request code 13222, which closes this
        // listing when the user returns.
        if (!presenter.isTutor()) {
            tvViewRecord?.visibility = View.GONE
        } else {
            tvViewRecord?.visibility = View.VISIBLE
            tvViewRecord?.setOnClickListener {
                val record = FeeRecord()
                record.id = transaction.userFeeId
                val intent = Intent(this, PaymentsInstallmentsActivity::class.java)
                intent.putExtra("param_fee_record", record)
                startActivityForResult(intent, 13222)
                paidDialog?.dismiss()
            }
        }
    }

    /**
     * This is the student's sheet for an unpaid instalment. It hides the tutor-only edit, record
     * and reminder controls and the relative date line.
     */
    private fun showUnpaidDetails(transaction: FeeTransaction) {
        tvName?.text = transaction.transactionName
        tvInstallment?.text = String.format(
            Locale.ENGLISH,
            "Installment - %d",
            transaction.instalmentNumber
        )
        tvDate?.visibility = View.GONE
        val amount = DateUtils2.calculateAmount(
            transaction.discountedAmount,
            transaction.taxType,
            transaction.taxValue
        )
        tvAmount?.text = String.format(
            Locale.ENGLISH,
            "%s%.2f",
            getString(R.string.rupee_symbol),
            amount
        )
        tvDueDate?.text = DateUtils2.convertDateFormat(
            transaction.dueDate,
            getString(R.string.date_format_Z_gmt),
            getString(R.string.date_format_day_month_year_slash)
        )
        if (!TextUtils.isEmpty(transaction.remarks)) {
            tvNotes?.visibility = View.VISIBLE
            tvNotes?.text = String.format(Locale.ENGLISH, "%s%s", "Notes: ", transaction.remarks)
        } else {
            tvNotes?.visibility = View.GONE
        }
        llEdit?.visibility = View.GONE
        tvRecordPayment?.visibility = View.GONE
        tvSendReminder?.visibility = View.GONE
        tvPayFees?.text = "Pay Fees"

        // When EzCred EMI is active, the plain button is relabelled "Pay Full Fees" and the EzCred
        // row is shown. That row sets shouldFinish before checking isActive, so the next resume
        // closes the screen whether or not fetchInstalment was called.
        if (transaction.ezEMIActive == AppConstants.YesNo.YES.value) {
            tvPayFees?.text = "Pay Full Fees"
            llPayFeesWithEzCred?.visibility = View.VISIBLE
            llPayFeesWithEzCred?.setOnClickListener {
                unpaidDialog?.dismiss()
                shouldFinish = true
                if (transaction.isActive == AppConstants.YesNo.YES.value) {
                    presenter.fetchInstalment(transaction.id)
                } else {
                    showError("You can pay fees for active instalments only!")
                }
            }
        } else
            llPayFeesWithEzCred?.visibility = View.GONE

        tvPayFees?.visibility = View.VISIBLE
        // Only an active instalment can be paid. It is sent to PayFeeActivity as a one-element
        // list under PARAM_TRANSACTIONS with request code 776, and the sheet is dismissed in both
        // cases.
        tvPayFees?.setOnClickListener {
            if (transaction.isActive == AppConstants.YesNo.YES.value) {
                val intent = Intent(this, PayFeeActivity::class.java)
                val list = ArrayList<FeeTransaction>()
                list.add(transaction)
                intent.putParcelableArrayListExtra(
                    "PARAM_TRANSACTIONS",
                    list
                )
                startActivityForResult(intent, 776)
            } else {
                showError("You can pay fees for active instalments only!")
            }
            unpaidDialog?.dismiss()
        }
    }

    /**
     * This is the tutor's sheet for an unpaid instalment. It shows the student's name, a relative
     * due date, and the edit, record payment and send reminder actions, and it hides Pay Fees.
     */
    private fun showUpcomingDetails(transaction: FeeTransaction) {
        tvName?.text = transaction.student.name
        tvInstallment?.text = String.format(
            Locale.getDefault(),
            "%s Installment - %d",
            transaction.transactionName,
            transaction.instalmentNumber
        )
        if (tvDate != null)
            // The result is relative to now at day resolution. A due date three days ahead reads
            // as, for example, "In 3 days", and a past one reads as "3 days ago". If dueDate does
            // not match the pattern, parse throws, and the click handler in onCreate catches it.
            tvDate!!.text = DateUtils.getRelativeTimeSpanString(
                dateFormat?.parse(transaction.dueDate)!!.time,
                System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS
            )
        // Here the tax value comes from presenter.getTaxValue(), unlike the paid and student
        // sheets, which pass the transaction's own taxValue.
        val amount = DateUtils2.calculateAmount(
            transaction.discountedAmount,
            transaction.taxType,
            presenter.getTaxValue()
        )
        tvAmount?.text = String.format(
            Locale.getDefault(),
            "%s%.2f",
            getString(R.string.rupee_symbol),
            amount
        )
        tvDueDate?.text = DateUtils2.convertDateFormat(
            transaction.dueDate,
            getString(R.string.date_format_Z_gmt),
            getString(R.string.date_format_day_month_year_slash)
        )
        if (!TextUtils.isEmpty(transaction.remarks)) {
            tvNotes?.visibility = View.VISIBLE
            tvNotes?.text = String.format(
                Locale.getDefault(),
                "%s%s",
                "Notes: ",
                transaction.remarks
            )
        } else {
            tvNotes?.visibility = View.GONE
        }
        // Edit opens the same instalments screen as View record, with only the FeeRecord id set
        // from userFeeId, under request code 13222.
        llEdit?.setOnClickListener {
            val record = FeeRecord()
            record.id = transaction.userFeeId
            val intent = Intent(this, PaymentsInstallmentsActivity::class.java)
            intent.putExtra("param_fee_record", record)
            startActivityForResult(intent, 13222)
            unpaidDialog?.dismiss()
        }
        // Only an active instalment can be recorded. It opens RecordPaymentActivity with request
        // code 4521, whose return closes this listing.
        tvRecordPayment?.setOnClickListener {
            if (transaction.isActive == AppConstants.YesNo.YES.value) {
                val intent = Intent(this, RecordPaymentActivity::class.java)
                intent.putExtra("param_fee_transaction", transaction)
                startActivityForResult(intent, 4521)
            } else {
                showError("Make Instalment active first!")
            }
            unpaidDialog?.dismiss()
        }
        // The reminder goes through the presenter with the fee id, the transaction id and the
        // tutor id. The sheet closes, but this screen stays open.
        tvSendReminder?.setOnClickListener {
            if (transaction.isActive == AppConstants.YesNo.YES.value) {
                presenter.sendReminder(
                    transaction.userFeeId,
                    transaction.id,
                    presenter.getTutorId()
                )
            } else {
                showError("Make Instalment active first!")
            }
            unpaidDialog?.dismiss()
        }
        tvPayFees?.visibility = View.GONE
    }
}
