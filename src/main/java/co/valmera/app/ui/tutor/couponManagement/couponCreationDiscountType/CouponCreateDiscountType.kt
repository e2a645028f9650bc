/*
 * Runs the first step of creating or editing a tutor coupon, where the user picks a flat or
 * percentage discount, enters an amount, an optional cap and minimum order value, and a start and
 * end date-time. onCreate wires the views, and one shared TextWatcher re-runs updateButtonState
 * after every edit, while the date and time pickers feed startTime, endTime and startCalendar. On
 * submit, flat coupons go straight to proceedToCourseDetails, and percentage coupons first pass
 * through the presenter and return via onPercentageDiscountValidated. In edit mode the presenter
 * fetches the coupon, and onCouponDetailsFetched hands it to populateEditForm, which locks the
 * type and amount. buildCouponModel turns the fields into a CouponCreateModel that is passed as
 * JSON to CreateCoupon.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon
import co.valmera.gca.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import kotlin.math.roundToInt
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment
import co.valmera.app.ui.common.components.dialogs.TimePickerFragment
import co.valmera.app.ui.common.widgets.listeners.DateSelectionListener
import co.valmera.app.ui.common.components.listeners.TimeSetListener
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CouponPresenter
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CouponView
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.ImageLoader

/**
 * Acts as the CouponView for the injected presenter, so coupon details and percentage validation
 * results arrive through the overridden callbacks below.
 */
class CouponCreateDiscountType : BaseActivity(), CouponView {
    /**
     * Start of validity in epoch milliseconds. It is set to now on setup and on every type switch,
     * then replaced by the chosen start time or the fetched coupon's start, and buildCouponModel
     * sends it as a string.
     */
    private var startTime: Long = 0
    /**
     * End of validity in epoch milliseconds, where 0 means lifetime (checkbox checked or fetched
     * value -1). buildCouponModel sends 0 as "-1", and the submit handler compares this value with
     * startTime.
     */
    private var endTime: Long = 0
    /**
     * Date part of the last picked start date, formatted with dateFormat.
     */
    private var startDateText: String? = null
    private var endDateText: String? = null
    /**
     * Set to 1 when updateButtonState finds the form incomplete and 2 when it is complete; the
     * submit handler branches on it. It stays 0 only until onCreate first calls updateButtonState.
     */
    private var selectionState: Int = 0
    /**
     * Replaced by a new instance on each buildCouponModel call.
     */
    private var couponCreateModel: CouponCreateModel? = null
    /**
     * Created in setupDateFormat from the date_format string resource with English locale.
     */
    private var dateFormat: SimpleDateFormat? = null
    /**
     * Calendar of the current start. The end date picker opens on its day, the end time picker
     * presets one minute after it, and the start picker reuses it in edit mode. The start time
     * picker stores its own Calendar object here by reference.
     */
    private var startCalendar: Calendar = Calendar.getInstance()
    /**
     * Read from the PARAM_EDIT_COUPON extra. When true, it triggers the fetch, skips the
     * start-before-now check and adds the fetched coupon to the outgoing intent.
     */
    private var isEditMode: Boolean = false
    /**
     * Built once in setupBottomSheet and shown from the minimum order info icon.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Serializes the outgoing model and, in edit mode, the fetched coupon into intent extras.
     */
    private val gson = Gson()
    /**
     * Kept in a field so populateEditForm can detach it while checking the box from code and
     * reattach it afterwards.
     */
    private var checkedChangeListener: CompoundButton.OnCheckedChangeListener? = null
    /**
     * Coupon received in edit mode, forwarded as JSON to CreateCoupon.
     */
    private var editCouponModel: CouponListModel? = null
    /**
     * Copied into every built model; edit mode takes it from the fetched coupon and defaults to
     * true when absent.
     */
    private var isActive: Boolean = true

    /**
     * Receives this activity as its view in injectDependencies, and handles the fetch, the
     * percentage check and the time comparisons used by the pickers.
     */
    @Inject
    lateinit var presenter: CouponPresenter<CouponView>

    /**
     * Reused for every start date pick.
     */
    @Inject
    lateinit var datePickerDialogFragment: DatePickerFragment

    companion object

    /**
     * Presets the start field to the current date-time and startTime to the current millis, then
     * wires the tap targets for both pickers. The end field and its icon open the picker only
     * while the lifetime checkbox is unchecked, since a checked box means the field holds
     * "Unlimited".
     */
    private fun setupStartDateTime() {
        findViewById<EditText>(R.id.startDateTime).apply {
            val now = Calendar.getInstance()
            setText(DateUtils2.formatDate(now.time,resources.getString(R.string.date_format_date_month_year_time)))
        }

        startTime = System.currentTimeMillis()
        findViewById<EditText>(R.id.endDateTime).setOnClickListener {
            val checkBox: CheckBox = findViewById(R.id.checkbox1)
            if (!checkBox.isChecked) {
                showEndDatePicker()
            }
        }
        findViewById<ImageView>(R.id.ivEndDateTimePicker).setOnClickListener {
            val checkBox: CheckBox = findViewById(R.id.checkbox1)
            if (!checkBox.isChecked) {
                showEndDatePicker()
            }
        }


        // The start field and its icon both open the date picker, which then chains into the time
        // picker.
        findViewById<EditText>(R.id.startDateTime).setOnClickListener {
            onEditModeChanged(true)
            showStartDatePicker()
        }

        findViewById<ImageView>(R.id.ivStartDateTimePicker).setOnClickListener {
            onEditModeChanged(true)
            showStartDatePicker()
        }
    }
    /**
     *  Used to setup a bottom sheet dialog to feed information about Minimum Order Value
     */
    private fun setupBottomSheet() {
        // The apply button only dismisses the sheet; nothing is read from the inflated view.
        bottomSheetDialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.coupon_bottom_create0, null)
        view.findViewById<Button>(R.id.tv_apply).setOnClickListener { bottomSheetDialog?.dismiss() }
        bottomSheetDialog?.setContentView(view)
    }

    /**
     * Must run before anything touches presenter or datePickerDialogFragment, because both are
     * lateinit fields filled by inject.
     */
    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter.setView(this as CouponView)
    }

    /**
     * setSupportActionBar must come before supportActionBar is read; a tap on the up arrow reaches
     * onOptionsItemSelected as android.R.id.home.
     */
    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationIcon(R.drawable.ic_arrow_back)
            setSupportActionBar(this)
        }

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = "Create Coupon Code"
        }
    }

    /**
     * Only formats the picked day into startDateText or endDateText, so it must exist before any
     * picker callback fires.
     */
    private fun setupDateFormat() {
        dateFormat = SimpleDateFormat(getString(R.string.date_format), Locale.ENGLISH)
    }

    /**
     * Opens the start date picker on today, or on startCalendar in edit mode, with that same
     * moment as the earliest selectable date. The picked day is written into a fresh Calendar c
     * whose time of day is still the current time. c is then passed to showTimePicker(true, c) for
     * the hour and minute.
     */
    private fun showStartDatePicker() {
        datePickerDialogFragment.setTitle("Start Date")
        var now = Calendar.getInstance()

        if (isEditMode){
            now = startCalendar
        }


        val c = Calendar.getInstance()

        datePickerDialogFragment.apply {
            setDate(now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH))
            setMinDate(now.timeInMillis)

            setOnDateSetListener(object : DateSelectionListener {
                override fun onDateSelected(year: Int, month: Int, day: Int) {
                    c.set(Calendar.YEAR, year)
                    c.set(Calendar.MONTH, month)
                    c.set(Calendar.DAY_OF_MONTH, day)
                    startDateText = dateFormat?.format(c.time)
                    showTimePicker(true, c)
                }
            })

            show(supportFragmentManager, DatePickerFragment.TAG)
        }
    }

    /**
     * Opens the end date picker on the day of startCalendar, with startTime as the minimum so no
     * day before the start can be picked. The chosen day goes into a new Calendar and on to
     * showTimePicker(false, c).
     */
    private fun showEndDatePicker() {
        datePickerDialogFragment.setTitle("End Date")
        val c = Calendar.getInstance()

        DatePickerFragment().apply {
            setDate(startCalendar.get(Calendar.YEAR),
                startCalendar.get(Calendar.MONTH),
                startCalendar.get(Calendar.DAY_OF_MONTH))
            setMinDate(startTime)

            setOnDateSetListener(object : DateSelectionListener {
                override fun onDateSelected(year: Int, month: Int, day: Int) {
                    c.set(Calendar.YEAR, year)
                    c.set(Calendar.MONTH, month)
                    c.set(Calendar.DAY_OF_MONTH, day)
                    endDateText = dateFormat?.format(c.time)
                    showTimePicker(false, c)
                }
            })

            show(supportFragmentManager, DatePickerFragment.TAG)
        }
    }

    /**
     * Order matters here: the layout must be set before any findViewById, and injection must
     * happen before the presenter is used for the edit fetch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_create0step)
        injectDependencies()
        setupToolbar()
        // In edit mode the title changes and the coupon is requested by its code. The form is
        // filled only later, when the presenter calls onCouponDetailsFetched.
        isEditMode = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)

        if(isEditMode){
            supportActionBar?.title = "Edit Coupon Code"

            val couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
            presenter.fetchCouponDetails(couponCode)
        }

        // The start field is filled before the watchers are attached, so its initial text does not
        // trigger updateButtonState; the explicit call below sets the first state.
        setupBottomSheet()
        setupDateFormat()
        setupStartDateTime()
        findViewById<EditText>(R.id.startDateTime).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.endDateTime).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.minOrderValue).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.discountAmount).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.maximumDiscountUpto).addTextChangedListener(textWatcher)
        updateButtonState()
        // The form starts in flat mode, with the maximum discount row hidden and the amount
        // limited to 9 characters.
        findViewById<LinearLayout>(R.id.percent_layout).visibility = View.GONE
        setDiscountFilter(true)
        // Switching type resets most of the fields; see setFlatDiscountUi and
        // setPercentageDiscountUi.
        findViewById<RadioButton>(R.id.flatDiscount).setOnClickListener {
            setFlatDiscountUi()
        }
        findViewById<RadioButton>(R.id.percentageDisc).setOnClickListener {
            setPercentageDiscountUi()
        }
        findViewById<ImageView>(R.id.ivMinimumOrderInfo).setOnClickListener { bottomSheetDialog?.show() }
        // A tap anywhere in the discount row focuses the amount field and asks for the soft
        // keyboard.
        findViewById<LinearLayout>(R.id.discountLL).setOnClickListener {
            findViewById<EditText>(R.id.discountAmount).requestFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(findViewById(R.id.discountAmount), InputMethodManager.SHOW_IMPLICIT)
        }
        // Checking the lifetime box writes "Unlimited" into the end field and sets endTime to 0.
        // Unchecking empties the field, which through the watcher marks the form incomplete until
        // a new end is picked. Both paths hide the end error.
        checkedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<ImageView>(R.id.ivEndDateTimePicker).isEnabled = false
                findViewById<EditText>(R.id.endDateTime).setText("Unlimited")
                Toast.makeText(
                    this@CouponCreateDiscountType,
                    "Validity set to Lifetime!",
                    Toast.LENGTH_SHORT
                ).show()
                endTime = 0
            } else {
                findViewById<ImageView>(R.id.ivEndDateTimePicker).isEnabled = true
                findViewById<EditText>(R.id.endDateTime).setText("")
            }

            findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
        }
        findViewById<CheckBox>(R.id.checkbox1).setOnCheckedChangeListener(
            checkedChangeListener
        )
        // The label toggles the box, which fires the listener above.
        findViewById<TextView>(R.id.tv_checkbox).setOnClickListener {
            findViewById<CheckBox>(R.id.checkbox1).isChecked =
                !findViewById<CheckBox>(R.id.checkbox1).isChecked
        }
        // Once enabled, the button is only restyled, never disabled, when the form turns
        // incomplete. A tap while selectionState is 1 therefore runs the first branch, which flags
        // each empty or zero field and shows a general toast without proceeding.
        findViewById<Button>(R.id.button).setOnClickListener {
            if (selectionState == 1) {
                // The amount is required, and a parsed value of 0 is rejected; for example, "0"
                // shows the greater-than-0 message.
                if (findViewById<EditText>(R.id.discountAmount).text.toString().trim().isEmpty()) {
                    findViewById<TextView>(R.id.discountAmountError).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.discountAmountError).text =
                        "*This field is required"
                } else {
                    if (findViewById<EditText>(R.id.discountAmount).text.toString().trim().length > 0) {
                        if (findViewById<EditText>(R.id.discountAmount).text.toString()
                                .toInt() == 0
                        ) {
                            findViewById<TextView>(R.id.discountAmountError).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.discountAmountError).text =
                                "*Discount amount should be greater than 0"
                        } else {
                            findViewById<TextView>(R.id.discountAmountError).visibility =
                                View.GONE
                        }
                    } else {
                        findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
                    }
                }
                // Maximum discount and minimum order value are optional, so only a value of 0 is
                // flagged and an empty field clears its error.
                if (findViewById<EditText>(R.id.maximumDiscountUpto).text.toString().trim()
                        .isNotEmpty()
                ) {
                    if (findViewById<EditText>(R.id.maximumDiscountUpto).text.toString()
                            .toInt() == 0
                    ) {
                        findViewById<TextView>(R.id.maximumDiscountUptoError).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.maximumDiscountUptoError).text =
                            "*Maximum discount amount should be greater than 0"
                    } else {
                        findViewById<TextView>(R.id.maximumDiscountUptoError).visibility =
                            View.GONE
                    }
                } else {
                    findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
                }

                if (findViewById<EditText>(R.id.startDateTime).text.toString().trim()
                        .isEmpty()
                ) {
                    findViewById<TextView>(R.id.startDateTimeError).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.startDateTimeError).visibility = View.GONE
                }
                if (findViewById<EditText>(R.id.endDateTime).text.toString().trim()
                        .isEmpty()
                ) {
                    findViewById<TextView>(R.id.endDateTimeError).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
                }
                if (findViewById<EditText>(R.id.minOrderValue).text.toString().trim()
                        .isNotEmpty()
                ) {
                    if (findViewById<EditText>(R.id.minOrderValue).text.toString().toInt() == 0
                    ) {
                        findViewById<TextView>(R.id.minOrderValueError).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.minOrderValueError).text =
                            "*Minimum order value should be greater than 0"
                    } else {
                        findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
                    }
                } else {
                    findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
                }
                showToast("Enter all compulsory fields")
            } else {

                // The form is complete at this point. Unless the end reads "Unlimited", the end
                // must be strictly after the start; equal millis fail.
                var isValid = true

                if (!findViewById<EditText>(R.id.endDateTime).text.toString().equals("Unlimited", ignoreCase = true)) {
                    if (getEndTime() <= getStartTime()) {
                        isValid = false
                        showError("End time should be after start time")
                    }
                }



                if (isValid) {
                    findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
                    findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
                    findViewById<TextView>(R.id.startDateTimeError).visibility = View.GONE
                    findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
                    findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
                    // Flat coupons proceed at once, while a percentage amount goes to the
                    // presenter and continues in onPercentageDiscountValidated.
                    if (findViewById<RadioButton>(R.id.flatDiscount).isChecked) {
                        proceedToCourseDetails()
                    } else {
                        presenter.validatePercentageDiscount(
                            findViewById<EditText>(R.id.discountAmount).text.toString().toInt()
                        )
                    }
                }
            }
        }
    }
    /**
     * Shared by all five watched fields. Each call finds the edited field by comparing the hash
     * code of that field's Editable with the changed text. The start and end fields match no
     * branch and only reach updateButtonState in afterTextChanged.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence,
            i: Int,
            i1: Int,
            i2: Int,
        ) {
        }

        override fun onTextChanged(
            charSequence: CharSequence,
            i: Int,
            i1: Int,
            i2: Int,
        ) {
            if (findViewById<EditText>(R.id.discountAmount).text.hashCode() == charSequence.hashCode()) {
                // For the amount field, non-blank text swaps the hint for the symbol of the
                // selected type. Blank text restores that type's hint and hides both symbols.
                if (!charSequence.isBlank() && findViewById<RadioButton>(R.id.flatDiscount).isChecked) {
                    findViewById<EditText>(R.id.discountAmount).hint = ""
                    findViewById<TextView>(R.id.discountAmountSymbol).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.percentageiscountAmountSymbol).visibility =
                        View.GONE
                    findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
                } else if (!charSequence.isBlank() && findViewById<RadioButton>(R.id.percentageDisc).isChecked) {
                    findViewById<EditText>(R.id.discountAmount).hint = ""
                    findViewById<TextView>(R.id.percentageiscountAmountSymbol).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.discountAmountSymbol).visibility = View.GONE
                    findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
                } else {
                    val hint =
                        if (findViewById<RadioButton>(R.id.flatDiscount).isChecked) {
                            "Enter discount amount"
                        } else {
                            "Enter percentage discount amount"
                        }
                    findViewById<EditText>(R.id.discountAmount).hint = hint

                    findViewById<TextView>(R.id.percentageiscountAmountSymbol).visibility =
                        View.GONE
                    findViewById<TextView>(R.id.discountAmountSymbol).visibility = View.GONE

                    findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
                }
            } else if (findViewById<EditText>(R.id.maximumDiscountUpto).text.hashCode() == charSequence.hashCode()) {
                if (!charSequence.isBlank()) {
                    findViewById<TextView>(R.id.maximumDiscountUptoSymbol).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.maximumDiscountUptoSymbol).visibility = View.GONE
                    findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
                }
            } else if (findViewById<EditText>(R.id.minOrderValue).text.hashCode() == charSequence.hashCode()) {
                if (!charSequence.isBlank()) {
                    findViewById<TextView>(R.id.minOrderValueSymbol).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.minOrderValueSymbol).visibility = View.GONE
                    findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
                }
            }
        }

        override fun afterTextChanged(editable: Editable) {
            updateButtonState()
        }
    }

    /**
     * Caps the amount length at 9 characters for flat and 2 for percentage, so a percentage can be
     * at most 99.
     */
    fun setDiscountFilter(isFlat : Boolean){
        if(isFlat){
            findViewById<EditText>(R.id.discountAmount).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(9))
        }else{
            findViewById<EditText>(R.id.discountAmount).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(2))
        }

    }
    /**
     * Decides whether the form is complete, stores the result as selectionState 2 or 1 and
     * switches the button background. Flat needs the amount, start and end filled, the amount not
     * 0 and the minimum order empty or not 0. Percentage adds that the maximum discount is empty
     * or not 0. For example, flat with amount "0" gives 1.
     */
    private fun updateButtonState() {
        val enabled = if (findViewById<RadioButton>(R.id.flatDiscount).isChecked) {
            !findViewById<EditText>(R.id.discountAmount).text.toString().trim().isEmpty() && // discountAmount
                    !findViewById<EditText>(R.id.startDateTime).text.toString().trim().isEmpty() && // startDateTime
                    !findViewById<EditText>(R.id.endDateTime).text.toString().trim()
                        .isEmpty() && // endDateTime
                    (if (findViewById<EditText>(R.id.discountAmount).text.toString().trim().length > 0) (findViewById<EditText>(R.id.discountAmount).text.toString().trim().toInt() != 0) else true) && // Check if discountAmount length > 0 and its integer value is not zero
                    (if (findViewById<EditText>(R.id.minOrderValue).text.toString().trim().isNotEmpty()) (findViewById<EditText>(R.id.minOrderValue).text.toString().trim().toInt() != 0) else true) // Check if minOrderValue is not empty and its integer value is not zero
        } else if (findViewById<RadioButton>(R.id.percentageDisc).isChecked) {
            val condition1 =
                !findViewById<EditText>(R.id.discountAmount).text.toString().trim().isEmpty() // discountAmount
            val condition2 =
                if (findViewById<EditText>(R.id.discountAmount).text.toString().trim().length > 0) (findViewById<EditText>(R.id.discountAmount).text.toString().trim().toInt() != 0) else true // Check if discountAmount length > 0 and its integer value is not zero
            val condition3 =
                if (findViewById<EditText>(R.id.maximumDiscountUpto).text.toString().trim().isNotEmpty()) (findViewById<EditText>(R.id.maximumDiscountUpto).text.toString().trim().toInt() != 0) else true // Check if maximumDiscountUpto is not empty or zero
            val condition4 =
                !findViewById<EditText>(R.id.startDateTime).text.toString().trim()
                    .isEmpty() // startDateTime
            val condition5 =
                !findViewById<EditText>(R.id.endDateTime).text.toString().trim()
                    .isEmpty() // endDateTime
            val condition6 =
                if (findViewById<EditText>(R.id.minOrderValue).text.toString().trim().isNotEmpty()) (findViewById<EditText>(R.id.minOrderValue).text.toString().trim().toInt() != 0) else true // minOrderValue is not empty or zero

            condition1 && condition2 && condition3 && condition4 && condition5 && condition6
        } else {
            // If neither flat nor percentage radio button is checked, only the minimum order value is checked
            val condition3 =
                if (findViewById<EditText>(R.id.minOrderValue).text.toString().trim().isNotEmpty()) (findViewById<EditText>(R.id.minOrderValue).text.toString().trim().toInt() != 0) else true // minOrderValue is not empty or zero
            condition3
        }

        if (enabled) {
            selectionState = 2
            findViewById<Button>(R.id.button).isEnabled = true
            findViewById<Button>(R.id.button).background =
                (ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary))
        } else {
            selectionState = 1
            findViewById<Button>(R.id.button).background =
                (ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey))
        }
    }

    /**
     * Builds a new CouponCreateModel for the checked type, filling it only when the amount, start
     * and end are all non-empty. Start and end are sent as millis strings, and an endTime of 0
     * becomes "-1". A blank minimum order becomes 1, and for percentage a blank maximum discount
     * becomes -1. If neither type is checked, only isActive is set.
     */
    private fun buildCouponModel(): CouponCreateModel {
        couponCreateModel = CouponCreateModel()
        if (findViewById<RadioButton>(R.id.flatDiscount).isChecked) {
            if (!findViewById<EditText>(R.id.discountAmount).text.toString()
                    .trim().isEmpty() &&
                !findViewById<EditText>(R.id.startDateTime).text.toString()
                    .trim().isEmpty() &&
                !findViewById<EditText>(R.id.endDateTime).text.toString().trim().isEmpty()
            ) {
                couponCreateModel?.discountType = "FLAT"
                couponCreateModel?.creditMode = "DISCOUNT"
                couponCreateModel?.apply {
                    amount = findViewById<EditText>(R.id.discountAmount).text.toString().toFloat()
                }

                couponCreateModel?.startDateTime =
                    startTime.toString()

                couponCreateModel?.endDateTime =
                    if (endTime > 0) {
                        endTime.toString()
                    } else {
                        "-1" // Lifetime validity
                    }

                if (!findViewById<EditText>(R.id.minOrderValue).text.toString()
                        .trim().isBlank()
                ) {
                    couponCreateModel?.apply {
                        minimumCartValueAllowed =
                            findViewById<EditText>(R.id.minOrderValue).text.toString()
                                .toFloat()
                    }
                } else {
                    couponCreateModel?.minimumCartValueAllowed = 1f
                }
            }
        }
        if (findViewById<RadioButton>(R.id.percentageDisc).isChecked) {
            if (!findViewById<EditText>(R.id.discountAmount).text.toString()
                    .trim().isEmpty() &&
                !findViewById<EditText>(R.id.startDateTime).text.toString()
                    .trim().isEmpty() &&
                !findViewById<EditText>(R.id.endDateTime).text.toString().trim().isEmpty()
            ) {
                couponCreateModel?.discountType = "PERCENTAGE"
                couponCreateModel?.creditMode = "DISCOUNT"
                couponCreateModel?.apply {
                    amount = findViewById<EditText>(R.id.discountAmount).text.toString().toFloat()
                }

                if (!findViewById<EditText>(R.id.maximumDiscountUpto).text.toString()
                        .trim().isEmpty()
                ) {
                    couponCreateModel?.apply {
                        maxAmount =
                            findViewById<EditText>(R.id.maximumDiscountUpto).text.toString()
                                .toFloat()
                    }
                } else {
                    couponCreateModel?.maxAmount = -1f
                }
                couponCreateModel?.startDateTime =
                    startTime.toString()

                couponCreateModel?.endDateTime =
                    if (endTime > 0) {
                        endTime.toString()
                    } else {
                        "-1" // Lifetime validity
                    }

                if (!findViewById<EditText>(R.id.minOrderValue).text.toString()
                        .trim().isEmpty()
                ) {
                    couponCreateModel?.apply {
                        minimumCartValueAllowed =
                            findViewById<EditText>(R.id.minOrderValue).text.toString()
                                .toFloat()
                    }
                } else {
                    couponCreateModel?.minimumCartValueAllowed = 1f
                }
            }
        }
        couponCreateModel?.isActive = isActive
        return couponCreateModel as CouponCreateModel
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    /**
     * Resets the form to flat mode. This applies the 9-character limit, hides the maximum discount
     * row, clears the amount, maximum discount and end, and unchecks the lifetime box. It also
     * sets the minimum order to "1" and resets the start field, startTime and startCalendar to
     * now. populateEditForm depends on this reset running before it writes the fetched values.
     */
    private fun setFlatDiscountUi() {
        setDiscountFilter(true)
        findViewById<TextView>(R.id.typeOfDiscount).text = "FLAT DISCOUNT AMOUNT *"
        findViewById<LinearLayout>(R.id.percent_layout).visibility = View.GONE
        findViewById<EditText>(R.id.discountAmount).text.clear()
        findViewById<EditText>(R.id.discountAmount).hint = "Enter discount Amount"
        findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
        findViewById<EditText>(R.id.maximumDiscountUpto).text.clear()
        findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
        findViewById<EditText>(R.id.endDateTime).text.clear()
        findViewById<CheckBox>(R.id.checkbox1).isChecked = false
        findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
        findViewById<EditText>(R.id.minOrderValue).setText("1")
        // Places the cursor after the single character of "1".
        findViewById<EditText>(R.id.minOrderValue).setSelection(1)
        findViewById<EditText>(R.id.minOrderValue).clearFocus()
        findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
        findViewById<EditText>(R.id.startDateTime).apply {
            val now = Calendar.getInstance()
            setText(DateUtils2.formatDate(now.time,resources.getString(R.string.date_format_date_month_year_time)))
            startTime = now.timeInMillis
            startCalendar = now
        }
    }

    /**
     * Same reset as setFlatDiscountUi, but for percentage: a 2-character amount limit and the
     * maximum discount row shown.
     */
    private fun setPercentageDiscountUi() {
        setDiscountFilter(false)
        findViewById<LinearLayout>(R.id.percent_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.typeOfDiscount).text = "DISCOUNT % *"
        findViewById<EditText>(R.id.discountAmount).text.clear()
        findViewById<EditText>(R.id.discountAmount).hint = "Enter discount %"
        findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
        findViewById<EditText>(R.id.maximumDiscountUpto).text.clear()
        findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
        findViewById<EditText>(R.id.endDateTime).text.clear()
        findViewById<CheckBox>(R.id.checkbox1).isChecked = false
        findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
        findViewById<EditText>(R.id.minOrderValue).setText("1")
        findViewById<EditText>(R.id.minOrderValue).setSelection(1)
        findViewById<EditText>(R.id.minOrderValue).clearFocus()
        findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
        findViewById<EditText>(R.id.startDateTime).apply {
            val now = Calendar.getInstance()
            setText(DateUtils2.formatDate(now.time,resources.getString(R.string.date_format_date_month_year_time)))
            startTime = now.timeInMillis
            startCalendar = now
        }
    }

    /**
     * Serializes the built model with Gson into PARAM_COUPON_BUNDLE for CreateCoupon. In edit mode
     * the fetched coupon also goes under PARAM_COUPON_CODE, as a JSON object rather than the plain
     * code string read in onCreate.
     */
    private fun proceedToCourseDetails() {
        val courseDetailsIntent = Intent(this, CreateCoupon::class.java)
        val addCouponBundle = buildCouponModel()
        courseDetailsIntent.putExtra("PARAM_COUPON_BUNDLE", gson.toJson(addCouponBundle))
        courseDetailsIntent.putExtra("PARAM_EDIT_COUPON", isEditMode)
        if (isEditMode) {
            courseDetailsIntent.putExtra("PARAM_COUPON_CODE", gson.toJson(editCouponModel))
        }
        startActivity(courseDetailsIntent)
    }

    /**
     * Shows the time picker for the Calendar filled by the date step. On confirmation it sets the
     * hour and minute, writes the formatted date-time to the field and stores the millis.
     */
    private fun showTimePicker(isStartTime: Boolean, calender: Calendar) {
        val fragmentTP = TimePickerFragment()
        if (isStartTime) {
            // Presets from the Calendar, which still holds the current time of day from the date
            // step.
            fragmentTP.setTime(calender.get(Calendar.HOUR_OF_DAY), calender.get(Calendar.MINUTE), false)
            fragmentTP.setTimeSetListener(object : TimeSetListener {
                override fun onTimeSet(hourOfDay: Int, min: Int) {
                    // Outside edit mode, a start the presenter reports as before now is rejected.
                    // A toast appears, the picker reopens on the same Calendar, and the return
                    // leaves startTime unchanged.
                    if (!isEditMode && presenter.isBeforeCurrentTime(calender, hourOfDay, min)) {
                        showToast("Start time should be after current time !!")
                        showTimePicker(isStartTime, calender)
                        return
                    }
                    calender.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    calender.set(Calendar.MINUTE, min)
                    findViewById<EditText>(R.id.startDateTime).setText(
                        DateUtils2.formatDate(
                            calender.time,resources.getString(R.string.date_format_date_month_year_time)
                        )
                    )
                    // startCalendar now shares this Calendar object, so the end pickers read the
                    // newly chosen start.
                    startCalendar = calender
                    findViewById<TextView>(R.id.startDateTimeError).visibility = View.GONE
                    setStartTime(calender.timeInMillis)
                }
            })
        } else {
            // The end picker opens one minute after the start: 1 * 60 * 1000 = 60000 ms, so a
            // start of 10:30 presets 10:31.
            val calendarEndTN = Calendar.getInstance()
            calendarEndTN.timeInMillis = startCalendar.timeInMillis + 1 * 60 * 1000
            fragmentTP.setTime(calendarEndTN.get(Calendar.HOUR_OF_DAY), calendarEndTN.get(Calendar.MINUTE), false)

            fragmentTP.setTimeSetListener(object : TimeSetListener {
                override fun onTimeSet(hourOfDay: Int, min: Int) {
                    // An end the presenter reports as before the start shows a toast and reopens
                    // the picker.
                    if (presenter.isBeforeStartTime(calender, startCalendar, hourOfDay, min)) {
                        showToast("End time should be after Start time !!")
                        showTimePicker(isStartTime, calender)
                    }
                    calender.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    calender.set(Calendar.MINUTE, min)
                    findViewById<EditText>(R.id.endDateTime).setText(
                        DateUtils2.formatDate(
                            calender.time,resources.getString(R.string.date_format_date_month_year_time)
                        )
                    )
                    setEndTime(calender.timeInMillis)
                    findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
                }
            })
        }
        fragmentTP.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    /**
     * Fills the form only when both the response and its coupon are present; otherwise a generic
     * toast is shown.
     */
    override fun onCouponDetailsFetched(response: CouponBaseModel?) {
        if (response != null && response.getData()?.coupon != null) {
            response.getData()?.coupon?.let { populateEditForm(it) }
        } else {
            showToast("Something went wrong!!")
        }
    }

    /**
     * Result of the percentage check started by the submit button. true continues to CreateCoupon,
     * false shows an error and null shows a toast.
     */
    override fun onPercentageDiscountValidated(response: Boolean?) {
        if (response != null) {
            if (response) {
                proceedToCourseDetails()
            } else {
                showError("Invalid percentage discount amount!")
            }
        } else {
            showToast("Something went wrong!")
        }
    }

    /**
     * Maps the toolbar up arrow to back navigation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Fills the form from the fetched coupon. The type radio is checked and its reset method runs
     * first; then the radios are disabled and the fetched values are written over the reset, so
     * these steps must stay in this order. An unrecognised discountType skips the reset.
     */
    private fun populateEditForm(all: CouponListModel) {
        editCouponModel = all
        when (all.discountType) {
            "FLAT" -> {
                findViewById<RadioButton>(R.id.flatDiscount).isChecked = true
                setFlatDiscountUi()
            }
            "PERCENTAGE" -> {
                findViewById<RadioButton>(R.id.percentageDisc).isChecked = true
                setPercentageDiscountUi()
            }
        }
        // The discount type cannot be changed while editing.
        disableView(findViewById<RadioButton>(R.id.percentageDisc))
        disableView(findViewById<RadioButton>(R.id.flatDiscount))
        isActive = all.isActive ?: true

        var amount = 0F
        // The amount is shown rounded to a whole number, so 12.6 becomes "13". The field is then
        // locked and the symbol for the selected type is greyed.
        if (all.amount != null) {
            amount = all.amount?.toFloat() ?: 0F
            findViewById<EditText>(R.id.discountAmount).setText(amount.roundToInt().toString())
            disableView(findViewById<EditText>(R.id.discountAmount))
            if (findViewById<RadioButton>(R.id.flatDiscount).isChecked)
                ImageLoader.setTextColor(
                    findViewById<TextView>(R.id.discountAmountSymbol),"#9e9e9e",
                    "#9e9e9e"
                )
            else
                ImageLoader.setTextColor(
                    findViewById<TextView>(R.id.percentageiscountAmountSymbol), "#9e9e9e","#9e9e9e"
                )
        }
        val i = all.startDateTime
        // A missing start becomes 0 millis.
        val startTime : Long = (i?.toLong() ?: 0L)
        val startCal: Calendar = Calendar.getInstance()
        startCal.timeInMillis = startTime
        findViewById<EditText>(R.id.startDateTime).setText(
            DateUtils2.formatDate(
                startCal.time,
                resources.getString(R.string.date_format_date_month_year_time)
            )
        )
        val e = all.endDateTime
        val endTime : Long = (e?.toLong() ?: 0L)
        Log.d("endTime","check : $endTime")
        // A value of -1 means lifetime. The listener is detached while the box is checked, so its
        // toast and field reset do not run, and reattached afterwards. endTime becomes 0, which
        // buildCouponModel sends back as "-1".
        if (endTime==-1L){
            findViewById<CheckBox>(R.id.checkbox1).setOnCheckedChangeListener(null)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = true
            findViewById<EditText>(R.id.endDateTime).setText("Unlimited")
            findViewById<CheckBox>(R.id.checkbox1).setOnCheckedChangeListener(
                checkedChangeListener
            )
            this.endTime = 0L
        }else{
            val endCal: Calendar = Calendar.getInstance()
            endCal.timeInMillis = endTime
            findViewById<EditText>(R.id.endDateTime).setText(
                DateUtils2.formatDate(
                    endCal.time,
                    resources.getString(R.string.date_format_date_month_year_time)
                )
            )
            setEndTime(endCal.timeInMillis)
        }
        // The value is rounded for display and the cursor is placed at the end.
        if (all.minimumCartValueAllowed != null) {
            findViewById<EditText>(R.id.minOrderValue).setText((all.minimumCartValueAllowed?.toFloat() ?: 0F).roundToInt().toString())
            findViewById<EditText>(R.id.minOrderValue).setSelection(findViewById<EditText>(R.id.minOrderValue).text.toString().length)
        }
        // A stored maximum of -1, as sent when the field was blank, shows as an empty field.
        if (all.maxAmount != null) {
            amount = all.maxAmount?.toFloat() ?: 0F
            if (amount.roundToInt() == -1) {
                findViewById<EditText>(R.id.maximumDiscountUpto).setText("")
            } else {
                findViewById<EditText>(R.id.maximumDiscountUpto).setText(amount.roundToInt().toString())
                findViewById<EditText>(R.id.maximumDiscountUpto).setSelection(
                    findViewById<EditText>(R.id.maximumDiscountUpto).text.toString().length
                )
            }
        }


        // The start state is set last, because the type reset above had replaced it with now.
        setStartTime(startCal.timeInMillis)
        startCalendar = startCal
    }

    /**
     * Clears all four flags, so the view can be neither tapped nor focused by touch or keyboard.
     */
    fun disableView(view: View) {
        view.isEnabled = false
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        view.isClickable = false
    }

    fun onEditModeChanged(isEditing: Boolean) {
    }

    /**
     * Read by the submit handler to compare against getEndTime.
     */
    fun getStartTime(): Long {
        return startTime
    }

    fun setStartTime(time: Long) {
        startTime = time
    }

    fun getEndTime(): Long {
        return endTime
    }

    /**
     * Called from the end time picker and from populateEditForm; the lifetime paths write endTime
     * directly instead.
     */
    fun setEndTime(time: Long) {
        endTime = time
    }

    /**
     * Returns 1 or 2, as last set by updateButtonState.
     */
    fun getSelectionState(): Int {
        return selectionState
    }
}
