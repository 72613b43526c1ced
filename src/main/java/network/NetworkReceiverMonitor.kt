/*
 * Publishes the network state as LiveData from the connectivity broadcast. It sets the current
 * state and registers the receiver while observed, and unregisters it when no longer observed.
 */
package network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.LiveData

/** The network state from the connectivity broadcast (before API 24). */
class NetworkReceiverMonitor(private val context: Context, private val manager: ConnectivityManager) :
    LiveData<NetworkState>() {
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Here a disconnected broadcast maps to NetworkLost, while no connection at activation
            // maps to NetworkUnavailable. Broadcasts run on the main thread, so setting value
            // directly is allowed.
            value = if (manager.activeNetworkInfo?.isConnected == true) NetworkAvailable else NetworkLost
        }
    }

    override fun onActive() {
        value = if (manager.activeNetworkInfo?.isConnected == true) NetworkAvailable else NetworkUnavailable
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onInactive() {
        context.unregisterReceiver(receiver)
    }
}
