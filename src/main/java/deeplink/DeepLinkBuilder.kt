package deeplink

import android.net.Uri
import com.example.changehost.internal.core.data.AppConfiguration

/** A deep link's path and query put on the configured site. */
object DeepLinkBuilder {
    fun buildUrl(base: Uri, link: Uri, appConfiguration: AppConfiguration, deviceId: String): String =
        base.buildUpon()
            .encodedPath(link.encodedPath)
            .encodedQuery(link.encodedQuery)
            .build()
            .toString()
}
