/*
 * Builds a new mutable header map on each call with the Firebase token, application id and the
 * device's ANDROID_ID from secure settings. A null token becomes an empty string, so the token
 * header is always present.
 */
package app.webview3

import android.app.Activity
import android.provider.Settings
import com.example.changehost.internal.core.data.AppConfiguration

class HeaderProvider(
    private val appConfig: AppConfiguration,
    private val activity: Activity
) : () -> HashMap<String, String> {

    override fun invoke(): HashMap<String, String> {
        return hashMapOf(
            "x-app-token-id" to (appConfig.fireBaseToken ?: ""),
            "x-app-name" to appConfig.applicationId,
            "x-device-id" to Settings.Secure.getString(
                activity.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        )
    }
}
