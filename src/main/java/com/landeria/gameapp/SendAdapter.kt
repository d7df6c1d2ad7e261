/*
 * Feeds a RecyclerView with one row per string, inflating send_adapter for each row and putting
 * the bound position's string into tv_sent_text. The list is held by reference, so the owner
 * changes it in place and then calls notifyDataSetChanged.
 */
package com.landeria.gameapp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class SendAdapter(var mContext: Context, private var mSendList: ArrayList<String>):
    RecyclerView.Adapter<SendAdapter.SendViewHolder>()
{
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SendViewHolder {
        val mInflater = LayoutInflater.from(mContext)
        return SendViewHolder(mInflater.inflate(R.layout.send_adapter, parent, false))
    }

    override fun onBindViewHolder(holder: SendViewHolder, position: Int) {
        holder.mSentText.text = mSendList[position]
    }
    override fun getItemCount(): Int {
        return mSendList.size
    }

    class SendViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
    {
        /**
         * Looked up once per holder, so binding only has to set the text.
         */
        var mSentText = itemView.findViewById<TextView>(R.id.tv_sent_text)

    }



}
