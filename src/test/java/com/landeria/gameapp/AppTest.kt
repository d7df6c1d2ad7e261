package com.landeria.gameapp

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.os.Looper
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothSocket
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The host's part for every test: Bluetooth on and allowed, the app's process-wide state emptied after. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val adapter: BluetoothAdapter get() = BluetoothAdapter.getDefaultAdapter()

    @Before
    fun bluetoothOn() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(adapter).setEnabled(true)
    }

    @After
    fun forget() {
        SocketObject.btSocket = null
        SocketObject.listenSocket = null
        DeviceData.deviceList.clear()
    }

    fun device(address: String, name: String): BluetoothDevice =
        adapter.getRemoteDevice(address).also { shadowOf(it).setName(name) }

    /** A new socket connected to the module, as BluetoothDeviceList leaves it; its shadow reads what the module got. */
    fun connectModule(): ShadowBluetoothSocket {
        val socket = Shadow.newInstanceOf(BluetoothSocket::class.java)
        socket.connect()
        SocketObject.btSocket = socket
        return shadowOf(socket)
    }

    fun ShadowBluetoothSocket.received(): String {
        val bytes = ByteArray(outputStreamSink.available())
        outputStreamSink.read(bytes)
        return String(bytes)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets 100 ms pass on the main looper: a timer tick, a layout pass. */
    fun wait100() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    /** Waits, running the main looper, until what the app's own threads do shows. */
    fun await(what: () -> Boolean) {
        for (i in 0..500) {
            idle()
            if (what()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    inline fun <reified T : Activity> launch(intent: Intent = Intent()): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /** Opens tile `position` of the home grid, as a user does. */
    inline fun <reified T : Activity> tile(position: Int): T {
        val home = launch<FunctionalityList>()
        shadowOf(home.findViewById<GridView>(R.id.gridView)).performItemClick(position)
        return next(home)
    }

    /** Opens the screen `from` started, as the system would. */
    inline fun <reified T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return launch(intent)
    }
}
