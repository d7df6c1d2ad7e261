/*
 * Turns a list of Bluetooth devices into RecyclerView rows showing each device's name and address,
 * and hands a tap on a row's connect view to the listener copied from the screen argument at
 * construction. onCreateViewHolder inflates a device_item row, onBindViewHolder fills it from
 * mDeviceList by position, and getItemCount returns that list's size.
 */
package com.landeria.gameapp

import android.bluetooth.BluetoothDevice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * Lists the devices, one row each. mContext, the list screen, is also the listener that a tap on a
 * row's connect view reaches.
 */
class DeviceAdapter(var mDeviceList: ArrayList<BluetoothDevice>, var mContext: BluetoothDeviceList):RecyclerView.Adapter<DeviceAdapter.ViewHolder>() {
    var mListener : OnDeviceItemClicked
    init {
        mListener = mContext
    }
    interface OnDeviceItemClicked{
        fun onItemClicked(device :BluetoothDevice)

    }
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        /**
         * findViewById returns null when the row layout lacks the id, and the safe calls in
         * onBindViewHolder then skip that view.
         */
        var mDeviceName:TextView? = itemView.findViewById(R.id.device_name)
        var mDeviceSerial:TextView? = itemView.findViewById(R.id.device_serial_number)
        var mDeviceConnect:TextView? = itemView.findViewById(R.id.connect_device)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.device_item,parent,false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return mDeviceList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mDeviceName?.text = mDeviceList[position].name
        holder.mDeviceSerial?.text = mDeviceList[position].address
        holder.mDeviceConnect?.setOnClickListener {
            mListener.onItemClicked(mDeviceList[position])
        }
    }
}
