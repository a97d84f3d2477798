package com.df.hdhub4u.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.df.hdhub4u.R

/**
 * Grey placeholder rows shown under a shimmer while content loads; [rows] sets how many.
 */
open class ShimmerAdapter(private val rows: Int = 4) : RecyclerView.Adapter<ShimmerAdapter.RowVH>() {
    class RowVH(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = rows

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowVH =
        RowVH(LayoutInflater.from(parent.context).inflate(R.layout.shimmer_item, parent, false))

    override fun onBindViewHolder(holder: RowVH, position: Int) {
    }
}

/** One placeholder for Home's message card. */
class ShimmerAdapterMessage : ShimmerAdapter(1)

/** Placeholders for a page of the Home pager. */
class ShimmerAdapterVideo : ShimmerAdapter(6)

/** Placeholders for the notification cards. */
class ShimmerAdapterNotification : ShimmerAdapter(5)
