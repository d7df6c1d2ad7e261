/*
 * Shows a pad of direction, light and rotation controls and, on each tap, writes one letter
 * through a ConnectedThread wrapped around the shared SocketObject.btSocket. onCreate registers
 * two receivers, one for ACL disconnect broadcasts and one for adapter state changes, and makes
 * this activity the listener of both. Their callbacks, onDisconnected and onBluetoothOn, close the
 * socket, unregister both receivers and call CommonClass().callAlert. The pad is shown only when a
 * socket already exists, and a text view replaces it otherwise. onDestroy repeats the
 * unregistering and swallows the error raised for receivers already removed.
 */
package com.landeria.gameapp

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.IntentFilter
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds

import kotlinx.android.synthetic.main.send_alphabets.*

class SendAlphabetsToArduino : AppCompatActivity(), BluetoothBroadcastReceiver.OnBluetoothDeviceReceived.OnDisconnected, View.OnClickListener, BluetoothDetectedReceiver.OnBluetoothOn {

    // Both receivers are created in onCreate and unregistered by whichever comes first: a
    // disconnect callback, a state-change callback or onDestroy.
    private lateinit var mBluetoothBroadcastReceiver: BluetoothBroadcastReceiver
    private lateinit var mBluetoothDetectedReceiver: BluetoothDetectedReceiver
    // Runs on every Bluetooth adapter state change. It closes the shared socket if any, removes
    // both receivers and asks the user to connect again.
    override fun onBluetoothOn(status: Boolean) {
        SocketObject.btSocket?.close()
        unregisterReceiver(mBluetoothBroadcastReceiver)
        unregisterReceiver(mBluetoothDetectedReceiver)
        CommonClass().callAlert(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.send_alphabets)

        // The !! needs a theme that provides an action bar, and onCreate throws here without one.
        val mActionBar = supportActionBar!!
        mActionBar.title = getString(R.string.arrow_keys)

        mBluetoothBroadcastReceiver = BluetoothBroadcastReceiver()
        mBluetoothDetectedReceiver = BluetoothDetectedReceiver()

        val mDisconnectFilter = IntentFilter()
        mDisconnectFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
        mDisconnectFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        registerReceiver(mBluetoothBroadcastReceiver, mDisconnectFilter)
        // The listener is set before this receiver is registered, so a broadcast delivered right
        // after registration already finds a listener set.
        mBluetoothDetectedReceiver.setListener(this)
        val turnOffFilter = IntentFilter()
        turnOffFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(mBluetoothDetectedReceiver,turnOffFilter)

        MobileAds.initialize(this)
        val adRequest = AdRequest.Builder().build()
        adMob.loadAd(adRequest)

        right.setOnClickListener(this)
        left.setOnClickListener(this)
        forward.setOnClickListener(this)
        backward.setOnClickListener(this)
        headlights.setOnClickListener(this)
        headlights_off.setOnClickListener(this)
        anti_clockwise.setOnClickListener(this)
        centreImage.setOnClickListener(this)
        clockwise.setOnClickListener(this)

        mBluetoothBroadcastReceiver.setDisconnectListener(this)

        // The socket is read only once, here, so if it is opened or closed later while this screen
        // is open, the visibility is not updated.
        if (SocketObject.btSocket == null)
        {
            constraint_layout.visibility = View.GONE
            textView.visibility = View.VISIBLE
        }
        else
        {
            textView.visibility = View.GONE
            constraint_layout.visibility = View.VISIBLE
        }

    }


    override fun onClick(v: View?) {
        // Each case builds a fresh ConnectedThread around the current socket and only calls write
        // with one letter, so no thread is started here. For example, tapping clockwise writes "C"
        // and tapping centreImage writes "S".
        when (v!!.id) {
            R.id.right -> {
                val mConnectedThread = ConnectedThread(SocketObject.btSocket, this)
                mConnectedThread.write("R")
            }
            R.id.left -> {
                val mConnectedThread = ConnectedThread(SocketObject.btSocket, this)
                mConnectedThread.write("L")
            }
            R.id.forward -> {
                val mConnectedThread = ConnectedThread(SocketObject.btSocket, this)
                mConnectedThread.write("F")
            }
            R.id.backward -> {
                val mConnectedThread = ConnectedThread(SocketObject.btSocket, this)
                mConnectedThread.write("B")
            }
            R.id.headlights -> {
                val mConnectedThread = ConnectedThread(SocketObject.btSocket, this)
                mConnectedThread.write("H")
            }
            R.id.headlights_off -> {
                val mConnectedThread = ConnectedThread(SocketObject.btSocket, this)
                mConnectedThread.write("O")
            }
            R.id.anti_clockwise -> {
                val mConnectedThread = ConnectedThread(SocketObject.btSocket, this)
                mConnectedThread.write("A")
            }
            R.id.centreImage -> {
                val mConnectedThread = ConnectedThread(SocketObject.btSocket, this)
                mConnectedThread.write("S")
            }
            R.id.clockwise -> {
                val mConnectedThread = ConnectedThread(SocketObject.btSocket, this)
                mConnectedThread.write("C")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // unregisterReceiver throws for a receiver already removed by onDisconnected or
        // onBluetoothOn. The catch absorbs it, and any call after the failing one in this block is
        // not reached.
        try {
            unregisterReceiver(mBluetoothBroadcastReceiver)
            unregisterReceiver(mBluetoothDetectedReceiver)

        } catch (e: Exception) {

        }
    }

    // Same teardown as onBluetoothOn, triggered by the disconnect receiver instead of the
    // state-change one.
    override fun onDisconnected(device: BluetoothDevice) {
        SocketObject.btSocket?.close()
        unregisterReceiver(mBluetoothBroadcastReceiver)
        unregisterReceiver(mBluetoothDetectedReceiver)
        CommonClass().callAlert(this)
    }
}
