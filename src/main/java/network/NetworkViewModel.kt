package network

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

/** Keeps the activity's network monitor across configuration changes. */
class NetworkViewModel : ViewModel() {
    var monitor: LiveData<NetworkState>? = null
}
