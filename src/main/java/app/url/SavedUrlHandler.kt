package app.url

import config.UrlConfigFactory
import io.reactivex.rxjava3.functions.Function
import app.util.AppHelpers

/** The saved url, kept only when it is a valid url. */
class SavedUrlHandler(private val factory: UrlConfigFactory) : Function<String, String> {
    override fun apply(t: String): String = if (AppHelpers.isWebUrl(t)) t else ""
}
