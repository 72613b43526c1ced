package app.funnel

import app.util.DeviceInfo
import com.example.changehost.internal.funnel.actions.EActionType
import com.example.changehost.internal.funnel.actions.FunnelAction
import g3.v_2
import g3.w_2
import m4.o_2
import m4.p_2
import java.net.HttpCookie
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TrackingRequestBuilder : Function1<FunnelAction, String> {
    override fun invoke(action: FunnelAction): String {
        // With no host, an empty string is returned. The same happens later when no base URL can
        // be built.
        val host = Funnel.host ?: return ""
        val base: o_2? = when {
            Funnel.debugMode -> {
                val address = DeviceInfo.decode("YUhSMGNITTZMeTloTG5SeVlXTnJhSFZpTG01bGRBPT0K")
                // An address that cannot be parsed gives null instead of throwing, so the result
                // becomes empty.
                val url: p_2? = try {
                    o_2().apply { i(null, address) }.d()
                } catch (e: IllegalArgumentException) {
                    null
                }
                url?.f()?.apply { b("font.png") }
            }

            // Outside debug mode a subdomain is required. The host becomes subdomain.host, so "a"
            // and "b.com" give "a.b.com".
            Funnel.subdomain != null -> {
                val url: p_2? = try {
                    o_2().apply { i(null, "https://$host") }.d()
                } catch (e: IllegalArgumentException) {
                    null
                }
                url?.f()?.apply {
                    g("${Funnel.subdomain}.$host")
                    b("font.png")
                }
            }

            else -> null
        }
        val builder = base ?: return ""
        when (action.getActionType()) {
            EActionType.INSTALL_APP -> {
                builder.c("action", "tracking")
                builder.c("tag", "app_install")
            }

            EActionType.FIRST_OPEN -> {
                builder.c("action", "tracking")
                builder.c("tag", "app_first_open")
            }

            EActionType.PUSH_STATUS -> {
                val params = v_2()
                // If there is no push check, or the check returns false, 0 is sent.
                val allowed = Funnel.pushStatusCheck?.let { it.invoke() as Boolean } ?: false
                params.i.put("app_push_enabled", w_2(if (allowed) 1 else 0))
                builder.c("action", "tracking")
                builder.c("info", params.toString())
            }

            EActionType.PAUSE_APP -> {
                builder.c("action", "tracking")
                builder.c("tag", "app_close")
            }

            EActionType.RESUME_APP -> {
                builder.c("action", "tracking")
                builder.c("tag", "app_open")
            }

            else -> Unit
        }
        Funnel.projectName?.let {
            builder.c("project", it)
        }
        // Formats in UTC with no zone suffix, so time 0 gives 1970-01-01T00:00:00. On failure,
        // action_at is left out.
        val stamp: String? = try {
            val tz = TimeZone.getTimeZone("UTC")
            val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            fmt.timeZone = tz
            fmt.format(Date(action.getTime()))
        } catch (e: Exception) {
            null
        }
        stamp?.let { builder.c("action_at", it) }
        // In debug mode, refcode comes from the config and uuid from Funnel.uuid. Otherwise both
        // come from cookies.
        if (Funnel.debugMode) {
            Funnel.appConfig?.ref?.let { builder.c("refcode", it) }
            val cookie = Funnel.cookieSupplier?.invoke()
            val cookieId = (cookie as List<HttpCookie>?)?.firstOrNull { it.name == "uyd" }?.value
            // An empty cookie value or "0" counts as no user.
            val userId = if (cookieId.isNullOrEmpty() || cookieId == "0") null else cookieId
            userId?.let { builder.c("user_id", it) }
            Funnel.uuid?.let { builder.c("uuid", it) }
        } else {
            val refCookie = Funnel.cookieSupplier?.invoke()
            (refCookie as List<HttpCookie>?)?.firstOrNull { it.name == "refCode" }?.value?.let {
                builder.c(
                    "refcode",
                    it
                )
            }
            val userCook = Funnel.cookieSupplier?.invoke()
            val userIdC = (userCook as List<HttpCookie>?)?.firstOrNull { it.name == "userId" }?.value
            val resolvedUser = if (userIdC.isNullOrEmpty() || userIdC == "0") null else userIdC
            // The config uuid is sent only when no usable userId cookie exists.
            if (resolvedUser != null) {
                builder.c("user_id", resolvedUser)
            } else {
                Funnel.appConfig?.getUuid()?.let { builder.c("uuid", it) }
            }
        }
        builder.c("host", host)
        Funnel.appConfig?.getAffdata()?.forEach { (k, v) ->
            builder.c("affdata[$k]", v)
        }
        return builder.d().i
    }
}
