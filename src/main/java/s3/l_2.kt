package s3

import android.content.Context
import android.webkit.URLUtil

/** The app's small helpers: url checks and the cached device id. */
object l_2 {
    /** The android id once BaseUrlProvider has read it. */
    @JvmField
    var e: String = ""

    /** An update check is made only for apps not installed from Google Play. */
    @JvmStatic
    fun p(context: Context): Boolean =
        context.packageManager.getInstallerPackageName(context.packageName) != "com.android.vending"

    /** A url with an http(s) scheme and a host. */
    @JvmStatic
    fun q(url: String?): Boolean = url != null && URLUtil.isNetworkUrl(url) && android.net.Uri.parse(url).host.isNullOrEmpty().not()

    /** The string, or null when it is null or blank. */
    @JvmStatic
    fun u(value: String?): String? = value?.takeUnless { it.isBlank() }
}
