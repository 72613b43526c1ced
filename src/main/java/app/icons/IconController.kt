package app.icons

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.server.WebService

/** Asks the config's domain for news and switches the launcher icon between its two aliases. */
class IconController(val context: Context, val config: AppConfiguration) {
    val api = lazy { WebService(config.domen).api }

    /** The news icon while [news] holds, the default one otherwise. */
    fun switchIcon(news: Boolean) {
        setEnabled(NEWS_ICON, news)
        setEnabled(DEFAULT_ICON, !news)
    }

    private fun setEnabled(alias: String, enabled: Boolean) {
        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, alias),
            if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    companion object {
        const val DEFAULT_ICON = "com.example.changehost.DefaultIcon"
        const val NEWS_ICON = "com.example.changehost.NewsIcon"
    }
}
