package app.url

import android.net.Uri

/** A url with a scheme and a host, as opposed to a bare path or ref code. */
internal fun String.isFullUrl(): Boolean = Uri.parse(this).let { !it.scheme.isNullOrEmpty() && !it.host.isNullOrEmpty() }
