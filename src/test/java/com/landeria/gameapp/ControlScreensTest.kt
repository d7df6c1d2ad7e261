package com.landeria.gameapp

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorManager
import android.speech.RecognizerIntent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.warkiz.widget.IndicatorSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

class ControlScreensTest : AppTest() {

    @Test
    fun arrowKeysSendTheirLetters() {
        val module = connectModule()
        val screen = tile<SendAlphabetsToArduino>(0)
        for (id in listOf(R.id.right, R.id.left, R.id.forward, R.id.backward, R.id.headlights, R.id.headlights_off,
                R.id.anti_clockwise, R.id.centreImage, R.id.clockwise)) {
            screen.findViewById<View>(id).performClick()
        }
        assertEquals("RLFBHOASC", module.received())
    }

    @Test
    fun withoutSocketControlsHideAndTheMessageShows() {
        val keys = tile<SendAlphabetsToArduino>(0)
        assertEquals(View.GONE, keys.findViewById<View>(R.id.constraint_layout).visibility)
        assertEquals(View.VISIBLE, keys.findViewById<View>(R.id.textView).visibility)
        val terminal = tile<SendDataToArduino>(1)
        assertEquals(View.GONE, terminal.findViewById<View>(R.id.sendData).visibility)
        assertEquals(View.GONE, terminal.findViewById<View>(R.id.sendDataButton).visibility)
        assertEquals(View.VISIBLE, terminal.findViewById<View>(R.id.textView2).visibility)
    }

    @Test
    fun withoutSocketBluetoothOffOrLinkLostStillAlerts() {
        val screens = listOf({ tile<SendAlphabetsToArduino>(0) }, { tile<SendDataToArduino>(1) },
            { tile<AccelerometerActivity>(2) }, { tile<DeviceListActivity>(3) }, { tile<SpeechToText>(4) },
            { tile<SendMultipleValues>(5) })
        val lost = listOf(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF),
            Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:11:22:33:44:01", "HC-05")))
        for (open in screens) for (broadcast in lost) {
            val screen = open()
            screen.sendBroadcast(broadcast)
            idle()
            assertEquals("${screen.javaClass.simpleName} ${broadcast.action}", "Device disconnected", latestAlert().title())
        }
    }

    private fun rows(screen: Activity, list: Int): List<String> {
        wait100()
        val view = screen.findViewById<RecyclerView>(list)
        return (0 until view.childCount).map { (view.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun terminalSendsTrimmedTextAndListsWhatComesBack() {
        val module = connectModule()
        val screen = tile<SendDataToArduino>(1)
        val field = screen.findViewById<EditText>(R.id.sendData)
        field.setText("  hello ")
        screen.findViewById<View>(R.id.sendDataButton).performClick()
        assertEquals("hello", module.received())
        assertEquals("", field.text.toString())
        assertEquals(listOf("hello"), rows(screen, R.id.sendList))

        val heard = mutableListOf<String>()
        LocalBroadcastManager.getInstance(screen).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                heard.add(intent.getStringExtra("message")!!)
            }
        }, IntentFilter("incoming_message"))
        for (sent in listOf("pong", "\r")) {
            module.inputStreamFeeder.write(sent.toByteArray())
            await { heard.lastOrNull() == sent }
        }
        assertEquals(listOf("pong"), rows(screen, R.id.receiveList))
    }

    @Test
    fun closedTerminalListsNothingMore() {
        connectModule()
        val home = launch<FunctionalityList>()
        shadowOf(home.findViewById<GridView>(R.id.gridView)).performItemClick(1)
        val terminal = Robolectric.buildActivity(SendDataToArduino::class.java, shadowOf(home).nextStartedActivity).setup()
        terminal.destroy()
        LocalBroadcastManager.getInstance(home).sendBroadcast(Intent("incoming_message").putExtra("message", "pong"))
        idle()
        assertEquals(0, terminal.get().mReceiveAdapter!!.itemCount)
    }

    @Test
    fun tiltSendsItsLetterAndTurnsThatArrowRed() {
        val sensors = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).addSensor(accelerometer)
        val module = connectModule()
        val screen = tile<AccelerometerActivity>(2)
        val drawn = { id: Int -> shadowOf(screen.findViewById<ImageView>(id).drawable).createdFromResId }
        val tilts = listOf(-7f to 2f, 7f to 2f, 1f to -7f, 1f to 7f, 0.1f to 0.4f, 0.4f to 0.1f)
        for ((x, y) in tilts) {
            shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(x, y, 9.8f)).build())
            if (x == -7f) assertEquals(R.drawable.ic_keyboard_arrow_right_red_24dp, drawn(R.id.right))
            if (x == 0.1f) assertEquals(R.drawable.ic_pause_circle_filled_red_24dp, drawn(R.id.centreImage))
        }
        assertEquals("RLFBSS", module.received())
    }

    @Test
    fun homeDeviceTogglesSendUpperOnLowerOff() {
        val module = connectModule()
        val screen = tile<DeviceListActivity>(3)
        val device3 = screen.findViewById<View>(R.id.device3_toggle)
        device3.performClick()
        assertEquals(R.drawable.item_green_background, shadowOf(device3.background).createdFromResId)
        device3.performClick()
        assertEquals(R.drawable.item_red_background, shadowOf(device3.background).createdFromResId)
        screen.findViewById<View>(R.id.deviceAll_toggle).performClick()
        assertEquals("DdA", module.received())
    }

    @Test
    fun spokenPhraseIsShownAndSent() {
        val module = connectModule()
        val screen = tile<SpeechToText>(4)
        screen.findViewById<View>(R.id.speak).performClick()
        val asked = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.action)
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL))
        shadowOf(screen).receiveResult(asked, Activity.RESULT_CANCELED, null)
        assertEquals("", module.received())
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("lights on", "light son")))
        assertEquals("lights on", module.received())
        assertEquals("lights on", screen.findViewById<TextView>(R.id.spoken_text).text.toString())
    }

    private fun touch(view: View, action: Int, x: Float = 0f) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0f, 0))

    @Test
    fun roboticArmResendsBarsAndDriveLetter() {
        val module = connectModule()
        val screen = tile<SendMultipleValues>(5)
        assertEquals("90,90,90,90S", module.received())

        val base = screen.findViewById<IndicatorSeekBar>(R.id.sb_servo_base)
        val x = base.paddingLeft + (base.width - base.paddingLeft - base.paddingRight) * 120f / 180
        touch(base, MotionEvent.ACTION_DOWN, x)
        touch(base, MotionEvent.ACTION_UP, x)
        assertEquals("Servo Base Value : 120", screen.findViewById<TextView>(R.id.servo_base_value).text)
        wait100()
        assertEquals("120,90,90,90S", module.received())

        val forward = screen.findViewById<View>(R.id.btnF)
        touch(forward, MotionEvent.ACTION_DOWN)
        wait100()
        assertEquals("120,90,90,90F", module.received())
        touch(forward, MotionEvent.ACTION_UP)
        wait100()
        assertEquals("120,90,90,90S", module.received())
    }

    @Test
    fun bluetoothOffRaisesTheAlertAndReconnectRestarts() {
        connectModule()
        val screen = tile<SendDataToArduino>(1)
        shadowOf(adapter).setEnabled(false)
        screen.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        idle()
        assertFalse(SocketObject.btSocket!!.isConnected)
        val alert = latestAlert()
        assertEquals("Device disconnected", alert.title())
        alert.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(adapter.isEnabled)
        next<MainActivity>(screen)
        assertTrue(screen.isFinishing)
    }
}
