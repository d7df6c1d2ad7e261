/*
 * Shows a home grid of six control modes and opens the activity for whichever tile is tapped,
 * chosen purely by its position. Alongside that it listens for Bluetooth ACL disconnect broadcasts
 * through BluetoothBroadcastReceiver, and on a disconnect it closes the socket shared in
 * SocketObject, stops listening and shows CommonClass's alert. It also loads a banner ad, handles
 * a double-press-back exit that tears the connection down, and offers a contact entry in the
 * options menu.
 */
package com.landeria.gameapp

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class FunctionalityList : AppCompatActivity(), BluetoothBroadcastReceiver.OnBluetoothDeviceReceived.OnDisconnected {

    private lateinit var mGridView: GridView
    private var mBluetoothBroadcastReceiver: BluetoothBroadcastReceiver? = null

    /**
     * Closes the socket held in SocketObject, unregisters so this receiver fires no further
     * callbacks, then shows CommonClass's alert.
     */
    override fun onDisconnected(device: BluetoothDevice) {

        SocketObject.btSocket?.close()
        unregisterReceiver(mBluetoothBroadcastReceiver)
        CommonClass().callAlert(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_design)

        // List order defines grid positions 0 to 5 and must stay in step with the position
        // branches in the click listener below; inserting a tile here shifts every later tile onto
        // the wrong activity.
        val image: ArrayList<Data> = arrayListOf()
        image.add(Data(R.drawable.ic_movement, (getString(R.string.arrow_keys))))
        image.add(Data(R.drawable.ic_terminal, (getString(R.string.terminal))))
        image.add(Data(R.drawable.ic_compass, (getString(R.string.accelerometer))))
        image.add(Data(R.drawable.ic_sliders_console_circular_button, (getString(R.string.home_devices_control))))
        image.add(Data(R.drawable.ic_microphone, (getString(R.string.voice_control))))
        image.add(Data(R.drawable.ic_ratio, (getString(R.string.robotic_arm))))

        mGridView = findViewById(R.id.gridView)

        mBluetoothBroadcastReceiver = BluetoothBroadcastReceiver()
        // The listener is set before registering, so any disconnect broadcast delivered after
        // registration can reach onDisconnected.
        mBluetoothBroadcastReceiver!!.setDisconnectListener(this)

        val filter = IntentFilter()
        // Both a requested disconnect and a completed one are delivered to the same receiver.
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        registerReceiver(mBluetoothBroadcastReceiver, filter)

        // The Mobile Ads SDK is initialized before the banner in adMob is asked to load its
        // request.
        MobileAds.initialize(this)
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adMob).loadAd(adRequest)

        val adapter = ItemAdapter(this, image)
        mGridView.adapter = adapter
        // Position alone picks the target activity; for example, tapping the third tile (position
        // 2) starts AccelerometerActivity.
        mGridView.setOnItemClickListener { _, _, position, _ ->
            when (position) {
                0 -> {
                    val intent = Intent(this, SendAlphabetsToArduino::class.java)
                    startActivity(intent)
                }
                1 -> {
                    val intent = Intent(this, SendDataToArduino::class.java)
                    startActivity(intent)

                }
                2 -> {
                    val intent = Intent(this, AccelerometerActivity::class.java)
                    startActivity(intent)

                }
                3 -> {
                    val intent = Intent(this, DeviceListActivity::class.java)
                    startActivity(intent)
                }
                4 -> {
                    val intent = Intent(this, SpeechToText::class.java)
                    startActivity(intent)
                }
                5 -> {
                    val intent = Intent(this, SendMultipleValues::class.java)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Binds each Data entry to one grid tile, with the image resource in imageView and the name in
     * text_view. getView inflates a fresh test1 layout on every call instead of reusing
     * convertView, and getItemId uses the position as the id.
     */
    class ItemAdapter(private val context: Context, private val itemList: ArrayList<Data>) : BaseAdapter() {
        override fun getCount(): Int {
            return itemList.size
        }

        override fun getItem(position: Int): Any {
            return itemList[position]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = itemList[position]
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val mView = layoutInflater.inflate(R.layout.test1, parent, false)
            val imageView = mView.findViewById<ImageView>(R.id.imageView)
            val textView = mView.findViewById<TextView>(R.id.text_view)
            imageView.setImageResource(item.image)
            textView.text = item.name
            return mView
        }

        override fun getItemId(position: Int): Long {

            return position.toLong()
        }

        private data class ViewHolder(val textView: TextView, val imageView: ImageView, val position: Int = 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // onDisconnected may already have unregistered the receiver; unregistering again throws.
        try {
            unregisterReceiver(mBluetoothBroadcastReceiver)
        } catch (e: Exception) {
        }
    }

    /**
     * Set on the first back press and cleared again by a delayed task; only a second press while
     * it is still true exits.
     */
    var mDoubleBackPressed = false
    override fun onBackPressed() {
        if (mDoubleBackPressed) {
            // The exit path closes the shared socket, switches the Bluetooth adapter off and ends
            // the process with status 0.
            SocketObject.btSocket?.close()
            BluetoothAdapter.getDefaultAdapter().disable()
            Runtime.getRuntime().exit(0)
            super.onBackPressed()
        }
        this.mDoubleBackPressed = true
        Toast.makeText(this, "Press BACK again to exit app", Toast.LENGTH_SHORT).show()
        // Worked example: a press at t=0 sets the flag and the cleanup runs at t=2000 ms, so a
        // second press at 1500 ms exits while one at 2500 ms only shows the toast again.
        Handler().postDelayed(
            {
                this.mDoubleBackPressed = false
            },
            (2 * 1000).toLong()
        )
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Returns true for every item, so all menu selections count as handled, not only contact_us,
     * which opens the contact page in a viewer.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.contact_us) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://contact-us.example/")))
        }
        return true
    }
}
