/*
 * Routes Bluetooth broadcasts to listener interfaces held in three nullable fields. Discovery
 * results build up in the shared DeviceData.deviceList, which goes to the OnDeviceReceive listener
 * when discovery finishes. ACL connect and disconnect broadcasts go to OnConnected and
 * OnDisconnected. Each listener must be set through its setter before its broadcast arrives,
 * because onReceive calls it with !!.
 */
package com.landeria.gameapp

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import java.util.ArrayList

class BluetoothBroadcastReceiver: BroadcastReceiver() {

    private var mDeviceListener:OnBluetoothDeviceReceived.OnDeviceReceive? = null
    private var mDeviceConnected:OnBluetoothDeviceReceived.OnConnected? = null
    private var mDeviceDisconnected:OnBluetoothDeviceReceived.OnDisconnected? = null
    private var mContext:Context? = null

    /**
     * Each setter casts the given context to its interface, so a null context or one that does not
     * implement it throws at the cast; only setListener also keeps the context in mContext.
     */
    fun setListener(context:Context?){
        mContext = context
        mDeviceListener = mContext as OnBluetoothDeviceReceived.OnDeviceReceive
    }

    fun setConnectListener(context:Context?){
        mDeviceConnected = context as OnBluetoothDeviceReceived.OnConnected
    }

    fun setDisconnectListener(context:Context?){
        mDeviceDisconnected = context as OnBluetoothDeviceReceived.OnDisconnected
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when(intent?.action){
            BluetoothDevice.ACTION_FOUND->{
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                Log.d("bluetooth",device.toString())
                // contains stops a device reported more than once during discovery from being
                // listed twice; nothing here clears the list, so it also keeps devices from
                // earlier scans.
                if(!DeviceData.deviceList.contains(device)){
                    DeviceData.deviceList.add(device)
                }
            }
            BluetoothDevice.ACTION_ACL_CONNECTED->{
                Log.d("receiver connected","connected")
                val deviceInfo = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                mDeviceConnected!!.onConnected(deviceInfo)
            }
            // Both actions share one branch, so the listener cannot tell a requested disconnect
            // from a completed one.
            BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED, BluetoothDevice.ACTION_ACL_DISCONNECTED->{
                Log.d("receiver disconnected","disconnected")
                val deviceInfo = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                mDeviceDisconnected!!.onDisconnected(deviceInfo)
            }
            BluetoothAdapter.ACTION_DISCOVERY_STARTED->{
            }
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED->{
               // Passes the shared list itself, so the listener sees later additions made by
               // ACTION_FOUND.
               mDeviceListener!!.onDeviceReceived(DeviceData.deviceList)
                Log.d("bluetooth",DeviceData.deviceList.toString())
            }
        }
    }

    interface OnBluetoothDeviceReceived {
        interface OnDeviceReceive{
            fun onDeviceReceived(deviceList:ArrayList<BluetoothDevice>)
        }

        interface OnConnected{
            fun onConnected(device: BluetoothDevice)
        }
        interface OnDisconnected{
            fun onDisconnected(device:BluetoothDevice)
        }
    }
}
