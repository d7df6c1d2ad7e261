package com.landeria.gameapp

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.ParcelUuid
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class BluetoothDeviceListTest : AppTest() {

    private fun list(vararg devices: BluetoothDevice): BluetoothDeviceList {
        val screen = launch<BluetoothDeviceList>(Intent().putParcelableArrayListExtra("deviceList", arrayListOf(*devices)))
        wait100()
        return screen
    }

    private fun row(screen: BluetoothDeviceList, position: Int) =
        screen.findViewById<RecyclerView>(R.id.device_list).findViewHolderForAdapterPosition(position)!!.itemView

    private fun aclConnected(screen: BluetoothDeviceList, device: BluetoothDevice) {
        screen.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        idle()
    }

    @Test
    fun connectOpensTheHomeGrid() {
        val a = device("00:11:22:33:44:01", "HC-05")
        val b = device("00:11:22:33:44:02", "HC-06")
        shadowOf(b).setUuids(arrayOf(ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")))
        shadowOf(b).setFetchUuidsWithSdpResult(true)
        val screen = list(a, b)
        assertEquals(listOf("HC-05", "00:11:22:33:44:01"), listOf(R.id.device_name, R.id.device_serial_number).map {
            row(screen, 0).findViewById<TextView>(it).text.toString() })
        assertEquals("HC-06", row(screen, 1).findViewById<TextView>(R.id.device_name).text.toString())

        row(screen, 1).findViewById<View>(R.id.connect_device).performClick()
        assertEquals("Connecting", latestAlert().title())
        await { SocketObject.listenSocket != null }
        shadowOf(SocketObject.listenSocket).deviceConnected(b)
        assertTrue(SocketObject.btSocket!!.isConnected)

        aclConnected(screen, b)
        next<FunctionalityList>(screen)
    }

    @Test
    fun moduleThatNeverConnectsBackStillCountsAsConnected() {
        val b = device("00:11:22:33:44:02", "HC-06")
        shadowOf(b).setUuids(arrayOf(ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")))
        shadowOf(b).setFetchUuidsWithSdpResult(true)
        val screen = list(b)
        row(screen, 0).findViewById<View>(R.id.connect_device).performClick()
        val connecting = latestAlert()
        await { !connecting.isShowing }
        assertTrue(SocketObject.btSocket!!.isConnected)
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun deviceWithoutUuidsFailsAndStays() {
        val a = device("00:11:22:33:44:01", "HC-05")
        shadowOf(a).setFetchUuidsWithSdpResult(true)
        val screen = list(a)
        row(screen, 0).findViewById<View>(R.id.connect_device).performClick()
        await { ShadowToast.getTextOfLatestToast() == "Connection failed.Please check bluetooth settings" }
        aclConnected(screen, a)
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
