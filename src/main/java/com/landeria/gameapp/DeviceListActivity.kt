/*
 * Runs a screen of ten toggles that each send a one-letter command over the shared Bluetooth
 * socket, and tears down when the link drops or the adapter state changes. onCreate makes this
 * activity the listener of two receivers, registers them, loads a banner ad and hooks up every
 * toggle. A toggle change recolors the button and goes to sendClicks, which writes an uppercase
 * letter for on and a lowercase one for off through a new ConnectedThread on
 * SocketObject.btSocket. Either receiver callback closes that socket, unregisters both receivers
 * and calls the common alert.
 */
package com.landeria.gameapp

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.IntentFilter
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class DeviceListActivity : AppCompatActivity(),
    BluetoothBroadcastReceiver.OnBluetoothDeviceReceived.OnDisconnected,
    BluetoothDetectedReceiver.OnBluetoothOn, CompoundButton.OnCheckedChangeListener {
    /**
     * These are null until onCreate sets them, so every later !! and unregister call relies on
     * onCreate having run first.
     */
    private var mBluetoothDetectedReceiver: BluetoothDetectedReceiver? = null
    private var mBluetoothBroadcastReceiver: BluetoothBroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.device_list_layout)
        supportActionBar!!.setTitle(getString(R.string.home_devices_control))
        mBluetoothBroadcastReceiver = BluetoothBroadcastReceiver()
        mBluetoothDetectedReceiver = BluetoothDetectedReceiver()
        // Listeners are set before registration, so a broadcast that arrives right after
        // registerReceiver already finds this activity wired as its callback.
        mBluetoothDetectedReceiver!!.setListener(this)
        mBluetoothBroadcastReceiver!!.setDisconnectListener(this)
        /////////////////////////////////////////////////////ADMOB/////////////////////////////////////////////////////
        MobileAds.initialize(this)
        val builder = AdRequest.Builder()
        val adRequest = builder.build()
        findViewById<AdView>(R.id.adMob).loadAd(adRequest)
        val connectionFilter = IntentFilter()
        // Both a disconnect request and a finished disconnect go to the broadcast receiver, whose
        // disconnect listener here is onDisconnected.
        connectionFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
        connectionFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        registerReceiver(mBluetoothBroadcastReceiver, connectionFilter)
        val intentFilter = IntentFilter()
        // Every adapter state change is delivered to the detected receiver, whose listener is
        // onBluetoothOn.
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(mBluetoothDetectedReceiver, intentFilter)
        findViewById<ToggleButton>(R.id.device1_toggle).setOnCheckedChangeListener(this)
        findViewById<ToggleButton>(R.id.device2_toggle).setOnCheckedChangeListener(this)
        findViewById<ToggleButton>(R.id.device3_toggle).setOnCheckedChangeListener(this)
        findViewById<ToggleButton>(R.id.device4_toggle).setOnCheckedChangeListener(this)
        findViewById<ToggleButton>(R.id.device5_toggle).setOnCheckedChangeListener(this)
        findViewById<ToggleButton>(R.id.device6_toggle).setOnCheckedChangeListener(this)
        findViewById<ToggleButton>(R.id.device7_toggle).setOnCheckedChangeListener(this)
        findViewById<ToggleButton>(R.id.device8_toggle).setOnCheckedChangeListener(this)
        findViewById<ToggleButton>(R.id.device9_toggle).setOnCheckedChangeListener(this)
        findViewById<ToggleButton>(R.id.deviceAll_toggle).setOnCheckedChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callbacks below may already have unregistered both receivers. A repeat
        // unregisterReceiver throws IllegalArgumentException, which the empty catch absorbs. If
        // the first call throws, the second is not attempted.
        try {
            unregisterReceiver(mBluetoothBroadcastReceiver)
            unregisterReceiver(mBluetoothDetectedReceiver)
        } catch (e: Exception) {

        }

    }

    override fun onDisconnected(device: BluetoothDevice) {
        // The socket, if any was set, is closed before the alert, so nothing more is written to a
        // dropped link.
        SocketObject.btSocket?.close()
        // After this, no link or adapter broadcast reaches the activity until it is created again,
        // since onCreate is the only place that registers the receivers.
        unregisterReceiver(mBluetoothBroadcastReceiver)
        unregisterReceiver(mBluetoothDetectedReceiver)
        CommonClass().callAlert(this)
    }

    /**
     * The on flag is not read, so any call gets the same socket close, unregister and alert as
     * onDisconnected.
     */
    override fun onBluetoothOn(on: Boolean) {
        SocketObject.btSocket?.close()
        unregisterReceiver(mBluetoothBroadcastReceiver)
        unregisterReceiver(mBluetoothDetectedReceiver)
        CommonClass().callAlert(this)
    }

    /**
     * This also runs when checked state is set from code. The background is set before sendClicks,
     * so it already shows the new state even if the write throws.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            buttonView!!.setBackgroundResource(R.drawable.item_green_background)
            sendClicks(buttonView, true)
        } else {
            buttonView!!.setBackgroundResource(R.drawable.item_red_background)
            sendClicks(buttonView, false)
        }
    }

    /**
     * Letters are paired by id: deviceAll uses A/a, and device1 to device9 use B/b through J/j in
     * order, so device4 switched on sends E. An id outside these ten matches no branch and sends
     * nothing. Each write builds a fresh ConnectedThread, which is never started here.
     */
    fun sendClicks(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView!!.id) {
            // deviceAll sends only its own letter, and the other toggles keep their checked state
            // and colors unchanged.
            R.id.deviceAll_toggle -> {
                if (isChecked) {
                    ConnectedThread(SocketObject.btSocket, this).write("A")
                } else {
                    ConnectedThread(SocketObject.btSocket, this).write("a")
                }

            }
            R.id.device1_toggle -> {
                if (isChecked) {
                    ConnectedThread(SocketObject.btSocket, this).write("B")
                } else {
                    ConnectedThread(SocketObject.btSocket, this).write("b")
                }

            }
            R.id.device2_toggle -> {
                if (isChecked) {
                    ConnectedThread(SocketObject.btSocket, this).write("C")
                } else {
                    ConnectedThread(SocketObject.btSocket, this).write("c")
                }
            }

            R.id.device3_toggle -> {
                if (isChecked) {
                    ConnectedThread(SocketObject.btSocket, this).write("D")
                } else {
                    ConnectedThread(SocketObject.btSocket, this).write("d")
                }
            }
            R.id.device4_toggle -> {
                if (isChecked) {
                    ConnectedThread(SocketObject.btSocket, this).write("E")
                } else {
                    ConnectedThread(SocketObject.btSocket, this).write("e")
                }
            }
            R.id.device5_toggle -> {
                if (isChecked) {
                    ConnectedThread(SocketObject.btSocket, this).write("F")
                } else {
                    ConnectedThread(SocketObject.btSocket, this).write("f")
                }
            }
            R.id.device6_toggle -> {
                if (isChecked) {
                    ConnectedThread(SocketObject.btSocket, this).write("G")
                } else {
                    ConnectedThread(SocketObject.btSocket, this).write("g")
                }
            }
            R.id.device7_toggle -> {
                if (isChecked) {
                    ConnectedThread(SocketObject.btSocket, this).write("H")
                } else {
                    ConnectedThread(SocketObject.btSocket, this).write("h")
                }
            }
            R.id.device8_toggle -> {
                if (isChecked) {
                    ConnectedThread(SocketObject.btSocket, this).write("I")
                } else {
                    ConnectedThread(SocketObject.btSocket, this).write("i")
                }
            }
            R.id.device9_toggle -> {
                if (isChecked) {
                    ConnectedThread(SocketObject.btSocket, this).write("J")
                } else {
                    ConnectedThread(SocketObject.btSocket, this).write("j")
                }
            }
        }
    }
}
