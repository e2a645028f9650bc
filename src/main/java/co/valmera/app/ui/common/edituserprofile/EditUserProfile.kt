/*
 * Edits one section of a user's profile: the caller passes the section's sub-section list, which
 * is shown as editable rows, checked field by field when Save is tapped, and then sent to the
 * presenter through an UpdateProfileTask. The row adapter, picked files from onActivityResult and
 * the presenter's updateSubSection and clearSubSection callbacks all change the same sectionModel
 * list in place, refreshing the changed row by position. On success the edited model is returned
 * to the caller in the same Bundle-wrapped extra it arrived in, so that caller can read it back
 * the same way.
 */
package co.valmera.app.ui.common.edituserprofile

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.studentprofile.info.InfoAdapterModel
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import java.io.File
import javax.inject.Inject
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.common.edituserprofile.PresenterRef
import co.valmera.app.ui.common.edituserprofile.ProfileView
import co.valmera.app.ui.common.edituserprofile.SubSectionAdapter
import co.valmera.app.ui.common.edituserprofile.UpdateProfileTask
import co.valmera.app.ui.common.widgets.decoration.SpaceItemDecoration
import co.valmera.app.ui.common.dialogs.message.MessageDialog
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.DownloadManager
import co.valmera.app.utils.FileUtils
import kotlinx.android.synthetic.main.activity_edit_user_profile.*

class EditUserProfile : BaseActivity(), ProfileView {

    // paramsDataKey names both the Intent extra holding a Bundle and the parcelable entry inside
    // that Bundle, and onCreate and onProfileUpdated both rely on that layout. userIdKey holds the
    // user id read in submitProfile.
    companion object {
        val userIdKey         = "USER_ID"
        val paramsDataKey     = "PARAMS_DATA"
        val paramsPositionKey = "PARAMS_POSITION"
        val itemRequestCode   = 2345
        val updateRequestCode = 2346
    }

    private lateinit var adapter: SubSectionAdapter
    private var sectionModel: InfoAdapterModel? = null
    // Matches a whole value of five capital letters, four digits and one capital letter, for
    // example "ABCDE1234F". Lowercase letters fail.
    private val panPattern = "[A-Z]{5}[0-9]{4}[A-Z]".toRegex()

    @Inject
    lateinit var presenter: PresenterRef<ProfileView>

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_profile)
        setSupportActionBar(toolbar)
        getSupportActionBar()?.setDisplayShowTitleEnabled(false)
        // The caller must put a Bundle under paramsDataKey. sectionModel has to be read here,
        // before the title is set and the list is built from it.
        sectionModel = intent.getBundleExtra(paramsDataKey).getParcelable(paramsDataKey)

        toolbar_title.text = "Edit ${sectionModel?.sectionName}"
        initPresenter()
        // Added once in onCreate, not in setupRecyclerView, so the spacing is not applied twice.
        recyclerView.addItemDecoration(SpaceItemDecoration(resources.getDimension(R.dimen.ayp_16dp).toInt(), 1))
        setupRecyclerView()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        // The menu's single item becomes Save and is handled as option_1 in onOptionsItemSelected.
        menu.findItem(R.id.option_1).title = "Save"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }

            R.id.option_1 -> {
                //mandatory field check

                sectionModel?.subSections?.filter { it.isValueEditable == Analytics.YesNo.YES.value }?.forEach {
                    // isError starts fresh for each field, and the first failing field stops the
                    // save. Only editable fields are checked. An empty optional field passes, and
                    // a type with no branch below passes unchecked.
                    var isError = false
                    if (it.value.isNullOrEmpty()) {
                        if (it?.isMandatory == Analytics.YesNo.YES.value) {
                            isError = true
                            showError(it.subSectionName + " is mandatory.")
                        }
                    } else {
                        when (it.type) {
                            Analytics.FieldType.TEXT.value ->{
                                if (it.key.equals("aadhar_number", true)) {
                                    // Both checks must pass. For example, "12345678901" is all
                                    // digits, but at 11 characters it fails the 12-character
                                    // length check.
                                    if (TextUtils.isDigitsOnly(it.value)) {
                                        if (it.value?.length == 12)
                                            isError = false
                                        else {
                                            isError = true
                                            showError(it.subSectionName + " should be of valid length.")
                                        }
                                    } else {
                                        isError = true
                                        showError(it.subSectionName + " should contain digit only.")
                                    }
                                }
                                if (it.key.equals("pan_number", true)) {
                                    if (!(it.value?.length == 10 && it.value.toString().matches(panPattern))) {
                                        isError = true
                                        showError(it.subSectionName + " should be valid.")
                                    } else {
                                        isError = false
                                    }
                                }
                            }
                            Analytics.FieldType.EMAIL.value -> {
                                if (!DateUtils2.isValidEmail(it.value)) {
                                    isError = true
                                    showError(it.subSectionName + " should be valid email.")
                                } else {
                                    isError = false
                                }
                            }
                            Analytics.FieldType.PERCENT.value -> {
                                if (!DateUtils2.isValidPercentage(it.value)) {
                                    isError = true
                                    showError(it.subSectionName + " should be valid percentage.'")
                                } else {
                                    isError = false
                                }
                            }
                            Analytics.FieldType.MOBILE.value -> {
                                // The value is already known to be non-empty here, so this fails
                                // only for a value made entirely of whitespace, such as "   ".
                                if (!it.value.toString().trim().isEmpty()) {
                                    isError = false
                                } else {
                                    isError = true
                                    showError(it.subSectionName + " should be valid mobile.")
                                }
                            }
                        }
                    }
                    if (isError) return true
                }
                // The section name is matched ignoring case. A Bank Details section asks for
                // confirmation through onSaveClicked before submitting, and every other section
                // submits at once.
                if (sectionModel?.sectionName?.equals("Bank Details", true) == true) {
                    onSaveClicked()
                } else {
                    showProgress()
                    submitProfile()
                }
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && resultCode == Activity.RESULT_OK) {
            // Photos are read first. Documents are read only when there is no photo list.
            val mediaList = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                    ?: data.getParcelableArrayListExtra("SELECTED_DOCS")
            // The request code is used as the position of the sub-section that started the pick,
            // so it must be a valid index into subSections.
            val item = sectionModel?.subSections?.get(requestCode)

            if (mediaList.size > 0 && item != null) {
                // The first picked Uri is resolved to a file path, and isUploadFile marks the
                // value as a local file to upload. clearSubSection resets both fields.
                item.value = FileUtils.getPath(this, mediaList.first().toString())
                item.isUploadFile = true
                sectionModel?.subSections!![requestCode] = item
                adapter.notifyItemChanged(requestCode)
                showMessage("File Selected successfully")
            }
        }
    }

    override fun onFileClicked(item: InfoItemModel) {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openOrDownloadFile(item)
        } else {
            // The presenter builds the permission array, which is spread into varargs with request
            // code 345. This method does not open the file once permission is granted.
            askPermissions(345, *presenter.requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
    }

    private fun openOrDownloadFile(item: InfoItemModel) {
        // Returns with nothing done when there is no value.
        if (item.value.isNullOrEmpty())
            return
        // A value that is a path to an existing local file is opened directly. Any other value is
        // handled as a download source.
        val file = File(item.value.toString())

        if (file != null && file.exists()) {
            FileUtils.openFile(this, file)
        } else {
            val filePath = DownloadManager.ReceiptFileStorage.getStorageDir(this)
            // The cached file name is everything after the first slash. For example, "docs/r.pdf"
            // becomes "r.pdf", and a value with no slash is kept whole because indexOf gives -1
            // and the substring starts at 0.
            val fileName = item.value.toString().substring(item.value.toString().indexOf("/") + 1)
            val localFile = DownloadManager.ReceiptFileStorage.getFile(this, fileName)

            // A copy already in receipt storage is opened without downloading. Otherwise the file
            // is downloaded to that directory under the same name and opened once the download
            // completes.
            if (localFile != null) {
                if (localFile.exists()) {
                    FileUtils.openFile(this, localFile)
                } else {
                    showProgress()
                    if (filePath != null) {
                        val TempActivity = this
                        PRDownloader.download(item.value.toString(), filePath, fileName)
                                .build()
                                .start(object : OnDownloadListener {
                                    override fun onDownloadComplete() {
                                        hideProgress()
                                        // Looks the file up again by name in receipt storage and
                                        // opens it only if a file comes back.
                                        val file = DownloadManager.ReceiptFileStorage.getFile(TempActivity, fileName)
                                        file?.let { FileUtils.openFile(this@EditUserProfile, it) }
                                    }

                                    override fun onError(error: Error) {
                                        // handle error
                                        hideProgress()
                                        Toast.makeText(this@EditUserProfile, "Error while downloading File", Toast.LENGTH_SHORT).show()
                                    }
                                })
                    }
                }
            }
        }

    }

    // The adapter is assigned only when the list is non-null. It gets this activity as its
    // callback, so row edits and file taps come back here.
    private fun setupRecyclerView() {
        val subSectionList = sectionModel?.subSections
        if (subSectionList != null) {
            adapter = SubSectionAdapter(subSectionList, this, this)
            recyclerView.adapter = adapter
            // The cache size equals the row count, so the RecyclerView can keep views for every
            // row instead of rebinding them.
            recyclerView.setItemViewCacheSize(subSectionList.size)
        }
    }

    private fun initPresenter() {
        activityComponent.inject(this)
        presenter.setView(this)
    }

    private fun submitProfile() {
        val subSectionList = sectionModel?.subSections
        val task: AsyncTask<String, Void, Void>? = subSectionList?.let {
            // The whole edited list goes to the task. The user id falls back to -1 when the caller
            // did not pass userIdKey.
            UpdateProfileTask(it, presenter, intent.getIntExtra(userIdKey, -1))
        }
        task?.execute()
    }

    // Replaces the model entry at the position. When shouldNotifyAdpater is false, the list
    // changes but the row is not rebound.
    override fun updateSubSection(position: Int, item: InfoItemModel, shouldNotifyAdpater: Boolean) {
        sectionModel?.subSections?.set(position, item)
        if (shouldNotifyAdpater)
            adapter.notifyItemChanged(position)
    }

    override fun onProfileUpdated(baseResponseModel: BaseResponseModel) {
        val bundle = Bundle()
        // Wraps the edited model in a new Bundle under paramsDataKey, matching the layout onCreate
        // reads, and returns it on the launching Intent.
        bundle.putParcelable(paramsDataKey, sectionModel)
        intent.putExtra(paramsDataKey, bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun clearSubSection(position: Int) {
        // Empties the value and clears the upload flag, undoing a file picked in onActivityResult,
        // then redraws that row. Nothing happens if there is no item at the position.
        sectionModel?.subSections?.get(position)?.apply {
            value = ""
            isUploadFile = false
            sectionModel?.subSections?.set(position, this)
            adapter.notifyItemChanged(position)
        }
    }

    override fun getActivityComponent(): ActivityComponent? {
        return null
    }

    fun onSaveClicked() {

        // Only the positive button submits, showing progress and calling submitProfile. Cancelling
        // or dismissing leaves the edits unsaved and the screen open.
        MessageDialog(this, dialogType = 3, imgId = R.drawable.ic_error_new,
                title = "Confirm bank account details",
                desc = "Please cross check the bank account details added",
                positiveText = "CONFIRM",
                callback = object : MessageDialog.ConfirmListener {
                    override fun positiveBtnClick(i: Int) {
                        showProgress()
                        submitProfile()
                    }

                    override fun negativeBtnClick(i: Int) {

                    }
                },
                isCancelable = true,
                negativeText = "CANCEL",
                showNegative = true).show()

    }
}
