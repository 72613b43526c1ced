package app.headers

import app.storage.YsStore
import com.example.changehost.internal.core.data.AppConfiguration

object HeaderFactory {
    /** A YS page's headers: the app, its push token, the package it opens for and the YS user id. */
    fun create(config: AppConfiguration, packageName: String?): HashMap<String, String> = hashMapOf(
        "x-app-name" to config.applicationId,
        "x-app-token-id" to (config.fireBaseToken ?: ""),
        "x-app-package" to packageName.orEmpty(),
        "x-user-id" to (YsStore.prefResult?.getString("ys_store_user_id", null) ?: "")
    )
}
