package functions

import com.google.gson.JsonObject
import io.reactivex.rxjava3.functions.Function

class MapFunction(private val kind: Int) : Function<Any, Any> {

    override fun apply(t: Any): Any = when (kind) {
        // The observed api app config to the url of the page ErrorActivity shows.
        22 -> (t as JsonObject).get("url")?.takeUnless { it.isJsonNull }?.asString ?: ""
        else -> throw IllegalArgumentException("MapFunction kind $kind")
    }
}
