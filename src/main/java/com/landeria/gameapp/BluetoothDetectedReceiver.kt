package com.landeria.gameapp

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Tells its listener of every Bluetooth adapter state change: on is true only when the new state
 * is STATE_ON.
 */
class BluetoothDetectedReceiver : BroadcastReceiver() {

    private var mListener: OnBluetoothOn? = null

    /**
     * The cast throws if context does not implement OnBluetoothOn, as in BluetoothBroadcastReceiver.
     */
    fun setListener(context: Context?) {
        mListener = context as OnBluetoothOn
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            mListener!!.onBluetoothOn(state == BluetoothAdapter.STATE_ON)
        }
    }

    interface OnBluetoothOn {
        fun onBluetoothOn(on: Boolean)
    }
}
