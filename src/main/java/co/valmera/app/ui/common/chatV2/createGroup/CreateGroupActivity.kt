/*
 * Shows the members of a group chat and lets the user create, rename or edit that group, in a mode
 * chosen by the "PARAM_UI_TYPE" extra. onCreate injects the presenter and then runs setupViews,
 * which reads the extras, builds the adapter and the options bottom sheet, shows the sections for
 * the mode and, in most modes, asks the presenter for the first page of participants. The
 * presenter reports back through the ParticipantsView callbacks (showParticipants, onGroupCreated,
 * onGroupNameUpdated, reloadParticipants). Search text goes through a debounced PublishSubject,
 * and scrolling to the end asks for further pages. Results go back to the caller through setResult
 * when the user presses done, picks add participants, or goes back.
 */
package co.valmera.app.ui.common.chatV2.createGroup

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.Conversation
import co.valmera.app.data.model.chatV2.ParticipantsResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity
import co.valmera.app.ui.common.userprofile.UserProfileActivity
import co.valmera.gca.R

import com.google.android.material.bottomsheet.BottomSheetDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_create_group.*

import co.valmera.app.data.tracking.chat.ChatTracker
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.chat.group.ParticipantsAdapter
import co.valmera.app.ui.common.chat.group.ParticipantsPresenter
import co.valmera.app.ui.common.chat.group.ParticipantsView
import co.valmera.app.ui.common.dialogs.message.MessageDialog
import co.valmera.app.utils.Analytics
import co.valmera.app.utils.TextImageDrawable
import co.valmera.app.utils.events.ChatGroupCreatedEvent

/**
 * Acts as the participant-row listener for the adapter and as the presenter's view, so row taps
 * and server results both arrive as calls on this activity.
 */
class CreateGroupActivity : BaseActivity(), ParticipantsAdapter.ParticipantListener, ParticipantsView {


    @Inject
    lateinit var presenter : ParticipantsPresenter<ParticipantsView>

    /**
     * Receives each trimmed search string from the text watcher. It stays null until setupViews
     * creates it, so any text change before that is dropped by the safe call.
     */
    private var searchSubject: PublishSubject<String>? = null
    private var searchDisposable: Disposable? = null
    private var searchField: EditText? = null
    private var participantsAdapter: ParticipantsAdapter? = null
    /**
     * Passed to the adapter when it is built. Only mode 1 fills it directly, from the selected
     * map; the other modes hand server pages to the adapter through addToList.
     */
    private val participants: ArrayList<ChatUser> = ArrayList()
    /**
     * The keys of this map become the id list sent to createGroup, and the whole map is returned
     * to the caller in mode 1.
     */
    var selectedParticipants : HashMap<Int, ChatUser> = HashMap()
    /**
     * These three flags are compared with Analytics.YesNo values and default to NO when the extra
     * is missing.
     */
    private var isAdmin: Int = Analytics.YesNo.NO.value
    private var canAddMembers: Int = Analytics.YesNo.NO.value
    private var canDeleteMembers: Int = Analytics.YesNo.NO.value
    private var bottomSheetDialog: BottomSheetDialog? = null
    var conversation: Conversation? = null
    var groupName = ""
    var conversationId = -1
    /**
     * -1 means no name editing, 0 means the name is locked with an Edit button, 1 means the name
     * is being edited, and 2 is used by modes 3 and 5. The Edit click handler acts only on 0 and
     * 1.
     */
    private var editState = -1
    var uiType = -1
    /**
     * Set by showOptionsSheet just before the sheet is shown, and read by the sheet's show
     * listener to build its options.
     */
    var selectedUser: ChatUser? = null
    /**
     * Set once a rename succeeds, so that back returns "EXT_TO_UPDATE_CONVERSTAION" and the caller
     * knows to refresh.
     */
    private var nameUpdated = false

    /**
     * The layout must be set before setupViews touches the synthetic views, and injection must
     * come first because setupViews calls the presenter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_group)
        injectDependencies()
        setupViews()
        setupToolbar()
    }


    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun getPresenter(): BasePresenter<*>? {
        return null
    }

    private fun injectDependencies() {
        // The !! throws if no activity component is available. Setting the view afterwards routes
        // the presenter callbacks back to this activity.
        val component: ActivityComponent = activityComponent!!
        component.inject(this)
        presenter.setView(this)
    }


    private fun setupViews() {

        if (intent.hasExtra("PARAM_UI_TYPE")) {
            uiType = intent.getIntExtra("PARAM_UI_TYPE", -1)
            conversationId = intent.getIntExtra("PARAM_CONVERSATION_ID", -1)
            isAdmin = intent.getIntExtra("PARAM_IS_ADMIN", Analytics.YesNo.NO.value)
            canAddMembers = intent.getIntExtra("PARAM_CAN_ADD_MEMBERS", Analytics.YesNo.NO.value)
            canDeleteMembers = intent.getIntExtra("PARAM_CAN_DELETE_MEMBERS", Analytics.YesNo.NO.value)
            if (intent.hasExtra("PARAM_CONVERSATION")) {
                conversation = intent.getParcelableExtra("PARAM_CONVERSATION")
            }
            // Uses the conversation's name when it is not empty; a missing conversation or an
            // empty name gives "".
            groupName = if (!TextUtils.isEmpty(conversation?.conversationName))
                conversation?.conversationName.toString()
            else
                ""
            // The bottom sheet is built only when mode extras are present. Without them
            // bottomSheetDialog stays null and showOptionsSheet's show call does nothing.
            setupBottomSheet()
        } else {
            finish()
        }

        rv_participants.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter gets the mode and a boolean for whether the viewer is an admin.
        participantsAdapter = ParticipantsAdapter(this, participants, this, uiType, isAdmin==Analytics.YesNo.YES.value)
        rv_participants.adapter = participantsAdapter

        // uiType decides which sections are shown and whether participants are fetched
        when(uiType) {

            // Mode 1 builds a new group from the selection it was given: the name is editable, the
            // done button shows, and no server fetch happens. The title is set to the new-group
            // label rather than to the typed name.
            1 -> {
                ll_name.visibility = View.VISIBLE
                ll_participants_group.visibility = View.VISIBLE
                editState = -1
                et_grp_name.isEnabled = true
                ll_btn_done.visibility = View.VISIBLE
                if(intent.hasExtra("PARAM_GROUP_NAME")){
                    et_grp_name.setText(intent.getStringExtra("PARAM_GROUP_NAME"))
                }
                tv_edit.visibility = View.GONE
                groupName = appContext.getString(R.string.label_new_group_chat)

                // The participants come from the serialized map in the intent. If the map holds 3
                // users, the header reads the selected-participants string formatted with 3.
                selectedParticipants = intent.getSerializableExtra("PARAM_PARTICIPANT_LIST") as HashMap<Int, ChatUser>
                participants.addAll(selectedParticipants.values)
                participantsAdapter?.notifyDataSetChanged()
                tv_participants_group.text = getString(R.string.selected_participants, participants.size)
            }
            // Mode 2 needs a conversation id. It shows the name read-only with Edit (editState 0)
            // and loads the first page with an empty query.
            2 -> {
                if (conversationId != -1) {
                    ll_name.visibility = View.VISIBLE
                    et_grp_name.setText(groupName)
                    et_grp_name.isEnabled = false
                    ll_participants_group.visibility = View.VISIBLE
                    ll_search.visibility = View.VISIBLE
                    tv_edit.visibility = View.VISIBLE
                    editState = 0
                    presenter.fetchContacts(true, conversationId, "")
                } else {
                    finish()
                }

            }
            // Mode 3 hides both the add row and the name row. editState 2 makes any Edit click a
            // no-op.
            3 -> {
                llAddParticipants.visibility = View.GONE
                if (conversationId != -1) {
                    ll_participants_group.visibility = View.VISIBLE
                    ll_name.visibility = View.GONE
                    ll_search.visibility = View.VISIBLE
                    editState = 2
                    presenter.fetchContacts(true, conversationId, "")
                } else {
                    finish()
                }
            }
            5 -> {

             // The add row appears only when the caller passed canAddMembers as YES.
             if(canAddMembers==Analytics.YesNo.YES.value){
                    llAddParticipants.visibility = View.VISIBLE
                    tv_description.text = "Add Faculties"
                }else{
                    llAddParticipants.visibility = View.GONE
                }


                if (conversationId != -1) {
                    ll_participants_group.visibility = View.VISIBLE
                    ll_name.visibility = View.GONE
                    ll_search.visibility = View.VISIBLE
                    editState = 2
                    presenter.fetchContacts(true, conversationId, "")
                } else {
                    finish()
                }
            }
            // Mode 8 is like mode 2, except that Edit and the add row are kept only for admins.
            8 -> {
                if (conversationId != -1) {
                    ll_name.visibility = View.VISIBLE
                    et_grp_name.setText(groupName)
                    et_grp_name.isEnabled = false
                    ll_search.visibility = View.VISIBLE
                    ll_participants_group.visibility = View.VISIBLE
                    if(isAdmin==Analytics.YesNo.YES.value)
                    tv_edit.visibility = View.VISIBLE
                    else{
                        tv_edit.visibility = View.GONE
                        llAddParticipants.visibility = View.GONE
                    }
                    editState = 0
                    presenter.fetchContacts(true, conversationId, "")
                } else {
                    finish()
                }

            }
            else -> {
            }
        }
        tv_title_name.text = groupName
        TextImageDrawable.getDrawable(R.drawable.ic_group_chat_black, this).let {
            iv_user_image.setImageDrawable(it)
        }

        // Toggles between the states: 0 unlocks the field and shows Save, while 1 sends the new
        // name and locks the field at once. The confirmed name arrives later in
        // onGroupNameUpdated.
        tv_edit.setOnClickListener {
            when (editState) {
                0 -> {
                    editState = 1
                    tv_edit.text = "Save"
                    et_grp_name.isEnabled = true
                }
                1 -> {
                    editState = 0
                    presenter.updateGroupName(conversationId, et_grp_name.text.toString())
                    tv_edit.text = "Edit"
                    et_grp_name.isEnabled = false
                }
            }
        }


        searchField = findViewById(R.id.et_search)
        searchField?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int,
                                       before: Int, count: Int) {
                // The text is trimmed, so "  ab " is sent as "ab".
                searchSubject?.onNext(s.toString().trim())
            }
        })

        // debounce passes on only the last value after 750 ms without a new one. Quickly typing
        // "abc" therefore causes a single fresh fetch for "abc". Under RxJava rules, an error ends
        // this subscription, and later typing no longer searches.
        searchSubject = PublishSubject.create<String>()
        searchDisposable = searchSubject
                ?.debounce(750, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    presenter.fetchContacts(true, conversationId, it)
                }, {
                    it.printStackTrace()
                })


        rv_participants.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // The + 1 turns an index into a count. With 20 items and index 19 as the last
                // visible one, lastPos is 20 and matches itemCount.
                val lastPos = layoutManager.findLastVisibleItemPosition() + 1
                val adapter = recyclerView.adapter
                // The next page is fetched only when the end of the list is visible, no load is
                // running, more pages exist, and the mode is not 1, which has no server list.
                if (adapter != null && lastPos == adapter.itemCount && !presenter.isLoading()&& !presenter.isLastPage() && uiType != 1) {
                    // freshStart false appends the next page for the current search text rather
                    // than restarting.
                    presenter.fetchContacts(false, conversationId, searchField?.text.toString())
                }
            }
        })


        llAddParticipants.setOnClickListener {

            // Mode 1 returns the selection and the typed name to the caller, the same way back
            // does. Modes 2, 5 and 8 (admin only) open SelectRecipientActivity with request 102,
            // which onActivityResult handles.
            when (uiType) {
                1 -> {
                    val intent = Intent()
                    intent.putExtra("extra_selected_items", selectedParticipants)
                    intent.putExtra("PARAM_GROUP_NAME", et_grp_name?.text.toString())
                    setResult(RESULT_OK, intent)
                    finish()

                }
                5 -> {
                    val selectIntent = Intent(this, SelectRecipientActivity::class.java)
                    selectIntent.putExtra("PARAM_CONVERSATION_ID", conversationId)
                    selectIntent.putExtra("extra_title", groupName)
                    // Only mode 5 adds the course-chat flag; the rest of this intent matches mode
                    // 2.
                    selectIntent.putExtra("extra_is_course_chat", true)
                    selectIntent.putExtra("extra_type", "update_group_chat")
                    startActivityForResult(selectIntent, 102)
                }
                2 -> {
                    val selectIntent = Intent(this, SelectRecipientActivity::class.java)
                    selectIntent.putExtra("PARAM_CONVERSATION_ID", conversationId)
                    selectIntent.putExtra("extra_title", groupName)
                    selectIntent.putExtra("extra_type", "update_group_chat")
                    startActivityForResult(selectIntent, 102)
                }
                8 -> {
                    if (isAdmin == Analytics.YesNo.YES.value) {
                        val selectIntent = Intent(this, SelectRecipientActivity::class.java)
                        selectIntent.putExtra("PARAM_CONVERSATION_ID", conversationId)
                        selectIntent.putExtra("extra_title", groupName)
                        selectIntent.putExtra("extra_type", "update_group_chat")
                        startActivityForResult(selectIntent, 102)
                    }
                }
                else -> {
                }
            }
        }
        btn_done.setOnClickListener {
            // The name must be non-empty. The selected map's keys are sent as the member list.
            if (!TextUtils.isEmpty(et_grp_name.text.toString())) {
                presenter!!.createGroup(2,
                        et_grp_name.text.toString(),
                        ArrayList(selectedParticipants.keys))
            } else {
                Toast.makeText(this, "Group name required", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Clears the presenter's loading flag first, so that scroll paging can continue even if the
     * response has no list.
     */
    override fun showParticipants(data: ParticipantsResponseModel, freshStart: Boolean) {
        presenter.setLoading(false)
        if (data.participantsResponse?.participantList != null) {
            ll_data.visibility = View.VISIBLE
            ll_no_data.visibility = View.GONE
            if (null != participantsAdapter) {
                data.participantsResponse?.participantList?.let {
                    // freshStart tells the adapter whether this page starts a new list or follows
                    // an earlier one.
                    participantsAdapter!!.addToList(it, freshStart)
                }
            }
            // This local builder shadows the participants field and holds only the header text.
            val participants = StringBuilder()
            // A total of -1 or 0 gives the plain label. A total of 12 gives the label followed by
            // " (12)".
            if (data.participantsResponse!!.totalCount != -1 && data.participantsResponse!!.totalCount != 0) {
                participants.append(applicationContext.getString(R.string.label_participants)).append(" ("
                ).append(data.participantsResponse!!.totalCount).append(")")
            } else {
                participants.append(applicationContext.getString(R.string.label_participants))
            }
            // Only modes 2, 3 and 8 show the server total. Mode 1 keeps its selected count.
            if (uiType == 2 || uiType == 3 || uiType == 8)
                tv_participants_group.text = participants
        }

        // The empty view follows the adapter's count even when the response had no list, so an
        // empty first page shows no-data.
        val itemCount = participantsAdapter?.itemCount
        itemCount?.let { temp->
            if(temp <= 0)
            ll_no_data.visibility = View.VISIBLE
            else
            ll_no_data.visibility = View.GONE
        }


    }

    /**
     * Announces the new conversation on the application chat bus, logs a tracking event that
     * depends on whether the user is a tutor, and then closes with "extra_result_intent" set to 1.
     */
    override fun onGroupCreated(conversationId: Int) {
        (application as ValmeraApplication).chatRxBus.send(ChatGroupCreatedEvent(conversationId))
        if (presenter.getUser().type == Analytics.UserType2.TUTOR.value) {
            ChatTracker.chatGroupCreated(
                    this@CreateGroupActivity,
                    ChatTracker.tutorCreatedGroup, null, conversationId)

        } else {
            ChatTracker.chatGroupCreated(
                    this@CreateGroupActivity,
                    ChatTracker.facultyCreatedGroup, null, conversationId)
        }
        val intent = Intent()
        intent.putExtra("extra_result_intent", 1)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Keeps the field and the title in step with the name the server accepted, and locks editing
     * again.
     */
    override fun onGroupNameUpdated(name: String) {
        et_grp_name.setText(name)
        tv_title_name.text = name
        editState = 0
        et_grp_name.isEnabled = false
        nameUpdated = true
        showMessage("Group name updated successfully!")
    }

    /**
     * One dialog is reused for every participant. Its options are rebuilt in the show listener
     * from selectedUser each time it opens, and each open replaces the earlier click listeners.
     */
    private fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        val view: View = layoutInflater.inflate(R.layout.layout_bottomsheet_chats_new, null)
        val optionOne: TextView = view.findViewById(R.id.tv_option_1)
        val optionTwo: TextView = view.findViewById(R.id.tv_option_2)
        val cancel: TextView = view.findViewById(R.id.tv_cancel)

        cancel.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }

        bottomSheetDialog?.setOnShowListener {
            if (selectedUser != null) {
                optionTwo.run {
                    // The remove-faculty option appears only in mode 5, with delete permission,
                    // for users whose userType is 3. It calls deleteFaculty once the user
                    // confirms.
                    if (uiType == 5 && canDeleteMembers == Analytics.YesNo.YES.value && selectedUser?.userType == 3) {
                        visibility = View.VISIBLE
                        text = context.getString(R.string.label_remove_faculty)
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_cross_seconday, 0, 0, 0)

                        setOnClickListener {
                            MessageDialog(this@CreateGroupActivity, 3, R.drawable.ic_delete_dialog,
                                    "Remove Confirmation",
                                    "Are you sure you want to remove faculty from this group? All related information will be lost forever.",
                                    "DELETE", object : MessageDialog.ConfirmListener {
                                override fun positiveBtnClick(type: Int) {
                                    selectedUser?.let {
                                        presenter.deleteFaculty(conversationId, it.userId!!)
                                    }
                                }

                                override fun negativeBtnClick(type: Int) {
                                }
                            }, false, "").show()
                            // The sheet closes as soon as the confirmation dialog opens; the
                            // confirmation then runs by itself.
                            bottomSheetDialog?.dismiss()
                        }

                    } else if (uiType == 3 || uiType == 5)
                        visibility = View.GONE
                    else {
                        visibility = View.VISIBLE
                        text = context.getString(R.string.label_remove_participants)
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_cross_seconday, 0, 0, 0)

                        setOnClickListener {
                            MessageDialog(this@CreateGroupActivity, 3, R.drawable.ic_delete_dialog,
                                    "Remove Confirmation",
                                    "Are you sure you want to remove participant from this group? All related information will be lost forever.",
                                    "DELETE", object : MessageDialog.ConfirmListener {
                                override fun positiveBtnClick(type: Int) {
                                    // In the other modes, removal goes ahead only in mode 2 or for
                                    // an admin in mode 8. It also needs the conversation's
                                    // canDeleteMembers to be YES; a missing permissions object
                                    // gives the same error.
                                    if (uiType == 2 || (isAdmin == Analytics.YesNo.YES.value && uiType == 8)) {
                                        if (conversation?.permissions != null) {
                                            if (conversation?.permissions?.canDeleteMembers == Analytics.YesNo.YES.value) {
                                                selectedUser?.let {
                                                    presenter.deleteFaculty(conversationId, it.userId!!)
                                                }
                                            } else {
                                                showError("You don't have required permission")
                                            }
                                        } else {
                                            showError("You don't have required permission")
                                        }
                                    }
                                }

                                override fun negativeBtnClick(type: Int) {
                                }
                            }, false, "").show()
                            bottomSheetDialog?.dismiss()
                        }
                    }
                }

                optionOne.run {
                    visibility = View.VISIBLE
                    // an unset reply permission (-1) leaves the label as it is
                    if (selectedUser?.permissions?.canReply != -1) {
                        // A canReply of 1 offers to turn replies off; any other value, null
                        // included, offers to turn them on.
                        if (selectedUser?.permissions?.canReply == 1) {
                            text = context.getString(R.string.label_turn_off_reply)
                            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0)
                        } else {
                            text = context.getString(R.string.label_turn_on_reply)
                            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_on_replies, 0, 0, 0)
                        }
                    }

                }
                optionOne.setOnClickListener {
                    // Needs the conversation's canTurnOffReply to be YES. It sends the opposite of
                    // the current state: canReply 1 sends 0, and anything else sends 1. The sheet
                    // closes whether or not the user had permission.
                    if (conversation != null && conversation?.permissions?.canTurnOffReply == Analytics.YesNo.YES.value) {
                        selectedUser?.let {
                            presenter.fetchUpdatedPermissions(conversationId, it.userId!!, if (selectedUser?.permissions?.canReply == 1) 0 else 1)
                        }
                    } else {
                        showError("You don't have required permission")
                    }
                    bottomSheetDialog?.dismiss()
                }
            } else {
                // If no user was chosen, the sheet closes straight away.
                bottomSheetDialog?.dismiss()
            }
        }

        bottomSheetDialog?.setContentView(view)
        cancel.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }

    }

    /**
     * Reloads the first page, keeping the text that is in the search field.
     */
    override fun reloadParticipants() {
        presenter.fetchContacts(true, conversationId, searchField?.text.toString())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Completing the subject and disposing the subscription stop a debounced search from
        // reaching the presenter after destroy.
        searchSubject?.onComplete()
        searchDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    override fun showOptionsSheet(user: ChatUser) {
        // Mode 1 has no sheet. Users whose permissions mark them as admin get no sheet either,
        // while users with null permissions do.
        if (uiType != 1) {
            if (user.permissions == null || user.permissions?.isAdmin() != Analytics.YesNo.YES.value) {
                selectedUser = user
                bottomSheetDialog?.show()
            }
        }
    }

    override fun onParticipantClicked(user: ChatUser) {
        val userId = user.userId
        // The two checks are separate. An admin viewer opens a profile only from their own row,
        // and a faculty viewer opens it for users whose userType is 1.
        if (presenter.isAdmin()) {
            if (userId == presenter.getUser().id) {
                userId?.let {
                    openUserProfile(userId)
                }
            }
        }
        if (presenter.isFaculty()) {
            if (user.userType == 1) {
                userId?. let {
                    openUserProfile(userId)
                }
            }
        }
    }

    fun openUserProfile(userId: Int) {
        val intent = Intent(this, UserProfileActivity::class.java)
        // The profile screen gets the id as a String, not an Int.
        intent.putExtra("EXTRA_USER_ID", userId.toString())
        startActivity(intent)
    }

    private fun updateData() {
        // Reloads from the first page with an empty query, even if the search field holds text.
        presenter.fetchContacts(true, conversationId, "")
        showMessage("Information Updated")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 102 that carries data triggers a reload.
        if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            updateData()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // Sends the toolbar up arrow through onBackPressed, so it returns the same results as
            // the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // Mode 1 returns the selection and the typed name so the caller can keep them. After a
        // rename, the result asks the caller to refresh. Otherwise the default back handling runs.
        if (uiType == 1) {
            val intent = Intent()
            intent.putExtra("extra_selected_items", selectedParticipants)
            intent.putExtra("PARAM_GROUP_NAME", et_grp_name?.text.toString())
            setResult(RESULT_OK, intent)
            finish()
        }else if(nameUpdated){
            val intent = Intent()
            intent.putExtra("EXT_TO_UPDATE_CONVERSTAION", true)
            setResult(RESULT_OK, intent)
            finish()
        }
       else {
            super.onBackPressed()
        }
    }
    companion object {
    }

}
