/*
 * Shows a fixed list of NotificationData as cards. Each bind fills in the title, body and a
 * formatted time, then makes the card open the body in a browser when the body parses as an http
 * or https URL. The item count comes straight from the list passed in, which the adapter never
 * changes.
 */
package com.df.hdhub4u.adapter

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.df.hdhub4u.R
import com.df.hdhub4u.datamodel.NotificationData
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class Notification_Adapter(private val items: List<NotificationData>) :
    RecyclerView.Adapter<Notification_Adapter.CardViewHolder>() {

    inner class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: MaterialTextView = view.findViewById(R.id.notification_title)
        val bodyView: MaterialTextView = view.findViewById(R.id.notification_message)
        val timeView: MaterialTextView = view.findViewById(R.id.notification_time)
        val cardView: MaterialCardView = view.findViewById(R.id.card_ID)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val item = items[position]

        holder.titleView.text = item.title.orEmpty()
        holder.bodyView.text = item.body.orEmpty()
        // A null time leaves the field empty; for example 1700000000 is below the cutoff, becomes
        // 1700000000000 milliseconds, and is printed in the device's time zone and locale.
        holder.timeView.text = item.time?.let { time ->
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            sdf.timeZone = TimeZone.getDefault()
            // Values below 10^12 are treated as seconds rather than milliseconds
            val date = if (time < 1_000_000_000_000) {
                Date(time * 1000)
            } else {
                Date(time)
            }
            sdf.format(date)
        } ?: ""

        // Safe URL handling
        val url = item.body.orEmpty()
        try {
            val uri = Uri.parse(url)
            // Only these two schemes get a click handler, so plain text or other schemes do
            // nothing when tapped.
            if (uri.scheme != null && (uri.scheme == "http" || uri.scheme == "https")) {
                holder.cardView.setOnClickListener {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    holder.itemView.context.startActivity(intent)
                }

            } else {
                // Clearing the listener matters because holders are recycled and could still carry
                // a link from an earlier item.
                holder.cardView.setOnClickListener(null)
            }
        } catch (e: Exception) {
            // Any exception from parsing also leaves the card without a click action.
            holder.cardView.setOnClickListener(null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.notification_card, parent, false)
        return CardViewHolder(view)
    }
}
