/*
 * Reacts to LiveData changes for MainActivity in one of two ways, chosen by the type integer. Type
 * 0 switches between the splash and the main fragment as network state changes. Any other type
 * forwards URL values into the tracking URL stream.
 */
package app.activity

import androidx.lifecycle.Observer
import com.example.changehost.activity.MainActivity
import network.NetworkLost
import network.NetworkState
import network.NetworkUnavailable
import tracking.TrackingManager

class ActivityObserver(private val activity: MainActivity, private val type: Int) :
    Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (type) {
            0 -> {
                // A null state or any state other than unavailable or lost falls to
                // replaceFragment.
                val state = value as NetworkState?
                when (state) {
                    is NetworkUnavailable, is NetworkLost -> activity.showSplash()
                    else -> activity.replaceFragment()
                }
            }

            else -> {
                val url = value as String?
                if (url != null && activity.navigator != null) {
                    TrackingManager.urlSubject.onNext(url)
                }
            }
        }
    }
}
