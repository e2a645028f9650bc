package co.valmera.app.ui.common.chat.options

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.gca.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.HashSet

/** The interest categories as check boxes; the host hears every change, the submit, back and a dismissal. */
class OptionsBottomSheet() : BottomSheetDialogFragment() {

    private lateinit var listener: Listener

    constructor(listener: Listener) : this() {
        this.listener = listener
    }

    /** A sheet that the system re-creates (after a rotation, say) hears its host activity. */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!::listener.isInitialized) listener = context as Listener
    }

    interface Listener {
        fun onCategoriesSubmitted(selectedCategories: HashSet<Category>)

        fun onCategoriesDismissed(selectedCategories: HashSet<Category>)

        fun onCategoriesChanged(selectedCategories: HashSet<Category>)

        fun onBackClicked()
    }

    private val selected = HashSet<Category>()
    private var pending: CategoryResponseModel.CategoryResponse? = null
    private var submitted = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.b_options_submit).setOnClickListener {
            submitted = true
            listener.onCategoriesSubmitted(HashSet(selected))
        }
        view.findViewById<Button>(R.id.b_options_back).setOnClickListener { listener.onBackClicked() }
        pending?.let { showCategoryResponse(it) }
    }

    /** Fills the sheet with the categories; before the sheet has its views they are kept for later. */
    fun showCategoryResponse(response: CategoryResponseModel.CategoryResponse?) {
        pending = response
        val root = view ?: return
        root.findViewById<TextView>(R.id.tv_options_title).text = response?.title
        val list = root.findViewById<LinearLayout>(R.id.ll_options)
        list.removeAllViews()
        selected.clear()
        response?.categories?.forEach { category ->
            list.addView(CheckBox(requireContext()).apply {
                text = category.name
                setOnCheckedChangeListener { _, checked ->
                    if (checked) selected.add(category) else selected.remove(category)
                    listener.onCategoriesChanged(HashSet(selected))
                }
            })
        }
        onOptionsCancelled()
    }

    /** Picks can be submitted. */
    fun onOptionsDismissed() {
        view?.findViewById<Button>(R.id.b_options_submit)?.isEnabled = true
    }

    /** Nothing picked: nothing to submit. */
    fun onOptionsCancelled() {
        view?.findViewById<Button>(R.id.b_options_submit)?.isEnabled = false
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A sheet taken down for a rotation is not dismissed by the user: the re-created one goes on.
        if (!submitted && activity?.isChangingConfigurations != true) listener.onCategoriesDismissed(HashSet(selected))
    }
}
