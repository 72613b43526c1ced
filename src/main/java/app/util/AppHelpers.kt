package app.util

import android.content.Context
import android.webkit.URLUtil

/** The app's small helpers: url checks and the cached device id. */
object AppHelpers {
    /** The android id once BaseUrlProvider has read it. */
    @JvmField
    var androidId: String = ""

    /** An update check is made only for apps not installed from Google Play. */
    @JvmStatic
    fun isNotFromPlayStore(context: Context): Boolean =
        context.packageManager.getInstallerPackageName(context.packageName) != "com.android.vending"

    /** A url with an http(s) scheme and a host. */
    @JvmStatic
    fun isWebUrl(url: String?): Boolean = url != null && URLUtil.isNetworkUrl(url) && android.net.Uri.parse(url).host.isNullOrEmpty().not()

    /** The string, or null when it is null or blank. */
    @JvmStatic
    fun nonBlankOrNull(value: String?): String? = value?.takeUnless { it.isBlank() }
}
