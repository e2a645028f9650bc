/*
 * Runs a form screen for creating or editing a coupon: name, code, total-use limit, per-student
 * limit, public or private type, all or specific courses, and visibility. Edits to the four text
 * fields go through one shared watcher into updateButtonState, which sets selectionState and the
 * button style. The button then either shows field errors or builds the coupon model and opens
 * CouponCourseDetails with it as JSON. In create mode, each code of 5 or more trimmed characters
 * goes through a PublishSubject to presenter.checkCouponCode, whose answers come back through
 * onCouponCodeAvailable and onCouponCodeUnavailable. In edit mode the form is filled from a JSON
 * coupon, and the type and code are locked.
 */
package co.valmera.app.ui.tutor.couponManagement.createCoupon

import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel
import co.valmera.gca.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.coupon_creation.*

class CreateCoupon : BaseActivity(), CouponView {
    // 2 when every field holds a valid value, 1 otherwise
    var selectionState: Int = 0
    // Only created by setupCouponCodeWatcher, so it stays null in edit mode and the safe call
    // makes onNext do nothing.
    private var codeSubject: PublishSubject<String>? = null
    // Keys matched in buildInfoTexts to choose which help text the bottom sheet shows.
    private var couponTypeInfoKey = "COUPON_TYPE_INFO"
    private var couponMinimumInfoKey = "COUPON_MINIMUM_INFO"
    // Subscription to the code checks; onDestroy disposes it so presenter answers stop reaching
    // this screen's views.
    private var subscription: Disposable? = null
    // Holds the model last built when the user proceeds to course details.
    private var createdModel: CouponCreateModel? = null
    // Parsed from the launching intent and changed in place by buildCouponModel. If the extra is
    // absent, Gson yields null and the final cast in buildCouponModel throws.
    private var couponBundleModel: CouponCreateModel? = null
    // Only set in edit mode, from the intent's coupon JSON.
    private var editCouponModel: CouponListModel? = null
    private var isEditMode = false
    // One dialog is shared by both info icons; showBottomSheetText swaps its texts before each
    // show.
    var bottomSheetDialog: BottomSheetDialog? = null
    private var bottomSheetView: View? = null
    // Kept in a field so populateEditForm can detach the checkbox listener and reattach it around
    // a silent check. During onCreate, that call runs before this field is assigned, so the
    // checkbox gets its real listener later in onCreate.
    private var perStudentListener: CompoundButton.OnCheckedChangeListener? = null
    private var unlimitedListener: CompoundButton.OnCheckedChangeListener? = null
    private val gson = Gson()

    // Needs injectDependencies to run before any presenter call.
    @Inject
    lateinit var presenter: CouponPresenter<CouponView>

    override fun getActivityComponent(): ActivityComponent? = null

    // The order of steps matters. Injection comes first, and the edit form is filled before the
    // shared watcher and checkbox listeners are attached. As a result, filling the form fires none
    // of them.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_creation)

        injectDependencies()

        setupToolbar()
        setupBottomSheet()

        setupInfoIcons()

        // A missing extra gives a null model here, and buildCouponModel cannot finish with a null
        // model.
        couponBundleModel = gson.fromJson(intent.getStringExtra("PARAM_COUPON_BUNDLE"), CouponCreateModel::class.java)

        isEditMode = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)

        // The toolbar title set earlier by setupToolbar is replaced here in edit mode.
        if (isEditMode) {
            supportActionBar?.title = "Edit Coupon Code"
            editCouponModel = gson.fromJson(intent.getStringExtra("PARAM_COUPON_CODE"), CouponListModel::class.java)
            populateEditForm(editCouponModel)
        }
        // Only new codes are checked for availability; in edit mode the code field is disabled by
        // populateEditForm.
        if(isEditMode.not()){
            setupCouponCodeWatcher()
        }
        // All four fields share one watcher. Every change runs updateButtonState, so
        // selectionState always matches the current text.
        couponName.addTextChangedListener(textWatcher)
        couponCode.addTextChangedListener(textWatcher)
        editStudentMaximum.addTextChangedListener(textWatcher)
        editCodeMaximum.addTextChangedListener(textWatcher)
        // Checking the total-unlimited box shows "Unlimited", locks the total field and reveals
        // the per-student row. Unchecking it restores a total of 1000 and a per-student limit of 1
        // and hides that row. Both paths uncheck the per-student box first, which fires
        // perStudentListener only when its state actually changes.
        unlimitedListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            editStudentMaximum.isFocusable = true
            editStudentMaximum.isFocusableInTouchMode = true
            editStudentMaximum.isClickable = true
            chk_per_student.isChecked =false
            couponName.clearFocus()
            couponCode.clearFocus()
            editCodeMaximum.clearFocus()
            editStudentMaximum.clearFocus()
           if(isChecked)
           {
               editCodeMaximum.setText("Unlimited")
               Toast.makeText(this@CreateCoupon, "Usage set to unlimited!", Toast.LENGTH_SHORT).show()
               rl_usage_per_student_checkbox.visibility = View.VISIBLE
               chk_per_student.isChecked =false
               editCodeMaximum.isFocusable = false
               editCodeMaximum.isFocusableInTouchMode = false
               editCodeMaximum.isClickable = false
           }
            else{
                // Each setText here fires the shared watcher, so the button state is recomputed
                // with the restored defaults.
                editCodeMaximum.setText("1000")
                editCodeMaximum.setSelection(editCodeMaximum.text.toString().length)
                rl_usage_per_student_checkbox.visibility = View.GONE
               editStudentMaximumError.visibility = View.GONE
                editStudentMaximum.setText("1")
                editStudentMaximum.setSelection(1)
                editCodeMaximum.isFocusable = true
                editCodeMaximum.isFocusableInTouchMode = true
                editCodeMaximum.isClickable = true

           }

        }
        chk_coupon_unlimited.setOnCheckedChangeListener(unlimitedListener)
        // Tapping the label flips the checkbox, which runs the same listener as tapping the box.
        tv_chk_coupon_unlimited.setOnClickListener { chk_coupon_unlimited.isChecked = !chk_coupon_unlimited.isChecked }

        // While checked, the per-student field reads "Unlimited" and cannot take input. Unchecking
        // it restores 1 and makes the field editable again.
        perStudentListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            couponName.clearFocus()
            couponCode.clearFocus()
            editCodeMaximum.clearFocus()
            editStudentMaximum.clearFocus()
            if(isChecked)
            {
                editStudentMaximum.setText("Unlimited")
                editStudentMaximum.isFocusable = false
                editStudentMaximum.isFocusableInTouchMode = false
                editStudentMaximum.isClickable = false
            }
            else{
                editStudentMaximum.setText("1")
                editStudentMaximum.setSelection(1)
                editStudentMaximum.isFocusable = true
                editStudentMaximum.isFocusableInTouchMode = true
                editStudentMaximum.isClickable = true
            }

        }
        chk_per_student.setOnCheckedChangeListener(perStudentListener)
        tv_chk_per_student.setOnClickListener { chk_per_student.isChecked = !chk_per_student.isChecked }


        button.setOnClickListener {
            // The code is upper-cased before anything else. This setText fires the shared watcher,
            // so selectionState is recomputed from the upper-cased text before the check below. In
            // create mode it also sends the code to the availability check again.
            couponCode.setText(couponCode.text.toString().toUpperCase())
            couponCode.setSelection(couponCode.text.toString().length)
            // Any state other than 2 means invalid input, including the starting 0 before any
            // edit. Each field's error is then set from its own rules.
            if (selectionState != 2) {

                val name = couponName.text.toString()
                if (name.trim() == "") {
                    couponNameError.visibility = View.VISIBLE
                    couponNameError.text = "*This field is required"
                } else if(name.trim().length < 3){
                    couponNameError.visibility = View.VISIBLE
                    couponNameError.text =  "*Offer name should have atleast 3 characters"
                }else{
                    couponNameError.visibility = View.GONE
                }

                val code= couponCode.text.toString()
                if (code.trim() == "") {
                    couponCodeError.visibility = View.VISIBLE
                    couponCodeError.text = "*This field is required"
                } else if(code.trim().length < 5)
                {
                    couponCodeError.visibility = View.VISIBLE
                    couponCodeError.text =  "*Coupon code should have atleast 5 characters"
                }
                else{
                    couponCodeError.visibility = View.GONE
                }
                val student = editStudentMaximum.text.toString()
                if (student.trim() == "") {
                    editStudentMaximumError.visibility = View.VISIBLE
                    editStudentMaximumError.text = "*This field is required"
                } else if (student.isNotBlank() && !student.trim().equals("Unlimited", ignoreCase = true) &&
                    student.trim().toInt()==0 ) {
                    editStudentMaximumError.visibility = View.VISIBLE
                    editStudentMaximumError.text =  "*Usage per student should not be 0"
                } else{
                    editStudentMaximumError.visibility = View.GONE
                }

                val quantity= editCodeMaximum.text.toString()
                if (quantity.trim() == "") {
                    editCodeMaximumError.visibility = View.VISIBLE
                    editCodeMaximumError.text = "*This field is required"
                } else if(!quantity.trim().equals("Unlimited", ignoreCase = true)) {
                    if (quantity.isNotBlank() && quantity.trim().toInt()==0)
                    {
                        editCodeMaximumError.visibility = View.VISIBLE
                        editCodeMaximumError.text =  "*Number of times code can be used should not be 0"
                    }
                    else{
                        editCodeMaximumError.visibility = View.GONE
                    }
                }
                // Shown on every click that fails validation, even if no single field error became
                // visible.
                showToast("Enter all compulsory fields")
            } else if (selectionState == 2) {
                // The total and per-student limits are compared only when both are numbers. For
                // example, a total of 10 with 20 per student shows the error and stops. A total of
                // 20 with 10 per student goes on.
                if (chk_coupon_unlimited.isChecked.not()
                    && editCodeMaximum.text.isBlank().not()
                    && editStudentMaximum.text.isBlank().not()
                ) {
                    val number1 = editCodeMaximum.text.toString().toInt()
                    val number2 = editStudentMaximum.text.toString().toInt()
                    if (number1 < number2) {
                        showError("Number of times code be used must be greater than Usage for student")
                        return@setOnClickListener
                    }
                }
                openCourseDetails()
            }
        }
    }
   // Shows the minimum-length error live and hides the green tick while the code is too short.
   // Each trimmed code of 5 or more characters goes to the subject, whose subscriber asks the
   // presenter. The answer then arrives in onCouponCodeAvailable or onCouponCodeUnavailable.
   private  fun setupCouponCodeWatcher()
    {
        couponCode.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s.toString()
                // More than 4 trimmed characters means at least 5, the same minimum the click
                // validation uses.
                if(text.trim().length > 4) {
                    codeSubject?.onNext(text.trim())
                    // The error text is reset to the default before it is hidden, so a later
                    // display starts from that text.
                    couponCodeError.text = "*This field is required"
                    couponCodeError.visibility = View.GONE
                }
                else {
                    couponCodeError.text =  "*Coupon code should have atleast 5 characters"
                    couponCodeError.visibility = View.VISIBLE
                    greenTick.visibility = View.GONE
                }
            }

        })

         codeSubject = PublishSubject.create()

         // The window is zero milliseconds, so codes are passed on almost at once. observeOn moves
         // the subscriber to the main thread, which it needs because it touches views.
         subscription = codeSubject?.debounce(0, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                if (it.isNotBlank()) {
                    presenter.checkCouponCode(it)
                } else {
                    greenTick.visibility = View.GONE
                    couponCodeError.text = "*This field is required"
                    couponCodeError.visibility = View.GONE
                }
            }, {
                it.printStackTrace()
            })
    }

    // Disposing before super keeps late presenter answers from reaching the subscriber after the
    // screen is gone.
    override fun onDestroy() {
        subscription?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        super.onDestroy()
    }
    // Builds the model and sends it as JSON along with the edit flag. The coupon type string is
    // picked from the public/private and all/specific choices. Each of the four pairings has its
    // own block that starts the activity. If no pairing is checked, nothing starts.
    private fun openCourseDetails() {

        // Errors are cleared before leaving, so they are not still showing when the user comes
        // back.
        clearErrors()
        val intent = Intent(this, CouponCourseDetails::class.java)
        createdModel = buildCouponModel()
        intent.putExtra("PARAM_COUPON_BUNDLE", gson.toJson(createdModel))
        intent.putExtra("PARAM_EDIT_COUPON", isEditMode)
        if (publicCoupon.isChecked) {
            if (assignAll.isChecked) {
                intent.putExtra("PARAM_COUPON_TYPE", "PUBLIC_STUDENT_ALL_COURSES")
                startActivity(intent)
            }
        }
        if(privateCoupon.isChecked)
        {
            if (assignAll.isChecked) {
                intent.putExtra("PARAM_COUPON_TYPE", "PRIVATE_STUDENT_ALL_COURSES")
                startActivity(intent)
            }
        }
        if (publicCoupon.isChecked) {
            if (assignSpecific.isChecked) {
                intent.putExtra("PARAM_COUPON_TYPE", "PUBLIC_STUDENT_SPECIFIC_COURSES")
                startActivity(intent)
            }
        }
        if (privateCoupon.isChecked) {
            if (assignSpecific.isChecked) {
                intent.putExtra("PARAM_COUPON_TYPE", "PRIVATE_STUDENT_SPECIFIC_COURSES")
                startActivity(intent)
            }
        }
    }
    // Hides all four field errors; their texts are left as they are.
    private fun clearErrors()
    {
        couponNameError.visibility = View.GONE
        couponCodeError.visibility = View.GONE
        editCodeMaximumError.visibility = View.GONE
        editStudentMaximumError.visibility = View.GONE
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Create Coupon Code"
    }

    // The toolbar's back arrow acts like the system back button.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // Sets selectionState to 2 only when the name has at least 3 trimmed characters, the code at
    // least 5, and both limits are non-empty and not 0. "Unlimited" counts as valid. For example,
    // "Sale", "ABCDE", "1" and "Unlimited" give 2, and a name of "Hi" gives 1. Every path enables
    // the button, so an edit also undoes a disable set by onCouponCodeUnavailable. Code
    // availability is not part of this state.
    private fun updateButtonState() {
        val name = couponName.text.toString()
        if (name.trim().length >= 3) {
            val code = couponCode.text.toString()
            if (code.trim().length >= 5) {
                val student = editStudentMaximum.text.toString()
                if (student.trim() != "") {
                    if (student.isNotBlank() && !student.trim().equals(
                            "Unlimited",
                            ignoreCase = true
                        ) && student.trim().toInt()==0
                    ) {
                        // A per-student value of 0 fails. The grey background marks the button as
                        // not ready, though it stays clickable so the click can show the errors.
                        selectionState = 1
                        button.isEnabled = true
                        button.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                        return
                    }
                    val quantity = editCodeMaximum.text.toString()
                    if (quantity.trim() != "") {
                        if (quantity.isNotBlank() && !quantity.trim().equals(
                                "Unlimited",
                                ignoreCase = true
                            ) && quantity.trim().toInt()==0)
                        {
                            selectionState = 1
                            button.isEnabled = true
                            button.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                            return
                        }
                        selectionState = 2
                        button.isEnabled = true
                        button.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
                        return
                    }
                }
            }
        }

        selectionState = 1
        button.isEnabled = true
        button.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)

    }

    // Built when the activity is constructed, so it already exists when onCreate attaches it to
    // the four fields.
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            updateButtonState()
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        // Finds the edited field by comparing the hash of each field's text with the hash of the
        // changed sequence. It checks the name first, then the total, then the per-student field.
        // The code field has no branch here.
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
           if (couponName.text.hashCode() == charSequence.hashCode()) {
                if(charSequence.length < 3) {
                    couponNameError.visibility = View.VISIBLE
                    couponNameError.text =  "*Offer name should have atleast 3 characters"
                }
                else{
                    couponNameError.visibility = View.GONE
                    // A long-enough name hides the error and restores the default text for later
                    // use.
                    couponNameError.text = "*This field is required"
                }
            } else if (editCodeMaximum.text.hashCode() == charSequence.hashCode()) {
                // Editing a limit field hides its error until the next invalid click.
                editCodeMaximumError.visibility = View.GONE
            } else if (editStudentMaximum.text.hashCode() == charSequence.hashCode()) {
                editStudentMaximumError.visibility = View.GONE
            }
        }

    }

    // Writes the form into the model from the intent and returns it. A limit of -1 means
    // unlimited. For example, the total-unlimited box with a per-student value of 3 gives
    // totalLimit -1 and userLimit 3. A numeric limit field must hold digits here, or toInt throws.
    private fun buildCouponModel(): CouponCreateModel
    {
        couponBundleModel?.name = couponName.text.toString()
        couponBundleModel?.code= couponCode.text.toString()
        if (publicCoupon.isChecked) {
            // Public coupons always apply to all students, and private ones never do.
            couponBundleModel?.couponType = "PUBLIC"
            couponBundleModel?.applicableToAllStudents = true
        } else {
            couponBundleModel?.couponType = "PRIVATE"
            couponBundleModel?.applicableToAllStudents = false
        }
        // Applies to all courses unless "specific" is checked.
        couponBundleModel?.applicableToAllCourses = assignSpecific.isChecked.not()
        if(chk_coupon_unlimited.isChecked)
            couponBundleModel?.totalLimit = -1
        else
            couponBundleModel?.totalLimit = editCodeMaximum.text.toString().toInt()
        if(chk_per_student.isChecked)
            couponBundleModel?.userLimit = -1
        else
            couponBundleModel?.userLimit = editStudentMaximum.text.toString().toInt()


        couponBundleModel?.visible = toggle.isChecked
        // Throws if the intent carried no bundle model.
        return couponBundleModel as CouponCreateModel
    }

    // Fills the form from an existing coupon without firing the watchers or checkbox listeners. It
    // then calls updateButtonState itself so the button matches the loaded values.
    private fun populateEditForm(model: CouponListModel?) {
        model?.let {
            model.couponType?.let {
                // A type other than PUBLIC or PRIVATE leaves both type options as they were.
                when (it) {
                    "PUBLIC" -> publicCoupon.isChecked = true
                    "PRIVATE" -> privateCoupon.isChecked = true
                }
            }

            // The coupon type cannot be changed while editing.
            disableView(publicCoupon)
            disableView(privateCoupon)


            couponName.setText("${model.name}")
            couponName.setSelection(couponName.text.toString().length)
            couponCode.setText("${model.code}")
            couponCode.setSelection(couponCode.text.toString().length)
            // The tick is shown without a server check, because this code belongs to the coupon
            // being edited and the field is then disabled.
            greenTick.visibility = View.VISIBLE
            disableView(couponCode)

            // A null value counts as false and selects specific courses.
            if (model.applicableToAllCourses ?: false) assignAll.isChecked = true
            else assignSpecific.isChecked = true
            // A null total becomes 0. It then shows as "0", which updateButtonState rates as
            // invalid (state 1).
            val unlimitedTotalLimit = model.totalLimit?:0
            if(unlimitedTotalLimit==-1)
            {
                // The listener is detached so this check does not run any listener that would
                // reset the limit fields.
                chk_coupon_unlimited.setOnCheckedChangeListener(null)
                chk_coupon_unlimited.isChecked =true
                editCodeMaximum.setText("Unlimited")
                editCodeMaximum.isFocusable = false
                editCodeMaximum.isFocusableInTouchMode = false
                editCodeMaximum.isClickable = false
                rl_usage_per_student_checkbox.visibility = View.VISIBLE
                chk_coupon_unlimited.setOnCheckedChangeListener(unlimitedListener)

            }
            else{
                editCodeMaximum.setText("$unlimitedTotalLimit")
                editCodeMaximum.setSelection(editCodeMaximum.text.toString().length)
                rl_usage_per_student_checkbox.visibility = View.GONE
            }

            // Works like the total limit: -1 shows "Unlimited" with the box checked, and null
            // becomes 0.
            val userLimit = model.userLimit?:0
            if(userLimit==-1)
            {
                chk_per_student.setOnCheckedChangeListener(null)
                chk_per_student.isChecked =true
                editStudentMaximum.setText("Unlimited")
                editStudentMaximum.isFocusable = false
                editStudentMaximum.isFocusableInTouchMode = false
                editStudentMaximum.isClickable = false
                chk_per_student.setOnCheckedChangeListener(perStudentListener)

            }
            else{
                editStudentMaximum.setText("$userLimit")
                editStudentMaximum.setSelection(editStudentMaximum.text.toString().length)
            }

            // A missing visibility flag loads as hidden.
            toggle.isChecked = model.visible ?: false
            updateButtonState()
        }
    }

    // Must run before anything that calls the presenter; it also registers this activity as the
    // presenter's view.
    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter.setView(this)
    }
    // Shows the tick, hides the code error and re-enables the button that onCouponCodeUnavailable
    // may have disabled.
    override fun onCouponCodeAvailable(couponId: String?) {
        greenTick.visibility = View.VISIBLE
        couponCodeError.text = "*This field is required"
        couponCodeError.visibility = View.GONE
        button.isEnabled = true

    }

    // Disables the button until the next edit, when updateButtonState enables it again.
    override fun onCouponCodeUnavailable(couponModel: CouponBaseModel) {
        greenTick.visibility = View.GONE
        couponCodeError.text = "Coupon Code not available"
        couponCodeError.visibility = View.VISIBLE
        button.isEnabled = false
    }
    // Inflates the help layout once and keeps the view, so showBottomSheetText can reach it
    // through its parent later. The Done button only dismisses the dialog.
    private fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_coupon_type, null)
        bottomSheetDialog?.setContentView(bottomSheetView!!)

        val tvDone = bottomSheetView?.findViewById<Button>(R.id.tvDone)
        tvDone?.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
    }

    // Looks up the three text views through the parent of the inflated view, which exists only
    // after setupBottomSheet has set the dialog content. It expects at least three entries: title,
    // heading and subheading in that order.
    private fun showBottomSheetText(args: Array<String>) {
        bottomSheetView?.let {
            val parent = it.parent as View
            val title = parent.findViewById<TextView>(R.id.tvTitle)
            val heading = parent.findViewById<TextView>(R.id.tvHeading)
            val subHeading = parent.findViewById<TextView>(R.id.tvSubHeading)
            title.text = args[0]
            heading.text = args[1]
            subHeading.text = args[2]
        }
    }

    private fun setupInfoIcons() {
        ivCouponType.setOnClickListener {
            showBottomSheetText(buildInfoTexts(couponTypeInfoKey))
            bottomSheetDialog?.show()
        }

        ivCourseSelectionInfo.setOnClickListener {
            showBottomSheetText(buildInfoTexts(couponMinimumInfoKey))
            bottomSheetDialog?.show()
        }
    }

    // Maps one of the two info keys to its texts; any other key gives three empty strings.
    private fun buildInfoTexts(key: String?): Array<String> {
        var title = ""
        var header = ""
        var subHeader = ""

        when (key) {
            couponTypeInfoKey -> {
                title = "Coupon Type"
                header =
                    "Public: Public coupons will be available for all the students who\u2019ve downloaded your app."
                subHeader =
                    "Private: Private coupons will be available for specific students you\u2019d like to give access."
            }

            couponMinimumInfoKey -> {
                title = "Coupon Selection Type"
                header =
                    "When all courses option is selected the coupon will be assigned to all courses that satisfies the minimum order value"
                subHeader =
                    "Any course created in future automatically adds to the list if it satisfies the minimum order value."
            }
        }

        return arrayOf(title, header, subHeader)
    }

    // Turns off both enabled and focus so the view cannot be typed in, focused or tapped.
    fun disableView(view: View) {
        view.isEnabled = false
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        view.isClickable = false

    }

    companion object
}
