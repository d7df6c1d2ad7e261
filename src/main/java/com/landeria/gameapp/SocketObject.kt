/*
 * Holds the listening server socket and the connected client socket as process-wide shared state.
 */
package com.landeria.gameapp

import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket

class SocketObject {
    companion object{
        var listenSocket: BluetoothServerSocket? = null
        var btSocket: BluetoothSocket? = null
    }
}
