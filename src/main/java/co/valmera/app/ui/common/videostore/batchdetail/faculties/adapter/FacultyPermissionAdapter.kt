/*
 * Lists a course faculty's permissions as plain text rows, each marked with a tick or a cross from
 * its isAllowed flag.
 */
package co.valmera.app.ui.common.videostore.batchdetail.faculties.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionTextModel
import co.valmera.gca.R

/** What a course faculty can do (green tick) and cannot do (red cross), one line each. */
class FacultyPermissionAdapter(private val context: Context, private val permissions: ArrayList<FacultyPermissionTextModel>) :
    RecyclerView.Adapter<FacultyPermissionAdapter.PermissionViewHolder>() {

    /**
     * Rows are TextViews built in code, with padding and drawable gap given in raw pixels, not dp.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PermissionViewHolder(TextView(context).apply { setPadding(32, 24, 32, 24); compoundDrawablePadding = 24 })

    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
        val permission = permissions[position]
        holder.text.text = permission.text
        // The icon goes on the start side only; the zeros leave the other three sides empty, and
        // each bind sets the icon again for a reused row.
        holder.text.setCompoundDrawablesWithIntrinsicBounds(if (permission.isAllowed) R.drawable.ic_done_tick_green else R.drawable.ic_close_cross_red, 0, 0, 0)
    }

    override fun getItemCount() = permissions.size

    class PermissionViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
