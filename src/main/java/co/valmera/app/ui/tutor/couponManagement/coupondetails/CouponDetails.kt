/*
 * Shows one coupon's details and lets the tutor change its status, delete it, edit its limits and
 * move to related screens. The coupon code and an editable flag arrive as intent extras, and the
 * injected presenter loads the details. onCouponDetailsLoaded then fills the views, sets the
 * status flags and the cached amount, course filter and coupon type that the click handlers read.
 * Each edit sheet, the status dialog and the delete dialog call the presenter. Its callbacks
 * onCouponUpdated and onCouponStatusUpdated close the matching sheet, show a toast and reload the
 * details, so the screen always redraws from fresh data.
 */
package co.valmera.app.ui.tutor.couponManagement.coupondetails

import co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection
import co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses.CouponSelectedCourses
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.analytics.AnalyticsHelper
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.dialogs.message.MessageDialog
import co.valmera.app.ui.tutor.coupons.details.CouponDetailsPresenter
import co.valmera.app.ui.tutor.coupons.details.CouponDetailsView
import co.valmera.app.ui.tutor.coupons.models.CouponActionResponse
import co.valmera.app.ui.tutor.coupons.models.CouponDetailsResponse
import co.valmera.app.utils.ErrorLogger as DrawableUtils
import co.valmera.app.utils.ImageLoader
import co.valmera.app.utils.ShareHelper
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponHistory
import co.valmera.app.ui.tutor.couponManagement.couponStudentDetails.CouponStudentDetails
import co.valmera.app.ui.tutor.couponManagement.couponUsageDetails.CouponUsageDetails
import co.valmera.gca.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class CouponDetails : BaseActivity(), CouponDetailsView {

    /**
     * Set from the intent in onCreate and onNewIntent. Passed to the presenter on every load and
     * update, and to every screen opened from here.
     */
    private var couponCode: String? = null
    /**
     * Null until the first details load. After that it is true only when the status label is
     * exactly "ACTIVE". The delete and status-toggle handlers branch on it.
     */
    var activeStatus: Boolean? = null
    /**
     * True when the label is "EXPIRED" or "EXHAUSTED". It only hides actions in
     * onCouponDetailsLoaded.
     */
    private var expiredOrExhausted: Boolean? = null
    private var comingSoon: Boolean? = null
    private var inactive: Boolean? = null
    /**
     * Amount text from the last load. It is shown in each edit sheet and passed to the share
     * helper.
     */
    var couponAmount: String? = null
    private var minOrderValue: String? = null
    /**
     * Each sheet field is replaced by a fresh dialog every time its show method runs.
     * onCouponUpdated dismisses whichever one matches the finished action.
     */
    var usageLimitSheet: BottomSheetDialog? = null
    var usagePerStudentSheet: BottomSheetDialog? = null
    var minOrderSheet: BottomSheetDialog? = null
    /**
     * Either "All" or "Few", derived from the assigned-courses count. It picks which course screen
     * opens.
     */
    var courseFilter: String? = null
    /**
     * Either "Private" or "Public", derived from the coupon type name. It picks which student
     * screen opens.
     */
    var couponType: String? = null
    /**
     * Gates every edit action and the Edit menu item. When false, the limit rows only show a
     * toast.
     */
    private var isEditable: Boolean = false

    @Inject
    lateinit var presenter: CouponDetailsPresenter<CouponDetailsView>

    /**
     * The order matters here: the layout is set first so the toolbar and views exist, then
     * injection attaches the presenter before the first load call uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(co.valmera.gca.R.layout.coupon_details)
        injectDependencies()
        setupToolbar()

        couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        isEditable = intent.getBooleanExtra("PARAM_IS_EDITABLE", false)
        // The load is asynchronous in effect. Views stay at their layout defaults until
        // onCouponDetailsLoaded runs.
        presenter.loadCouponDetails(couponCode)

        val viewHistory = findViewById<TextView>(R.id.tv_viewHistory)
        val shareWhatsapp = findViewById<LinearLayout>(R.id.ll_shareWhatsapp)
        val shareCoupon = findViewById<RelativeLayout>(R.id.ll_shareCoupon)
        val makeInactive = findViewById<RelativeLayout>(R.id.ll_makeInactive)
        val usageTillDate = findViewById<LinearLayout>(R.id.tv_usageTillDate)
        val totalStudents = findViewById<LinearLayout>(R.id.tv_total_students)
        val assignedCourses = findViewById<LinearLayout>(R.id.ll_assignedcourses)
        val minimumOrderValue = findViewById<LinearLayout>(R.id.ll_minimumOrderValue)
        val couponUsageLimit = findViewById<LinearLayout>(R.id.couponUsageLimit)
        val usagePerStudent = findViewById<LinearLayout>(R.id.usagePerStudent)
        val deleteCoupon = findViewById<LinearLayout>(R.id.deleteLayout)

        viewHistory.setOnClickListener {
            val intent = Intent(this, CouponHistory::class.java)
            intent.putExtra("PARAM_COUPON_CODE", couponCode)
            startActivity(intent)
        }

        // When activeStatus is false or still null, the dialog offers to make the coupon active.
        // Only a loaded "ACTIVE" status offers to make it inactive.
        makeInactive.setOnClickListener {
            if (activeStatus == true) {
                showStatusChangeDialog(false)
            } else {
                showStatusChangeDialog(true)
            }
        }

        shareCoupon.setOnClickListener {
            showToast("Coming Soon")
        }

        // The message joins the app name, a store text and the organisation code. The share helper
        // receives the coupon amount and code separately.
        shareWhatsapp.setOnClickListener {
            val message =
                getString(com.razorpay.R.string.app_name) + " App : http://apps.example/app/store?orgCode=" + getString(
                    R.string.valmera_org_code
                )
            ShareHelper.getInstance().shareOnWhatsApp(this, message, couponAmount, couponCode)
        }

        usageTillDate.setOnClickListener {
            val intent = Intent(this, CouponUsageDetails::class.java)
            intent.putExtra("PARAM_COUPON_CODE", couponCode)
            startActivity(intent)
        }

        // A "Public" coupon opens the student selection screen in details mode. Any other type
        // opens the student details list with the code and edit flag.
        totalStudents.setOnClickListener {
            if (couponType == "Public") {
                val intent = Intent(this, CouponStudentSelection::class.java)
                intent.putExtra("COUPON_DETAILS_SCREEN", true)
                startActivity(intent)
            } else {
                val intent = Intent(this, CouponStudentDetails::class.java)
                intent.putExtra("PARAM_COUPON_CODE", couponCode)
                intent.putExtra("PARAM_IS_EDITABLE", isEditable)
                startActivity(intent)
            }
        }

        // When all courses apply, the course details screen gets the minimum cart value. Otherwise
        // the selected-courses screen gets the code and edit flag.
        assignedCourses.setOnClickListener {
            if (courseFilter == "All") {
                val intent = Intent(this, CouponCourseDetails::class.java)
                intent.putExtra("PARAM_COUPON_TYPE", "COUPON_DETAILS_SCREEN")
                intent.putExtra("PARAM_MINIMUM_CART_VALUE", minOrderValue)
                startActivity(intent)
            } else {
                val intent = Intent(this, CouponSelectedCourses::class.java)
                intent.putExtra("PARAM_COUPON_CODE", couponCode)
                intent.putExtra("PARAM_IS_EDITABLE", isEditable)
                startActivity(intent)
            }
        }

        // The sheet must be built by showMinOrderSheet before show() is called, because the field
        // holds null or an old dialog until then. The same order applies to the two handlers
        // below.
        minimumOrderValue.setOnClickListener {
            if (isEditable) {
                showMinOrderSheet(couponAmount)
                minOrderSheet?.show()
            } else {
                showToast("This coupon was created by some other tutor!")
            }
        }

        usagePerStudent.setOnClickListener {
            if (isEditable) {
                showUsagePerStudentSheet(couponAmount)
                usagePerStudentSheet?.show()
            } else {
                showToast("This coupon was created by some other tutor!")
            }
        }

        couponUsageLimit.setOnClickListener {
            if (isEditable) {
                showUsageLimitSheet(couponAmount)
                usageLimitSheet?.show()
            } else {
                showToast("This coupon was created by some other tutor!")
            }
        }

        // A click before the first load does nothing, because activeStatus is still null. An
        // active coupon gets the refusal dialog, and any other loaded status gets the
        // confirmation.
        deleteCoupon.setOnClickListener {
            activeStatus?.let {
                if (it)
                    showCannotDeleteDialog()
                else
                    showDeleteConfirmation()
            }
        }
    }

    /**
     * DELETE calls the presenter and then starts the listing screen straight away, without waiting
     * for the delete result. The result callback still runs and reloads details for this code.
     */
    private fun showDeleteConfirmation() {
        AlertDialog.Builder(this).setMessage("Are you sure you want to delete the coupon code $couponCode?")
            .setCancelable(false).setNegativeButton("CANCEL") { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(
                "DELETE"
            ) { dialog, _ ->
                try {
                    AnalyticsHelper.logEvent(this, hashMapOf<String, Any>("ACTION" to "Coupon code delete","couponCode" to couponCode.toString()))
                } catch (e: Exception) {
                    // analytics failures must not block the deletion
                }

                // The analytics call sits in its own try block before this, so a logging failure
                // cannot stop this call from being reached.
                presenter.deleteCoupon(couponCode)
                val intent = Intent(this, CouponListing::class.java)
                startActivity(intent)
                dialog?.dismiss()
            }.create().takeIf { !it.isShowing }?.show()
    }

    /**
     * isActive is the target state. It picks the wording ("active"/"inactive", shown uppercased on
     * the button) and is passed to the presenter.
     */
    private fun showStatusChangeDialog(isActive: Boolean) {
        val status = if (isActive) "active" else "inactive"
        AlertDialog.Builder(this).setMessage("Are you sure you want to make coupon code $couponCode $status?")
            .setCancelable(false).setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(
                "Make ${status.uppercase(Locale.getDefault())}"
            ) { dialog, _ ->
                presenter.changeCouponStatus(couponCode, isActive)
                dialog?.dismiss()
            }.create().takeIf { !it.isShowing }?.show()
    }

    /**
     * Builds a new overall-usage-limit sheet but does not show it. The caller shows it. The
     * current limit is read back from the on-screen count text, not from stored data.
     */
    private fun showUsageLimitSheet(couponAmount: String?) {
        usageLimitSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.coupon_bottomsheet_editoverallusage, null)
        usageLimitSheet?.setContentView(view)

        // Setting the peek height to the full display height makes the sheet open fully expanded
        // instead of half-collapsed.
        val behavior = usageLimitSheet?.behavior
        if (behavior != null) {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val height = displayMetrics.heightPixels
            behavior.setPeekHeight(height, false)
        }

        val save = view.findViewById<Button>(R.id.tvSave)
        val value = view.findViewById<EditText>(R.id.value)
        val amount = view.findViewById<TextView>(R.id.amount)
        val couponCodeTextView = view.findViewById<TextView>(R.id.couponCode)
        val unlimitedCheckbox = view.findViewById<CheckBox>(R.id.unlimitedCheckbox)
        val tvUnlimited = view.findViewById<TextView>(R.id.tvUnlimited)
        // This view belongs to the activity layout, not the sheet, so it is looked up on the
        // activity.
        val couponUsageLimitText = findViewById<TextView>(R.id.number_couponUsageLimit)

        // The text "No Limit" (any case) starts the sheet in unlimited mode: the checkbox is
        // checked and the field is locked with the word "Unlimited". Any other text is copied into
        // the field to edit.
        if (couponUsageLimitText.text.toString().equals("No Limit", true)) {
            value.setText("Unlimited")
            disableView(value)
            unlimitedCheckbox.isChecked = true
        } else {

            value.setText(findViewById<TextView>(R.id.number_couponUsageLimit).text.toString())
            enableView(value)
        }

        // Moves the cursor to the end of the prefilled text.
        value.setSelection(value.text.length)

        tvUnlimited.setOnClickListener { unlimitedCheckbox.isChecked = !unlimitedCheckbox.isChecked }

        // Unchecking clears the field, so the user must type a new number instead of saving the
        // word "Unlimited".
        unlimitedCheckbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                value.setText("Unlimited")
                disableView(value)
            } else {
                value.setText("")
                enableView(value)
            }
        }

        amount.text = couponAmount
        couponCodeTextView.text = couponCode

        // With the box unchecked, the text must be non-blank and pass validateUsageLimit before it
        // is sent. For example, typing 10 while usage per student shows 3 passes and sends 10.
        save.setOnClickListener {
            if (!unlimitedCheckbox.isChecked) {
                val usageLimitText = value.text.toString()
                if (usageLimitText.trim().isNotEmpty()) {
                    if (validateUsageLimit(value.text.toString().toInt())) {
                        presenter.updateCouponUsageLimit(couponCode, value.text.toString().toInt())
                    }
                } else {
                    showToast("Coupon usage limit should not be empty")
                }
            } else {
                // -1 is the value sent to mean no overall limit. It skips validation entirely.
                presenter.updateCouponUsageLimit(couponCode, -1)
            }
        }

        view.findViewById<ImageView>(R.id.tvCross).setOnClickListener {
            usageLimitSheet?.dismiss()
        }

    }

    /**
     * enableView and disableView switch all four flags together, so the field cannot gain focus or
     * take input while locked.
     */
    private fun enableView(view: View) {
        view.isEnabled = true
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.isClickable = true
    }

    private fun disableView(view: View) {
        view.isEnabled = false
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        view.isClickable = false
    }

    /**
     * Compares the requested overall limit with the usage-per-student count shown on screen. If
     * that count reads "No Limit", any finite overall limit is rejected. A zero limit is rejected.
     * So is a limit below the per-student value: for example, limit 2 with per-student 3 fails
     * because 3 > 2.
     */
    private fun validateUsageLimit(usageLimit: Int): Boolean {
        val usagePerStudent = findViewById<TextView>(R.id.number_usagePerStudent).text.toString()

        if (usagePerStudent.trim().equals("No Limit", true)) {
            showToast("Coupon usage limit should not be lesser than Usage per student")
            return false
        } else if (usageLimit == 0) {
            showToast("Coupon usage limit should not be 0")
            return false
        } else if (findViewById<TextView>(R.id.number_usagePerStudent).text.toString()
                .toInt() > usageLimit
        ) {
            showToast("Coupon usage limit should not be lesser than Usage per student")
            return false
        }
        return true
    }

    /**
     * Rejects only zero and accepts every other whole number, including negatives.
     */
    private fun validateMinOrderValue(minCartValue: Int): Boolean {
        if (minCartValue == 0) {
            showToast("Minimum order value should not be 0")
            return false
        }
        return true
    }

    /**
     * Mirror of validateUsageLimit. Zero is rejected first. An overall limit of "No Limit" accepts
     * any per-student value. Otherwise the per-student value may not exceed the limit: for
     * example, limit 4 with per-student 5 fails because 4 < 5.
     */
    private fun validateUsagePerStudent(usagePerStudent: Int): Boolean {

        if (usagePerStudent == 0) {
            showToast("Usage per student should not be 0")
            return false
        }

        val usageLimitValue = findViewById<TextView>(R.id.number_couponUsageLimit).text.toString()

        if (usageLimitValue.trim().equals("No Limit", true)) {
            return true
        } else if (findViewById<TextView>(R.id.number_couponUsageLimit).text.toString()
                .toInt() < usagePerStudent
        ) {
            showToast("Usage per student should not be greater than Coupon usage limit")
            return false
        }
        return true
    }

    /**
     * Always opens the coupon listing and finishes this screen, instead of returning to whatever
     * screen came before.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, CouponListing::class.java))
        finish()
    }

    /**
     * Same structure as showUsageLimitSheet, but prefilled from the usage-per-student count and
     * saved through updateUsagePerStudent.
     */
    private fun showUsagePerStudentSheet(couponAmount: String?) {
        usagePerStudentSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.coupon_botomsheet_edit_usageperstudent, null)
        usagePerStudentSheet?.setContentView(view)

        val behavior = usagePerStudentSheet?.behavior
        if (behavior != null) {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val height = displayMetrics.heightPixels
            behavior.setPeekHeight(height, false)
        }

        val save = view.findViewById<Button>(R.id.tvSave)
        val value = view.findViewById<EditText>(R.id.value)
        val amount = view.findViewById<TextView>(R.id.amount)
        val couponCodeTextView = view.findViewById<TextView>(R.id.couponCode)
        val unlimitedCheckbox = view.findViewById<CheckBox>(R.id.unlimitedCheckbox)
        val tvUnlimited = view.findViewById<TextView>(R.id.tvUnlimited)

        amount.text = couponAmount
        couponCodeTextView.text = couponCode


        // "No Limit" on screen starts the sheet checked and locked. Otherwise the current number
        // is copied in for editing.
        if (findViewById<TextView>(R.id.number_usagePerStudent).text.toString()
                .equals("No Limit", true)
        ) {
            value.setText("Unlimited")
            disableView(value)
            unlimitedCheckbox.isChecked = true
        } else {
            value.setText(findViewById<TextView>(R.id.number_usagePerStudent).text.toString())
            enableView(value)
        }

        tvUnlimited.setOnClickListener { unlimitedCheckbox.isChecked = !unlimitedCheckbox.isChecked }

        value.setSelection(value.text.length)

        unlimitedCheckbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                value.setText("Unlimited")
                disableView(value)
            } else {
                value.setText("")
                enableView(value)
            }
        }




        // A finite value must be non-blank and pass validateUsagePerStudent. An unlimited value
        // has its own rule below.
        save.setOnClickListener {
            if (!unlimitedCheckbox.isChecked) {
                if (value.text.toString().trim().isNotEmpty()) {
                    if (validateUsagePerStudent(value.text.toString().toInt())) {
                        presenter.updateUsagePerStudent(
                            couponCode,
                            value.text.toString().toInt()
                        )
                    }
                } else {
                    showToast("Usage per student should not be empty")
                }
            } else {
                // Unlimited per-student use (sent as -1) is accepted only when the overall limit
                // is also "No Limit". Otherwise it would exceed a finite overall limit, so only
                // the toast appears.
                val usageLimitValue = findViewById<TextView>(R.id.number_couponUsageLimit).text.toString()
                if(usageLimitValue.trim().equals("No Limit",true))
                    presenter.updateUsagePerStudent(
                        couponCode,
                        -1
                    )
                else {
                    showToast("Usage per student should not be greater than Coupon usage limit")
                }
            }
        }

        view.findViewById<ImageView>(R.id.tvCross).setOnClickListener {
            usagePerStudentSheet?.dismiss()
        }

    }

    /**
     * Builds the minimum-order-value sheet prefilled from the on-screen count. This sheet has no
     * unlimited option.
     */
    private fun showMinOrderSheet(couponAmount: String?) {
        minOrderSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.coupon_botomsheet_edit_minimumordervalue, null)
        minOrderSheet?.setContentView(view)

        val behavior = minOrderSheet?.behavior
        if (behavior != null) {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val height = displayMetrics.heightPixels
            behavior.setPeekHeight(height, false)
        }

        val value = view.findViewById<EditText>(R.id.value)
        val amount = view.findViewById<TextView>(R.id.amount)
        val couponCodeTextView = view.findViewById<TextView>(R.id.couponCode)
        val save = view.findViewById<Button>(R.id.tvSave)

        amount.text = couponAmount
        couponCodeTextView.text = couponCode
        value.setText(findViewById<TextView>(R.id.number_minimumOrderValue).text.toString())
        value.setSelection(value.text.length)

        // Blank input only shows a toast. Otherwise the text is parsed as a whole number for the
        // zero check and then sent to the presenter as a float.
        save.setOnClickListener {
            if (!value.text.toString().isBlank()) {
                if (validateMinOrderValue(value.text.toString().toInt())) {
                    presenter.updateMinOrderValue(couponCode, value.text.toString().toFloat())
                }
            } else {
                showToast("Minimum order value should not be empty")
            }
        }

        view.findViewById<ImageView>(R.id.tvCross).setOnClickListener {
            minOrderSheet?.dismiss()
        }
    }

    /**
     * Reuses a single-option menu and renames its item to "Edit". onPrepareOptionsMenu decides
     * whether that item is visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        val item = menu.findItem(R.id.option_1)
        item.title = "Edit"

        return true
    }

    /**
     * When the activity is reused for another coupon, the code and edit flag are re-read and the
     * details reloaded. A null intent gives a null code and a non-editable screen.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        this.couponCode = intent?.getStringExtra("PARAM_COUPON_CODE")
        this.isEditable = intent?.getBooleanExtra("PARAM_IS_EDITABLE", false) == true
        presenter.loadCouponDetails(couponCode)
    }

    /**
     * The toolbar up arrow goes through onBackPressed, so it also lands on the listing. Edit opens
     * the discount-type screen in edit mode for this code.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            item.itemId == android.R.id.home -> {
                onBackPressed()
                true
            }
            item.itemId == R.id.option_1 -> {
                val intent = Intent(this, CouponCreateDiscountType::class.java)
                intent.putExtra("PARAM_EDIT_COUPON", true)
                intent.putExtra("PARAM_COUPON_CODE", couponCode)
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The Edit item is shown only for editable coupons.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val item = menu?.findItem(R.id.option_1)
        item?.isVisible = isEditable
        return true
    }

    /**
     * Shown when delete is pressed on an active coupon. Both listener callbacks are empty, so the
     * dialog triggers no further action here.
     */
    private fun showCannotDeleteDialog() {
        val dialog = MessageDialog(
            this,
            1,
            R.drawable.ic_close_cross_red_circle,
            "Cannot delete coupon",
            "Your coupon code is active and visible to students. Please make it inactive and then delete it.",
            "OKAY",
            object : MessageDialog.ConfirmListener {
                override fun positiveBtnClick(which: Int) {
                }

                override fun negativeBtnClick(which: Int) {
                }
            },
            false,
            ""
        )
        dialog.setCancelable(false)
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    /**
     * Must run before any presenter call. setView registers this activity to receive the
     * presenter's callbacks.
     */
    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    /**
     * The same toolbar view is given the back icon and then set as the action bar, so the up arrow
     * and the title apply to it.
     */
    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(co.valmera.gca.R.drawable.ic_arrow_back)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Coupon Details"
    }

    /**
     * Formats epoch milliseconds in the default locale and time zone as abbreviated month,
     * two-digit day and 12-hour time with an AM/PM marker.
     */
    fun formatDate(milliseconds: Long): String {
        val date = Date(milliseconds)
        val dateFormat = SimpleDateFormat("MMM dd, hh:mm aa", Locale.getDefault())
        return dateFormat.format(date)
    }

    /**
     * Takes a numeric millisecond string and returns its formatted date. Null input returns null,
     * which leaves the target text empty.
     */
    fun formatTimestamp(timstamp: String?): String? {
        return if (timstamp != null) {
            val milliseconds = timstamp.toLong()
            return formatDate(milliseconds)
        } else null
    }

    /**
     * isDelete selects which field of the response signals success. Deletes check data.success and
     * tell apart false from missing. Status changes only check that an updated coupon came back,
     * and isActive picks the success wording. Each success reloads the details.
     */
    override fun onCouponStatusUpdated(
        response: CouponActionResponse?,
        isDelete: Boolean?,
        isActive: Boolean
    ) {
        if (isDelete == true) {
            val success = response?.data?.success
            if (success != null) {
                if (success) {
                    showToast("Coupon code deleted successfully")
                    presenter.loadCouponDetails(couponCode)
                } else {
                    showToast("Something went wrong. please try again")
                }
            } else {
                showToast("Something went wrong!!")
            }
        } else {
            if (response?.data?.updatedCoupon != null) {
                if (isActive) {
                    showToast("Coupon code made active successfully")
                } else {
                    showToast("Coupon code made inactive successfully")
                }
                presenter.loadCouponDetails(couponCode)
            } else {
                showToast("Something went wrong!!")
            }
        }
    }

    /**
     * Redraws the whole screen from one response and recomputes every state flag, so it can be
     * called again after any change. The counts list is read by position: 0 usage so far, 1
     * students, 2 assigned courses, 3 minimum order, 4 overall usage limit, 5 usage per student.
     */
    override fun onCouponDetailsLoaded(response: CouponDetailsResponse?) {
        // A null response leaves every view and field as it was.
        if (response == null) return
        val data = response.data

        couponAmount = data?.amount
        val exhausted = data?.usageExhausted

        // The exhausted banner is shown with the server's text and colour, falling back to black.
        // It is hidden when that block is absent.
        if (exhausted != null) {
            findViewById<TextView>(R.id.usageExhaustedLayout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.usageExhaustedLayout).text = exhausted.text
            ImageLoader.setTextColor(
                findViewById<TextView>(R.id.usageExhaustedLayout),
                exhausted.color,
                "#000000"
            )
        } else {
            findViewById<TextView>(R.id.usageExhaustedLayout).visibility = View.GONE
        }

        data?.resetCache()
        data?.refresh()
        findViewById<TextView>(R.id.couponCreatedBy).text = data?.createdBy

        findViewById<TextView>(R.id.amountLabel).text = data?.amount
        findViewById<TextView>(R.id.studentType).text = data?.couponType?.name
        ImageLoader.setTextColor(findViewById<TextView>(R.id.studentType), data?.couponType?.color, "#99000000")

        findViewById<TextView>(R.id.couponStatus).text = data?.status?.label
        // The status pill background is tinted with the server colour, or with a fixed green when
        // the colour is missing.
        ImageLoader.tintDrawable(
            findViewById<LinearLayout>(R.id.llLabel_couponStatus).background,
            Color.parseColor(data?.status?.color ?: "#52B062")
        )

        findViewById<TextView>(R.id.couponName).text = data?.name
        findViewById<TextView>(R.id.titleCouponCode).text =
            StringBuilder().append(data?.couponCode?.prefix).append(" : ").toString()
        findViewById<TextView>(R.id.couponCode).text = data?.couponCode?.code

        // The label matches exactly and is case-sensitive. At most one of the four flags can be
        // true. A label outside these five values leaves the visibility of the action views as set
        // earlier or in the layout.
        activeStatus = data?.status?.label == "ACTIVE"
        expiredOrExhausted =
            data?.status?.label == "EXPIRED" || data?.status?.label == "EXHAUSTED"
        comingSoon = data?.status?.label == "COMING SOON"
        inactive = data?.status?.label == "INACTIVE"

        // Only the exact values "All" or "ALL" give "All". Any other value, including a missing
        // count, gives "Few".
        courseFilter =
            if (data?.counts?.get(2)?.value != "All" && data?.counts?.get(2)?.value != "ALL")
                "Few"
            else
                "All"

        // Only a type name equal to "Private", ignoring case, gives "Private". Anything else,
        // including a null name, is treated as "Public".
        couponType = if (data?.couponType?.name.toString()
                .equals("Private", true)
        ) "Private" else "Public"

        // Expired, exhausted and coming-soon coupons hide the status toggle and every share
        // option. Delete is offered only when the coupon is editable.
        if (expiredOrExhausted == true) {
            if (isEditable) {
                findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.GONE
            }

            findViewById<RelativeLayout>(R.id.ll_makeInactive).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_shareWhatsapp).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bottom_shareWhatsapp).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ll_shareCoupon).visibility = View.GONE
        }

        if (comingSoon == true) {
            if (isEditable) {
                findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.GONE
            }

            findViewById<RelativeLayout>(R.id.ll_makeInactive).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_shareWhatsapp).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bottom_shareWhatsapp).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ll_shareCoupon).visibility = View.GONE
        }

        // Active coupons show the share options for everyone. Editable ones also get the toggle,
        // labelled "Make Inactive", and delete. Pressing delete here still leads to the
        // cannot-delete dialog, because activeStatus is true.
        if (activeStatus == true) {
            if (isEditable) {
                val drawable = DrawableUtils.getDrawable(R.drawable.make_inactive, this)
                findViewById<RelativeLayout>(R.id.ll_makeInactive).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_makeinactive).background = drawable
                findViewById<TextView>(R.id.makeinactive_button).text = "Make Inactive"
                findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ll_makeInactive).visibility = View.GONE
            }
            findViewById<LinearLayout>(R.id.ll_shareWhatsapp).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bottom_shareWhatsapp).visibility = View.VISIBLE
        }

        // Inactive coupons hide sharing. Editable ones get the toggle, relabelled "Make Active",
        // and delete.
        if (inactive == true) {
            if (isEditable) {
                val drawable = DrawableUtils.getDrawable(R.drawable.make_active, this)
                findViewById<RelativeLayout>(R.id.ll_makeInactive).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_makeinactive).background = drawable
                findViewById<TextView>(R.id.makeinactive_button).text = "Make Active"
                findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.ll_makeInactive).visibility = View.GONE
                findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.GONE
            }

            findViewById<LinearLayout>(R.id.ll_shareWhatsapp).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bottom_shareWhatsapp).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ll_shareCoupon).visibility = View.GONE
        }

        // Both dates arrive as millisecond strings. An end date of "-1" means no end and is shown
        // as "Unlimited".
        findViewById<TextView>(R.id.startDateTime).text = formatTimestamp(data?.startDate)
        val endDate = data?.endDate
        findViewById<TextView>(R.id.endDateTime).text =
            if (endDate != "-1") formatTimestamp(endDate) else "Unlimited"

        findViewById<TextView>(R.id.usageTillDateText).text = data?.counts?.get(0)?.title
        findViewById<TextView>(R.id.numberUsageTillDate).text = data?.counts?.get(0)?.value

        findViewById<TextView>(R.id.totalStudentsText).text = data?.counts?.get(1)?.title
        findViewById<TextView>(R.id.number_totalStudents).text = data?.counts?.get(1)?.value

        findViewById<TextView>(R.id.assignedCoursesText).text = data?.counts?.get(2)?.title
        findViewById<TextView>(R.id.number_assignedcourses).text = data?.counts?.get(2)?.value


        // The minimum order count is also kept in a field so the course details screen can receive
        // it.
        minOrderValue = data?.counts?.get(3)?.value
        findViewById<TextView>(R.id.minOrderValueText).text = data?.counts?.get(3)?.title
        findViewById<TextView>(R.id.number_minimumOrderValue).text = data?.counts?.get(3)?.value

        findViewById<TextView>(R.id.couponUsageLimitText).text = data?.counts?.get(4)?.title
        // The edit sheets and validators later read these two texts back, so a "No Limit" value
        // here is what turns on unlimited mode there.
        findViewById<TextView>(R.id.number_couponUsageLimit).text = data?.counts?.get(4)?.value

        findViewById<TextView>(R.id.usagePerStudentText).text = data?.counts?.get(5)?.title
        findViewById<TextView>(R.id.number_usagePerStudent).text = data?.counts?.get(5)?.value
    }

    /**
     * actionType picks which sheet to close: 0 is the minimum order value, 1 the overall usage
     * limit and 2 usage per student. Any other value closes nothing. A response without an updated
     * coupon keeps the sheet open and only shows a toast.
     */
    override fun onCouponUpdated(response: CouponActionResponse?, actionType: Int) {
        if (response?.data?.updatedCoupon != null) {
            when (actionType) {
                0 -> {
                    minOrderSheet?.dismiss()
                    showToast("Minimum order value updated")
                }
                1 -> {
                    usageLimitSheet?.dismiss()
                    showToast("Coupon usage limit updated")
                }
                2 -> {
                    usagePerStudentSheet?.dismiss()
                    showToast("Usage per student updated")
                }
            }
            presenter.loadCouponDetails(couponCode)
        } else {
            showToast("Something went wrong!!")
        }
    }
}
