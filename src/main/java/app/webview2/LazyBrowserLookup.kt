/*
 * Defers one of several lookups against a BridgeWebViewClient until invoked, with which choosing
 * the branch and the Any? result left for the caller to cast. Branch 1 finds the browser package
 * to open links with, favouring browsers that expose a Custom Tabs service and, among them, the
 * default browser and then the Chrome builds; the last branch turns a page that never responded
 * into a TimeoutException.
 */
package app.webview2

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import app.customtabs.CustomTabsHelper
import app.config2.LogoutRequest
import app.util.CompatUtils
import java.util.concurrent.TimeoutException

internal class LazyBrowserLookup(
    private val bridgeWebViewClient: BridgeWebViewClient,
    private val which: Int
) : () -> Any? {

    override fun invoke(): Any? {
        return when (which) {
            0 -> {
                var helper: CustomTabsHelper? = null
                // Any failure while constructing the helper is swallowed, so branch 0 yields null
                // instead of throwing.
                try {
                    helper = CustomTabsHelper(bridgeWebViewClient.activity)
                } catch (e: Exception) {
                }
                helper
            }
            1 -> {
                val chromePackages = listOf(
                    "com.android.chrome",
                    "com.google.android.apps.chrome",
                    "com.android.chrome.beta",
                    "com.android.chrome.dev"
                )
                val context: Context = bridgeWebViewClient.activity
                // A plain https VIEW intent probes which apps handle web links; the address itself
                // is never opened.
                val intent = Intent("android.intent.action.VIEW", Uri.parse("https://example.com"))
                val defaultPackage = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.packageName
                var result: String? = null
                // MATCH_ALL is passed only from Android M up; older versions query with no flags.
                val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PackageManager.MATCH_ALL else 0
                val resolved = context.packageManager.queryIntentActivities(intent, flags)
                // With no web handlers at all, the result stays null.
                if (resolved.isNotEmpty()) {
                    // Browsers that also offer a Custom Tabs service are preferred
                    val withService = ArrayList<String>()
                    val withoutService = ArrayList<String>()
                    for (info in resolved) {
                        val serviceIntent = Intent()
                        serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
                        serviceIntent.setPackage(info.activityInfo.packageName)
                        // A browser counts as Custom Tabs capable when its own package resolves
                        // the Custom Tabs service action.
                        val service = context.packageManager.resolveService(serviceIntent, 0)
                        val packageName = info.activityInfo.packageName
                        if (service != null) {
                            withService.add(packageName)
                            continue
                        }
                        withoutService.add(packageName)
                    }
                    // Preference order is the default browser, if any, then the four Chrome
                    // package names; browsers with the service are tried first, and those without
                    // it only when that attempt returns null.
                    val preferred = ArrayList<String>()
                    if (defaultPackage != null) {
                        preferred.add(defaultPackage)
                    }
                    preferred.addAll(chromePackages)
                    result = CompatUtils.findPreferredPackage(withService, preferred, defaultPackage)
                    if (result == null) {
                        result = CompatUtils.findPreferredPackage(withoutService, preferred, defaultPackage)
                    }
                }
                result
            }
            2 -> LogoutRequest(bridgeWebViewClient.appConfiguration)
            3 -> bridgeWebViewClient.activity.intent.getStringExtra("APP_PACKAGE_NAME")
            else -> {
                if (bridgeWebViewClient.pageResponded) {
                    Unit
                } else throw TimeoutException("WebView do not response")
            }
        }
    }

}
