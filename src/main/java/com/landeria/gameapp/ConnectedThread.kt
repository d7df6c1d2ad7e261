/*
 * Sends text over a connected Bluetooth socket and forwards what it receives. The streams are
 * taken from the socket once in init, and both stay null if the socket is null. write sends a
 * string as bytes. run blocks reading up to 1024 bytes at a time and sends each chunk as a local
 * "incoming_message" broadcast with the text in the "message" extra.
 */
package com.landeria.gameapp

import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class ConnectedThread(var socket: BluetoothSocket?, var mContext: Context) : Thread()  {

    private val mmInStream: InputStream?
    private val mmOutStream: OutputStream?

    init {
        var tmpIn: InputStream? = null
        var tmpOut: OutputStream? = null
        try {
            if(socket != null) {
                tmpIn = socket!!.inputStream
                tmpOut = socket!!.outputStream
            }
        } catch (e: Exception) { Log.d("err", e.message) }
        mmInStream = tmpIn
        mmOutStream = tmpOut

    }

    fun write(input: String){

        try {
            Log.d("message", input)
            // Kotlin's toByteArray encodes as UTF-8 by default.
            var bytes = input.toByteArray()
            mmOutStream!!.write(bytes)
        }catch(e: IOException){
            Log.d("message err", e.message)
        }

    }

    //Broadcasts every received chunk locally as "incoming_message"
    override fun run() {
        var buffer = ByteArray(1024)

        var data: String
        var bytes :Int

            try {
                while(true) {
                    // Each broadcast matches one read, not one message, so a message may be split
                    // across broadcasts or joined with the next one.
                    bytes = mmInStream!!.read(buffer)
                    // Only the bytes from this read are decoded; for example, a read of 5 bytes
                    // uses just buffer[0..4].
                    data = String(buffer, 0 , bytes)
                    Log.d("data received", "some data is received")
                    var intent = Intent("incoming_message")
                    intent.putExtra("message", data)
                    Log.wtf("message",data)
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
                }
            } catch (ex:IOException) {
            }

    }
}
