/*
 * A generic RecyclerView adapter shows each item's toString in a platform one-line row and reports
 * taps by position; the two aliases name it for strings and for KeyValue pairs.
 */
package com.v2s.r1v2.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.v2s.r1v2.models.KeyValue

// A bottom sheet's rows; a tap hands the row's position on.
class RowAdapter<T>(private val items: ArrayList<T>, private val onClick: (Int) -> Unit) :
    RecyclerView.Adapter<RowAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = items[position].toString()
        /**
         * The position is read at tap time, so it follows later moves of the row.
         */
        holder.text.setOnClickListener { onClick(holder.adapterPosition) }
    }

    override fun getItemCount() = items.size
}

typealias GenderAdapter = RowAdapter<String>

typealias StateAdapter = RowAdapter<KeyValue>
