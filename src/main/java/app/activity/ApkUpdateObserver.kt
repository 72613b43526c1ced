/*
 * On each configuration change, either checks for an APK update or runs the type 1 initializer
 * directly; after an update check, the same initializer is handed to the finish listener. Equality
 * is based on the activity alone.
 */
package app.activity

import androidx.lifecycle.Observer
import com.example.changehost.activity.MainActivity
import com.example.changehost.internal.core.data.AppConfiguration
import domains.DefaultDomains
import app.notify.UpdateFinishedListener
import update.UpdateChecker
import app.util.AppHelpers

class ApkUpdateObserver(private val activity: MainActivity) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val config = value as AppConfiguration?
        val updateToken = "YOUR_UPDATE_TOKEN"
        // The same initializer serves as the update-finished callback and as the direct path when
        // no check is needed.
        val initializer = ActivityInitializer(activity, 1)
        val updateChecker =
            UpdateChecker(updateToken, UpdateFinishedListener(11, initializer))
        // The check uses the built-in default domains rather than any domains carried in the
        // configuration.
        val domains = DefaultDomains.ALL.toList()
        val params = MainActivity.buildParams(updateToken, config)
        if (AppHelpers.isNotFromPlayStore(activity) &&
            (config?.link.isNullOrEmpty())
        ) {
            updateChecker.checkForUpdate(activity, domains, params)
        } else {
            initializer.invoke()
        }
    }

    override fun equals(other: Any?): Boolean {
        // Two observers for the same activity compare equal, so collections keyed by observer
        // treat them as one entry; hashCode below matches this rule.
        if (other !is ApkUpdateObserver) return false
        return other.activity == activity
    }

    override fun hashCode(): Int {
        return activity.hashCode()
    }
}
