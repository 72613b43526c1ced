package com.example.changehost.push

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import app.changehost.worker.ConfigManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import network.sharedHttpClient
import okhttp3.Request

// The values MyFirebaseMessagingService builds its notifications and its config update with.

fun largeIconFactory(context: Context, resId: Int): Bitmap? = BitmapFactory.decodeResource(context.resources, resId)

fun smallIconFactory(): Int = com.example.changehost.R.drawable.app_icon

fun colorFactory(context: Context): Int = Color.TRANSPARENT

fun apiClientFactory(context: Context): ConfigManager = ConfigManager(context)

fun httpClientFactory(context: Context): ConfigRegistryClient = ConfigRegistryClient()

/** Fetches the app config named by a push's domain_get_config with the push's app_token. */
class ConfigRegistryClient {
    fun getConfigRegistry(request: Any?, domain: String?): JsonObject {
        val (_, appToken) = request as Pair<*, *>
        var url = domain ?: ""
        if (!url.startsWith("http")) url = "https://$url"
        if (!url.endsWith("/")) url += "/"
        val token = appToken as String? ?: ""
        val call = sharedHttpClient.newCall(
            Request.Builder().url(url + "get-app-config").header("X-Application-Token", token).build()
        )
        call.execute().use { response ->
            return JsonParser.parseString(response.body!!.string()).asJsonObject
        }
    }
}
