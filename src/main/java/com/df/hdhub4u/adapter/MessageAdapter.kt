/*
 * RecyclerView adapter that inflates push_msg_card rows into holders exposing the msg_title and
 * msg_messss text views; it holds no list of items, so nothing feeds the holders it creates.
 */
package com.df.hdhub4u.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.df.hdhub4u.R
import com.google.android.material.textview.MaterialTextView

class MessageAdapter() : RecyclerView.Adapter<MessageAdapter.MsgVH>() {
    /**
     * Looks up both text views once per inflated row so binding does not have to search the view
     * tree again.
     */
    inner class MsgVH(view: View) : RecyclerView.ViewHolder(view) {
        val title: MaterialTextView = view.findViewById(R.id.msg_title)
        val message: MaterialTextView = view.findViewById(R.id.msg_messss)
    }

    override fun getItemCount(): Int {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolder(
        holder: MsgVH,
        position: Int
    ) {
        TODO("Not yet implemented")
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MsgVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.push_msg_card, parent, false)
        return MsgVH(view)
    }
}
