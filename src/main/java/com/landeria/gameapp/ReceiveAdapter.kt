/*
 * RecyclerView adapter that shows each string of the caller's list as one row in the
 * receive_adapter layout. It reads the list passed in directly, so after changing that list the
 * caller has to notify the adapter for the rows to refresh.
 */
package com.landeria.gameapp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class ReceiveAdapter(var mContext: Context, private val mReceiveDataList: ArrayList<String>) : RecyclerView.Adapter<ReceiveAdapter.ReceiveViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceiveViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.receive_adapter, parent, false)
        return ReceiveViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReceiveViewHolder, position: Int) {

        //Variable to receive current data item from the list
        val dataItem: String = mReceiveDataList[position]

        holder.mReceivedText.text = dataItem

    }

    override fun getItemCount(): Int {

        return mReceiveDataList.size
    }

    /**
     * Looks up tv_received_text once when the holder is created, so binding a recycled row only
     * has to set its text.
     */
    class ReceiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //Find all the widgets' identification
        var mReceivedText: TextView

        init {
            mReceivedText = itemView.findViewById(R.id.tv_received_text)


        }
    }
}
