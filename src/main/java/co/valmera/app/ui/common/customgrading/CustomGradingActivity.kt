package co.valmera.app.ui.common.customgrading

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.EditText
import co.valmera.app.data.model.gradingSetting.GradingSetting
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.ErrorLogger
import co.valmera.gca.R
import com.google.gson.JsonObject
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_custom_grading.*
import kotlinx.android.synthetic.main.item_custom_grading.view.*

class CustomGradingActivity : BaseActivity(), GradingView {

    @Inject
    lateinit var presenter: MvpPresenter<GradingView>
    // Min fields of the six grade rows, indexed 0 for A down to 5 for F; filled in setupViews, and
    // each row's min becomes the max of the row at the next index.
    var minInputs: Array<EditText?>? = null
    // Max fields on the same indices; only index 0 is fixed at 100, the others are copied from the
    // min of the row above and never typed.
    var maxInputs: Array<EditText?>? = null
    // Rebuilt on each submit and filled from F up to A by saveGradeRange.
    var gradeData: JsonObject? = null

    override fun getActivityComponent(): ActivityComponent? = null

    override fun goBack() {
        onBackPressed()
    }

    // setupPresenter must run before setupViews, because setupViews ends by asking the presenter
    // for the saved settings; text watchers are attached only later, in showGrades.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_grading)
        setupPresenter()
        setupViews()
        setupToolbar()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("SetTextI18n")
    private fun setupListeners() {


        // Each watcher carries its row index, so refreshGrades knows which min changed and which
        // row below to update.
        layout_grade_a.et_min.addTextChangedListener(createTextWatcher(0))

        layout_grade_b.et_min.addTextChangedListener(createTextWatcher(1))

        layout_grade_c.et_min.addTextChangedListener(createTextWatcher(2))

        layout_grade_d.et_min.addTextChangedListener(createTextWatcher(3))

        layout_grade_e.et_min.addTextChangedListener(createTextWatcher(4))

        // The lowest grade always starts at 0
        layout_grade_f.et_min.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Typing, say, "5" resets the field to "0"; that setText fires this watcher again with
            // "0", which passes without another reset.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isEmpty()) {
                    showToast("Value cant be empty")
                } else {
                    if (s.toString().toInt() > 0) {
                        layout_grade_f.et_min.setText("0")
                        showToast("Value must be 0")
                    }
                }
            }
        })

        btn_done.setOnClickListener {
            submitGrades()
        }

    }

    // f is the row index, 0 to 4; row 5 has its own watcher, so f + 1 used further on stays inside
    // the six-slot arrays.
    private fun createTextWatcher(f: Int): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                refreshGrades(s.toString(), f)
            }
        }
    }

    // Empty input only warns. A zero means no grade lies below row f: rows f+1..5 are cleared and
    // disabled, and the max of row f+1 is blanked. Any other value is checked against the row's
    // own max and then copied down.
    private fun refreshGrades(str: String, f: Int) {
        when {
            str.isEmpty() -> {
                showToast("Value cant be empty")
            }
            str.toInt() == 0 -> {
                // The min of row f+1 is cleared before applyValueToNext runs, so that method skips
                // parsing the blank max it has just written.
                clearAndDisableMin(f, 5)
                clearAndDisableMax(f, 5)
                applyValueToNext("", f)
            }
            else -> {
                // For example, with B's max at 90, typing 95 into B's min clears it and shows the
                // error; clearing fires this watcher again with an empty string, giving the
                // empty-value toast.
                val maxValue = maxInputs?.get(f)?.text.toString()
                if (maxValue.isNotEmpty() && minInputs?.get(f)?.text.toString().isNotEmpty()) {
                    val minNewValue = minInputs?.get(f)?.text.toString().toInt()
                    val maxNewValue = maxValue.toInt()
                    if (minNewValue >= maxNewValue) {
                        minInputs?.get(f)?.text?.clear()
                        minInputs?.get(f)?.setError(
                            "Value cant be greater than max value",
                            ErrorLogger.getDrawable(
                                R.drawable.ic_error_red,
                                this
                            )
                        )
                        return
                    }
                }
                // Re-enables rows below f that an earlier zero disabled, stopping at the first row
                // still holding 0.
                enableMinRange(f, 5)
                applyValueToNext(str, f)
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.custom_grading_text)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupViews() {
        layout_grade_a.tv_grade.setText(getString(R.string.label_custom_gradingA))
        layout_grade_b.tv_grade.setText(getString(R.string.label_custom_gradingB))
        layout_grade_c.tv_grade.setText(getString(R.string.label_custom_gradingC))
        layout_grade_d.tv_grade.setText(getString(R.string.label_custom_gradingD))
        layout_grade_e.tv_grade.setText(getString(R.string.label_custom_gradingE))
        layout_grade_f.tv_grade.setText(getString(R.string.label_custom_gradingF))

        layout_grade_a.tv_max_left.setText("")
        layout_grade_f.tv_min_left.setText("<=")

        // A's max is fixed at 100 and locked, so A always ends at 100.
        layout_grade_a.et_max.filters = arrayOf(InputFilter.LengthFilter(3))
        layout_grade_a.et_max.setText("100")
        layout_grade_a.et_max.isEnabled = false

        minInputs = arrayOfNulls<EditText>(6)
        minInputs!![0] = layout_grade_a.et_min
        minInputs!![1] = layout_grade_b.et_min
        minInputs!![2] = layout_grade_c.et_min
        minInputs!![3] = layout_grade_d.et_min
        minInputs!![4] = layout_grade_e.et_min
        minInputs!![5] = layout_grade_f.et_min

        maxInputs = arrayOfNulls<EditText>(6)
        maxInputs!![0] = layout_grade_a.et_max
        maxInputs!![1] = layout_grade_b.et_max
        maxInputs!![2] = layout_grade_c.et_max
        maxInputs!![3] = layout_grade_d.et_max
        maxInputs!![4] = layout_grade_e.et_max
        maxInputs!![5] = layout_grade_f.et_max

        // Disables the max fields of rows 1 to 5, since their values come from the min of the row
        // above.
        clearAndDisableMax(0, 5)
        presenter.fetchGradingSettings()
    }

    // Acts on indices from+1 through to inclusive, never on row from itself; for example (2, 5)
    // clears rows 3, 4 and 5. Clearing a field fires its watcher, which warns about the empty
    // value.
    fun clearAndDisableMin(from: Int, to: Int) {
        val inputs = minInputs ?: return
        for (i in inputs.indices) {
            val et = inputs[i]
            if ((from + 1) <= i && to >= i) {
                et?.text?.clear()
                et?.isEnabled = false
            }
        }
    }

    fun clearAndDisableMax(from: Int, to: Int) {
        val inputs = maxInputs ?: return
        for (i in inputs.indices) {
            val et = inputs[i]

            if ((from + 1) <= i && to >= i) {
                et?.setText("")
                et?.isEnabled = false
            }
        }
    }

    // Walks from F up to A and skips disabled rows. Each remaining row needs min < max, and its
    // max must equal the min of the row above, e.g. F 0–40 needs E's min to be 40. Any return
    // stops before row 0, so nothing is sent.
    private fun submitGrades() {
        gradeData = JsonObject()
        for (i in 5 downTo 0) {
            if (!minInputs?.get(i)?.isEnabled!!) continue
            val minStr = minInputs?.get(i)?.text.toString()
            val maxStr = maxInputs?.get(i)?.text.toString()
            if (minStr.isEmpty() or maxStr.isEmpty()) {
                showToast("Value cant be empty")
                return
            }
            println(i)
            val minValue = minStr.toInt()
            val maxValue = maxStr.toInt()
            if (minValue >= maxValue) {
                showToast("Min value can't be greater than Max")
                return
            }
            if (i != 0) {
                val prevNexStr = minInputs?.get(i - 1)?.text.toString()
                // An empty min in the row above leaves row i out of gradeData while the loop goes
                // on to the next row.
                if (prevNexStr.isEmpty()) {
                    showToast("Min value cant be empty")
                    continue
                }
                val minNextValue = prevNexStr.toInt()
                if (maxValue != minNextValue) {
                    showToast("Values should be Continous")
                    return
                }
            }
            saveGradeRange(i, minValue, maxValue)
        }
    }

    // Maps the row index to its grade letter; row 0 is reached last, so it wraps all collected
    // ranges as {"grades": {"F": {"min": 0, "max": 40}, ...}} and hands them to the presenter.
    private fun saveGradeRange(i: Int, minValue: Int, maxValue: Int) {
        val range = JsonObject()
        range.addProperty("min", minValue)
        range.addProperty("max", maxValue)
        when (i) {
            0 -> {
                gradeData?.add("A", range)
                val grades = JsonObject()
                grades.add("grades", gradeData)
                presenter.updateGradingSettings(grades)
            }
            1 -> gradeData?.add("B", range)
            2 -> gradeData?.add("C", range)
            3 -> gradeData?.add("D", range)
            4 -> gradeData?.add("E", range)
            5 -> gradeData?.add("F", range)
        }
    }

    private fun setupPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    // Enables min fields from+1..to in order; a row whose min is "0" ends the grade list, so the
    // rows below it are cleared and disabled and the loop returns.
    private fun enableMinRange(from: Int, to: Int) {
        val inputs = minInputs ?: return
        for (i in inputs.indices) {
            val et = inputs[i]

            if ((from + 1) <= i && to >= i) {
                val minValue = et?.text.toString()
                if (minValue.isNotEmpty() && minValue.toInt() == 0) {
                    clearAndDisableMin(i, 5)
                    return
                }
                et?.isEnabled = true
            }
        }
    }

    // Copies the new min of row f into the max of row f+1. For example, C's min 60 makes D's max
    // 60; if D's min is 70, both C's and D's mins are cleared and an error is shown.
    private fun applyValueToNext(str: String, f: Int) {
        maxInputs?.get(f + 1)?.setText(str)
        if (minInputs?.get(f + 1)?.text.toString().isNotEmpty()) {
            val currentMin = minInputs?.get(f + 1)?.text.toString().toInt()
            val currentMax = maxInputs?.get(f + 1)?.text.toString().toInt()
            if (currentMin > currentMax) {
                minInputs?.get(f)?.setError(
                    "Value cant be greater than max value",
                    ErrorLogger.getDrawable(
                        R.drawable.ic_error_red,
                        this
                    )
                )
                minInputs?.get(f)?.text?.clear()
                minInputs?.get(f + 1)?.text?.clear()
                showToast("Value cant be greater than max")
            }
        }
    }

    // Fills rows from F up to A. F's min is always set to 0, and A sets only its min because its
    // max is fixed at 100. A stored min of 0 disables the rows below. setupListeners runs last, so
    // these setText calls do not trigger refreshGrades.
    override fun showGrades(grades: GradingSetting) {
        grades.gradeF?.let {
            minInputs?.get(5)?.setText("0")
            maxInputs?.get(5)?.setText(it.max.toString())
        }
        grades.gradeE?.let {
            minInputs?.get(4)?.setText(it.min.toString())
            maxInputs?.get(4)?.setText(it.max.toString())
            clearIfZero(it.min, 4)
        }
        grades.gradeD?.let {
            minInputs?.get(3)?.setText(it.min.toString())
            maxInputs?.get(3)?.setText(it.max.toString())
            clearIfZero(it.min, 3)
        }
        grades.gradeC?.let {
            minInputs?.get(2)?.setText(it.min.toString())
            maxInputs?.get(2)?.setText(it.max.toString())
            clearIfZero(it.min, 2)
        }
        grades.gradeB?.let {
            minInputs?.get(1)?.setText(it.min.toString())
            maxInputs?.get(1)?.setText(it.max.toString())
            clearIfZero(it.min, 1)
        }
        grades.gradeA?.let {
            minInputs?.get(0)?.setText(it.min.toString())
            clearIfZero(it.min, 0)
        }
        setupListeners()
    }

    // The stored min may be null; null is treated as not zero and leaves the rows below untouched.
    private fun clearIfZero(min: Int?, i: Int) {
        if (min != null && min == 0) clearAndDisableMin(i, 5)
    }

}
