/*
 * Keeps one process-wide, mutable list of Bluetooth devices for any caller.
 */
package com.landeria.gameapp

import android.bluetooth.BluetoothDevice

object DeviceData {
    var deviceList = ArrayList<BluetoothDevice>()
}
