/*
 * Shows a non-cancelable "Device disconnected" alert with two choices. "Close app" finishes every
 * activity in the task and exits the process. "Reconnect device" turns the Bluetooth adapter on if
 * it is off, starts MainActivity and finishes the current activity. Both buttons cast the context
 * to Activity, so callers must pass an Activity.
 */
package com.landeria.gameapp

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

class CommonClass {
    fun callAlert(context: Context) {
        val builder: AlertDialog.Builder
        // From Lollipop on, the dialog uses the platform Material alert theme; older versions use
        // the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
        } else {
            builder = AlertDialog.Builder(context);
        }
        builder.setCancelable(false)
        builder.setTitle("Device disconnected")
                .setMessage("Device disconnected..Do you want to connect again ?")
                .setPositiveButton("Close app", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    ActivityCompat.finishAffinity(context as Activity)
                    System.exit(0)
                })
                .setNegativeButton("Reconnect device", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    // The !! throws on a device with no Bluetooth adapter.
                    var mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()!!
                    if (!mBluetoothAdapter.isEnabled) {
                        mBluetoothAdapter.enable()
                    }
                    var intent = Intent(context as Activity, MainActivity::class.java)
                    context.startActivity(intent)
                    context.finish()
                })

                .setIcon(android.R.drawable.ic_dialog_alert).show()
    }
}
