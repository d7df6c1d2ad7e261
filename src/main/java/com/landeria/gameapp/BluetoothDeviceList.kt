/*
 * Lists the Bluetooth devices passed in the "deviceList" extra and connects to the one the user
 * taps. A tap shows a non-cancelable dialog, and a background thread then tries each of the
 * device's service UUIDs over RFCOMM, keeping the socket in SocketObject.btSocket. If no UUID
 * connects, the thread closes and clears that socket, sets connectionError on the UI thread and
 * shows a toast. A BluetoothBroadcastReceiver registered for ACL connections gets this activity as
 * its connect listener. onConnected opens FunctionalityList unless connectionError is set.
 */
package com.landeria.gameapp

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class BluetoothDeviceList : AppCompatActivity(), DeviceAdapter.OnDeviceItemClicked, BluetoothBroadcastReceiver.OnBluetoothDeviceReceived.OnConnected {
    private var mBluetoothDetectedReceiver : BluetoothDetectedReceiver? = null
    private var mBluetoothBroadcastReceiver : BluetoothBroadcastReceiver? = null
    /**
     * Set only in onItemClicked, so it is still uninitialized if no device was tapped; onDestroy
     * wraps its cancel in a try for that case.
     */
    private lateinit var alert: AlertDialog
    var btAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    var mCount = MutableLiveData<Int>()
    private lateinit var alertDialogBuilder: AlertDialog.Builder
    /**
     * Cleared on each tap and set true only when every UUID failed or none were available;
     * onConnected checks it before leaving this screen.
     */
    var connectionError : Boolean = false

    //Opens the functionality list once a device is connected without error
    override fun onConnected(device:BluetoothDevice) {

        if(!connectionError){
            val intent : Intent = Intent(this, FunctionalityList :: class.java)
            startActivity(intent)
            finish()
        }
    }

    override fun onItemClicked(bluetoothDevice: BluetoothDevice) {
        // Reset so that a failure on an earlier attempt does not stop the next successful
        // connection from opening FunctionalityList.
        connectionError = false
        alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("Connecting")
        alertDialogBuilder.setMessage("Wait connecting device...")
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setIcon(R.drawable.brand_logo)
        alert = alertDialogBuilder.create()
        alert.show()
        callDialog(bluetoothDevice, alert)
    }
    private fun callDialog(device: BluetoothDevice, connectingDialog: AlertDialog) {
        val connect = ConnectThread(device)
        connect.connect(connectingDialog)
    }

    inner class ConnectThread(private val bluetoothDevice: BluetoothDevice) : Thread(){
        //Tries each service UUID of the device until a socket connects
        fun connect(connectingDialog: AlertDialog){
            // Null when btAdapter is null; the mDevice!! call then throws inside the try, so each
            // UUID counts as a failure.
            var mDevice : BluetoothDevice ?= btAdapter?.getRemoteDevice(bluetoothDevice.address)
            // fetchUuidsWithSdp only reports whether a fetch started, and uuids is read at once,
            // so the list holds whatever UUIDs are already cached. A null or empty list takes the
            // failure branch.
            var list = if ( bluetoothDevice.fetchUuidsWithSdp()) bluetoothDevice.uuids else null
            var count = 0
            Thread( Runnable {
                if(list != null && list.isNotEmpty()){
                    for ( i in list){
                        try{
                            // count stays 0 until a socket connects, and every later UUID is
                            // skipped. For example, with UUIDs A, B and C, if A throws, its socket
                            // is closed; if B connects, count becomes 1 and C is not tried.
                            if(count <= 0 ){
                                SocketObject.btSocket = mDevice!!.createRfcommSocketToServiceRecord(i.uuid)
                                SocketObject.btSocket!!.connect()
                                if(SocketObject.btSocket!!.isConnected){
                                    // The outgoing connection is the success. A peer may then
                                    // connect back on the same UUID within 3 s; a module that
                                    // never does ends the wait with a timeout.
                                    count = 1
                                    SocketObject.listenSocket = btAdapter!!.listenUsingInsecureRfcommWithServiceRecord("MyService" , i.uuid)
                                    SocketObject.listenSocket!!.accept(3 * 1000).close()
                                }
                            }
                        }catch(ex:Exception){
                            // A UUID that throws before connecting is logged, its socket closed,
                            // and the next one is tried; a wait that times out is only logged.
                            Log.d("ex", ex.message)
                            // The count check keeps a timed-out accept, which happens after count
                            // is 1, from closing the outgoing socket that already connected.
                            if(count <= 0) SocketObject.btSocket?.close()
                        }
                    }
                    // Runs after the loop whatever the result, so the connecting dialog closes on
                    // both success and failure.
                    connectingDialog.cancel()
                    SocketObject.listenSocket?.close()
                    // count is still 0 only if no UUID produced a connected socket.
                    if(count == 0){
                        SocketObject.btSocket?.close()
                        SocketObject.btSocket =null
                        this@BluetoothDeviceList.runOnUiThread {
                            connectionError = true
                            Toast.makeText(this@BluetoothDeviceList, "Connection failed.Please check bluetooth settings", Toast.LENGTH_LONG).show() }
                    }
                }
                else{
                        // Reached when no UUIDs were available, and handled the same way as when
                        // every UUID fails.
                        SocketObject.btSocket?.close()
                        SocketObject.btSocket =null
                        connectingDialog.cancel()
                        this@BluetoothDeviceList.runOnUiThread {
                        connectionError = true
                        Toast.makeText(this@BluetoothDeviceList, "Connection failed.Please check bluetooth settings", Toast.LENGTH_LONG).show() }
                }
            }).start()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.device_list)
        val mRecyclerView = findViewById<RecyclerView>(R.id.device_list)

        // A value of 1 or 2 is logged and then reset to 0. The reset calls this observer again,
        // but 0 matches neither branch.
        mCount.observe(this, Observer<Int>{
            if( it!! == 1){
                Log.d("err", "error")
                mCount.value = 0
            }
            else if(it == 2){
                Log.d("err", "success")
                mCount.value= 0
            }
        })

        MobileAds.initialize(this)

        val adRequest = AdRequest.Builder().build()

        val adView = findViewById<AdView>(R.id.adMob)
        adView.loadAd(adRequest)

            // The receiver listens only for ACL connected broadcasts and holds this activity as
            // its connect listener.
            mBluetoothBroadcastReceiver = BluetoothBroadcastReceiver()
            mBluetoothBroadcastReceiver?.setConnectListener(this@BluetoothDeviceList)
            val intentFilter = IntentFilter()
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            registerReceiver(mBluetoothBroadcastReceiver, intentFilter)

            val extra = intent.getParcelableArrayListExtra<BluetoothDevice>("deviceList")
            val mAdapter = DeviceAdapter(extra, this)
            mRecyclerView.layoutManager = LinearLayoutManager(this)
            mRecyclerView.setHasFixedSize(true)
            mRecyclerView.adapter = mAdapter

    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registerReceiver in onCreate.
        unregisterReceiver(mBluetoothBroadcastReceiver)
        try{
            alert.cancel()
        }
        catch (ex : Exception){
        }
    }
}
