/*
 * Binds MediaItem rows into a RecyclerView. Each holder caches its three text views, and each bind
 * sets the texts and installs a click listener that forwards the row's position and item fields to
 * the caller's callback.
 */
package com.df.hdhub4u.frag

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.df.hdhub4u.R
import com.df.hdhub4u.datamodel.MediaItem
import com.google.android.material.textview.MaterialTextView

/**
 * A row per [MediaItem] with its name, caption and year. A row click passes its position and the
 * item's name, image, slug and caption to [onClick].
 */
class VideoAdapter(
    private val items: List<MediaItem>,
    private val onClick: (Int, String?, String?, String?, String?) -> Unit
) : RecyclerView.Adapter<VideoAdapter.VideoVH>() {

    /**
     * Looks the views up once per inflated row, so binding needs no lookups. The video_item layout
     * must contain all three ids.
     */
    inner class VideoVH(view: View) : RecyclerView.ViewHolder(view) {
        val name: MaterialTextView = view.findViewById(R.id.video_name)
        val caption: MaterialTextView = view.findViewById(R.id.video_caption)
        val year: MaterialTextView = view.findViewById(R.id.video_year)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoVH =
        VideoVH(LayoutInflater.from(parent.context).inflate(R.layout.video_item, parent, false))

    override fun onBindViewHolder(holder: VideoVH, position: Int) {
        val item = items[position]
        // Null fields become empty text, so a recycled row keeps nothing from its previous item.
        holder.name.text = item.name.orEmpty()
        holder.caption.text = item.caption.orEmpty()
        holder.year.text = item.year.orEmpty()
        // The listener is replaced on every bind, so it captures the position and item of this
        // bind only.
        holder.itemView.setOnClickListener {
            onClick(position, item.name, item.image, item.slug, item.caption)
        }
    }
}
