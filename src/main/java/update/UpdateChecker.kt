package update

import android.app.Activity
import app.notify.UpdateFinishedListener
import app.update.AppUpdater
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import network.sharedHttpClient
import org.json.JSONObject

/**
 * Asks the domains in turn whether an update is offered (check-update with the params as query
 * parameters, answer {"update": true, "force": false}); downloads it if so, else hands over to [listener].
 */
class UpdateChecker(val token: String, private val listener: UpdateFinishedListener) {
    fun checkForUpdate(activity: Activity, domains: List<String>, params: Map<String, String>?) {
        Thread {
            val answer = domains.firstNotNullOfOrNull { check(it, params) }
            if (answer != null && answer.optBoolean("update")) {
                AppUpdater(domains, params, listener).downloadApk(activity, answer.optBoolean("force"))
            } else {
                listener.onUpdateFinished()
            }
        }.start()
    }

    private fun check(domain: String, params: Map<String, String>?): JSONObject? = try {
        val url = if (domain.startsWith("http://") || domain.startsWith("https://")) domain else "https://$domain"
        val builder = url.toHttpUrl().newBuilder()
            .addPathSegment("check-update")
        params?.forEach { (k, v) -> builder.addQueryParameter(k, v) }
        sharedHttpClient.newCall(Request.Builder().url(builder.build()).build()).execute().use {
            if (it.isSuccessful) JSONObject(it.body!!.string()) else null
        }
    } catch (e: Exception) {
        null
    }
}
