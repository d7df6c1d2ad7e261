/*
 * Runs a text terminal over the shared SocketObject.btSocket: typed text is written through a
 * ConnectedThread and listed as sent, while "incoming_message" broadcasts carrying a "message"
 * extra are appended to a second list. Both lists are ArrayLists owned here and passed by
 * reference to SendAdapter and ReceiveAdapter, which are refreshed with notifyDataSetChanged after
 * each append. The same message receiver is registered with the activity and with
 * LocalBroadcastManager, and onDisconnected, onBluetoothOn and onDestroy each remove a different
 * subset of the registrations. When no socket exists at start, the input field and send button are
 * hidden and a notice is shown instead.
 */
package com.landeria.gameapp

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class SendDataToArduino : AppCompatActivity(), BluetoothBroadcastReceiver.OnBluetoothDeviceReceived.OnDisconnected, BluetoothDetectedReceiver.OnBluetoothOn {

    private var mSendList: ArrayList<String> = ArrayList()
    private var mReceiveList: ArrayList<String> = ArrayList()
    /**
     * Null until onCreate assigns it after the message receiver is registered, which is why
     * onReceive checks it before notifying.
     */
    var mReceiveAdapter: ReceiveAdapter? = null
    private val mMessageReceiver = object : BroadcastReceiver()
    {
        override fun onReceive(context: Context, intent: Intent)
        {
            // Get extra data included in the Intent

            val message = intent.getStringExtra("message")
            // Missing, empty, single-space and lone carriage-return payloads are dropped so stray
            // line endings never become rows.
            if (!message.isNullOrEmpty() && message != " " && message != "\r")
            {
                mReceiveList.add(message)
                if (mReceiveAdapter != null)
                {
                    mReceiveAdapter!!.notifyDataSetChanged()
                }
                // With reverseLayout the newest row is drawn at the top, so the scroll aims at the
                // end of the list, where that row sits.
                findViewById<RecyclerView>(R.id.receiveList).smoothScrollToPosition(mReceiveList.size)
            }

        }
    }

    private lateinit var mBluetoothBroadcastReceiver: BluetoothBroadcastReceiver
    private lateinit var mBluetoothDetectedReceiver: BluetoothDetectedReceiver

    /**
     * The following function is called when the bluetooth device turns off even when the app is running.
     * When the bluetooth is off the method will be called and socket connection will be close,
     * broadcast receivers will be unregistered and an alert message will be shown to the user asking
     * for device connection again.
     */
    override fun onBluetoothOn(status: Boolean) {
        SocketObject.btSocket?.close()
        unregisterReceiver(mBluetoothBroadcastReceiver)
        unregisterReceiver(mBluetoothDetectedReceiver)
        CommonClass().callAlert(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.send_data)
        val mActionBar = supportActionBar!!
        mActionBar.title = getString(R.string.terminal)
        val  mEditText = findViewById<EditText>(R.id.sendData)
        val mSendButton = findViewById<Button>(R.id.sendDataButton)
        val mTextView = findViewById<TextView>(R.id.textView2)
        mBluetoothBroadcastReceiver = BluetoothBroadcastReceiver()
        mBluetoothDetectedReceiver = BluetoothDetectedReceiver()
        mBluetoothDetectedReceiver.setListener(this)
        // Registered with the activity here and again with LocalBroadcastManager below, so the
        // receiver hears the action from either kind of sender.
        registerReceiver(mMessageReceiver, IntentFilter("incoming_message"))
        //Mobile Ad:
        MobileAds.initialize(this)
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adMob).loadAd(adRequest)
        val mDisconnectFilter = IntentFilter()
        mDisconnectFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
        mDisconnectFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        registerReceiver(mBluetoothBroadcastReceiver, mDisconnectFilter)
        val turnOffFilter = IntentFilter()
        turnOffFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(mBluetoothDetectedReceiver,turnOffFilter)
        // Set after both receivers are registered, while the state receiver got its listener right
        // after creation.
        mBluetoothBroadcastReceiver.setDisconnectListener(this)



        val mAdapter = SendAdapter(this, mSendList)
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mMessageReceiver, IntentFilter("incoming_message"))

        //For Receive RecyclerView:
        mReceiveAdapter = ReceiveAdapter(this, mReceiveList)

        if (SocketObject.btSocket == null)
        {
            mSendButton.visibility = View.GONE
            mTextView.visibility = View.VISIBLE
            mEditText.visibility = View.GONE
        }
        else
        {
            // This thread is started once on entry, while the send button below makes its own
            // instances only to call write.
            val mConnectedThread = ConnectedThread(SocketObject.btSocket, this)
            mConnectedThread.start()
            mSendButton.visibility = View.VISIBLE
            mEditText.visibility = View.VISIBLE
            mTextView.visibility = View.GONE
            mSendButton.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    val mConnectedThread = ConnectedThread(SocketObject.btSocket, this@SendDataToArduino)
                    // The text is trimmed before writing and again before listing, so both get the
                    // same value, and an empty or blank field still writes "" and adds an empty
                    // row.
                    mConnectedThread.write(mEditText.text.toString().trim())
                    mSendList.add(mEditText.text.toString().trim())
                    mReverseSendList = java.util.ArrayList()
                    mAdapter.notifyDataSetChanged()
                    mEditText.setText("")
                    findViewById<RecyclerView>(R.id.sendList).smoothScrollToPosition(mSendList.size)
                }
            })
        }
        //For send
        findViewById<RecyclerView>(R.id.sendList).adapter = mAdapter
        val layoutManager = LinearLayoutManager(this)
        // reverseLayout with stackFromEnd puts position 0 at the bottom and each later row above
        // it. With three rows sent, the last one is at the top.
        layoutManager.reverseLayout = true
        layoutManager.stackFromEnd = true
        findViewById<RecyclerView>(R.id.sendList).layoutManager = layoutManager

        //For Receive
        findViewById<RecyclerView>(R.id.receiveList).adapter = mReceiveAdapter
        val layoutManager2 = LinearLayoutManager(this)
        layoutManager2.reverseLayout = true
        layoutManager2.stackFromEnd = true
        findViewById<RecyclerView>(R.id.receiveList).layoutManager = layoutManager2
    }

    var mReverseSendList: java.util.ArrayList<String> = java.util.ArrayList()

    /**
     * Unlike onBluetoothOn, this also removes the activity registration of the message receiver;
     * the LocalBroadcastManager registration stays until onDestroy.
     */
    override fun onDisconnected(device: BluetoothDevice) {
        SocketObject.btSocket?.close()
        unregisterReceiver(mMessageReceiver)
        unregisterReceiver(mBluetoothBroadcastReceiver)
        unregisterReceiver(mBluetoothDetectedReceiver)
        CommonClass().callAlert(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removed outside the try, so this call is attempted even if an activity unregister below
        // throws.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        try {
            // After onDisconnected all three are already gone, so this first call throws and the
            // rest are skipped. After onBluetoothOn this call succeeds and the next one throws,
            // and the catch absorbs either case.
            unregisterReceiver(mMessageReceiver)
            unregisterReceiver(mBluetoothBroadcastReceiver)
            unregisterReceiver(mBluetoothDetectedReceiver)

        } catch (e: Exception) {

        }
    }

}
