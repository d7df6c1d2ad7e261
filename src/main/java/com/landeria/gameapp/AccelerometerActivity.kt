/*
 * Turns phone tilt into one-letter drive commands and watches Bluetooth for a lost link. onCreate
 * sets up the ad, registers two broadcast receivers and looks up the accelerometer. onResume and
 * onPause tie sensor events to the foreground period, and each event picks a direction, writes its
 * letter over SocketObject.btSocket and marks that direction's arrow red. A disconnect or a
 * Bluetooth state change closes the socket, unregisters both receivers and calls
 * CommonClass().callAlert on this activity.
 */
package com.landeria.gameapp

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import kotlin.math.abs

class AccelerometerActivity : AppCompatActivity(),SensorEventListener,BluetoothBroadcastReceiver.OnBluetoothDeviceReceived.OnDisconnected,BluetoothDetectedReceiver.OnBluetoothOn {
    /**
     * Set in onCreate and dereferenced with !! in onResume, onPause and onDestroy, so those calls
     * rely on onCreate having run first.
     */
    private var mSensorManager: SensorManager? = null
    /**
     * getDefaultSensor returns null on a device without an accelerometer, and the value goes to
     * registerListener unchecked.
     */
    private var mAccelerometer: Sensor? = null
    /**
     * Both receivers are registered in onCreate and unregistered either by onDisconnected or
     * onBluetoothOn, or by onDestroy.
     */
    private var mBluetoothBroadcastReceiver: BluetoothBroadcastReceiver? = null
    private var mBluetoothDetectedReceiver: BluetoothDetectedReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accelerometer)

        // supportActionBar!! throws if the theme provides no action bar.
        supportActionBar!!.title = getString(R.string.accelerometer)
        mBluetoothBroadcastReceiver = BluetoothBroadcastReceiver()
        mBluetoothDetectedReceiver = BluetoothDetectedReceiver()
        mBluetoothDetectedReceiver!!.setListener(this)
        MobileAds.initialize(this)
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adMob).loadAd(adRequest)
        var filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        // Either action reaches onDisconnected through BluetoothBroadcastReceiver.onReceive.
        registerReceiver(mBluetoothBroadcastReceiver, filter)
        val filters = IntentFilter()
        filters.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Adapter state change broadcasts go to BluetoothDetectedReceiver, whose listener was set
        // to this activity above.
        registerReceiver(mBluetoothDetectedReceiver, filters)
        mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        mAccelerometer = mSensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // Set after registration, but broadcasts registered this way are delivered on the main
        // thread, so none reaches onReceive before onCreate returns and this listener is in place.
        mBluetoothBroadcastReceiver!!.setDisconnectListener(this)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        Log.d("onAccuracyChanged", "onAccuracyChanged()")

    }

    /**
     * values[0] and values[1] are the x and y accelerations in m/s². The side branch is taken when
     * |x| > |y| and |x| is 5 or more: x < -5 sends "R" and x > 5 sends "L", so x = -7, y = 2 sends
     * "R" and x = 7, y = 2 sends "L". A smaller tilt falls to the stop branch: x = 1, y = 0.5 sends
     * "S".
     */
    override fun onSensorChanged(event: SensorEvent) {
        val axe_x1 = event.values[0]
        val axe_y1 = event.values[1]

        // When |x| > |y| and x is exactly 5 or -5, neither inner branch matches and no letter is
        // written for that event.
        if (abs(axe_x1) > abs(axe_y1) && abs(axe_x1) >= 5) { //Tilt Right and left
            if (axe_x1 < -5) {
                // A new ConnectedThread wraps the shared socket on every event, and the chosen
                // arrow gets its red drawable while the other four are reset to black.
                ConnectedThread(SocketObject.btSocket, this).write("R")
                findViewById<AppCompatImageView>(R.id.right).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_right_red_24dp))
                findViewById<AppCompatImageView>(R.id.left).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_left_black_24dp))
                findViewById<AppCompatImageView>(R.id.centreImage).setImageDrawable(resources.getDrawable(R.drawable.ic_pause_circle_filled_black_24dp))
                findViewById<AppCompatImageView>(R.id.backward).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp))
                findViewById<AppCompatImageView>(R.id.forward).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp))
            } else if (axe_x1 > 5) {
                ConnectedThread(SocketObject.btSocket, this).write("L")
                findViewById<AppCompatImageView>(R.id.left).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_left_red_24dp))
                findViewById<AppCompatImageView>(R.id.right).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp))
                findViewById<AppCompatImageView>(R.id.centreImage).setImageDrawable(resources.getDrawable(R.drawable.ic_pause_circle_filled_black_24dp))
                findViewById<AppCompatImageView>(R.id.backward).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp))
                findViewById<AppCompatImageView>(R.id.forward).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp))
            }
        } else if (axe_x1 > -5 && axe_x1 < 5 && axe_y1 > -5 && axe_y1 < 5) { //Stop
            ConnectedThread(SocketObject.btSocket, this).write("S")
            findViewById<AppCompatImageView>(R.id.centreImage).setImageDrawable(resources.getDrawable(R.drawable.ic_pause_circle_filled_red_24dp))
            findViewById<AppCompatImageView>(R.id.left).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_left_black_24dp))
            findViewById<AppCompatImageView>(R.id.backward).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp))
            findViewById<AppCompatImageView>(R.id.forward).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp))
            findViewById<AppCompatImageView>(R.id.right).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp))
        }
        else if(axe_y1 < 5) { //Forward
            ConnectedThread(SocketObject.btSocket, this).write("F")
            findViewById<AppCompatImageView>(R.id.forward).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_up_red_24dp))
            findViewById<AppCompatImageView>(R.id.left).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_left_black_24dp))
            findViewById<AppCompatImageView>(R.id.centreImage).setImageDrawable(resources.getDrawable(R.drawable.ic_pause_circle_filled_black_24dp))
            findViewById<AppCompatImageView>(R.id.backward).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp))
            findViewById<AppCompatImageView>(R.id.right).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp))
        }
        else if( axe_y1 > -5) { //Backward
            ConnectedThread(SocketObject.btSocket, this).write("B")
            findViewById<AppCompatImageView>(R.id.backward).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_down_red_24dp))
            findViewById<AppCompatImageView>(R.id.left).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_left_black_24dp))
            findViewById<AppCompatImageView>(R.id.centreImage).setImageDrawable(resources.getDrawable(R.drawable.ic_pause_circle_filled_black_24dp))
            findViewById<AppCompatImageView>(R.id.right).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp))
            findViewById<AppCompatImageView>(R.id.forward).setImageDrawable(resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp))
        }

    }

    override fun onResume() {
        super.onResume()
        // Sensor events arrive only between onResume and onPause, so tilt writes no letters while
        // the activity is out of the foreground.
        mSensorManager!!.registerListener(this, mAccelerometer,SensorManager.SENSOR_DELAY_NORMAL)
    }

    override fun onPause() {
        super.onPause()
        mSensorManager!!.unregisterListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // onDisconnected or onBluetoothOn may already have unregistered both receivers, and
        // unregistering one that is not registered throws IllegalArgumentException, which the
        // empty catch absorbs.
        try {
            mSensorManager!!.unregisterListener(this)
            unregisterReceiver(mBluetoothBroadcastReceiver)
            unregisterReceiver(mBluetoothDetectedReceiver)
        }catch (e:Exception){

        }
    }

    /**
     * The ?. call skips a null socket. Unregistering both receivers stops further disconnect and
     * state callbacks, and onDestroy's catch covers its own repeat of these calls.
     */
    override fun onDisconnected(device: BluetoothDevice) {
        SocketObject.btSocket?.close()
        unregisterReceiver(mBluetoothBroadcastReceiver)
        unregisterReceiver(mBluetoothDetectedReceiver)
        CommonClass().callAlert(this)
    }
    /**
     * state is not read, so any adapter state change reported here takes the same close,
     * unregister and alert path as a disconnect.
     */
    override fun onBluetoothOn(state: Boolean) {
        SocketObject.btSocket?.close()
        unregisterReceiver(mBluetoothBroadcastReceiver)
        unregisterReceiver(mBluetoothDetectedReceiver)
        CommonClass().callAlert(this)
    }
}
