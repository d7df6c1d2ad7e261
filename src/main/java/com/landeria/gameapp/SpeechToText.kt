package com.landeria.gameapp

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.speech.RecognizerIntent
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

/**
 * Voice control: the system speech recognizer hears one phrase, which is shown and written over
 * SocketObject.btSocket.
 */
class SpeechToText : AppCompatActivity(), BluetoothBroadcastReceiver.OnBluetoothDeviceReceived.OnDisconnected, BluetoothDetectedReceiver.OnBluetoothOn {

    private lateinit var mBluetoothBroadcastReceiver: BluetoothBroadcastReceiver
    private lateinit var mBluetoothDetectedReceiver: BluetoothDetectedReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.speech_to_text)
        supportActionBar!!.title = getString(R.string.voice_control)

        mBluetoothBroadcastReceiver = BluetoothBroadcastReceiver()
        mBluetoothDetectedReceiver = BluetoothDetectedReceiver()
        mBluetoothBroadcastReceiver.setDisconnectListener(this)
        mBluetoothDetectedReceiver.setListener(this)
        val mDisconnectFilter = IntentFilter()
        mDisconnectFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
        mDisconnectFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        registerReceiver(mBluetoothBroadcastReceiver, mDisconnectFilter)
        registerReceiver(mBluetoothDetectedReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))

        MobileAds.initialize(this)
        findViewById<AdView>(R.id.adMob).loadAd(AdRequest.Builder().build())

        findViewById<Button>(R.id.speak).setOnClickListener {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            startActivityForResult(intent, SPEECH_REQUEST)
        }
    }

    // The recognizer lists its best guess first; a cancelled recognition sends nothing.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val phrase = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        if (requestCode == SPEECH_REQUEST && resultCode == RESULT_OK && phrase != null) {
            findViewById<TextView>(R.id.spoken_text).text = phrase
            ConnectedThread(SocketObject.btSocket, this).write(phrase)
        }
    }

    override fun onBluetoothOn(on: Boolean) = closeConnection()

    override fun onDisconnected(device: BluetoothDevice) = closeConnection()

    // As on the other control screens: close the shared socket, drop both receivers, ask to reconnect.
    private fun closeConnection() {
        SocketObject.btSocket?.close()
        unregisterReceiver(mBluetoothBroadcastReceiver)
        unregisterReceiver(mBluetoothDetectedReceiver)
        CommonClass().callAlert(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // closeConnection may already have removed the receivers; unregistering again throws.
        try {
            unregisterReceiver(mBluetoothBroadcastReceiver)
            unregisterReceiver(mBluetoothDetectedReceiver)
        } catch (e: Exception) {
        }
    }

    companion object {
        private const val SPEECH_REQUEST = 1
    }
}
