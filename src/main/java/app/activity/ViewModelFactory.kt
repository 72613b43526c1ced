/*
 * Returns a view model tied to the given activity, chosen by the type integer: 0 for network, 1
 * for domains, any other value for events. ViewModelProvider creates each class once per
 * ViewModelStore and returns the stored instance on later calls, so repeated invokes share state.
 */
package app.activity

import androidx.activity.ComponentActivity
import domains.DomainViewModel
import events.EventsViewModel
import network.NetworkViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val activity: ComponentActivity, private val type: Int) :
    () -> Any? {
    override fun invoke(): Any? {
        return when (type) {
            // Uses the activity's default factory, so the view model class needs a constructor
            // that factory can call.
            0 -> ViewModelProvider(
                activity.viewModelStore,
                activity.defaultViewModelProviderFactory
            ).get(NetworkViewModel::class.java)

            1 -> ViewModelProvider(
                activity.viewModelStore,
                activity.defaultViewModelProviderFactory
            ).get(DomainViewModel::class.java)

            else -> ViewModelProvider(
                activity.viewModelStore,
                activity.defaultViewModelProviderFactory
            ).get(EventsViewModel::class.java)
        }
    }
}
