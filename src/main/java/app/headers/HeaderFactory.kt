package app.headers

import com.example.changehost.internal.core.data.AppConfiguration

object HeaderFactory {
    /** A YS page's headers: the push token and the name of the app it opens for (the app's own without one). */
    fun create(config: AppConfiguration, packageName: String?): HashMap<String, String> = hashMapOf(
        "x-app-token-id" to (config.fireBaseToken ?: ""),
        "x-app-name" to (packageName ?: config.applicationId)
    )
}
