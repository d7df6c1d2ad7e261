/*
 * Drives a robotic arm over Bluetooth by keeping one command string, mValue, shaped as
 * base,claw,left,right plus a drive letter, e.g. "90,90,90,90S". A CountDownTimer writes that
 * string to the socket shared through SocketObject every 100 ms. Seek bar listeners rewrite the
 * servo part while a bar moves and commit the value to its field when the touch ends. The button
 * touch listener sets the letter while a button is held and restores S on release. Two broadcast
 * receivers report a dropped link or an adapter state change, and either one cancels the timer,
 * closes the socket, unregisters both receivers and shows an alert.
 */
package com.landeria.gameapp

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.warkiz.widget.IndicatorSeekBar

class SendMultipleValues : AppCompatActivity(),
    BluetoothBroadcastReceiver.OnBluetoothDeviceReceived.OnDisconnected,
    BluetoothDetectedReceiver.OnBluetoothOn {
    private var mTimer: CountDownTimer? = null

    /**
     * Drive letter appended to every command; S is the resting value that ACTION_UP restores.
     */
    private var mLastClickedButton = "S"
    /**
     * Committed servo positions as text, updated only in onStopTrackingTouch; the seek bar
     * branches read them to fill in the bars that are not moving.
     */
    private var mServoBaseValue = "90"
    private var mServoClawValue = "90"
    private var mServoBaseLeftValue = "90"
    private var mServoBaseRightValue = "90"

    /**
     * Property initializers run top to bottom, so this starts as "90,90,90,90S": four
     * comma-separated values, with the letter joined to the last one without a separator.
     */
    private var mValue =
        mServoBaseValue + "," + mServoClawValue + "," + mServoBaseLeftValue + "," + mServoBaseRightValue + mLastClickedButton

    private lateinit var mBluetoothBroadcastReceiver: BluetoothBroadcastReceiver
    private lateinit var mBluetoothDetectedReceiver: BluetoothDetectedReceiver

    /** to initialise views and setup listeners for the seek bars and buttons on UI. */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.multiple_values)

        // The double-bang throws if the activity theme supplies no action bar.
        supportActionBar!!.setTitle(getString(R.string.robotic_arm))

        mBluetoothBroadcastReceiver = BluetoothBroadcastReceiver()
        mBluetoothDetectedReceiver = BluetoothDetectedReceiver()
        mBluetoothDetectedReceiver.setListener(this)

        MobileAds.initialize(this)

        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adMob).loadAd(adRequest)

        // Link-level disconnect events go to mBluetoothBroadcastReceiver, which reaches
        // onDisconnected through the listener set below.
        var intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        registerReceiver(mBluetoothBroadcastReceiver, intentFilter)

        // Adapter state changes go to mBluetoothDetectedReceiver, which reports to onBluetoothOn
        // through the listener set above.
        var intentFilter2 = IntentFilter()
        intentFilter2.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(mBluetoothDetectedReceiver, intentFilter2)

        mBluetoothBroadcastReceiver.setDisconnectListener(this@SendMultipleValues)

        // Labels start at 90 to match the initial servo fields and mValue.
        findViewById<TextView>(R.id.servo_base_right_value).setText("Servo Right Value : 90")
        findViewById<TextView>(R.id.servo_base_left_value).setText("Servo Left Value : 90")
        findViewById<TextView>(R.id.servo_base_value).setText("Servo Base Value : 90")
        findViewById<TextView>(R.id.servo_claw_value).setText("Servo Claw Value : 90")

        // All four bars share one listener that tells them apart by view id; the listener
        // properties are initialized at construction, before onCreate runs, so they are not null
        // here.
        findViewById<IndicatorSeekBar>(R.id.sb_servo_base).setOnSeekChangeListener(mSeekBarChangeListener);
        findViewById<IndicatorSeekBar>(R.id.sb_servo_claw).setOnSeekChangeListener(mSeekBarChangeListener);
        findViewById<IndicatorSeekBar>(R.id.sb_servo_base_left).setOnSeekChangeListener(mSeekBarChangeListener);
        findViewById<IndicatorSeekBar>(R.id.sb_servo_base_right).setOnSeekChangeListener(mSeekBarChangeListener);

        // Touch is used instead of click so the command carries a drive letter only while a finger
        // is down.
        findViewById<AppCompatButton>(R.id.btnB).setOnTouchListener(mBtnTouchListener)
        findViewById<AppCompatButton>(R.id.btnF).setOnTouchListener(mBtnTouchListener)
        findViewById<AppCompatButton>(R.id.btnL).setOnTouchListener(mBtnTouchListener)
        findViewById<AppCompatButton>(R.id.btnR).setOnTouchListener(mBtnTouchListener)
        findViewById<AppCompatButton>(R.id.btnS).setOnTouchListener(mBtnTouchListener)

        // Sending begins at once; ticks skip the write until SocketObject.btSocket is set.
        startTimer()
    }

    private val mSeekBarChangeListener: IndicatorSeekBar.OnSeekBarChangeListener =
        object : IndicatorSeekBar.OnSeekBarChangeListener {
            // Runs on each movement and changes only mValue and the label, using the live progress
            // for this bar and the committed fields for the others. For example, dragging base to
            // 120 after last pressing Forward gives "120,90,90,90F". The stored field stays
            // unchanged until the touch ends.
            override fun onProgressChanged(
                seekBar: IndicatorSeekBar?,
                progress: Int,
                progressFloat: Float,
                fromUserTouch: Boolean
            ) {
                if (seekBar != null && seekBar.id == R.id.sb_servo_base) {
                    mValue =
                        progress.toString() + "," + mServoClawValue + "," + mServoBaseLeftValue + "," + mServoBaseRightValue + mLastClickedButton
                    findViewById<TextView>(R.id.servo_base_value).text =
                        "" + progress.toString()
                    findViewById<TextView>(R.id.servo_base_value).text =
                        "Servo Base Value : " + progress
                } else if (seekBar != null && seekBar.id == R.id.sb_servo_claw) {
                    mValue =
                        mServoBaseValue + "," + progress.toString() + "," + mServoBaseLeftValue + "," + mServoBaseRightValue + mLastClickedButton
                    findViewById<TextView>(R.id.servo_claw_value).text =
                        "Servo Claw Value : " + progress
                } else if (seekBar != null && seekBar.id == R.id.sb_servo_base_left) {
                    mValue =
                        mServoBaseValue + "," + mServoClawValue + "," + progress.toString() + "," + mServoBaseRightValue + mLastClickedButton
                    findViewById<TextView>(R.id.servo_base_left_value).text =
                        "Servo Left Value : " + progress
                } else if (seekBar != null && seekBar.id == R.id.sb_servo_base_right) {
                    mValue =
                        mServoBaseValue + "," + mServoClawValue + "," + mServoBaseLeftValue + "," + progress.toString() + mLastClickedButton
                    findViewById<TextView>(R.id.servo_base_right_value).text =
                        "Servo Right Value : " + progress
                }
            }

            override fun onSectionChanged(
                seekBar: IndicatorSeekBar?,
                thumbPosOnTick: Int,
                tickBelowText: String?,
                fromUserTouch: Boolean
            ) {
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar?, thumbPosOnTick: Int) {

            }

            // Commits the final position as the bar's progress string, so later rebuilds of mValue
            // triggered by other bars keep it.
            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar?) {
                if (seekBar != null && seekBar.id == R.id.sb_servo_base) {
                    mServoBaseValue = seekBar.progressString
                    findViewById<TextView>(R.id.servo_base_value).text =
                        "Servo Base Value : " + mServoBaseValue
                } else if (seekBar != null && seekBar.id == R.id.sb_servo_claw) {
                    mServoClawValue = seekBar.progressString
                    findViewById<TextView>(R.id.servo_claw_value).text =
                        "Servo Claw Value : " + mServoClawValue
                } else if (seekBar != null && seekBar.id == R.id.sb_servo_base_left) {
                    mServoBaseLeftValue = seekBar.progressString
                    findViewById<TextView>(R.id.servo_base_left_value).text =
                        "Servo Left Value : " + mServoBaseLeftValue
                } else if (seekBar != null && seekBar.id == R.id.sb_servo_base_right) {
                    mServoBaseRightValue = seekBar.progressString
                    findViewById<TextView>(R.id.servo_base_right_value).text =
                        "Servo Right Value : " + mServoBaseRightValue
                }
            }
        }

    /**
     * Shared by all five buttons and dispatched on the button's visible text, so renaming a label
     * in the layout changes which branch runs.
     */
    private val mBtnTouchListener = View.OnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Unlike the seek bar listener, this reads progress straight from all four bars,
                // so a drag that is not yet committed is still included.
                val servo_base_value = findViewById<IndicatorSeekBar>(R.id.sb_servo_base).progress.toString()
                val servo_claw_value = findViewById<IndicatorSeekBar>(R.id.sb_servo_claw).progress.toString()
                val servo_base_right_value = findViewById<IndicatorSeekBar>(R.id.sb_servo_base_right).progress.toString()
                val servo_base_left_value = findViewById<IndicatorSeekBar>(R.id.sb_servo_base_left).progress.toString()
                when ((v as Button).text.toString()) {
                    "Forward" -> {
                        mLastClickedButton = "F"
                        mValue =
                            servo_base_value + "," + servo_claw_value + "," + servo_base_left_value + "," + servo_base_right_value + mLastClickedButton
                    }
                    "Backward" -> {
                        mLastClickedButton = "B"
                        mValue =
                            servo_base_value + "," + servo_claw_value + "," + servo_base_left_value + "," + servo_base_right_value + mLastClickedButton
                    }
                    "Left" -> {
                        mLastClickedButton = "L"
                        mValue =
                            servo_base_value + "," + servo_claw_value + "," + servo_base_left_value + "," + servo_base_right_value + mLastClickedButton
                    }
                    "Stop" -> {
                        mLastClickedButton = "S"
                        mValue =
                            servo_base_value + "," + servo_claw_value + "," + servo_base_left_value + "," + servo_base_right_value + mLastClickedButton
                    }
                    "Right" -> {
                        mLastClickedButton = "R"
                        mValue =
                            servo_base_value + "," + servo_claw_value + "," + servo_base_left_value + "," + servo_base_right_value + mLastClickedButton
                    }
                    else -> {
                        // Text that matches no case keeps the previous letter.
                        mValue =
                            servo_base_value + "," + servo_claw_value + "," + servo_base_left_value + "," + servo_base_right_value + mLastClickedButton
                    }
                }
                // Red marks the button as held until ACTION_UP sets it back to black.
                v.setTextColor(Color.RED)
            }
            MotionEvent.ACTION_UP -> {
                // Release returns to S, so a drive command lasts only as long as the press. Other
                // actions, such as ACTION_CANCEL, match no branch and leave the letter unchanged.
                mLastClickedButton = "S"
                val servo_base_value = findViewById<IndicatorSeekBar>(R.id.sb_servo_base).progress.toString()
                val servo_claw_value = findViewById<IndicatorSeekBar>(R.id.sb_servo_claw).progress.toString()
                val servo_base_right_value = findViewById<IndicatorSeekBar>(R.id.sb_servo_base_right).progress.toString()
                val servo_base_left_value = findViewById<IndicatorSeekBar>(R.id.sb_servo_base_left).progress.toString()
                mValue =
                    servo_base_value + "," + servo_claw_value + "," + servo_base_left_value + "," + servo_base_right_value + mLastClickedButton
                (v as Button).setTextColor(Color.BLACK)
            }
        }
        // Returning true consumes every touch event, including ones not handled above.
        true
    }

    /** Sends the current value over the connected socket every 100 ms. */
    private fun startTimer() {
        mTimer?.cancel()
        // cancel does not clear the reference, so the timer is built and started only while mTimer
        // is still null, which is the first call.
        if (mTimer == null) {
            // A Long.MAX_VALUE duration does not finish in practice, so onTick fires every 100 ms
            // on the main thread until cancelled.
            mTimer = object : CountDownTimer(Long.MAX_VALUE, 100) {
                override fun onTick(millisUntilFinished: Long) {
                    if (SocketObject.btSocket != null)
                        // Each tick wraps the shared socket in a new ConnectedThread and writes
                        // whatever mValue holds at that moment.
                        ConnectedThread(SocketObject.btSocket, this@SendMultipleValues).write(mValue)
                }

                override fun onFinish() {}
            }
            mTimer?.start()
        }
    }

    /** to stop the timer and unregister the receivers. */
    override fun onDestroy() {
        super.onDestroy()
        // Either receiver may already have been unregistered by onDisconnected or onBluetoothOn,
        // and unregisterReceiver then throws IllegalArgumentException, which the empty catch
        // absorbs.
        try {
            mTimer?.cancel()
            unregisterReceiver(mBluetoothBroadcastReceiver)
            unregisterReceiver(mBluetoothDetectedReceiver)
        } catch (e: Exception) {
        }
    }

    override fun onDisconnected(device: BluetoothDevice) {
        // Ticks stop before the socket closes, so no write reaches a closed socket. With no socket
        // there is nothing to close, and the alert still shows.
        mTimer?.cancel()
        // The field still holds the closed socket afterwards, so the null check in onTick would
        // pass; the cancelled timer is what keeps ticks from writing.
        SocketObject.btSocket?.close()
        // Both receivers are unregistered here, which is why onDestroy wraps its own unregister
        // calls in a try.
        unregisterReceiver(mBluetoothBroadcastReceiver)
        unregisterReceiver(mBluetoothDetectedReceiver)
        CommonClass().callAlert(this)
    }

    /**
     * When the adapter state changes, runs the same teardown as onDisconnected: stops the timer,
     * closes the socket, unregisters both receivers and shows the alert.
     */
    override fun onBluetoothOn(on: Boolean) {
        mTimer?.cancel()
        SocketObject.btSocket?.close()
        unregisterReceiver(mBluetoothBroadcastReceiver)
        unregisterReceiver(mBluetoothDetectedReceiver)
        CommonClass().callAlert(this)
    }
}
