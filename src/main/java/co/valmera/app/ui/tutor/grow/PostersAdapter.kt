/*
 * Shows posters in a RecyclerView, binding each poster's title and image from a list that setItems
 * replaces in full. A tap shares the title and the image URL as text, one per line.
 */
package co.valmera.app.ui.tutor.grow

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.utils.ImageLoader
import co.valmera.app.utils.ShareHelper
import co.valmera.gca.R

/** The posters in a grid: picture and title; a tap shares the poster. */
class PostersAdapter : RecyclerView.Adapter<PostersAdapter.PosterViewHolder>() {
    /**
     * The adapter owns this list; setItems copies the caller's posters into it, so later changes
     * to the caller's list do not show here.
     */
    private val items = ArrayList<Poster>()

    /**
     * Replaces every item and redraws the whole list.
     */
    fun setItems(posters: List<Poster>) {
        items.clear()
        items.addAll(posters)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PosterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_poster, parent, false))

    override fun onBindViewHolder(holder: PosterViewHolder, position: Int) {
        val poster = items[position]
        holder.title.text = poster.title
        ImageLoader.loadImage(holder.image, poster.imageUrl, poster.title)
        holder.itemView.setOnClickListener {
            // listOfNotNull drops a missing title or URL, so neither appears as "null"; when both
            // are missing, an empty string is shared.
            ShareHelper.getInstance().share(it.context, listOfNotNull(poster.title, poster.imageUrl).joinToString("\n"), null)
        }
    }

    override fun getItemCount() = items.size

    class PosterViewHolder(view: android.view.View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a layout without these ids fail when the holder is created, not later when
         * a row is bound.
         */
        val image: ImageView = view.findViewById<ImageView>(R.id.iv_poster)!!
        val title: TextView = view.findViewById<TextView>(R.id.tv_poster_title)!!
    }
}
