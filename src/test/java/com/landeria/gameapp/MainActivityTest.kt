package com.landeria.gameapp

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : AppTest() {

    private fun launcher() = launch<MainActivity>(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))

    private fun retryShows(main: MainActivity) {
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.text_message).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.retry).visibility)
    }

    @Test
    fun bondedDevicesAreForwardedToTheList() {
        val a = device("00:11:22:33:44:01", "HC-05")
        val b = device("00:11:22:33:44:02", "HC-06")
        shadowOf(adapter).setBondedDevices(setOf(a, b))
        val main = launcher()
        val list = next<BluetoothDeviceList>(main)
        assertEquals(setOf(a, b), list.intent.getParcelableArrayListExtra<BluetoothDevice>("deviceList")!!.toSet())
        assertTrue(main.isFinishing)
    }

    @Test
    fun noBondedDeviceShowsRetry() {
        retryShows(launcher())
    }

    private fun scan(vararg found: BluetoothDevice): MainActivity {
        val main = launcher()
        main.findViewById<View>(R.id.retry).performClick()
        assertTrue(adapter.isDiscovering)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Scanning devices... ", ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(R.id.message).text)
        for (d in found) main.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d))
        main.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        return main
    }

    @Test
    fun scanListsEachFoundDeviceOnce() {
        val a = device("00:11:22:33:44:01", "HC-05")
        val b = device("00:11:22:33:44:02", "HC-06")
        val main = scan(a, a, b)
        val list = next<BluetoothDeviceList>(main)
        assertEquals(listOf(a, b), list.intent.getParcelableArrayListExtra<BluetoothDevice>("deviceList"))
    }

    @Test
    fun emptyScanLeavesRetry() {
        val main = scan()
        assertNull(shadowOf(main).nextStartedActivity)
        retryShows(main)
    }

    @Test
    fun bluetoothOffRestartsTheLauncher() {
        val main = launcher()
        main.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        idle()
        next<MainActivity>(main)
        assertTrue(main.isFinishing)
    }
}
