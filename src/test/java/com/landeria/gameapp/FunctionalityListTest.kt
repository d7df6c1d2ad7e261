package com.landeria.gameapp

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.net.Uri
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class FunctionalityListTest : AppTest() {

    @Test
    fun sixTilesOpenTheirScreens() {
        val home = launch<FunctionalityList>()
        val grid = home.findViewById<GridView>(R.id.gridView)
        val names = listOf(R.string.arrow_keys, R.string.terminal, R.string.accelerometer, R.string.home_devices_control,
            R.string.voice_control, R.string.robotic_arm)
        val icons = listOf(R.drawable.ic_movement, R.drawable.ic_terminal, R.drawable.ic_compass,
            R.drawable.ic_sliders_console_circular_button, R.drawable.ic_microphone, R.drawable.ic_ratio)
        val screens = listOf(SendAlphabetsToArduino::class, SendDataToArduino::class, AccelerometerActivity::class,
            DeviceListActivity::class, SpeechToText::class, SendMultipleValues::class)
        assertEquals(6, grid.adapter.count)
        for (i in 0..5) {
            val tile = grid.adapter.getView(i, null, grid)
            assertEquals(home.getString(names[i]), tile.findViewById<TextView>(R.id.text_view).text)
            assertEquals(icons[i], shadowOf(tile.findViewById<ImageView>(R.id.imageView).drawable).createdFromResId)
            shadowOf(grid).performItemClick(i)
            assertEquals(screens[i].java.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun contactUsOpensTheAddress() {
        val home = launch<FunctionalityList>()
        shadowOf(home).clickMenuItem(R.id.contact_us)
        val view = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("http://contact-us.example/"), view.data)
    }

    @Test
    fun firstBackOnlyWarns() {
        val home = launch<FunctionalityList>()
        home.onBackPressed()
        assertEquals("Press BACK again to exit app", ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
    }

    @Test
    fun disconnectRequestAndDisconnectRaiseTheAlert() {
        for (action in listOf(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED, BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            connectModule()
            val home = launch<FunctionalityList>()
            home.sendBroadcast(Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:11:22:33:44:01", "HC-05")))
            idle()
            assertFalse(action, SocketObject.btSocket!!.isConnected)
            assertEquals(action, "Device disconnected", latestAlert().title())
        }
    }

    @Test
    fun closedHomeIgnoresLaterDisconnects() {
        connectModule()
        val home = Robolectric.buildActivity(FunctionalityList::class.java).setup()
        home.destroy()
        home.get().sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:11:22:33:44:01", "HC-05")))
        idle()
        assertTrue(SocketObject.btSocket!!.isConnected)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
