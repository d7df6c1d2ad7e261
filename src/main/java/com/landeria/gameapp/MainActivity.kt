/*
 * Launch screen that gathers Bluetooth devices and hands them to BluetoothDeviceList. On start it
 * adds bonded devices to the shared DeviceData.deviceList; if any exist it forwards them and
 * finishes, otherwise it shows a retry button and message. Retry runs a discovery scan behind a
 * non-cancelable dialog, and when BluetoothBroadcastReceiver reports the scan is done through
 * onDeviceReceived, the dialog is hidden and the bonded list is checked again. A separate state
 * receiver restarts this activity when Bluetooth reports it is off.
 */
package com.landeria.gameapp

import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity(), BluetoothDetectedReceiver.OnBluetoothOn, BluetoothBroadcastReceiver.OnBluetoothDeviceReceived.OnDeviceReceive {


    lateinit var scanningDialog: AlertDialog

    private var mBluetoothAdapter: BluetoothAdapter? = null
    private lateinit var pd: ProgressDialog
    private var mBluetoothBroadcastReceiver: BluetoothBroadcastReceiver? = null
    private var mBluetoothDetectedReceiver: BluetoothDetectedReceiver? = null
    lateinit var dialogBuilder: AlertDialog.Builder


    /**
     * When the adapter reports off, a fresh MainActivity is started and this one finished, so the
     * screen restarts from its initial state.
     */
    override fun onBluetoothOn(on: Boolean) {
        if (!on) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    /**
     * The scan has finished: the devices found are handed on with the bonded ones.
     */
    override fun onDeviceReceived(deviceList: ArrayList<BluetoothDevice>) {
        // The deviceList argument is not read; what gets forwarded is DeviceData.deviceList as
        // filled before getPairedList appends the bonded devices.
        hideProgressDialog()
        getPairedList()
    }

    /**
     * Non-cancelable, so the scan dialog stays up until hideProgressDialog dismisses
     * `scanningDialog`. It must be created here first, or dismiss hits an uninitialized lateinit.
     */
    private fun showProgressDialog() {

        dialogBuilder = AlertDialog.Builder(this)
        val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = inflater.inflate(R.layout.progress_layout, null)
        val t : TextView = dialogView.findViewById(R.id.message)
        t.text = "Scanning devices... "
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)

        scanningDialog = dialogBuilder.create()
        scanningDialog.show()

    }

    private fun hideProgressDialog() {

        scanningDialog.dismiss()
    }

    /**
     * Appends every bonded device to DeviceData.deviceList without clearing it or checking for
     * duplicates, so a bonded device already in the list is added a second time. A non-empty list
     * is sent as the "deviceList" parcelable extra and this activity finishes; an empty one
     * reveals the retry controls.
     */
    private fun getPairedList() {

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        for (pairedDevice: BluetoothDevice in mBluetoothAdapter!!.bondedDevices) {
            DeviceData.deviceList.add(pairedDevice)
        }

        if (DeviceData.deviceList.size > 0) {

            findViewById<Button>(R.id.retry).visibility = View.GONE
            findViewById<TextView>(R.id.text_message).visibility = View.GONE


            val intent = Intent(this, BluetoothDeviceList::class.java)
            intent.putParcelableArrayListExtra("deviceList", DeviceData.deviceList)
            startActivity(intent)
            this.finish()
        } else {
            findViewById<Button>(R.id.retry).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_message).visibility = View.VISIBLE
        }
    }

    /**
     * Retry and message start hidden so that getPairedList alone decides whether they appear.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<Button>(R.id.retry).visibility = View.GONE
        findViewById<TextView>(R.id.text_message).visibility = View.GONE

        getPairedList()

        mBluetoothDetectedReceiver = BluetoothDetectedReceiver()
        mBluetoothDetectedReceiver!!.setListener(this)
        // Registered for ACTION_STATE_CHANGED so that onBluetoothOn hears about adapter on or off
        // changes.
        registerReceiver(mBluetoothDetectedReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))

        // Created here but registered only in fireBroadcastIntent, so before any retry the
        // unregister in onDestroy throws and is caught.
        mBluetoothBroadcastReceiver = BluetoothBroadcastReceiver()
        pd = ProgressDialog(this)

        findViewById<Button>(R.id.retry).setOnClickListener {
            fireBroadcastIntent()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // The list is cleared first so it is emptied even if an unregister below throws; a
            // throw from the first unregister skips the second.
            DeviceData.deviceList.clear()
            unregisterReceiver(mBluetoothDetectedReceiver)
            unregisterReceiver(mBluetoothBroadcastReceiver)
        } catch (e: Exception) {
            // receiver may not be registered
        }
    }

    /**
     * Order matters: a running discovery is cancelled and the list cleared so each scan starts
     * empty, and the receiver is registered before startDiscovery so no found or finished
     * broadcast is missed.
     */
    private fun fireBroadcastIntent() {
        showProgressDialog()
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        mBluetoothBroadcastReceiver?.setListener(this)

        if (mBluetoothAdapter!!.isDiscovering) {
            mBluetoothAdapter!!.cancelDiscovery()
        }

        DeviceData.deviceList.clear()

        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)

        registerReceiver(mBluetoothBroadcastReceiver, filter)
        mBluetoothAdapter!!.startDiscovery()


    }
}
