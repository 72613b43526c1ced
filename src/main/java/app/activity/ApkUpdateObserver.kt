package app.activity

import androidx.lifecycle.Observer
import com.example.changehost.activity.MainActivity
import com.example.changehost.internal.core.data.AppConfiguration
import domains.DefaultDomains
import app.notify.NotificationParams
import update.UpdateChecker
import app.util.AppHelpers

class ApkUpdateObserver(private val activity: MainActivity) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val param = value as AppConfiguration?
        val channelId = "YOUR_UPDATE_TOKEN"
        val initializer = ActivityInitializer(activity, 1)
        val channel =
            UpdateChecker(channelId, NotificationParams(11, initializer))
        val list = DefaultDomains.ALL.toList()
        val params = MainActivity.buildParams(channelId, param)
        if (AppHelpers.isNotFromPlayStore(activity) &&
            (param?.link.isNullOrEmpty())
        ) {
            channel.checkForUpdate(activity, list, params)
        } else {
            initializer.invoke()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other !is ApkUpdateObserver) return false
        return other.activity == activity
    }

    override fun hashCode(): Int {
        return activity.hashCode()
    }
}
