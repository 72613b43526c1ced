package app.url

import com.example.changehost.internal.core.data.AppConfiguration
import config.UrlConfigFactory
import io.reactivex.rxjava3.functions.Function

/** Step 0 trims the saved url; step 1 puts it as the configuration's link (the current one when empty). */
@Suppress("UNCHECKED_CAST")
class SavedUrlStep<R : Any>(private val factory: UrlConfigFactory, private val step: Int) : Function<Any, R> {
    override fun apply(t: Any): R = when (step) {
        0 -> (t as String).trim()
        else -> factory.appConfiguration.let { if ((t as String).isEmpty()) it else it.copy(link = t) }
    } as R
}
