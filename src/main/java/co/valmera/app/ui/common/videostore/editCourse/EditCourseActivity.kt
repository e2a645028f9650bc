/*
 * Lets a user edit an existing course. The course id from the launching intent goes to the
 * presenter, and its onOverviewLoaded callback fills the form and records the ownership and
 * reselling flags that decide which fields stay editable and which checks run. Field listeners
 * keep the price summary, validity panels and video-restriction inputs in step while the user
 * edits. Pressing done runs a fixed chain, validateAndSubmit, validateResellerPricing,
 * validateVideoRestrictions and submitCourse, and each step returns early after showing an error.
 * submitCourse builds one JSON object and either uploads a newly picked cover image first or sends
 * the existing cover URL; onCourseUpdated then closes the screen with RESULT_OK.
 */
package co.valmera.app.ui.common.videostore.editCourse

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.videostore.batchdetail.overview.permissions.CourseResellPermissionsActivity
import co.valmera.app.ui.common.videostore.editCourse.subcategorySelection.MultiItemSelectActivity
import co.valmera.gca.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_edit_course.*
import app.analytics.AnalyticsHelper
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment
import co.valmera.app.ui.common.components.dialogs.TimePickerFragment
import co.valmera.app.ui.common.helpers.isTrue
import co.valmera.app.ui.common.components.listeners.TimeSetListener
import co.valmera.app.ui.common.widgets.upload.UploadListener
import co.valmera.app.ui.shared.utils.toVisibility
import co.valmera.app.ui.common.videostore.editCourse.CategoryAdapter
import co.valmera.app.ui.common.videostore.editCourse.EditCoursePresenter
import co.valmera.app.ui.common.videostore.editCourse.EditCourseView
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.ImageLoader
import co.valmera.app.utils.ProfileImageUploader

/**
 * Acts as the presenter's view: onOverviewLoaded, onCategoriesFetched, onCourseUpdated,
 * showErrorMessage and openSubCategorySelection are the callbacks through which loaded data and
 * save results come back into the form.
 */
class EditCourseActivity : BaseActivity(), EditCourseView {

    /**
     * The two request codes let onActivityResult tell sub-category picks apart from edited resell
     * permissions; other results are matched there by their own literal codes.
     */
    companion object {
        private const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        private const val SELECT_CAT_SUB_CODE = 1235
        private const val MODIFY_PERMISSION_CODE = 12323

        /**
         * Entry point for callers: stores the id under PARAM_COURSE_ID, the same key onCreate
         * reads back with -1 as its default when the extra is absent.
         */
        fun createIntent(context: Context, courseId: Int): Intent {
            return Intent(context, EditCourseActivity::class.java).apply {
                putExtra(PARAM_COURSE_ID, courseId)
            }
        }
    }

    /**
     * Injected in attachPresenter; the view is attached right after injection and detached again
     * in onDestroy.
     */
    @Inject
    lateinit var presenter: EditCoursePresenter<EditCourseView>

    /**
     * Holds the chosen fixed expiry date; created in onCreate, used to seed the date picker and
     * updated in place when the user picks a day.
     */
    var calendar : Calendar? = null

    private var categoryAdapter: CategoryAdapter? = null

    /**
     * Last loaded course overview; submitCourse and the reseller share calculation read their
     * reseller flags, minimum prices and course name from it.
     */
    private var overviewModel: GetOverviewModel.OverViewModel? = null

    /**
     * Created in onCreate and used only to post upload errors; onDestroy clears its pending
     * callbacks.
     */
    private var handler: Handler? = null

    /**
     * Cover image options sheet, built once in setupImageOptionsSheet and shown from the edit icon
     * on the cover.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Rebuilt every time showCategoriesDialog runs, so it always refers to the newest category
     * sheet.
     */
    private var categoriesDialog: BottomSheetDialog? = null

    /**
     * Validity choice: -1 none yet, 0 a duration of value plus unit, 1 a fixed expiry date, 2
     * lifetime. The radio button listeners set it, and both validation and submitCourse branch on
     * it.
     */
    private var validityType = -1

    /**
     * Categories of the loaded course, handed to categoryAdapter; a placeholder with id -1 is
     * added when the course has none.
     */
    private var categories = ArrayList<CategoryResponseModel.CategoryResponse>()

    /**
     * Maximum watch duration in milliseconds; -1 means none was chosen, which
     * validateVideoRestrictions rejects when the duration limit is ticked.
     */
    private var maxDuration = -1L

    /**
     * Placeholder with an empty name until the spinner or the loaded course picks a real unit.
     */
    private var selectedDateType = NameId("", -1)

    /**
     * -1 is the not-supplied sentinel that onCreate checks.
     */
    private var courseId: Int? = -1

    /**
     * The presenter must be attached before initCategoryList, because that method asks the
     * presenter to load the course before it wires up the views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_course)
        calendar = Calendar.getInstance()
        courseId = intent.getIntExtra(PARAM_COURSE_ID, -1)
        if(courseId==-1) {
            onBackPressed()
        }
        // Injects and binds the presenter; initCategoryList below depends on this.
        attachPresenter()
        initCategoryList()
        handler = Handler()
    }

    override fun getActivityComponent(): ActivityComponent? = null

    /**
     * Detaches the view so late presenter callbacks do not update a destroyed screen, and drops
     * queued handler work such as an upload error toast.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Treats the toolbar up arrow like the back button; other menu items fall through to the base
     * class.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                this@EditCourseActivity.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun attachPresenter() {
        // Injection has to happen first; calling setView on an uninjected lateinit presenter would
        // throw.
        activityComponent.inject(this)
        presenter.setView(this)
    }

    /**
     * Despite its name this sets up most of the screen: image sheet, the course load request, the
     * category list, section headers, listeners, the date-unit spinner and the toolbar, in that
     * order.
     */
    private fun initCategoryList() {

        setupImageOptionsSheet()

        tv_select_date_type.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_gray, 0)

        // Guards the load request, so it is skipped when injection did not fill the presenter.
        if (this::presenter.isInitialized) {
            courseId?.let {
                presenter.loadCourse(it, false)
            }
        }

        // The adapter starts empty and receives categories later in onOverviewLoaded; its
        // callbacks open pickers or report a duplicate pick.
        categoryAdapter = CategoryAdapter(arrayListOf(), object : CategoryAdapter.Listener {
            // Opens the category picker for the row at pos, offering the categories from
            // onCategoriesFetched, so the chosen one replaces that row.
            override fun onCategoryRemoved(pos: Int) {
                showCategoriesDialog(selectedCategories, pos)
            }

            // Opens the multi-select screen for this category's sub-categories; the result returns
            // under SELECT_CAT_SUB_CODE and is applied to the row at catPos.
            override fun onSubCategoryClick(catId: Int, catPos: Int, subCat: ArrayList<NameId>) {
                startActivityForResult(
                    MultiItemSelectActivity.createIntent(
                        this@EditCourseActivity,
                        subCat,
                        arrayListOf(),
                        1,
                        catId,
                        catPos,
                        "Select Sub Categories"
                    ), SELECT_CAT_SUB_CODE
                )
            }

            // Closes the picker and tells the user the chosen category is already in the list.
            override fun onDuplicateCategory(name: String) {
                categoriesDialog?.dismiss()
                showToast("$name is already a selected category.")
            }
        })
        rv_cat_sub.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_cat_sub.adapter = categoryAdapter
        // Nested scrolling is off so the list moves with the surrounding page rather than
        // scrolling on its own.
        rv_cat_sub.isNestedScrollingEnabled = false
        setupSectionHeaders()
        setupListeners()
        setupDateTypeSpinner()
        setupToolbar()
    }

    /**
     * Lets the user choose a maximum watch duration as hours and minutes and stores it in
     * milliseconds; the picker opens only when calendar is set.
     */
    private fun showDurationDialog() {
        val timePicker = TimePickerFragment()
        calendar?.let {
            timePicker.apply {
                setTime(0, 1, true)
                setTimeSetListener(object : TimeSetListener {
                    override fun onTimeSet(hrs: Int, min: Int) {
                        // Hours and minutes become milliseconds: 1 hr 30 min gives (1 * 60 + 30) *
                        // 60000 = 5,400,000. The product is taken as Int and widened afterwards.
                        maxDuration = ((hrs * 60 + min) * 60000).toLong()
                        val timeString = "$hrs Hr :$min Min"
                        // The label is set only while both restriction controls are on; otherwise
                        // updateMaxDurationLabel resets maxDuration to -1.
                        updateMaxDurationLabel(timeString)
                    }
                })
            }
            timePicker.show(supportFragmentManager, TimePickerFragment.TAG)
        }
    }

    /**
     * Opens a date picker seeded from calendar and writes the chosen date into tv_date_expiry,
     * which becomes fixedExpiryDate on submit.
     */
    fun onSelectDateClicked() {
        val datePicker = DatePickerFragment()
        calendar?.let {
            datePicker.setDate(it.get(Calendar.YEAR), it.get(Calendar.MONTH), it.get(Calendar.DAY_OF_MONTH))
            // The minimum date is the current moment, so days before today cannot be chosen.
            datePicker.setMinDate(Calendar.getInstance().timeInMillis)
            datePicker.setListener { year, month, dayOfMonth ->
                it.set(year, month, dayOfMonth)
                // The date is shown as year-month-day with zero padding, and that text is later
                // sent unchanged as fixedExpiryDate.
                tv_date_expiry.text = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(it.time)
            }
        }
        datePicker.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    /**
     * Numbers the four form sections 1 to 4; onOverviewLoaded renumbers restriction and sampling
     * to 2 and 3 for non-owners because it hides the sharing section.
     */
    private fun setupSectionHeaders() {
        ll_header_course_details.findViewById<TextView>(R.id.tv_section_no).text = "1"
        ll_header_course_details.findViewById<TextView>(R.id.tv_section_name).setText(R.string.label_course_details)

        ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_no).text = "2"
        ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_name).setText(R.string.label_course_sharing)
        // Only the sharing header uses its edit-permission link here; onOverviewLoaded later hides
        // it unless editing is allowed.
        ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_edit_permission).setText(R.string.label_edit_permission)
        ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_edit_permission).visibility = View.VISIBLE

        ll_header_course_restriction.findViewById<TextView>(R.id.tv_section_no).text = "3"
        ll_header_course_restriction.findViewById<TextView>(R.id.tv_section_name).setText(R.string.label_course_video_restriction)

        ll_header_course_sampling.findViewById<TextView>(R.id.tv_section_no).text = "4"
        ll_header_course_sampling.findViewById<TextView>(R.id.tv_section_name).setText(R.string.preview_course)
    }

    private fun setupListeners() {

        iv_edit_course_cover.setOnClickListener {
            bottomSheetDialog?.show()
        }

        // The duration picker opens only when both the restriction switch and the max-duration
        // checkbox are on.
        tv_max_views.setOnClickListener {
            if (sw_video_restriction.isChecked && cb_max_duration.isChecked)
                showDurationDialog()
        }

        // Opens the resell permissions screen with the current list, but only when there are
        // permissions to show; the edited list returns under MODIFY_PERMISSION_CODE.
        ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_edit_permission).setOnClickListener {
            if(sharedPermissions.isNotEmpty()) {
                val intent = Intent(this@EditCourseActivity, CourseResellPermissionsActivity::class.java)
                    .putParcelableArrayListExtra("PARAM_PERMISSIONS_LIST", sharedPermissions)
                    .putExtra("PARAM_TYPE", 1)
                    .putExtra("PARAM_COURSE_ID", courseId)
                    .putExtra("PARAM_COURSE_NAME", overviewModel?.overViewCourseModel?.details?.name)
                startActivityForResult(intent, MODIFY_PERMISSION_CODE)
            }
        }

        tv_select_date_type.setOnClickListener {
            // The text view stands in for the spinner; tapping it opens the spinner's own
            // dropdown.
            spinner_type_date.performClick()
        }

        // Whether the tutor bears internet charges changes the effective price, so the summary is
        // recomputed.
        sw_internet_charges.setOnCheckedChangeListener { _, _ ->
            updatePriceSummary()
        }

        // The three validity radio buttons are kept mutually exclusive by hand: checking one sets
        // validityType and unchecks the other two, and the unchecked ones hide their panels.
        rb_validity.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                setValidityType(0)
                rb_expiry.isChecked = false
                rb_lifetime.isChecked = false
                ll_validity.visibility = View.VISIBLE
            } else {
                ll_validity.visibility = View.GONE
            }
        }

        rb_expiry.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                setValidityType(1)
                rb_validity.isChecked = false
                rb_lifetime.isChecked = false
                ll_expiry.visibility = View.VISIBLE
            } else {
                ll_expiry.visibility = View.GONE
            }
        }

        // Lifetime has no input panel, so unchecking it needs no cleanup.
        rb_lifetime.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                setValidityType(2)
                rb_validity.isChecked = false
                rb_expiry.isChecked = false
            }
        }

        // Unchecking global sharing clears the minimum price and share fields, so submitCourse
        // sends 0 for both.
        cb_global.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                ll_course_global_value.visibility = View.VISIBLE
            else {
                ll_course_global_value.visibility = View.GONE
                et_min_course_price.setText("")
                et_share_percent.setText("")
            }
        }

        // Turning restrictions off clears the duration label and view count text; maxDuration
        // keeps its value but submitCourse sends -1 while the switch is off.
        sw_video_restriction.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ll_video_restriction.visibility = View.VISIBLE
            } else {
                ll_video_restriction.visibility = View.GONE
                tv_max_views.text = ""
                et_no_of_views.setText("")
            }
        }

        // The view count field is editable only while its checkbox is ticked and is emptied when
        // unticked.
        cb_max_no_view.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                et_no_of_views.isEnabled = true
            } else {
                et_no_of_views.isEnabled = false
                et_no_of_views.setText("")
            }
        }

        // Clears only the label; maxDuration is ignored at submit while this box is unticked.
        cb_max_duration.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked)
                tv_max_views.text = ""
        }

        // Price and discount edits both refresh the summary, so effectivePrice always reflects the
        // current text.
        et_price.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updatePriceSummary()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        et_discount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updatePriceSummary()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        tv_date_expiry.setOnClickListener {
            onSelectDateClicked()
        }

        ll_header_course_restriction.findViewById<TextView>(R.id.tv_section_edit_permission).setOnClickListener {
        }

        // Logs an analytics event with the course id and name before the validation chain starts.
        b_done.setOnClickListener {
            val event: HashMap<String, Any> = hashMapOf()
            event["ACTION"] = "Edit course done"
            event["courseId"] = courseId.toString()
            event["courseName"] = overviewModel?.overViewCourseModel?.details?.name.toString()
            AnalyticsHelper.logEvent(this, event)
            validateAndSubmit()
        }
    }

    /**
     * Units for the validity duration, filled by setupDateTypeSpinner; onOverviewLoaded searches
     * it by id to restore the saved unit.
     */
    private var dateType = ArrayList<NameId>()

    //    init spinner with hardcoded values
    private fun setupDateTypeSpinner() {
        // The ids are what submitCourse sends as dateType: 3 for years, 2 for months, 1 for days.
        dateType.add(NameId("Year(s)", 3))
        dateType.add(NameId("Month(s)", 2))
        dateType.add(NameId("Day(s)", 1))
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, dateType)
        spinner_type_date.adapter = adapter
        spinner_type_date.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View?,
                i: Int,
                id: Long
            ) {
                // Keeps selectedDateType and the visible label matched to the spinner; the spinner
                // reports its initial first-item selection, Year(s), through here as well.
                selectedDateType = dateType[i]
                tv_select_date_type.text = selectedDateType.itemName
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }

        }
        // At this point selectedDateType is still the empty placeholder, so the label starts blank
        // until a selection arrives.
        tv_select_date_type.text = selectedDateType.itemName
    }

    private fun setupToolbar() {
        // Uses the layout toolbar as the action bar, so the up arrow reaches
        // onOptionsItemSelected.
        setSupportActionBar(toolbar_edit)
        val actionBar = supportActionBar
        actionBar?.setTitle(R.string.label_course_edit)
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * First step of the submit chain: checks name, description, categories, price and the validity
     * inputs, then hands over to validateResellerPricing.
     */
    private fun validateAndSubmit() {
        val courseName = et_course_name.text.toString()
        val courseDescription = et_course_description.text.toString()
        // Names of 3 characters or fewer are rejected: "Math" passes, "Art" does not. The text is
        // checked untrimmed here, but trimmed when sent.
        if (courseName.length <=3) {
            showError("Name cant be less than 4 character")
            return
        }

        // A description must have at least 2 characters.
        if (courseDescription.length <=1) {
            showError("Description can't be empty")
            return
        }

        // Only checks that the adapter holds at least one row; rows still pointing at the
        // placeholder category are caught later in submitCourse.
        val hasValidCategory = categoryAdapter?.categories
        if (hasValidCategory.isNullOrEmpty()) {
            showError("Please select atleast one category")
            return
        }

        // effectivePrice is 0 whenever updatePriceSummary found the price empty or 0, or the
        // discount at or above the price.
        if (effectivePrice <= 0 || et_price.text.toString().isEmpty()) {
            // Resets the stored price and clears the shown selling price before reporting the
            // error.
            effectivePrice = 0.0f
            tv_effective_selling_price.text = ""
            showError("Please input correct price")
            return
        }

        // When no validity option was ever chosen, the chain stops here without a message and
        // nothing is submitted.
        if (validityType != -1) {
            when (validityType) {
                0 -> {
                    if (et_value.text.toString().isEmpty()) {
                        showError("Please input a  date value")
                        return
                    } else if (et_value.text.toString().toInt() <=0) {
                        showError("Please select a correct date value")
                        return
                    }

                }
                1 -> {
                    val dateExpiry = tv_date_expiry.text.toString()
                    if (dateExpiry.isEmpty()) {
                        showError("Please select a expiry date")
                        return
                    }
                }
            }
            validateResellerPricing()
        }
    }

    /**
     * Price after discount plus any internet handling charge, written by updatePriceSummary; 0
     * marks an empty or invalid price.
     */
    private var effectivePrice = 0.0f

    /**
     * Share of the sale price reserved for the content creator, as a fraction: a priceShare of 30
     * becomes 0.3 in onOverviewLoaded.
     */
    private var resellerShareRatio = 0.0f

    /**
     * Handling charge in percent of the discounted price; stays 1.0 unless the overview supplies
     * another value.
     */
    private var handlingFactor = 1.0f

    /**
     * Refreshes the price summary first so priceValid is current, then checks the owner's global
     * sharing inputs before moving on to validateVideoRestrictions.
     */
    private fun validateResellerPricing() {
        updatePriceSummary()
        // priceValid changes only in updateResellerShare, which runs only for reselling courses,
        // so for other courses it stays true.
        if (priceValid) {
            if (ownerFlag == 1) {
                if (cb_global.isChecked) {
                    if (et_min_course_price.text.toString().isEmpty()) {
                        showError("Minimum course price can't be Empty")
                        return
                    }
                    val coursePrice = et_min_course_price.text.toString().toInt()
                    if (et_share_percent.text.toString().isEmpty()) {
                        showError("Minimum course share can't be Empty")
                        return
                    }
                    val sharePercent = et_share_percent.text.toString().toInt()
                    var priceShare = 0
                    // Reads the status of the permission labelled price, matched
                    // case-insensitively; with no such entry priceShare stays 0.
                    for (m in sharedPermissions) {
                        if (m.label?.lowercase(Locale.getDefault()) == "price") {
                            priceShare = m.status
                            break
                        }
                    }

                    // Share percent must be 1 to 100 inclusive; 0 and 101 are rejected.
                    if (sharePercent !in 1..100) {
                        showError("share percent should be between 1 to 100")
                        return
                    }
                    if (coursePrice <= 0) {
                        showError("Minimum course price can't be 0")
                        return
                    }
                    // Without the price permission, the minimum resale price may not exceed the
                    // owner's own effective price: with an effective price of 820, a minimum of
                    // 900 is rejected.
                    if (priceShare == 0 && coursePrice > effectivePrice) {
                        showError("Minimum course price can 't be greater than the original effective price if Price Permission is off")
                        return
                    }
                }
                validateVideoRestrictions()
            } else {
                validateVideoRestrictions()
            }
        } else {
            // An invalid reselling price was already reported by updateResellerShare, so only the
            // focus moves to the price field.
            if (resellingFlag == 1) {
                et_price.requestFocus()
            }
        }
    }

    /**
     * When restrictions are on, at least one limit must be ticked and filled in; with restrictions
     * off the course goes straight to submitCourse.
     */
    private fun validateVideoRestrictions() {
        if (sw_video_restriction.isChecked) {
            // Counts the ticked limits; ticking neither box gives 0 and blocks submission.
            var count = 0
            if (cb_max_no_view.isChecked) {
                count = 1
                if (et_no_of_views.text.isEmpty()) {
                    showError("max number of view cant be empty")
                    return
                }
                else if (et_no_of_views.text.toString().toInt() <=0) {
                    showError("max number of view cant be 0")
                    return
                }
            }
            if (cb_max_duration.isChecked) {
                // -1 means the duration picker was never confirmed.
                if (maxDuration == -1L) {
                    showError("Max duration can't be empty")
                    return
                }
                count++
            }
            if (count == 0) {
                showError("Please Input the atleast one restriction")
                return
            }
            submitCourse()
        } else {
            submitCourse()
        }
    }

    /**
     * Builds the save payload from the form: top-level flags and texts, validity, price, then
     * nested categoryMap, sharedPermissions and videoRestrictions objects. It ends by saving
     * directly or after a cover upload.
     */
    private fun submitCourse() {
        val data = JsonObject()
        val sharedPermissionsMap = JsonObject()
        val videoRestrictions = JsonObject()
        val categoryMap = JsonObject()

        data.addProperty("courseId", courseId)
        // Switches and checkboxes are sent as 1 or 0 rather than booleans.
        data.addProperty("isWebVideoAllowed", if (sw_enable_web.isChecked) 1 else 0)
        data.addProperty("isShareable", if (cb_global.isChecked) 1 else 0)
        data.addProperty("isVideoRestricted", if (sw_video_restriction.isChecked) 1 else 0)
        data.addProperty("isTaxEnabled", if (sw_tax_details.isChecked) 1 else 0)
        data.addProperty("ifFeeHandledByTutor", if (sw_internet_charges.isChecked) 1 else 0)
        data.addProperty("name", et_course_name.text.toString().trim())
        data.addProperty("description", et_course_description.text.toString().trim())
        data.addProperty("isSamplingEnabled", if (sw_enable_sampling.isChecked) 1 else 0)

        // Each validity mode sets all of its fields so the unused ones are zeroed or blank; with
        // validityType -1 nothing is sent.
        when (validityType) {
            0 -> {
                if (et_value.text.toString().isEmpty()) {
                    return
                } else if (et_value.text.toString().toInt() <=0) {
                    return
                } else {
                    data.addProperty("dateValue", et_value.text.toString().toInt())
                    // Sends the id of the spinner's current unit, so months gives 2.
                    data.addProperty("dateType", (spinner_type_date.selectedItem as NameId).id)
                    data.addProperty("isExpiryFixed", 0)
                    data.addProperty("fixedExpiryDate", "")
                    data.addProperty("lifetime", 0)
                }
            }
            1 -> {
                data.addProperty("isExpiryFixed", 1)
                data.addProperty("fixedExpiryDate", tv_date_expiry.text.toString())
                data.addProperty("dateValue", 0)
                data.addProperty("dateType ", 0)
                data.addProperty("lifetime", 0)
            }
            2 -> {
                data.addProperty("lifetime", 1)
                data.addProperty("dateValue", 0)
                data.addProperty("dateType ", 0)
                data.addProperty("isExpiryFixed", 0)
                data.addProperty("fixedExpiryDate", "")
            }
            else -> return
        }

        // Both values are parsed as floats; an empty discount counts as 0.
        val price = et_price.text.toString().toFloat()
        val discount = if (et_discount.text.toString().isEmpty()) 0.0f else et_discount.text.toString().toFloat()

        if (et_price.text.toString().isNotEmpty())
            data.addProperty("price", price)
        else {
            showError("Price Can't be empty")
            return
        }

        data.addProperty("discount", discount)

        // Flags the request as a reseller update when the loaded course is marked as reselling.
        if (overviewModel?.overViewCourseModel?.metadata?.isReselling == 1) {
            data.addProperty("isResellerUpdated", 1)
        }

        // video restriction update for existing videos
        videoRestrictions.addProperty("updateExistingVideo", if (cb_update_existing.isChecked) 1 else 0)
        // maxCount is -1 unless restrictions and the view limit are on and the field holds a
        // number.
        val maxViewCount = if (cb_max_no_view.isChecked && sw_video_restriction.isChecked && (et_no_of_views.text.toString().isNotEmpty())) et_no_of_views.text.toString().toInt() else -1
        videoRestrictions.addProperty("maxCount", maxViewCount)
        // Sends -1 unless both restriction controls are on, whatever maxDuration still holds.
        val duration = if (cb_max_duration.isChecked && sw_video_restriction.isChecked) maxDuration else -1L
        videoRestrictions.addProperty("maxDuration", duration)

        // sharing price setup
        val minPrice = if (cb_global.isChecked && et_min_course_price.text.toString().isNotEmpty()) et_min_course_price.text.toString().toInt() else 0
        // Minimum price and share are 0 when global sharing is off or their fields are empty.
        sharedPermissionsMap.addProperty("minPrice", minPrice)
        val shareRatio = if (cb_global.isChecked && et_share_percent.text.toString().isNotEmpty()) et_share_percent.text.toString().toInt() else 0
        sharedPermissionsMap.addProperty("priceShare", shareRatio)

        // permissions setup
        for (p in sharedPermissions) {
            // Each permission goes in under its own key with its status, beside minPrice and
            // priceShare in the same object.
            sharedPermissionsMap.addProperty(p.key, p.status)
        }

        // category setup
        val categories = categoryAdapter?.categories
        if (categories.isNullOrEmpty()) {
            showError("Atleast one category is required")
            return
        }

        // pos is 1-based, so a placeholder in the third row reports "Please select the category
        // 3".
        var pos = 0
        for (categoryResponse in categories) {
            pos++
            if (Integer.parseInt(categoryResponse.itemId) != -1) {
                val subCats = categoryResponse.subCat
                // Rows with no sub-category list are left out of the map; the rest map the
                // category's itemId to an array of sub-category ids, for example "12" to [4, 7].
                if (subCats != null) {
                    val gson = Gson()
                    val ids = ArrayList<Int>()
                    subCats.forEach { nameId ->
                        ids.add(nameId.id)
                    }
                    val element = gson.toJsonTree(ids, object : TypeToken<ArrayList<Int>>() {}.type)
                    val modelJson = element.asJsonArray
                    categoryMap.add(categoryResponse.itemId, modelJson)
                }
            } else {
                showError("Please select the category $pos")
                return
            }
        }

        data.add("categoryMap", categoryMap)
        data.add("sharedPermissions", sharedPermissionsMap)
        data.add("videoRestrictions", videoRestrictions)

        // A non-empty coverImagePath means a new local image was picked and must be uploaded
        // first; otherwise the current coverUrl, which is empty after removal, is sent as
        // imageUrl.
        if (coverImagePath.isNotEmpty()) {
            submitWithImage(coverImagePath, data)
        } else {
            data.addProperty("imageUrl", coverUrl)
            presenter.saveCourse(data)
        }
    }

    /**
     * Shows the loading state, then checks the file size through FileUtils before uploading; a
     * file that fails the check only shows a toast and nothing is saved.
     */
    private fun submitWithImage(path: String, data: JsonObject) {
        val file = File(path)
        showLoading()
        if (!FileUtils.isValidSize(file)) {
            hideLoading()
            showToast("Profile Pic should be 1KB - 10MB")
        } else {
            uploadImage(file, data)
        }
    }

    /**
     * Uploads the cover, then saves the course with the returned URL as imageUrl, so the save
     * happens only after a successful upload.
     */
    private fun uploadImage(file: File, data: JsonObject) {
        val uploader = ProfileImageUploader(file, presenter.getDataManager())
        uploader.setListener(object : UploadListener {
            override fun onProgress(progress: Long) {

            }

            override fun onSuccess(attachment: Attachment) {
                hideLoading()
                data.addProperty("imageUrl", attachment.url)
                presenter.saveCourse(data)
            }

            // Failures are posted through handler, which onDestroy clears, so a late error does
            // not touch a closed screen.
            override fun onError(exception: Exception) {
                handler?.post {
                    hideLoading()
                    showToast("Error uploading picture")
                }
            }
        })
        uploader.execute()
    }

    /**
     * URL of the current cover from the loaded course; empty after the user removes the image.
     */
    private var coverUrl = ""

    /**
     * Local path of a newly picked cover; when non-empty it takes precedence over coverUrl at
     * submit.
     */
    private var coverImagePath = ""

    /**
     * Set by updateResellerShare to whether the discounted price meets the reseller minimum;
     * validateResellerPricing reads it.
     */
    private var priceValid = true

    /**
     * Recomputes effectivePrice and the displayed selling price and charge line from the price,
     * discount and internet-charge switch. For reselling courses it also updates the share
     * breakdown.
     */
    @SuppressLint("DefaultLocale")
    private fun updatePriceSummary() {
        // An empty price resets effectivePrice to 0 and clears the summary, which
        // validateAndSubmit then reports as an incorrect price.
        if (et_price.text.isEmpty()) {
            effectivePrice = 0.0f
            tv_effective_selling_price.text = ""
            tv_title_internet_charges_info.text = getString(R.string.label_internet_charges_info)
            return
        }
        val price = et_price.text.toString().toFloat()
        var discount = 0.0f
        val ifHandled = sw_internet_charges.isChecked
        // A zero or negative price marks the field with an error and leaves effectivePrice at 0.
        if (price <= 0.0f) {
            effectivePrice = 0.0f
            et_price.setError("Course price can't be 0", ErrorLogger.getDrawable(R.drawable.ic_error_red, this))
            tv_title_internet_charges_info.text = getString(R.string.label_internet_charges_info)
            return
        }
        if (et_discount.text.toString().isNotEmpty()) {
            discount = et_discount.text.toString().toFloat()
        }
        // A discount equal to or above the price, such as 500 off 500, also leaves effectivePrice
        // at 0.
        if (price - discount <= 0.0f) {
            et_discount.setError("Discount must be less than Original Price", ErrorLogger.getDrawable(R.drawable.ic_error_red, this))
            effectivePrice = 0.0f
            tv_effective_selling_price.text = ""

            tv_title_internet_charges_info.text = getString(R.string.label_internet_charges_info)
            return
        }
        // With the charge handled by the tutor, the buyer pays price minus discount. Otherwise a
        // percentage is added: price 1000, discount 200 and factor 2.5 give 800 + 800 * 2.5 / 100
        // = 820.
        effectivePrice = if (ifHandled) {
            price - discount
        } else {
            val charges  = (price - discount) * handlingFactor / 100
            price - discount + charges
        }
        tv_effective_selling_price.text = String.format("%s%.2f", getString(R.string.rupee_symbol), effectivePrice)
        // The charge amount is shown even when the tutor bears it, using the same formula as
        // above.
        tv_title_internet_charges_info.text = String.format("${getString(R.string.label_internet_charges_info)} (%s%.2f)", getString(R.string.rupee_symbol), (price - discount) * handlingFactor / 100)
        if (resellingFlag == 1) {
            updateResellerShare(price, discount)
        }
    }

    /**
     * Called by the validity radio listeners with 0, 1 or 2.
     */
    fun setValidityType(type: Int) {
        validityType = type
    }

    /**
     * Shows the chosen duration only if the limit is still active; otherwise it discards the
     * choice by resetting maxDuration to -1.
     */
    fun updateMaxDurationLabel(label: String) {
        if (sw_video_restriction.isChecked && cb_max_duration.isChecked) {
            tv_max_views.text = label
        } else {
            maxDuration = -1L
        }
    }

    /**
     * Keeps the full list of selectable categories; the category picker matches its choice against
     * this list to find the object to insert.
     */
    override fun onCategoriesFetched(categories: ArrayList<CategoryResponseModel.CategoryResponse>?) {
        selectedCategories.clear()
        categories?.let {
            selectedCategories.addAll(it)
        }
    }

    /**
     * Reports success, returns RESULT_OK to the caller and closes the screen.
     */
    override fun onCourseUpdated() {
        showError("Course Details Updated")
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun showErrorMessage(errorMessage: String) {
        showError(errorMessage)
    }

    private var selectedCategories = ArrayList<CategoryResponseModel.CategoryResponse>()

    /**
     * Opens the multi-select screen for the given list with nothing preselected; an empty or null
     * list opens nothing.
     */
    override fun openSubCategorySelection(category: ArrayList<CategoryResponseModel.CategoryResponse>?) {
        if (!category.isNullOrEmpty()) {
            startActivityForResult(
                Intent(this@EditCourseActivity, MultiItemSelectActivity::class.java)
                    .putParcelableArrayListExtra(
                        "param_selectable_list",
                        category
                    )
                    .putParcelableArrayListExtra(
                        "param_selected_items",
                        arrayListOf()
                    )
                    .putExtra(
                        "PARAM_TYPE",
                        1
                    )
                    .putExtra("PARAM_TITLE", "Select Sub Categories"),
                SELECT_CAT_SUB_CODE
            )
        }
    }

    /**
     * Shows a bottom sheet of categories; picking one replaces the adapter row at position with
     * the matching entry from selectedCategories.
     */
    private fun showCategoriesDialog(categoryList: ArrayList<CategoryResponseModel.CategoryResponse>, position: Int) {
        categoriesDialog = BottomSheetDialog(this)
        val sheetView: View =
            this.layoutInflater.inflate(R.layout.layout_categories_bottom_sheet_list, null)
        val rvCategories = sheetView.findViewById<RecyclerView>(R.id.rv_categories)
        val ivClose = sheetView.findViewById<ImageView>(R.id.close)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val adapter = SelectSingleItemAdapterNew(this, categoryList, false,
            object : SelectSingleItemAdapterNew.ItemSelectedListener {
                override fun onItemSelected(itemId: String?) {
                    categoriesDialog?.dismiss()
                    // The picked id arrives as a string and is compared against each category's
                    // numeric id; with no match the row stays unchanged.
                    for (orignalCategory in selectedCategories) {
                        if (!itemId.isNullOrEmpty()) {
                            if (orignalCategory.id == Integer.parseInt(itemId)) {
                                categoryAdapter?.replaceCategory(position, orignalCategory)
                            }
                        }
                    }
                }
            })
        rvCategories.layoutManager = layoutManager
        rvCategories.adapter = adapter
        ivClose.setOnClickListener {
            categoriesDialog?.dismiss()
        }
        categoriesDialog?.setContentView(sheetView)
        categoriesDialog?.show()
    }

    //inflate add image bottom sheet
    private fun setupImageOptionsSheet() {
        // Builds the cover options sheet once: upload, remove and cancel.
        bottomSheetDialog = BottomSheetDialog(this)
        val sheetView: View =
            this.layoutInflater.inflate(R.layout.layout_bottomsheet_chats_new, null)
        val tvUpload = sheetView.findViewById<TextView>(R.id.tv_option_1)
        val tvRemoveImg = sheetView.findViewById<TextView>(R.id.tv_option_2)
        val tvCancel = sheetView.findViewById<TextView>(R.id.tv_cancel)

        tvUpload.text = getText(R.string.label_upload_image)
        tvUpload.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_upload_gray,
            0,
            0,
            0
        )
        tvUpload.visibility = View.VISIBLE
        tvUpload.setOnClickListener {
            bottomSheetDialog?.dismiss()
            // The picker opens only when both storage and camera permissions are already granted;
            // otherwise they are requested and the user has to tap upload again.
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)) {
                openImagePicker()
            } else {
                val permissions = presenter.getPermissionRequests(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                askPermissions(346, *permissions)
            }
        }

        tvRemoveImg.text = getText(R.string.label_delete_image)
        tvRemoveImg.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_chat_delete_new,
            0,
            0,
            0
        )
        tvRemoveImg.visibility = View.VISIBLE
        // Removing clears both the picked path and the stored URL, so submitCourse sends an empty
        // imageUrl and the placeholder is shown.
        tvRemoveImg.setOnClickListener {
            bottomSheetDialog?.dismiss()
            coverImagePath = ""
            coverUrl = ""
            iv_course_cover.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.course_placeholder
                )
            )
            showToast("Image Removed Successfully")
        }

        tvCancel.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }

        // The remove option is shown only when coverUrl is set, checked each time the sheet opens.
        bottomSheetDialog?.setOnShowListener {
            tvRemoveImg.visibility = if (coverUrl.isNotEmpty()) View.VISIBLE else View.GONE
        }

        bottomSheetDialog?.setContentView(sheetView)
    }

    /**
     * Configures the photo picker for a single image sorted by name; the selection comes back
     * through onActivityResult.
     */
    private fun openImagePicker() {
        val filePicker = FilePickerBuilder.getInstance()
        filePicker.setMaxCount(1)
        filePicker.setActivityTheme(R.style.FilePickerTheme)
        filePicker.a(false)
        filePicker.sortDocumentsBy(SortingTypes.NAME)
        filePicker.pickPhoto(this)
    }

    /**
     * Routes results from the photo picker, the sub-category picker and the permissions screen;
     * any result other than RESULT_OK with data is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 233) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                data.getStringArrayListExtra("SELECTED_PHOTOS")?.apply {
                    data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                        ?.apply {
                            if (this.size > 0) {
                                // Each returned URI overwrites coverImagePath, so the last one
                                // wins; the picker allows only one image.
                                for (path in this) {
                                    coverImagePath =
                                        FileUtils.getPath(this@EditCourseActivity, path.toString())
                                }
                                ImageLoader.loadLocalImage(iv_course_cover, coverImagePath)
                            }
                        }
                }
            }
        } else if (requestCode == SELECT_CAT_SUB_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                data.getParcelableArrayListExtra<NameId>("param_selected_items")?.let { subCat ->
                    val catId = data.getIntExtra("PARAM_CAT_ID", -1)
                    val catPos = data.getIntExtra("PARAM_POS", -1)
                    // Sub-categories are applied only when both the category id and row position
                    // came back.
                    if (catId != -1 && catPos != -1)
                        categoryAdapter?.updateSubCategories(catPos, subCat)
                }
            }
        } else if (requestCode == MODIFY_PERMISSION_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                data.getParcelableArrayListExtra<ResellPermissionModel>("PARAM_PERMISSIONS_LIST")?.apply {
                    // An empty returned list leaves the current permissions untouched.
                    if(this.size>0) {
                        sharedPermissions.clear()
                        sharedPermissions.addAll(this)
                    }
                }
            }
        }
    }

    /**
     * Resell permissions of the course, loaded from the overview and replaced by the permissions
     * screen; submitCourse sends each entry by key.
     */
    private var sharedPermissions = ArrayList<ResellPermissionModel>()

    /**
     * Fills the whole form from the loaded course. Flags are stored first because applyEditability
     * and the later branches read them. Checking radio buttons and setting price text here also
     * fires the listeners above.
     */
    override fun onOverviewLoaded(overViewModel: GetOverviewModel.OverViewModel?) {
        overviewModel = overViewModel
        ownerFlag = overViewModel?.overViewCourseModel?.metadata?.isOwn
        resellingFlag = overViewModel?.overViewCourseModel?.metadata?.isReselling

        // priceShare is a percentage converted to a fraction: 30 becomes 0.3; a missing value
        // gives 0.
        resellerShareRatio = (overViewModel?.overViewCourseModel?.priceDetails?.resalePricing?.priceShare?.toFloat() ?: 0.0f) * 0.01f

        applyEditability(overViewModel?.overViewCourseModel?.metadata)

        // The restriction info text shows unless the course is marked as reselling, including when
        // the flag is missing.
        if(resellingFlag == null || resellingFlag !=1)
            tv_video_restriction_info.visibility = View.VISIBLE
        else
            tv_video_restriction_info.visibility = View.GONE

        // basic details Setup
        overViewModel?.overViewCourseModel?.details?.let {
            coverUrl = it.thumbnail.toString()
            ImageLoader.loadImageWithPlaceholder(
                iv_course_cover,
                coverUrl,
                ContextCompat.getDrawable(
                    this,
                    R.drawable.course_placeholder
                )
            )
            et_course_name.setText(it.name)
            et_course_description.setText(it.description)
        }

        // pricing Setup
        overViewModel?.overViewCourseModel?.metadata?.let {
            // Setting these texts triggers the price watchers, so the summary is recomputed as
            // they load.
            et_price.setText(it.price.toString())
            et_discount.setText(it.discount.toString())
        }

        overViewModel?.overViewCourseModel?.priceDetails?.let { priceDetails->
            priceDetails.handlingFactor?.let {
                handlingFactor = it.toFloat()
            }

            if(priceDetails.ifFeeHandledByTutor ==1)
                sw_internet_charges.isChecked = true

        }

        // validity setup
        overViewModel?.overViewCourseModel?.duration?.let {
            // Lifetime wins over the other modes; any course not marked with a fixed expiry gets
            // the value-and-unit mode, and the rest use the fixed date.
            when {
                it.isLifetime == 1 -> rb_lifetime.isChecked = true
                it.isExpiryFixed != 1 -> {
                    rb_validity.isChecked = true
                    et_value.setText(it.expiryDateValue.toString())
                    // Restores the saved unit by id, moving the spinner as well; an unknown id
                    // leaves the spinner unchanged.
                    for (i in dateType.indices) {
                        if (dateType[i].id == it.expiryDateType) {
                            selectedDateType = dateType[i]
                            tv_select_date_type.text = selectedDateType.name
                            spinner_type_date.setSelection(i)
                            break
                        }
                    }
                }
                else -> {
                    rb_expiry.isChecked = true
                    tv_date_expiry.text = it.fixedExpiryDate
                }
            }
        }

        // taxDetails setup
        overViewModel?.overViewCourseModel?.taxDetails?.let {
            if(it.ifInclude==1)
                sw_tax_details.isChecked = true
        }

        // video restriction setup
        overViewModel?.overViewCourseModel?.videoRestrictionModel?.let {

            if(it.isWebVideoAllowed ==1)
                sw_enable_web.isChecked = true
            // Restriction limits are restored only when restrictions are on; -1 marks a limit that
            // is not set.
            if(it.isVideoRestricted ==1) {
                sw_video_restriction.isChecked = true
                val maxCount = it.videoMaxCount
                if(maxCount!=-1) {
                    cb_max_no_view.isChecked = true
                    et_no_of_views.setText(maxCount.toString())
                }
                val videoMaxDuration = it.videoMaxDuration
                if(videoMaxDuration!=-1L) {
                    cb_max_duration.isChecked = true
                    maxDuration = videoMaxDuration
                    tv_max_views.text = DateUtils.formatDuration(videoMaxDuration)
                }
            }
        }

        // sampling data
        val samplingData = overViewModel?.overViewCourseModel?.samplingData
        // Sampling texts and switch states come from the server; without sampling data the whole
        // sampling block is hidden.
        if (samplingData != null) {
            ll_header_course_sampling.findViewById<TextView>(R.id.tv_section_name).text = samplingData.headerText
            ll_header_course_sampling.findViewById<TextView>(R.id.tv_new_label).visibility = isTrue(samplingData.showNewIcon).toVisibility()

            ll_sampling_info.findViewById<SwitchCompat>(R.id.sw_enable_sampling).text = samplingData.text
            ll_sampling_info.findViewById<SwitchCompat>(R.id.sw_enable_sampling).isChecked = isTrue(samplingData.isEnabled)
            ll_sampling_info.findViewById<SwitchCompat>(R.id.sw_enable_sampling).isEnabled = isTrue(samplingData.isEditable)
            ll_sampling_info.findViewById<ImageView>(R.id.iv_info).visibility = isTrue(samplingData.showHint).toVisibility()
            ll_sampling_info.findViewById<TextView>(R.id.tv_course_sampling_info).visibility = isTrue(samplingData.showHint).toVisibility()
            ll_sampling_info.findViewById<TextView>(R.id.tv_course_sampling_info).text = samplingData.hintText
        } else {
            ll_sampling_info.visibility = View.GONE
        }

        // if owner
        if(ownerFlag ==1) {
            // Owners see their global sharing values and never the reseller price breakdown.
            if(overViewModel?.overViewCourseModel?.metadata?.isShareable==1) {
                cb_global.isChecked = true
                overViewModel?.overViewCourseModel?.priceDetails?.resalePricing?.let {
                    it.minPrice?.apply {
                        et_min_course_price.setText(it.minPrice)
                    }
                    it.priceShare?.apply {
                        et_share_percent.setText(it.priceShare)
                    }
                }
            }
             ll_pricing_breakup.visibility = View.GONE
        }
        // if not owner
        else {
            // Non-owners lose the sharing section and every restriction control. Reselling
            // non-owners also get the share breakdown, computed from the course price when it is
            // editable, or else from the reseller minimum price.
            if (resellingFlag == 1) {
                ll_tax_details.visibility = View.GONE
                val pricing = overViewModel?.overViewCourseModel?.priceDetails
                if (pricing != null) {
                    if (overViewModel?.overViewCourseModel?.metadata?.isPriceEditable == 1)
                        updateResellerShare(
                            pricing.coursePrice?.toFloat() ?: 0.0f,
                            pricing.discount?.toFloat() ?: 0.0f
                        )
                    else {
                        pricing.resalePricing?.resellerMinimumPrice?.let {
                            val minPrice = it.toFloat()
                            try {
                                updateResellerShare(minPrice, pricing.discount?.toFloat() ?: 0.0f)
                            } catch (e: Exception) {
                                ErrorLogger.log(e)
                            }
                        }
                    }
                }
                ll_pricing_breakup.visibility = View.VISIBLE
            }
            // With sharing hidden, the later sections are renumbered so the visible headers still
            // count 1, 2, 3.
            ll_course_sharing.visibility = View.GONE
            ll_header_course_restriction.findViewById<TextView>(R.id.tv_section_no).text = "2"
            sw_enable_web.isEnabled = false
            sw_video_restriction.isEnabled = false
            cb_max_no_view.isEnabled = false
            et_no_of_views.isEnabled = false
            cb_max_duration.isEnabled = false
            cb_update_existing.visibility = View.GONE
            ll_header_course_sampling.findViewById<TextView>(R.id.tv_section_no).text = "3"
        }

        // category Setup
        overViewModel?.overViewCourseModel?.categories?.let {
            // The adapter switches to topic mode for reselling courses.
            categories.clear()
            categories.addAll(it)
            categoryAdapter?.setCategories(categories)
            categoryAdapter?.setTopicMode(resellingFlag == 1)
        }

        // A course with no categories gets one placeholder row with id -1, which submitCourse
        // refuses until the user picks a real category.
        if (categories.isEmpty()) {
            val cat = CategoryResponseModel.CategoryResponse()
            cat.subCat = arrayListOf()
            cat.name = "New Empty Category"
            cat.id = -1
            categories.add(cat)
            categoryAdapter?.setCategories(categories)
        }

        // Cleared before refilling so a repeated load does not duplicate permissions.
        sharedPermissions.clear()
        overViewModel?.overViewCourseModel?.createdBy?.sharedPermissions?.let {
            sharedPermissions.addAll(it)
        }

        // shared permission
        val canEdit = (overViewModel?.overViewCourseModel?.metadata?.canEditPermissions ==1) && (sharedPermissions.size > 0)
        // The edit link appears only when the course allows permission editing and at least one
        // permission exists.
        ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_edit_permission).visibility = if(canEdit) View.VISIBLE else View.GONE

        // Run last, after the handling factor and the internet charge switch are set, so the
        // summary reflects all loaded values.
        updatePriceSummary()
    }

    /**
     * 1 means owned or reselling; -1 before loading, and null when the overview lacks the field.
     */
    private var ownerFlag: Int? = -1
    private var resellingFlag: Int? = -1

    /**
     * Splits the discounted price between content creator and reseller and sets priceValid against
     * the reseller minimum. Example: price 1000, discount 200, ratio 0.3 and creator minimum 300
     * give a creator share of max(240, 300) = 300 and a reseller share of 500.
     */
    private fun updateResellerShare(price: Float, discount: Float) {
        // minimum price
        val minPrice = overviewModel?.overViewCourseModel?.priceDetails?.resalePricing?.resellerMinimumPrice?.toFloat() ?:0.0F
        val contentCreatorShare = overviewModel?.overViewCourseModel?.priceDetails?.resalePricing?.minPrice?.toFloat() ?: 0.0F
        val effectiveCost = price - discount
        // The creator gets the larger of the percentage share and the fixed creator minimum.
        val minContentCreatorCost = if ((effectiveCost * resellerShareRatio) > contentCreatorShare) effectiveCost * resellerShareRatio else contentCreatorShare
        tv_content_creator_share.text = String.format("%s%.2f /-", getString(R.string.rupee_symbol), minContentCreatorCost)
        val resellerCost = effectiveCost - minContentCreatorCost
        // When the creator's share exceeds the discounted price, the reseller share shows 0 rather
        // than a negative amount.
        if(resellerCost<0) {
            tv_your_share.text = String.format("%s%.2f /-", getString(R.string.rupee_symbol), 0.0f)
        } else {
            tv_your_share.text = String.format("%s%.2f /-", getString(R.string.rupee_symbol), resellerCost)
        }

        // A discounted price below resellerMinimumPrice, such as 800 against 900, shows an error
        // and marks the price invalid, which stops validateResellerPricing.
        if(effectiveCost < minPrice) {
            showError("Reseller selling price should be greater than ${getString(R.string.rupee_symbol)}$minPrice/-")
            priceValid = false
        } else {
            priceValid = true
        }
    }

    /**
     * Applies the per-field edit flags for courses the user does not own; a null metadata leaves
     * every field enabled.
     */
    private fun applyEditability(metaData: GetOverviewModel.MetaData?) {
        // edit restrictions apply only when the course is not owned
        if(ownerFlag ==1) return

        // Only an explicit 0 disables a field; a missing or other value keeps it editable.
        et_course_name.isEnabled = metaData == null || metaData.isNameEditable != 0
        et_course_description.isEnabled = metaData == null || metaData.isDescriptionEditable != 0

        if (metaData != null && metaData.isImageEditable == 0) {
            iv_edit_course_cover.visibility = View.GONE
        } else {
            iv_edit_course_cover.visibility = View.VISIBLE
        }

        et_price.isEnabled = metaData == null || metaData.isPriceEditable != 0
        // Discount follows the same price flag as et_price, so both are enabled or disabled
        // together.
        et_discount.isEnabled = !(metaData != null && metaData.isPriceEditable == 0)
    }
}
