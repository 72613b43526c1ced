package events

import android.webkit.CookieManager
import app.core.ClientInfo
import app.identity.GuidRequestBuilder
import app.identity.Request
import com.example.changehost.internal.core.data.AppConfiguration
import projects.YsProject

/**
 * Kind 1: turns (url, push token, ads id) into a [Request], the user id read from the url's "uyd"
 * cookie ("" or "0" meaning none), and sends the guid request for it when due.
 */
class EventRequest(
    val project: YsProject,
    val configuration: AppConfiguration,
    val ysId: String,
    val kind: Int
) : (Any) -> Any {
    override fun invoke(obj: Any): Any {
        val (url, token, guid) = obj as Triple<*, *, *>
        val cookies = CookieManager.getInstance().getCookie(url as String).orEmpty()
        val uyd = cookies.split(";").map { it.trim().split("=", limit = 2) }
            .firstOrNull { it[0] == "uyd" }?.getOrNull(1)
        val userId = if (uyd.isNullOrEmpty() || uyd == "0") "" else uyd
        val request = Request(userId, guid as String, token as String)
        return GuidRequestBuilder(ClientInfo(project.id), configuration).invoke(request)
    }
}
