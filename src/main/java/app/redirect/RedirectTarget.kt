package app.redirect

/** The social login receiver's original scheme and host, kept before it is rewritten to "social". */
object RedirectTarget {
    var scheme: String? = null
    var host: String? = null
}
