package app.activity

import androidx.activity.ComponentActivity
import domains.DomainViewModel
import events.EventsViewModel
import network.NetworkViewModel
import u4.l_2

class ViewModelFactory(private val activity: ComponentActivity, private val type: Int) :
    kotlin.jvm.functions.Function0<Any?> {
    override fun invoke(): Any? {
        return when (type) {
            0 -> l_2.q(
                NetworkViewModel::class,
                activity.viewModelStore,
                activity.defaultViewModelCreationExtras,
                u4.d_2.t(activity)
            )

            1 -> l_2.q(
                DomainViewModel::class,
                activity.viewModelStore,
                activity.defaultViewModelCreationExtras,
                u4.d_2.t(activity)
            )

            else -> l_2.q(
                EventsViewModel::class,
                activity.viewModelStore,
                activity.defaultViewModelCreationExtras,
                u4.d_2.t(activity)
            )
        }
    }
}
