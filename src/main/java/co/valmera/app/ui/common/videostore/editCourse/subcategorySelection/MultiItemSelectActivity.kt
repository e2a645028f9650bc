/*
 * Lets the user choose several items from a list, such as sub categories, and return them to the
 * caller. onCreate reads the selectable list, the preselected items, the category id, the
 * position, the title and the selection type from the launch intent, then asks the presenter to
 * fetch sub categories. When onCategoriesFetched arrives, the fetched entries are added to
 * selectableItems and the list fragment is built. The fragment's selection events keep
 * selectedItems up to date, and its Done action returns them with the category id and position as
 * an OK result. For SUBCATEGORY_SELECTION, a toolbar option opens a dialog whose text is sent to
 * the presenter as a new sub category.
 */
package co.valmera.app.ui.common.videostore.editCourse.subcategorySelection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Selectable
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemAdapter
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemFragment
import co.valmera.gca.R
import javax.inject.Inject
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.widgets.dialogs.LinkInputDialog
import co.valmera.app.ui.common.widgets.listeners.ChildSelectionListener
import co.valmera.app.ui.common.widgets.listeners.LinkInputListener
import co.valmera.app.ui.common.videostore.editcourse.subcategory.MultiItemSelectPresenter
import co.valmera.app.ui.common.videostore.editcourse.subcategory.MultiItemSelectView

class MultiItemSelectActivity : BaseActivity(), MultiItemSelectView {

    @Inject
    lateinit var presenter: MultiItemSelectPresenter<MultiItemSelectView>
    /**
     * Null until setupFragment runs, so onItemsReceived adds nothing before the first fetch
     * completes.
     */
    private var itemFragment: SelectMultiItemFragment? = null
    private var selectableItems: ArrayList<NameId> = ArrayList()
    /**
     * Nullable because it is replaced with whatever the intent extra holds in onCreate.
     */
    private var selectedItems: ArrayList<NameId>? = ArrayList()
    private var addItemDialog: LinkInputDialog? = null
    private var title : String = ""
    /**
     * -1 is the "not supplied" value, and onCreate refuses to continue with it.
     */
    private var categoryId: Int = -1
    private var position = -1
    private var selectionType = -1

    companion object {
        const val PARAM_SELECTABLE_LIST = "param_selectable_list"
        const val PARAM_SELECTED_ITEMS = "param_selected_items"
        const val PARAM_TYPE = "PARAM_TYPE"
        const val PARAM_CAT_ID = "PARAM_CAT_ID"
        const val PARAM_POS = "PARAM_POS"
        const val PARAM_TITLE = "PARAM_TITLE"
        // Selection type that also lets the user add a new sub category
        const val SUBCATEGORY_SELECTION = 1

        /**
         * Pass the category id as anything but -1, and always include the selectable list, or the
         * screen shows an error and closes at once.
         */
        fun createIntent(context: Context, selectedList: ArrayList<NameId>,
                         list: ArrayList<NameId>, type: Int, categoryId: Int, position: Int, title: String): Intent {
            return Intent(context, MultiItemSelectActivity::class.java).putParcelableArrayListExtra(
                    PARAM_SELECTABLE_LIST, list
            ).putParcelableArrayListExtra(PARAM_SELECTED_ITEMS, selectedList).putExtra(PARAM_TYPE, type).putExtra(PARAM_CAT_ID, categoryId)
                    .putExtra(PARAM_POS, position).putExtra(PARAM_TITLE,title)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_item)
        attachPresenter()
        categoryId = intent.getIntExtra(PARAM_CAT_ID, -1)
        // Each failed check, whether a missing category id, a null intent or a missing selectable
        // list, shows the same error and finishes without setting a result.
        if (categoryId != -1) {
            presenter?.fetchSubCategories(categoryId)
            if(intent!= null){
                if(intent.getParcelableArrayListExtra<NameId>(PARAM_SELECTABLE_LIST) !=  null) {
                    position = intent.getIntExtra(PARAM_POS, -1)
                    selectableItems = intent.getParcelableArrayListExtra(PARAM_SELECTABLE_LIST)
                    selectedItems = intent.getParcelableArrayListExtra(PARAM_SELECTED_ITEMS)
                    // Falls back to "Select" when no title extra is given.
                    title = if(intent?.getStringExtra(PARAM_TITLE)!=  null) intent?.getStringExtra(PARAM_TITLE)!! else "Select"
                    selectionType = intent.getIntExtra(PARAM_TYPE, -1)
                    // The add dialog is only created for this type, so option_1 has nothing to
                    // open for any other type.
                    if(selectionType == SUBCATEGORY_SELECTION) {
                        showAddSubCategoryDialog()
                    }
                    setupToolbar()
                }
                else {
                    showError("Error in Selection !!")
                    finish()
                }
            } else {
                showError("Error in Selection !!")
                finish()
            }
        } else {
            showError("Error in Selection !!")
            finish()
        }
    }

    /**
     * Only the first entry is used, and only if it has a non-empty name; an empty list is ignored.
     */
    override fun onItemsReceived(list: ArrayList<NameId>) {

        if(list.isNotEmpty() && list[0].name.isNotEmpty()) {
            itemFragment?.addItem(list[0])
        }
    }

    /**
     * Each category is converted to a NameId and marked selected if selectedItems already holds an
     * entry with a matching id. The fragment is rebuilt even when data is null, showing only the
     * items passed in by the intent.
     */
    override fun onCategoriesFetched(data: java.util.ArrayList<CategoryResponseModel.CategoryResponse>?) {

        if (data != null) {
            for (categoryResponse in data) {
                val item = NameId()
                item.itemId = categoryResponse.itemId
                item.name = categoryResponse.name
                selectedItems?.let {
                    for (category in it) {
                        if (category.id == item.id) {
                            item.isSelected = true
                        }
                    }
                }
                selectableItems.add(item)
            }
        }
        setupFragment()
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_single_option, menu)
        // For other selection types, option_1 keeps the title given in the menu resource.
        if(selectionType == SUBCATEGORY_SELECTION)
            menu.findItem(R.id.option_1).setTitle("Add New")
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    /**
     * For option_1, true is returned even when no dialog is shown, so the press is treated as
     * handled either way.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.option_1 -> if(selectionType == SUBCATEGORY_SELECTION) addItemDialog?.show(supportFragmentManager, "TAG_ADD_SUBC")
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Injection must run before setView, because presenter is lateinit and reading it
     * uninitialized throws.
     */
    private fun attachPresenter() {
        activityComponent?.inject(this)
        presenter.setView(this as MultiItemSelectView)
    }

    private fun showAddSubCategoryDialog() {
        addItemDialog = LinkInputDialog.newInstance("Create New", "Cancel", "Add", "Enter Sub Category name", false,null)
        addItemDialog?.setListener(object : LinkInputListener {
            // Clears the input so the dialog opens empty the next time.
            override fun onCancel(text: String) {
                addItemDialog?.setInputText("")
                addItemDialog?.dismiss()
            }

            override fun onSubmit(text: String) {
                // Skips the request if injection never set the presenter, but still clears and
                // dismisses the dialog.
                if (::presenter.isInitialized) {
                    presenter.addSubCategory(categoryId, text)
                }
                addItemDialog?.setInputText("")
                addItemDialog?.dismiss()
            }

        })
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.title = title
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * replace swaps out any earlier list fragment in frame_layout, so a repeated fetch rebuilds
     * the list instead of stacking fragments.
     */
    private fun setupFragment() {
        val ft = supportFragmentManager.beginTransaction()
        itemFragment = SelectMultiItemFragment.newInstance(selectableItems, true, "Done", true)
        // The selection listener is attached only after the fragment reports it is ready.
        itemFragment?.setReadyCallback(object : ChildSelectionListener {
            override fun onAction() {
                itemFragment?.setSelectionListener(object : SelectMultiItemAdapter.SelectionListener {
                    override fun onItemSelected(item: Selectable) {
                        selectedItems?.let {
                            // A fresh NameId copy with isSelected set is stored instead of the
                            // Selectable itself, and nothing is added if an equal item is already
                            // present.
                            if (!it.contains(item)) {
                                val nameId = NameId()
                                nameId.name = item.itemName
                                nameId.itemId = item.itemId
                                nameId.isSelected = true
                                it.add(nameId)
                            }
                        }
                    }

                    override fun onItemDeselected(item: Selectable) {
                        selectedItems?.let {
                            if (it.contains(item)) it.remove(item)
                        }
                        // Makes the menu be built again through onCreateOptionsMenu.
                        invalidateOptionsMenu()
                    }

                    override fun onSelectionChanged(item: Selectable, isChecked: Boolean) {

                    }
                })
            }
        })

        itemFragment?.setDoneCallback(object : ChildSelectionListener {
            override fun onAction() {
                confirmSelection()
            }
        })
        itemFragment?.let {
            ft.replace(R.id.frame_layout, it, SelectMultiItemFragment.TAG)
            ft.commit()
        }
    }

    /**
     * With an empty list the user gets a toast and the screen stays open; if selectedItems is
     * null, nothing happens.
     */
    private fun confirmSelection() {
        selectedItems?.let {
            if (it.size > 0) {
                finishWithResult(it)
            } else
                showToast("Please select a sub category")
        }
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Any presenter error closes the screen through onBackPressed without setting a result.
     */
    override fun onError2(errorMessage: String) {
        onBackPressed()

    }

    /**
     * The result reuses the request keys, so the caller reads PARAM_SELECTED_ITEMS, PARAM_CAT_ID
     * and PARAM_POS to know which category and position the selection belongs to.
     */
    private fun finishWithResult(dataList: ArrayList<NameId>?) {
        val data = Intent()
        data.putParcelableArrayListExtra(PARAM_SELECTED_ITEMS, dataList)
                .putExtra(PARAM_CAT_ID,categoryId).putExtra(PARAM_POS, position)
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
