/*
 * Turns a FunnelAction into a GET URL string ending in font.png, with its details in query
 * parameters. The base URL comes from a decoded address when ysLogic is set, or otherwise from
 * subdomain plus host. Query parameters are then added for the action type, project, UTC time,
 * user identifiers, host and affdata. Settings and cookies are read from Funnel's fields, and an
 * empty string is returned when no base URL can be made.
 */
package app.funnel

import app.util.DeviceInfo
import com.example.changehost.internal.funnel.actions.EActionType
import com.example.changehost.internal.funnel.actions.FunnelAction
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.net.HttpCookie
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TrackingRequestBuilder : Function1<FunnelAction, String> {
    override fun invoke(action: FunnelAction): String {
        // Without a host, no URL is built, even in the ysLogic branch, which does not otherwise
        // use the host.
        val host = Funnel.host ?: return ""
        val base: HttpUrl.Builder? = when {
            Funnel.ysLogic -> {
                val address = DeviceInfo.decode("YUhSMGNITTZMeTloTG5SeVlXTnJhSFZpTG01bGRBPT0K")
                val url: HttpUrl? = try {
                    // If the decoded address is not a valid http or https URL, the builder is null
                    // and the result is "".
                    address.toHttpUrl()
                } catch (e: IllegalArgumentException) {
                    null
                }
                url?.newBuilder()?.apply { addPathSegment("font.png") }
            }

            // Outside the YS logic a subdomain is required. The host becomes subdomain.host, so "a"
            // and "b.com" give "a.b.com".
            Funnel.subdomain != null -> {
                val url: HttpUrl? = try {
                    "https://$host".toHttpUrl()
                } catch (e: IllegalArgumentException) {
                    null
                }
                url?.newBuilder()?.apply {
                    host("${Funnel.subdomain}.$host")
                    addPathSegment("font.png")
                }
            }

            else -> null
        }
        // The else branch gives null when neither ysLogic nor a subdomain is set, so the result is
        // "".
        val builder = base ?: return ""
        when (action.getActionType()) {
            EActionType.INSTALL_APP -> {
                builder.addQueryParameter("action", "tracking")
                builder.addQueryParameter("tag", "app_install")
            }

            EActionType.FIRST_OPEN -> {
                builder.addQueryParameter("action", "tracking")
                builder.addQueryParameter("tag", "app_first_open")
            }

            EActionType.PUSH_STATUS -> {
                val params = JsonObject()
                // Without a pushStatusCheck, the value reported is 0.
                val allowed = Funnel.pushStatusCheck?.let { it.invoke() as Boolean } ?: false
                params.add("app_push_enabled", JsonPrimitive(if (allowed) 1 else 0))
                builder.addQueryParameter("action", "tracking")
                // Push status sends an info JSON such as {"app_push_enabled":1} instead of a tag.
                builder.addQueryParameter("info", params.toString())
            }

            EActionType.PAUSE_APP -> {
                builder.addQueryParameter("action", "tracking")
                builder.addQueryParameter("tag", "app_close")
            }

            EActionType.RESUME_APP -> {
                builder.addQueryParameter("action", "tracking")
                builder.addQueryParameter("tag", "app_open")
            }

            else -> Unit
        }
        Funnel.projectName?.let {
            builder.addQueryParameter("project", it)
        }
        val stamp: String? = try {
            val tz = TimeZone.getTimeZone("UTC")
            val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            fmt.timeZone = tz
            // The time is formatted in UTC, so an action time of 0 gives "1970-01-01T00:00:00".
            fmt.format(Date(action.getTime()))
        } catch (e: Exception) {
            // If formatting fails, action_at is left out rather than failing the whole URL.
            null
        }
        stamp?.let { builder.addQueryParameter("action_at", it) }
        // For the YS logic, refcode comes from the config and uuid from Funnel.uuid. Otherwise both
        // come from cookies.
        if (Funnel.ysLogic) {
            Funnel.appConfig?.ref?.let { builder.addQueryParameter("refcode", it) }
            val cookies = Funnel.cookieSupplier?.invoke()
            val cookieId = (cookies as List<HttpCookie>?)?.firstOrNull { it.name == "uyd" }?.value
            // An empty uyd cookie or one equal to "0" counts as no user, and user_id is left out.
            val userId = if (cookieId.isNullOrEmpty() || cookieId == "0") null else cookieId
            userId?.let { builder.addQueryParameter("user_id", it) }
            Funnel.uuid?.let { builder.addQueryParameter("uuid", it) }
        } else {
            val refCookies = Funnel.cookieSupplier?.invoke()
            (refCookies as List<HttpCookie>?)?.firstOrNull { it.name == "refCode" }?.value?.let {
                builder.addQueryParameter(
                    "refcode",
                    it
                )
            }
            // The cookie supplier is called again here, so each lookup reads a fresh cookie list.
            val userCookies = Funnel.cookieSupplier?.invoke()
            val userIdCookie = (userCookies as List<HttpCookie>?)?.firstOrNull { it.name == "userId" }?.value
            val resolvedUser = if (userIdCookie.isNullOrEmpty() || userIdCookie == "0") null else userIdCookie
            // A real userId cookie is sent as user_id. The config uuid is sent only when there is
            // no such cookie.
            if (resolvedUser != null) {
                builder.addQueryParameter("user_id", resolvedUser)
            } else {
                Funnel.appConfig?.uuid?.let { builder.addQueryParameter("uuid", it) }
            }
        }
        // This is the bare host, without the subdomain prefix used in the URL.
        builder.addQueryParameter("host", host)
        // Each affdata entry becomes its own parameter, so key "src" with value "x" gives
        // affdata[src]=x.
        Funnel.appConfig?.affdata?.forEach { (k, v) ->
            builder.addQueryParameter("affdata[$k]", v)
        }
        // HttpUrl percent-encodes the query values, including the JSON in info.
        return builder.build().toString()
    }
}
