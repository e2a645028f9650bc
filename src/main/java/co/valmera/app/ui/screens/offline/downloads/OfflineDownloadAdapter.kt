/*
 * Binds kept videos to rows, labelling each with its name and a status text derived from the
 * ExoPlayer Download state stored on the item. The caller owns the list; setItems replaces its
 * contents wholesale, and updateDownloadStatus patches single rows as download events arrive. Taps
 * go to the Listener, which leaves playing and removing to the screen.
 */
package co.valmera.app.ui.screens.offline.downloads

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.content.ContentItem
import co.valmera.gca.R
import com.google.android.exoplayer2.offline.Download

/** The kept videos: a row plays its video, its action icon removes (or resumes) its download. */
class OfflineDownloadAdapter(private val items: ArrayList<ContentItem>, private val listener: Listener) :
    RecyclerView.Adapter<OfflineDownloadAdapter.ViewHolder>() {

    interface Listener {
        fun onDownloadActionClick(content: ContentItem)
        fun onContentClick(content: ContentItem)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_content_name)
        val status: TextView = view.findViewById(R.id.tv_download_status)
        val action: ImageView = view.findViewById(R.id.iv_download_action)
    }

    /** Shows the videos (by content id) in name order. */
    fun setItems(itemsById: HashMap<String, ContentItem>) {
        items.clear()
        // Items without a name sort as empty strings, so they come first.
        items.addAll(itemsById.values.sortedBy { it.name ?: "" })
        notifyDataSetChanged()
    }

    /** A download's new state, by its id (the video's url). */
    fun updateDownloadStatus(id: String, status: Int) {
        // Matches on either url or content id, and updates every matching row rather than stopping
        // at the first.
        items.forEachIndexed { index, item ->
            if (item.url == id || item.id == id) {
                item.downloadStatus = status
                notifyItemChanged(index)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_offline_download, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        // Queued, downloading and restarting all read as Downloading; any other or unset state
        // shows empty text.
        holder.status.text = when (item.downloadStatus) {
            Download.STATE_COMPLETED -> "Downloaded"
            Download.STATE_FAILED -> "Download failed"
            Download.STATE_QUEUED, Download.STATE_DOWNLOADING, Download.STATE_RESTARTING -> "Downloading"
            Download.STATE_STOPPED -> "Paused"
            Download.STATE_REMOVING -> "Removing"
            else -> ""
        }
        // Both listeners capture the item bound now, and a later rebind replaces them.
        holder.itemView.setOnClickListener { listener.onContentClick(item) }
        holder.action.setOnClickListener { listener.onDownloadActionClick(item) }
    }
}
