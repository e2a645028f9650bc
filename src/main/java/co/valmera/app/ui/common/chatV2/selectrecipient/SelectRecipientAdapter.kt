/*
 * Backs the recipient picker's list and keeps the selection in two maps keyed by user id. Normally
 * a user is checked when it is in selected. Once allSelected is set, every user is checked unless
 * it is listed in unselected, so a full select-all needs no list of every id. Checkbox changes and
 * selectAll update the maps and report the size of selected to the Listener, while the search flag
 * decides what selectAll touches. Set the listener before selecting, or count and all-selected
 * events go nowhere.
 */
package co.valmera.app.ui.common.chatV2.selectrecipient

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.gca.R

/**
 * The recipients: a tap opens a chat with one ([multiSelect] off), or checks and unchecks them. With
 * everyone selected (a broadcast's select all) a user counts as selected unless unchecked.
 */
class SelectRecipientAdapter(private val context: Context, private val multiSelect: Boolean, private val type: String) :
    RecyclerView.Adapter<SelectRecipientAdapter.RecipientViewHolder>() {

    /**
     * Callbacks to the host screen: a single-select tap, the size of the selected map after each
     * change, and the value passed to selectAll.
     */
    interface Listener {
        fun onUserClicked(user: ChatUser)

        fun onSelectionCountChanged(selectedCurrentPageCount: Int)

        fun onAllSelectedChanged(isAllSelected: Boolean)
    }

    private val users = ArrayList<ChatUser>()
    /**
     * Users checked one by one, keyed by userId; users with a null id are never stored.
     */
    private var selected = HashMap<Int, ChatUser>()
    /**
     * Users unchecked while allSelected is on; toggle and selectAll only fill it in that mode, and
     * isChecked only reads it then.
     */
    private var unselected = HashMap<Int, ChatUser>()
    private var allSelected = false
    private var searchActive = false
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setPreselectedUsers(preselected: ArrayList<ChatUser>) {
        // Users without an id are skipped, and a repeated id keeps the last user; nothing is
        // redrawn or reported, so call this before the list binds.
        preselected.forEach { user -> user.userId?.let { selected[it] = user } }
    }

    /**
     * Returns the live map rather than a copy, so a caller's edits change the selection.
     */
    fun selectedParticipants(): HashMap<Int, ChatUser> = selected

    fun setSelectedParticipants(participants: HashMap<Int, ChatUser>) {
        // Copies the given map so the caller's later changes don't reach the adapter, then reports
        // the new count; setSelectedUsersMap copies without reporting.
        selected = HashMap(participants)
        countChanged()
    }

    fun selectedUsersMap(): HashMap<Int, ChatUser> = selected

    fun unselectedUsersMap(): HashMap<Int, ChatUser> = unselected

    fun setSelectedUsersMap(map: HashMap<Int, ChatUser>) {
        selected = HashMap(map)
    }

    fun setUnselectedUsersMap(map: HashMap<Int, ChatUser>) {
        unselected = HashMap(map)
    }

    /**
     * Only sets the flag: the maps are kept and nothing is redrawn, so pair it with the map
     * setters and a refresh.
     */
    fun setAllSelected(all: Boolean) {
        allSelected = all
    }

    fun isSearchActive() = searchActive

    fun setSearchActive(active: Boolean) {
        searchActive = active
    }

    /** A first page replaces the list; a later one is added. */
    fun addUsers(append: Boolean, page: ArrayList<ChatUser>) {
        if (!append) users.clear()
        users.addAll(page)
        notifyDataSetChanged()
    }

    fun resetPage() {
        notifyDataSetChanged()
    }

    fun clearParticipants() {
        selected.clear()
        unselected.clear()
        allSelected = false
        countChanged()
        notifyDataSetChanged()
    }

    /** Selects or unselects everyone: while searching only the users shown, else all (select all). */
    fun selectAll(all: Boolean) {
        if (searchActive) {
            users.forEach { user ->
                val id = user.userId ?: return@forEach
                // Mirrors toggle for each shown user. Checking drops the id from unselected.
                // Unchecking records the id in unselected only under select-all, where leaving
                // selected alone would still show the user as checked.
                if (all) { selected[id] = user; unselected.remove(id) } else { selected.remove(id); if (allSelected) unselected[id] = user }
            }
        } else {
            // Without search the flag decides every row, so both maps are emptied. For example,
            // after selectAll(true) a later uncheck of user 7 puts 7 in unselected, and only that
            // row shows unchecked.
            allSelected = all
            selected.clear()
            unselected.clear()
        }
        listener?.onAllSelectedChanged(all)
        countChanged()
        notifyDataSetChanged()
    }

    private fun isChecked(user: ChatUser): Boolean {
        val id = user.userId ?: return false
        // Example: with allSelected on and unselected holding 7, user 7 is unchecked and user 8
        // checked; with it off, only ids in selected are checked. A user without an id is never
        // checked.
        return if (allSelected) !unselected.containsKey(id) else selected.containsKey(id)
    }

    private fun countChanged() {
        listener?.onSelectionCountChanged(selected.size)
    }

    override fun getItemCount() = users.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecipientViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_recipient, parent, false))

    override fun onBindViewHolder(holder: RecipientViewHolder, position: Int) {
        val user = users[position]
        holder.name.text = user.name
        // Indexes by userType: 1 Student, 2 Parent, 3 Tutor; 0 or any value outside 0..3 gives an
        // empty label.
        holder.type.text = arrayOf("", "Student", "Parent", "Tutor").getOrElse(user.userType) { "" }
        holder.check.visibility = if (multiSelect) View.VISIBLE else View.GONE
        // A recycled holder still carries the previous user's listener; clearing it first stops
        // the isChecked set below from toggling that other user.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.isChecked = isChecked(user)
        holder.check.setOnCheckedChangeListener { _, checked -> toggle(user, checked) }
        holder.itemView.setOnClickListener {
            // With multi-select the row tap flips the checkbox, which fires the listener set above
            // and so goes through toggle.
            if (multiSelect) holder.check.isChecked = !holder.check.isChecked else listener?.onUserClicked(user)
        }
    }

    private fun toggle(user: ChatUser, checked: Boolean) {
        val id = user.userId ?: return
        if (checked) { selected[id] = user; unselected.remove(id) } else { selected.remove(id); if (allSelected) unselected[id] = user }
        countChanged()
    }

    class RecipientViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
        val type: TextView = view.findViewById(R.id.tv_detail)
        val check: CheckBox = view.findViewById(R.id.cb_select)
    }
}
