/*
 * Shows a user's profile screen. It reads the user id and an optional starting tab from a
 * deep-link path or from intent extras, then asks the presenter for the profile tabs. onTabsLoaded
 * turns that response into pager fragments and header data. The shared MetaData drives the later
 * actions: changing or deleting the picture, calling, SMS, email, chat, status and removal. Header
 * scrolling shrinks the picture, paddings and name size in step with the app bar. When the picture
 * changed, leaving through back returns the new URL to the caller.
 */
package co.valmera.app.ui.common.userprofile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import co.valmera.app.data.model.chat.DbParticipant
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity
import co.valmera.gca.R
import com.github.siyamed.shapeimageview.CircularImageView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes
import java.io.File
import java.util.Locale
import javax.inject.Inject
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.bottomSheet.ActivityComponentProvider
import co.valmera.app.ui.common.bottomSheet.BottomSheetHelper
import co.valmera.app.ui.common.profile.MvpPresenter
import co.valmera.app.ui.common.profile.UserProfileView
import co.valmera.app.ui.common.profile.assignments.AssignmentsFragment
import co.valmera.app.ui.common.profile.batches.BatchesFragment
import co.valmera.app.ui.common.profile.courses.CoursesFragment
import co.valmera.app.ui.common.profile.info.InfoFragment
import co.valmera.app.ui.common.profile.payments.PaymentsFragment
import co.valmera.app.ui.common.profile.performance.PerformanceFragment
import co.valmera.app.ui.common.profile.tabs.ProfileTabFragment
import co.valmera.app.ui.common.dialogs.message.MessageDialog
import co.valmera.app.ui.common.utils.adapter.BatchDetailsPagerAdapter
import co.valmera.app.ui.common.widgets.upload.UploadListener
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.ImageLoader
import co.valmera.app.utils.ProfileImageUploader
import co.valmera.app.utils.ProfileUtils

class UserProfileActivity : BaseActivity(), UserProfileView, View.OnClickListener, ActivityComponentProvider ,
    InfoFragment.Listener, BatchesFragment.Listener{

    /**
     * Starting tab name, taken from the fourth deep-link path segment or the EXTRA_TAB_NAME extra;
     * onTabsLoaded maps singular forms like "course" to the plural page keys.
     */
    private var tabName: String?=null
    /**
     * Stays -1 until onCreate resolves it, so the analytics calls and fetchProfileTabs in onCreate
     * use -1 if no branch set it.
     */
    private var userId : Int = -1
    /**
     * Batch code from the opening intent, handed only to a newly created BatchesFragment.
     */
    private var batchCode : String?=null
    /**
     * Set once the picture is uploaded or removed; onBackPressed then returns the current image
     * URL with RESULT_OK instead of a plain back.
     */
    private var imageUpdated = false
    /**
     * Decides whether the edit-picture icon may show, both in applyProfileType and while the
     * header collapses.
     */
    private var isOwnProfile = false
    /**
     * Read by onCreateOptionsMenu; it is true only for a managing tutor viewing someone else's
     * profile.
     */
    private var showMenu = false
    /**
     * True only while the current page is a BatchesFragment and the login is admin or a managing
     * tutor.
     */
    private var fabEnabled = false
    /**
     * Last value reported through onFabVisibilityChanged; updateFabForFragment hides the button
     * when it is true and shows it when it is false.
     */
    private var fabVisible = false
    private var bottomSheet :BottomSheetHelper? = null
    private var metaData : MetaData?=null
    /**
     * Last applied collapse fraction, from 0 (expanded) to 1 (collapsed). Starting at 1 means a
     * first callback that reports fully collapsed changes nothing.
     */
    private var scrollOffset : Float = 1f
    /**
     * Created in onCreate on the main thread; upload errors post through it, and onDestroy clears
     * it so a queued toast does not run after the screen is gone.
     */
    private var handler : Handler?=null
    @Inject
    lateinit var presenter : MvpPresenter<UserProfileView>
    private var pagerAdapter: BatchDetailsPagerAdapter? = null

    companion object {
        /**
         * The id travels as a String and onCreate converts it with toInt, so it must be a decimal
         * integer; non-numeric text throws there, outside the deep-link try block.
         */
        fun newIntent(context: Context, userID: String): Intent {
            return Intent(context, UserProfileActivity::class.java).putExtra("EXTRA_USER_ID",userID)
        }
    }

    private fun isPresenterReady(): Boolean {
        // Returns true only when the login is a tutor who also has manage rights; several
        // visibility rules below branch on this.
        return presenter.isTutorLogin() && presenter.hasRightsToManage()
    }

    private fun applyProfileType(type: Int) {
        // -1 is the fallback onTabsLoaded passes when the response or its metaData is null, so
        // nothing changes in that case.
        if (type == -1) return
        // A managing tutor is treated as owning every profile. Anyone else owns it only when their
        // id equals userId, for example logged-in id 42 and userId 42.
        isOwnProfile = if (isPresenterReady()) true else (presenter.getLoggedInUser().id == userId)
        showMenu = if (isPresenterReady()) (presenter.getLoggedInUser().id != userId) else false
        findViewById<ImageView>(R.id.ediProfilePicture).visibility = if(isOwnProfile) View.VISIBLE else View.GONE
        // Re-runs onCreateOptionsMenu so the menu matches the new showMenu value.
        invalidateOptionsMenu()
    }


    override fun getActivityComponent(): ActivityComponent? = null

    private fun handleSelectedPhoto(photo: String) {
        val compressedPhoto = File(photo)
        // The spinner goes up before the size check. It comes down here on rejection, or in the
        // upload callbacks otherwise.
        showLoading()
        if (!FileUtils.isValidSize(compressedPhoto)) {
            showToast("Profile Pic should be 1KB - 10MB")
            hideLoading()
        } else {
            uploadProfilePicture(compressedPhoto)
        }
    }

    override fun setActiveStatus(status:Int) {
        // Keeps the local copy in step, so the next status toggle (option 22) sends the new value.
        metaData?.setActive(status)
    }

    override fun onFabVisibilityChanged(show: Boolean) {
        // A layout without the button is left alone.
        if (findViewById<FloatingActionButton>(R.id.fabUserProfile) == null)
            return
        fabVisible = show
        // The inversion matches updateFabForFragment: an enabled button is shown when the page
        // reports false and hidden when it reports true.
        if (fabEnabled && !show) {
            findViewById<FloatingActionButton>(R.id.fabUserProfile)?.show()
        } else {
            findViewById<FloatingActionButton>(R.id.fabUserProfile)?.hide()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            // Only request 233 is handled here; its result carries the chosen photos under
            // SELECTED_PHOTOS.
            233 ->
                if (resultCode == Activity.RESULT_OK) {
                    // The extra is first read as a string list just to test that it is present and
                    // non-empty. The same key is then read as a Uri list.
                    if (data?.getStringArrayListExtra("SELECTED_PHOTOS") != null && data.getStringArrayListExtra("SELECTED_PHOTOS").size>0) {
                        val docPaths: ArrayList<Uri> = data.getParcelableArrayListExtra("SELECTED_PHOTOS")
                        // Only the first entry is used; the picker is set to allow one photo.
                        val path = FileUtils.getPath(this, docPaths[0].toString())
                        // The preview is shown before the size check in handleSelectedPhoto, so a
                        // rejected file still shows until the screen reloads the picture.
                        ImageLoader.loadLocalImage(findViewById<CircularImageView>(R.id.profilePicture) , path)
                        if(path != null)handleSelectedPhoto(path)
                    }
                }
        }
    }

    override fun onBackPressed() {
        if(!imageUpdated)super.onBackPressed()
        else {
            // Returns the URL held in metaData, which onProfileImageUpdated or
            // onProfileImageRemoved set; after removal it is the empty string.
            val intent = Intent()
            intent.putExtra("img_url", metaData?.imageUrl)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.profilePicture ->{
                // With no image URL there is nothing to enlarge, so the tap does nothing.
                if(!TextUtils.isEmpty(metaData?.imageUrl)){
                    // The shared element name "user_image" links the small picture to the viewer
                    // screen for the transition.
                    val co1 = ActivityOptionsCompat.makeSceneTransitionAnimation(this,findViewById<CircularImageView>(R.id.profilePicture), "user_image")
                    val intent1 = Intent(this, ProfilePictureViewingActivity::class.java)
                    intent1.putExtra("USER_NAME",metaData?.name)
                    intent1.putExtra("USER_PROFILE_IMAGE",metaData?.imageUrl)
                    startActivity( intent1,co1.toBundle())
                }
            }

            R.id.ediProfilePicture ->{
                val bundle2 = HashMap<String,Any>()
                bundle2["ACTION"] = "Edit Profile Picture"
                AnalyticsTracker.trackEvent(this, bundle2, userId)
                // Option ids 10 and 11 are the ones onBottomSheetOption matches for upload and
                // delete.
                val list = ArrayList<MyBottomSheetDTO>()
                list.add(MyBottomSheetDTO("Upload Photo",R.drawable.ic_upload_gray,10))
                // Delete is offered only when an image URL exists.
                if(ProfileUtils.isTextNotEmpty(metaData?.imageUrl))list.add(MyBottomSheetDTO("Delete Photo",R.drawable.ic_chat_delete_new,11))
                bottomSheet?.showOptions(list, "CHANGE_PHOTO_TAG")
            }
        }
    }


    fun onClickChangeDp() {
            // Both storage and camera permissions are needed. Otherwise request 1 is sent, and
            // onPermissionResult calls back into this method once they are granted.
            if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") && hasPermission("android.permission.CAMERA")) {
                hideKeyboard()
                val filePicker = FilePickerBuilder.getInstance()
                // Limiting the pick to one photo is what lets onActivityResult read only index 0.
                filePicker.setMaxCount(1)
                filePicker.setActivityTheme(R.style.FilePickerTheme)
                filePicker.a(true)
                filePicker.sortDocumentsBy(SortingTypes.NAME)
                filePicker.pickPhoto(this)
            } else {
                askPermissions(1,
                        *presenter.getPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.CAMERA"))
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_profile)
        // Must come first because it injects presenter, which every branch below uses.
        setUp()
        if(presenter.isLoggedIn()) {
            if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
                try {
                    // Deep-link path example: segments [x, y, "42", "courses"] give userId 42 and
                    // tabName "courses". A shorter path or a non-numeric id lands in the catch.
                    val splitUrl = intent?.data?.pathSegments
                    if(splitUrl != null) {
                        userId = splitUrl[2].toInt()
                        if (splitUrl.size > 3) {
                            val tab = splitUrl[3]
                            intent.putExtra("EXTRA_TAB_NAME", tab)
                            if (intent.hasExtra("EXTRA_TAB_NAME")) {
                                tabName = intent.getStringExtra("EXTRA_TAB_NAME")
                            }
                        }
                    }
                } catch (e:Exception){
                    // Any parse failure closes the screen, since there is no valid user to show.
                    ErrorLogger.logException(e)
                    showToast("Error loading!!")
                    finish()
                    return
                }
            } else {
                // Without an explicit user id, the screen shows the logged-in user's own profile.
                userId = if(intent.hasExtra("EXTRA_USER_ID"))intent.getStringExtra("EXTRA_USER_ID").toInt()
                else presenter.getLoggedInUser().id
                if(intent.hasExtra("EXTRA_TAB_NAME"))tabName = intent.getStringExtra("EXTRA_TAB_NAME")
                if(intent.hasExtra("EXTRA_OPENED_BATCH_CODE"))batchCode = intent.getStringExtra("EXTRA_OPENED_BATCH_CODE")
            }
        } else onBackPressed()

        val bundle2 = HashMap<String,Any>()
        bundle2["ACTION"] = "Profile Click"
        AnalyticsTracker.trackEvent(this, bundle2, userId)

        findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // Turns the app bar's offset into a 0 to 1 fraction. Example: offset -150 with a
                // scroll range of 300 gives 0.5.
                applyScrollOffset(Math.abs(verticalOffset / appBarLayout.totalScrollRange.toFloat()))
            }
        })

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("")

        findViewById<CircularImageView>(R.id.profilePicture).setOnClickListener(this)
        findViewById<ImageView>(R.id.ediProfilePicture).setOnClickListener(this)

        val manager = supportFragmentManager
        // The adapter must exist before fetchProfileTabs, because onTabsLoaded dereferences it
        // with !! while building the pages.
        pagerAdapter = BatchDetailsPagerAdapter(manager)
        presenter.fetchProfileTabs(userId)

        bottomSheet = BottomSheetHelper(manager,this)

        handler = Handler()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // Unless showMenu is set, no items are inflated, so the call, more and chat actions exist
        // only for a managing tutor on another user's profile.
        if(showMenu) {
            val inflater = menuInflater
            inflater.inflate(R.menu.menu_user_profile, menu)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val bundle = HashMap<String,Any>()
        var handled = true
        when(item?.itemId){
            // Goes through onBackPressed so a changed picture still returns its URL.
            android.R.id.home-> onBackPressed()
            R.id.item_call -> {
                bundle["ACTION"] = "Profile Call Clicked"
                AnalyticsTracker.trackEvent(this, bundle, userId)
                ErrorLogger.makeCall(this,metaData?.mobile)
            }

            R.id.item_more->{
                val list = ArrayList<MyBottomSheetDTO>()
                // Ids 20 and 21 route to the SMS and email branches of onBottomSheetOption.
                list.add(MyBottomSheetDTO("Send SMS",R.drawable.ic_send_sms_new,20))
                list.add(MyBottomSheetDTO("Send Email",R.drawable.ic_mail_new,21))
                bottomSheet?.showOptions(list,"PROFILE_MORE_OPTIONS")
            }

            R.id.item_start_conversation -> {
                // Nothing opens until the tabs response has supplied metaData; a null name or
                // image URL becomes an empty string.
                metaData?.let {
                    openChatWindow(
                        it.name ?: "",
                        it.userId,
                        it.imageUrl ?: ""
                    )
                }
            }
            else -> handled = super.onOptionsItemSelected(item)
        }
        return handled
    }

    override fun onClose() {
        finish()
    }

    override fun onProfileImageUpdated(url:String) {
        // Only metaData and the flag change; the view already shows the locally picked photo from
        // onActivityResult.
        imageUpdated = true
        showToast("Profile image updated")
        metaData?.imageUrl = url
    }

    override fun onProfileImageRemoved() {
        imageUpdated = true
        showToast("Profile image removed")
        // Clearing the URL hides Delete in the next edit sheet and makes back return an empty URL.
        metaData?.imageUrl = ""
        // An empty URL makes the loader draw the name's initials in place of a photo.
        ImageLoader.loadImageWithInitials(findViewById<CircularImageView>(R.id.profilePicture),"",metaData?.name)
    }

    override fun showUserName(name: String) {
        findViewById<AppCompatTextView>(R.id.userName).text = name
    }
    private fun setUp(){
        activityComponent.inject(this)
        presenter.setView(this)

    }

    private fun applyScrollOffset(newOffset: Float) {
        if (scrollOffset != newOffset) {
            // The holder size shrinks linearly from aya_72dp to aya_72dp minus aya_48dp. If those
            // resolve to 216 px and 144 px, offset 0.5 gives 216 - 72 = 144 px square.
            val mutableDimension = (resources.getDimension(R.dimen.aya_72dp) - resources.getDimension(R.dimen.aya_48dp) * newOffset).toInt()
            findViewById<RelativeLayout>(R.id.profilePictureHolder).layoutParams = LinearLayout.LayoutParams(
                    mutableDimension, mutableDimension
            )

            // The edit icon shows only for the owner, and only while the holder is wider than 120
            // px.
            findViewById<ImageView>(R.id.ediProfilePicture).visibility =
                    if(mutableDimension > 120 && isOwnProfile) View.VISIBLE else View.GONE

            // Top padding falls from aya_72dp toward aya_72dp minus aya_56dp, while left padding
            // grows from 0 to aya_40dp as the bar collapses.
            val infoHolderPadding = (resources.getDimension(R.dimen.aya_72dp) - resources.getDimension(R.dimen.aya_56dp) * newOffset).toInt()
            val infoPadding = (resources.getDimension(R.dimen.aya_40dp) * newOffset).toInt()
            findViewById<LinearLayout>(R.id.infoHolder).setPadding(infoPadding, infoHolderPadding, 0, 0)

            val nameTopPadding = (resources.getDimension(R.dimen.aya_24dp) - resources.getDimension(R.dimen.ayp_8dp) * newOffset).toInt()
            findViewById<LinearLayoutCompat>(R.id.nameHolder).setPadding(nameTopPadding, 0, 0, 0)

            // Text size runs from 20 at offset 0 to 16 at offset 1.
            val nameTitleSize = 20 - 4 * newOffset
            findViewById<AppCompatTextView>(R.id.userName).textSize = nameTitleSize

            // The status line hides once the size drops to 16.7 or below. 20 - 4x > 16.7 holds
            // only for x < 0.825, so it disappears in the last part of the collapse.
            findViewById<AppCompatTextView>(R.id.userStatus).visibility =
                    if (nameTitleSize > 16.7) View.VISIBLE else View.GONE
        }
        // Stored even when unchanged, so equal offsets keep skipping the relayout.
        scrollOffset = newOffset
    }

    override fun onTabsLoaded(response: TabsResponseModel.TabsResponse?) {
        // Runs before the null check, so owner and menu state are set whenever type is present.
        applyProfileType(response?.metaData?.type ?: -1)

        var profileTabFragment:ProfileTabFragment?
        val selectedTab: Fragment?

        if (response != null) {
            metaData = response.metaData
            supportActionBar?.setDisplayShowTitleEnabled(false)

            findViewById<AppCompatTextView>(R.id.userName)?.text = response.metaData.name

            ImageLoader.loadImageWithInitials(findViewById<CircularImageView>(R.id.profilePicture),response.metaData.imageUrl, response.metaData.name)

            for (tab in response.tabs) {
                when {
                    tab.tabName == AppConstants.ProfileTab.INFO.value -> {
                        // Each known tab first looks for a fragment the FragmentManager already
                        // holds for this pager slot, found by the pager id and the lowercase tab
                        // name's position. A new one is created only if none is found.
                        profileTabFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, findViewById<ViewPager>(R.id.viewPagerProfileTabs).id, pagerAdapter!!.getPosition(tab.tabName?.toLowerCase(Locale.getDefault()))) as InfoFragment?

                        if (profileTabFragment == null) {
                            profileTabFragment = InfoFragment.newInstance(response.metaData, tab)
                        }
                    }
                    tab.tabName == AppConstants.ProfileTab.BATCHES.value -> {
                        profileTabFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, findViewById<ViewPager>(R.id.viewPagerProfileTabs).id, pagerAdapter!!.getPosition(tab.tabName?.toLowerCase(Locale.getDefault()))) as BatchesFragment?

                        if (profileTabFragment == null) {
                            profileTabFragment = BatchesFragment.newInstance(response.metaData, tab, batchCode)
                        }
                    }
                    tab.tabName == AppConstants.ProfileTab.COURSES.value -> {
                        profileTabFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, findViewById<ViewPager>(R.id.viewPagerProfileTabs).id, pagerAdapter!!.getPosition(tab.tabName?.toLowerCase(Locale.getDefault()))) as CoursesFragment?

                        if (profileTabFragment == null) {
                            profileTabFragment = CoursesFragment.newInstance(response.metaData, tab)
                        }
                    }
                    tab.tabName == AppConstants.ProfileTab.PERFORMANCE.value -> {
                        profileTabFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, findViewById<ViewPager>(R.id.viewPagerProfileTabs).id, pagerAdapter!!.getPosition(tab.tabName?.toLowerCase(Locale.getDefault()))) as PerformanceFragment?

                        if (profileTabFragment == null) {
                            profileTabFragment = PerformanceFragment.newInstance(response.metaData, tab)
                        }
                    }
                    tab.tabName == AppConstants.ProfileTab.PAYMENTS.value -> {
                        profileTabFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, findViewById<ViewPager>(R.id.viewPagerProfileTabs).id, pagerAdapter!!.getPosition(tab.tabName?.toLowerCase(Locale.getDefault()))) as PaymentsFragment?

                        if (profileTabFragment == null) {
                            profileTabFragment = PaymentsFragment.newInstance(response.metaData, tab)
                        }
                    }
                    tab.tabName == AppConstants.ProfileTab.ASSIGNMENTS.value -> {
                        profileTabFragment = BatchDetailsPagerAdapter.findFragment(supportFragmentManager, findViewById<ViewPager>(R.id.viewPagerProfileTabs).id, pagerAdapter!!.getPosition(tab.tabName?.toLowerCase(Locale.getDefault()))) as AssignmentsFragment?

                        if (profileTabFragment == null) {
                            profileTabFragment = AssignmentsFragment.newInstance(response.metaData, tab)
                        }
                    }
                    else -> {
                        // A tab name that matches no known tab still gets a page, built as a new
                        // BatchesFragment with no lookup and no batch code.
                        profileTabFragment = BatchesFragment.newInstance(response.metaData, tab)
                    }
                }
                // The lowercase name is the key that getPosition and the tabName lookup below rely
                // on.
                pagerAdapter?.addFragment(profileTabFragment, tab.tabName?.toLowerCase(Locale.getDefault()))
            }
        }

        val viewPager = findViewById<ViewPager>(R.id.viewPagerProfileTabs)
        viewPager.adapter = pagerAdapter
        // Keeps every page alive, so fragments never need rebuilding when the user swipes; an
        // empty adapter gives 0 rather than the fallback.
        viewPager.offscreenPageLimit = pagerAdapter?.count ?: 1
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Pages are loaded lazily: a fragment fetches its data only the first time it is
                // selected, and the FAB follows the page.
                val fragment = pagerAdapter?.getItem(position) as BaseFragment?
                val bundle = HashMap<String,Any>()
                bundle["ACTION"] = "Profile Tab Clicked"
                if (!TextUtils.isEmpty(pagerAdapter?.getPageTitle(position)))
                    bundle["tabName"] = pagerAdapter?.getPageTitle(position).toString()
                AnalyticsTracker.trackEvent(this@UserProfileActivity, bundle, userId)
                updateFabForFragment(fragment)
                if (fragment != null && !fragment.isDataLoaded()) {
                    fragment.loadData()
                }
            }

            override fun onPageScrollStateChanged(i: Int) {
            }
        })
        if (!tabName.isNullOrEmpty()) {
            // Deep links may use singular names; these map them to the plural keys, for example
            // "batch" to "batches". Any other name is used as given.
            when (tabName) {
                "course" -> tabName = "courses"
                "payment" -> tabName = "payments"
                "batch" -> tabName = "batches"
                "assignment" -> tabName = "assignments"
            }
            // A name with no matching page leaves the pager on its first page.
            if (pagerAdapter?.getPosition(tabName?.toLowerCase(Locale.getDefault())) == -1) {
            } else {
                viewPager.currentItem = pagerAdapter?.getPosition(tabName?.toLowerCase(Locale.getDefault())) ?: 0
            }
        }


        val tabLayout = findViewById<TabLayout>(R.id.profileTabs)
        tabLayout.setupWithViewPager(viewPager)
        // With no adapter or no pages (null response), no initial load happens.
        val adapter = pagerAdapter ?: return
        if (adapter.count > 0) {
            // Selecting a page that is already current does not fire onPageSelected, so the first
            // visible page is loaded here. isDataLoaded stops a second load when selection already
            // loaded it.
            selectedTab = pagerAdapter?.getItem(viewPager.currentItem)
            val fragment = selectedTab as BaseFragment?
            if (fragment != null && !fragment.isDataLoaded()) {
                fragment.loadData()
            }
        }

    }

    override fun onPermissionResult(requestCode: Int, granted: Boolean) {
        if (!granted) {
            // Denial only shows the alert; the picker opens after a later grant.
            showMessage(R.string.camera_storage_permission_alert)
        } else {
            onClickChangeDp()
        }
    }

    override fun onBottomSheetOption(item: MyBottomSheetDTO, tag: String?) {
        val bundle = HashMap<String,Any>()
        when(item.id){
            10->{
                bundle["ACTION"] = "Upload Profile Picture Click"
                AnalyticsTracker.trackEvent(this, bundle, userId)
                onClickChangeDp()
            }

            11->{
                bundle["ACTION"] = "Delete Profile Picture Clicked"
                AnalyticsTracker.trackEvent(this, bundle, userId)
                // An empty URL passed to updateProfileImage is how deletion is requested; without
                // metaData nothing is sent.
                metaData?.userId?.let { presenter.updateProfileImage("", it) }
            }
            20->{
                bundle["ACTION"] = "Profile Sms Clicked"
                AnalyticsTracker.trackEvent(this, bundle, userId)
                ErrorLogger.sendSms(this,metaData?.mobile)
            }

            21->{
                bundle["ACTION"] = "Profile Email Clicked"
                AnalyticsTracker.trackEvent(this, bundle, userId)
                ErrorLogger.sendEmail(this,metaData?.email)
            }

            22->{
                //Make inactive student
                bundle["ACTION"] = "Student Make Inactive"
                AnalyticsTracker.trackEvent(this, bundle, userId)
                // Missing metaData sends -1 for both the student id and the current status.
                val studentId = metaData?.studentId ?: -1
                presenter.updateStudentStatus(studentId,metaData?.isActive() ?: -1)
            }

            23->{
                // The sheet is dismissed first, so the confirmation dialog is the only thing
                // showing.
                bottomSheet?.dismiss()
                val msg = "You are about to remove " + (metaData?.name ?: "") +". All the data will be deleted forever. Are you sure you want to proceed?"
                val messageDialog = MessageDialog(
                    this,
                    1,
                    R.drawable.ic_delete_dialog,
                    "Delete Confirmation",
                    msg,
                    "REMOVE",
                    object : MessageDialog.ConfirmListener {
                        override fun negativeBtnClick(mode: Int) {

                        }

                        override fun positiveBtnClick(mode: Int) {
                            // Removal runs only on the positive button; a missing metaData sends
                            // -1.
                            presenter.removeStudent(metaData?.userId ?: -1)
                        }
                    }
                )
                messageDialog.show()
            }
        }
    }

    private fun uploadProfilePicture(file: File) {
        // The uploader reports through the listener below; execute starts it only after the
        // listener is attached.
        val imageUploader = ProfileImageUploader(
                file,
                presenter.getDataManager()
            )
        imageUploader.setListener(object : UploadListener {
            override fun onProgress(progress: Long) {
            }

            override fun onSuccess(attachment: Attachment) {
                val bundle = HashMap<String,Any>()
                bundle["ACTION"] = "Uploaded Profile Picture"
                AnalyticsTracker.trackEvent(this@UserProfileActivity, bundle, userId)
                hideLoading()
                // The uploaded file's URL is then saved through the presenter, which reports back
                // via onProfileImageUpdated.
                metaData?.userId?.let { presenter.updateProfileImage(attachment.url, it) }
            }

            override fun onError(exception: java.lang.Exception) {
                // The error path posts to the main-thread handler before hiding the spinner and
                // showing the toast.
                handler?.post(object : Runnable{
                    override fun run() {
                        hideLoading()
                        exception.printStackTrace()
                        showToast("Error uploading profile picture")
                    }
                })

            }
        })
        imageUploader.execute()
    }

    private fun updateFabForFragment(fragment: Fragment?) {
        if (findViewById<FloatingActionButton>(R.id.fabUserProfile) == null)
            return
        // Only the batches page of an admin or managing tutor gets the button, and its clicks go
        // to that fragment.
        if (fragment is BatchesFragment && (presenter.isAdminLogin() || isPresenterReady())) {
            fabEnabled = true
            if (fabVisible) {
                findViewById<FloatingActionButton>(R.id.fabUserProfile)?.hide()
            } else {
                findViewById<FloatingActionButton>(R.id.fabUserProfile)?.show()
            }
            findViewById<FloatingActionButton>(R.id.fabUserProfile)?.setOnClickListener { fragment.onFabClicked() }
        } else {
            fabEnabled = false
            findViewById<FloatingActionButton>(R.id.fabUserProfile)?.hide()
        }
    }

    private fun openChatWindow(name: String, participantId: Int, imageUrl: String) {
        val intent = Intent(this, ChatWindowActivity::class.java)
        val participant = DbParticipant()
        participant.name = name
        participant.userId = participantId
        participant.imageUrl = imageUrl
        // The chat screen receives the other user as a DbParticipant parcel under
        // "Participant_Parcel".
        intent.putExtra("Participant_Parcel", participant)
        startActivity(intent)
    }
}
