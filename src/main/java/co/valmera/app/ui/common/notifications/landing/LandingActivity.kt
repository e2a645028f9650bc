/*
 * Lets the user pick one landing screen from a list the presenter fetches, plus up to two
 * parameter values for it, and returns the choice as an activity result. onCreate injects the
 * presenter and runs initViews, which reads any earlier LandingModel from the intent and asks the
 * presenter to fetch. showScreens, the LandingView callback for the fetched data, inflates one row
 * per screen and then either selects the first screen or restores the earlier choice.
 * selectLandingScreen and restoreSelection write into landingModel and selectedPosition, which
 * updateRadioButtons and updateParamVisibility read so that only the chosen row is checked and
 * shows its parameters. Parameter rows open a bottom sheet through showParamSheet, and the Done
 * button puts landingModel and the notification count into the result.
 */
package co.valmera.app.ui.common.notifications.landing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.notifications.landing.LandingScreenModel
import co.valmera.app.data.model.notifications.landing.LandingScreenParamModel
import co.valmera.app.data.model.notifications.landing.LandingScreenResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R

import com.google.android.material.bottomsheet.BottomSheetDialog

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_landing_screen.*

import app.analytics.EventLogger
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.feature.notifications.landing.LandingPresenter
import co.valmera.app.ui.feature.notifications.landing.LandingView

class LandingActivity : BaseActivity(), LandingView {

    @Inject
    lateinit var presenter: LandingPresenter<LandingView>

    /**
     * Set in initViews before the fetch starts; showScreens and showParamSheet inflate through it.
     */
    var inflater: LayoutInflater? = null
    var screens: ArrayList<LandingScreenModel>? = null
    /**
     * The selection being built and later returned by Done; initViews replaces it with the
     * intent's object when PARAM_LANDING_MODEL is present, so every later write goes to that
     * object.
     */
    private var landingModel = LandingModel()

    /**
     * Copied from the response in showScreens and returned under TOTAL_NOTIFICATION_COUNT; stays
     * null if no response arrived.
     */
    private var totalNotifications: Int? = null
    /**
     * Index into both screens and the children of llLandingScreenGroups, which line up because
     * showScreens adds one child per screen in list order; -1 means nothing is selected yet.
     */
    private var selectedPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing_screen)
        // Must come before initViews, which calls presenter.fetchLandingScreens; reading the
        // lateinit presenter before injection throws.
        attachPresenter()
        initViews()
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    /**
     * Both the row and its radio button carry the screen index as their tag, so one shared
     * listener each can tell which screen was touched.
     */
    override fun showScreens(response: LandingScreenResponseModel?) {
        screens = response?.landingPages
        totalNotifications = response?.totalNotificationsSent
        screens?.apply {
            for (i in 0 until size) {
                // attachToRoot is false because the finished row is added to llLandingScreenGroups
                // only after its parameter rows are built.
                val view = inflater?.inflate(
                    R.layout.layout_landing_screen_group, llLandingScreenGroups, false
                ) as LinearLayout

                val rlScreenName = view.findViewById<RelativeLayout>(R.id.rlScreenName)
                rlScreenName.tag = i
                rlScreenName.setOnClickListener(screenClickListener)

                view.findViewById<TextView>(R.id.tvLandingScreen).text = this[i].name

                val rbLandingScreen = view.findViewById<RadioButton>(R.id.rbLandingScreen)
                rbLandingScreen.tag = i
                rbLandingScreen.setOnCheckedChangeListener(radioCheckedListener)

                this[i].paramOne?.apply {
                    // A parameter row is built only for a non-empty value list; it shows the first
                    // value, matching selectLandingScreen, which also defaults to get(0).
                    if (this.values?.size != null && this.values!!.size > 0) {
                        val paramOneView = inflater?.inflate(
                            R.layout.layout_landing_screen_param, view, false
                        ) as LinearLayout
                        paramOneView.findViewById<TextView>(R.id.tvTitle).text = this@LandingActivity.screens?.get(
                            i
                        )?.paramOne?.label
                        paramOneView.findViewById<TextView>(R.id.tvParamName).text = this.values!![0].name
                        // The listener holds this row's view so a value picked in the sheet
                        // updates the text shown here.
                        paramOneView.findViewById<RelativeLayout>(R.id.rlParamName).setOnClickListener(
                            ParamOneClickListener(
                                this.values!!, paramOneView, view, i, this@LandingActivity, this@LandingActivity.screens
                            )
                        )

                        // The first parameter's row is added before the second's, so the second
                        // sits at child 1 when both exist; restoreSelection depends on this order.
                        val llParamContainer = view.findViewById<LinearLayout>(R.id.llParamContainer)
                        llParamContainer.addView(paramOneView)
                    }
                }

                this[i].paramTwo?.apply {
                    if (this.values?.size != null && this.values!!.size > 0) {
                        val paramTwoView = inflater?.inflate(
                            R.layout.layout_landing_screen_param, view, false
                        ) as LinearLayout
                        paramTwoView.findViewById<TextView>(R.id.tvTitle).text = this@LandingActivity.screens?.get(
                            i
                        )?.paramTwo?.label
                        paramTwoView.findViewById<TextView>(R.id.tvParamName).text = this.values!![0].name
                        paramTwoView.findViewById<RelativeLayout>(R.id.rlParamName).setOnClickListener(
                            ParamTwoClickListener(
                                this.values!!, paramTwoView, view, i, this@LandingActivity, this@LandingActivity.screens
                            )
                        )

                        val llParamContainer = view.findViewById<LinearLayout>(R.id.llParamContainer)
                        llParamContainer.addView(paramTwoView)
                    }
                }

                llLandingScreenGroups.addView(view)
            }
        }

        // Without a saved model the first screen is the default; with one, the saved screen is
        // found by value, and if none matches, no radio is checked and landingModel keeps the
        // intent's values.
        if (!intent.hasExtra(PARAM_LANDING_MODEL)) {
            this@LandingActivity.screens?.apply {
                if (size > 0) {
                    selectLandingScreen(0)
                }
            }
        } else {
            this@LandingActivity.screens?.apply {
                if (size > 0) {
                    restoreSelection(intent.getParcelableExtra(PARAM_LANDING_MODEL))
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.apply {
            // The home id comes from the up arrow enabled in setupToolbar and is handled like a
            // back press; returning true consumes the event.
            return when (itemId) {
                android.R.id.home -> {
                    onBackPressed()
                    true
                }
                else -> super.onOptionsItemSelected(this)
            }
        }
        // Reached only when item is null, since the apply block returns in every other case.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Lists each name in a bottom sheet; tapping one reports its index and item to listener and
     * closes the sheet. A null list shows nothing.
     */
    @SuppressLint("SetTextI18n")
    private fun showParamSheet(paramDataList: ArrayList<NameId>?, listener: ParamSelectionListener) {
        paramDataList?.apply {
            val dialog = BottomSheetDialog(this@LandingActivity)
            // Inflated with no parent because it becomes the dialog's whole content below.
            val view = inflater?.inflate(R.layout.layout_bottom_sheet_landing_screen, null)

            val ivClose = view?.findViewById<ImageView>(R.id.iv_close)
            ivClose?.setOnClickListener(DismissSheetListener(dialog))

            val heading = view?.findViewById<TextView>(R.id.tv_heading)
            heading?.text = "Select"

            val llParams = view?.findViewById<LinearLayout>(R.id.llParams)
            for (i in 0 until size) {
                val tvParamItem = inflater?.inflate(R.layout.layout_param_item, llParams, false) as TextView?
                tvParamItem?.text = paramDataList[i].name
                tvParamItem?.setOnClickListener(ParamItemClickListener(paramDataList, i, dialog, this@LandingActivity, listener))
                llParams?.addView(tvParamItem)
            }

            dialog.setContentView(view!!)
            dialog.show()
        }
    }

    /**
     * inject fills the presenter field; setView then registers this activity as the view it calls
     * back.
     */
    private fun attachPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    // TOOLBAR METHODS
    private fun setupToolbar() {
        toolbar.title = getString(R.string.title_landing)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        // Makes the navigation icon send android.R.id.home to onOptionsItemSelected.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun initViews() {
        setupToolbar()

        // Read before the fetch so landingModel already holds the intent's object when showScreens
        // decides between default selection and restore.
        if (intent.hasExtra(PARAM_LANDING_MODEL)) {
            landingModel = intent.getParcelableExtra(PARAM_LANDING_MODEL)!!
        }

        inflater = LayoutInflater.from(this@LandingActivity)
        presenter.fetchLandingScreens()

        // Returns whatever landingModel holds at tap time, which is still the default or the
        // intent's object if no screen was ever selected.
        btnDone.setOnClickListener {
            val intent = Intent()
            intent.putExtra(PARAM_LANDING_MODEL, landingModel)
            intent.putExtra(TOTAL_NOTIFICATION_COUNT, totalNotifications)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Ignores indexes outside the list. For a screen whose first parameter has values [A, B] and
     * no second parameter, the result is paramOne = A and paramTwo = null.
     */
    private fun selectLandingScreen(index: Int) {
        screens?.apply {
            if (index >= 0 && index < size) {
                val screen = this[index]

                val params: HashMap<String, Any?> = HashMap()
                // toString turns a null name into the text "null" instead of leaving the entry
                // null.
                params["name"] = screen.name.toString()
                EventLogger.logLandingScreenSelected(this@LandingActivity, params)

                landingModel.name = screen.name
                landingModel.value = screen.value
                landingModel.paramOne = null
                landingModel.paramTwo = null

                screen.paramOne?.values?.apply {
                    if (isNotEmpty()) {
                        landingModel.paramOne = get(0)
                    }
                }

                screen.paramTwo?.values?.apply {
                    if (isNotEmpty()) {
                        landingModel.paramTwo = get(0)
                    }
                }

                selectedPosition = index
                updateRadioButtons()
            }
        }
    }

    /**
     * Setting isChecked on a button that was unchecked fires radioCheckedListener, which calls
     * selectLandingScreen once more for the same index; on that pass the button is already
     * checked, so no further callback follows.
     */
    private fun updateRadioButtons() {
        val childCount = llLandingScreenGroups.childCount
        for (i in 0 until childCount) {
            val group = llLandingScreenGroups.getChildAt(i) as LinearLayout
            val rbLandingScreen = group.findViewById<RadioButton>(R.id.rbLandingScreen)
            if (i == selectedPosition) {
                rbLandingScreen.isChecked = true
                // Called inside the loop only for the selected row, so the containers are
                // refreshed once per update.
                updateParamVisibility()
            } else {
                rbLandingScreen.isChecked = false
            }
        }
    }

    /**
     * Hides every parameter container, then shows only the selected screen's if it has any values;
     * with no selection the containers are left as they are.
     */
    private fun updateParamVisibility() {
        if (selectedPosition == -1) {
            return
        }

        val childCount = llLandingScreenGroups.childCount
        for (i in 0 until childCount) {
            val group = llLandingScreenGroups.getChildAt(i) as LinearLayout
            val llParamContainer = group.findViewById<LinearLayout>(R.id.llParamContainer)
            llParamContainer.visibility = View.GONE
        }

        screens?.apply {
            if (selectedPosition >= 0 && selectedPosition < size) {
                var isParamPresent = this[selectedPosition].paramOne?.values?.let { it.size > 0 } == true
                // a value list on the second parameter can also make the container visible
                this[selectedPosition].paramTwo?.values?.apply {
                    isParamPresent = isParamPresent || size > 0
                }
                if (isParamPresent) {
                    // Uses the selected index as a child index, relying on the one-row-per-screen
                    // order from showScreens.
                    val group = llLandingScreenGroups.getChildAt(selectedPosition)
                    val llParamContainer = group.findViewById<LinearLayout>(R.id.llParamContainer)
                    llParamContainer.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Selects a screen when its name row is tapped; views without an Int tag are ignored.
     */
    private val screenClickListener = View.OnClickListener {
        it.tag?.apply {
            if (this is Int) {
                selectLandingScreen(this)
            }
        }
    }

    /**
     * Reacts only to a button becoming checked, so the unchecking done in updateRadioButtons does
     * not select anything.
     */
    private val radioCheckedListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        buttonView?.tag?.apply {
            if (this is Int && isChecked) {
                selectLandingScreen(this)
            }
        }
    }

    /**
     * Callback from the bottom sheet carrying the tapped position and its NameId.
     */
    interface ParamSelectionListener {
        fun onParamSelected(index: Int, selected: NameId)
    }

    class DismissSheetListener(private val dialog: BottomSheetDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**
     * index is fixed when the item is built, so each sheet entry always reports the same position
     * in paramDataList.
     */
    class ParamItemClickListener(private val paramDataList: ArrayList<NameId>?, private val index: Int, private val dialog: BottomSheetDialog, private val activity: LandingActivity, private val listener: ParamSelectionListener) : View.OnClickListener {
        override fun onClick(v: View?) {
            listener.onParamSelected(index, paramDataList?.get(index)!!)
            dialog.dismiss()
        }
    }

    /**
     * Writes the picked value into landingModel.paramOne without checking which screen is
     * selected; it relies on updateParamVisibility showing only the selected screen's parameter
     * container.
     */
    class ParamOneClickListener(private val values: ArrayList<NameId>, private val paramOneView: LinearLayout, private val view: LinearLayout, private val i: Int, private val activity: LandingActivity, private val screens: ArrayList<LandingScreenModel>?) : View.OnClickListener {
        override fun onClick(v: View?) {
            activity.showParamSheet(values, object : LandingActivity.ParamSelectionListener {
                override fun onParamSelected(index: Int, selected: NameId) {
                    // values[index] and selected are the same element, because the sheet was built
                    // from this same list.
                    activity.landingModel.paramOne = values[index]
                    paramOneView.findViewById<TextView>(R.id.tvParamName).text = selected.name
                }
            })
        }
    }

    class ParamTwoClickListener(private val values: ArrayList<NameId>, private val paramTwoView: LinearLayout, private val view: LinearLayout, private val i: Int, private val activity: LandingActivity, private val screens: ArrayList<LandingScreenModel>?) : View.OnClickListener {
        override fun onClick(v: View?) {
            activity.showParamSheet(values, object : LandingActivity.ParamSelectionListener {
                override fun onParamSelected(index: Int, selected: NameId) {
                    // Same as the first parameter, but fills paramTwo and updates the second
                    // parameter row's text.
                    activity.landingModel.paramTwo = values[index]
                    paramTwoView.findViewById<TextView>(R.id.tvParamName).text = selected.name
                }
            })
        }
    }

    /**
     * Finds the screen whose value equals the saved one, case-sensitive, then matches each saved
     * parameter by id against that screen's own values and stores the screen's NameId instance.
     */
    private fun restoreSelection(model: LandingModel?) {
        screens?.apply {
            if (size > 0) {
                for ((index, item) in this.withIndex()) {
                    if (item.value.equals(model?.value, ignoreCase = false)) {
                        // model is the intent's own object, as landingModel is: checking the radio
                        // resets its params, so the chosen ones are read first.
                        val paramOne = model?.paramOne
                        val paramTwo = model?.paramTwo
                        selectedPosition = index
                        // Checking the radio runs selectLandingScreen through the listener, which
                        // sets each parameter to its first value; if no saved id matches below,
                        // those first values stay, and the row text, inflated with the first
                        // value, agrees with them.
                        updateRadioButtons()
                        landingModel.name = model?.name
                        landingModel.value = model?.value

                        // Row at the same index as the matched screen, per the order used in
                        // showScreens.
                        val screenGroupView = llLandingScreenGroups.getChildAt(index) as LinearLayout?
                        item.paramOne?.apply {
                            if (values?.size != null && values!!.size > 0) {
                                for (param in values!!) {
                                    val id = param.id
                                    if (id == paramOne?.id) {
                                        landingModel.paramOne = param
                                        screenGroupView?.findViewById<LinearLayout>(R.id.llParamContainer)
                                                ?.getChildAt(0)
                                                ?.findViewById<TextView>(R.id.tvParamName)?.text = paramOne?.name
                                    }
                                }
                            }
                        }
                        item.paramTwo?.apply {
                            if (values?.size != null && values!!.size > 0) {
                                for (param in values!!) {
                                    val id = param.id
                                    if (id == paramTwo?.id) {
                                        landingModel.paramTwo = param
                                        // The second parameter's row is child 1 only when a
                                        // first-parameter row was inflated before it, otherwise
                                        // child 0.
                                        screenGroupView?.findViewById<LinearLayout>(R.id.llParamContainer)
                                                ?.getChildAt(if (item.paramOne?.values?.isNotEmpty() == true) 1 else 0)
                                                ?.findViewById<TextView>(R.id.tvParamName)?.text = paramTwo?.name
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Intent key used both for the saved model passed in and for the model returned by Done.
         */
        const val PARAM_LANDING_MODEL = "param_landing_model"
        const val TOTAL_NOTIFICATION_COUNT = "TOTAL_NOTIFICATION_COUNT"
    }
}
