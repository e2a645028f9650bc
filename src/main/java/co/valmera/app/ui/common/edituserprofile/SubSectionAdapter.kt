/*
 * Binds each profile field to a row: either a text field for typed values, or a file name with
 * pick and clear buttons. Typed text is written back into the shared items list and reported to
 * the view; picks, clears and file taps are only forwarded. Every handler reads the holder's
 * current position when the event fires, not the position it was bound at.
 */
package co.valmera.app.ui.common.edituserprofile

import android.app.Activity
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.utils.Analytics
import co.valmera.gca.R
import droidninja.filepicker.FilePickerBuilder

/**
 * The fields of a profile section: a text field for text, e-mail, percentage and mobile values (editable when the
 * server allows), and for a file or photo its name (tap opens it) with pick and clear. A pick is started with the
 * row's position as its request code, the way the editor reads the result.
 */
class SubSectionAdapter(
    private val items: ArrayList<InfoItemModel>,
    private val view: ProfileView,
    private val activity: Activity
) : RecyclerView.Adapter<SubSectionAdapter.FieldViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldViewHolder {
        val holder = FieldViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_profile_field, parent, false))
        // Added once per holder at creation, so rebinding never stacks a second watcher on the
        // same field.
        holder.value.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val position = holder.adapterPosition
                // This enabled check is what keeps onBindViewHolder's own setText out of items:
                // binding disables the field first and re-enables it only for editable values.
                if (position == RecyclerView.NO_POSITION || !holder.value.isEnabled) return
                items[position].value = s?.toString()
                // Passes false for shouldNotifyAdpater, so a keystroke does not ask for a list
                // refresh.
                view.updateSubSection(position, items[position], false)
            }
        })
        return holder
    }

    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
        val item = items[position]
        // Editable only when the server's flag equals YES; any other value, null included, makes
        // the row read-only.
        val editable = item.isValueEditable == Analytics.YesNo.YES.value
        val isFile = item.type == Analytics.FieldType.FILE.value || item.type == Analytics.FieldType.PHOTO.value
        holder.label.text = item.subSectionName
        holder.value.visibility = if (isFile) View.GONE else View.VISIBLE
        holder.file.visibility = if (isFile) View.VISIBLE else View.GONE
        holder.pick.visibility = if (isFile && editable) View.VISIBLE else View.GONE
        // Clear appears only when there is something to clear.
        holder.clear.visibility = if (isFile && editable && !item.value.isNullOrEmpty()) View.VISIBLE else View.GONE
        if (isFile) {
            // Shows the part after the last slash: "uploads/cv.pdf" gives "cv.pdf", and a value
            // with no slash is shown whole.
            holder.file.text = if (item.value.isNullOrEmpty()) "No file" else item.value!!.substringAfterLast('/')
            // Listeners are reset on every bind and read adapterPosition when tapped, so a row
            // that has moved since binding still acts on its current item.
            holder.file.setOnClickListener { view.onFileClicked(items[holder.adapterPosition]) }
            holder.pick.setOnClickListener {
                val picker = FilePickerBuilder.getInstance().setMaxCount(1)
                if (item.type == Analytics.FieldType.PHOTO.value) picker.pickPhoto(activity, holder.adapterPosition)
                else picker.pickFile(activity, holder.adapterPosition)
            }
            holder.clear.setOnClickListener { view.clearSubSection(holder.adapterPosition) }
        } else {
            // Disabled before the input type and text change, so the watcher ignores them.
            holder.value.isEnabled = false
            holder.value.inputType = when (item.type) {
                Analytics.FieldType.EMAIL.value -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                Analytics.FieldType.PERCENT.value -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                Analytics.FieldType.MOBILE.value -> InputType.TYPE_CLASS_PHONE
                else -> InputType.TYPE_CLASS_TEXT
            }
            holder.value.setText(item.value)
            holder.value.isEnabled = editable
        }
    }

    override fun getItemCount() = items.size

    class FieldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The non-null assertions make a layout that lacks any of these ids fail as soon as the
         * holder is created.
         */
        val label: TextView = itemView.findViewById<TextView>(R.id.tv_field_label)!!
        val value: EditText = itemView.findViewById<EditText>(R.id.et_field_value)!!
        val file: TextView = itemView.findViewById<TextView>(R.id.tv_field_file)!!
        val pick: Button = itemView.findViewById<Button>(R.id.b_field_pick)!!
        val clear: Button = itemView.findViewById<Button>(R.id.b_field_clear)!!
    }
}
