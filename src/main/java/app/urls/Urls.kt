package app.urls

/** Links the page itself can load: http and https. */
fun isSupportedUrl(url: String): Boolean = url.startsWith("http://") || url.startsWith("https://")
