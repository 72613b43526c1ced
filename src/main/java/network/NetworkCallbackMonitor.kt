/*
 * Publishes the network state as LiveData. When it becomes active, it sets the current state from
 * activeNetworkInfo, then follows default-network callbacks until it is inactive.
 */
package network

import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData

/** The network state from ConnectivityManager's default network callback (API 24 and up). */
class NetworkCallbackMonitor(private val manager: ConnectivityManager) : LiveData<NetworkState>() {
    private val callback = object : ConnectivityManager.NetworkCallback() {
        // The callbacks arrive off the main thread, so they must use postValue; setValue would
        // throw there.
        override fun onAvailable(network: Network) = postValue(NetworkAvailable)

        override fun onLost(network: Network) = postValue(NetworkLost)

        override fun onUnavailable() = postValue(NetworkUnavailable)
    }

    override fun onActive() {
        // An initial value is needed because, with no network, registering brings no immediate
        // callback.
        value = if (manager.activeNetworkInfo?.isConnected == true) NetworkAvailable else NetworkUnavailable
        manager.registerDefaultNetworkCallback(callback)
    }

    override fun onInactive() {
        manager.unregisterNetworkCallback(callback)
    }
}
