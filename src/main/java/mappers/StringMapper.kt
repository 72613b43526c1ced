package mappers

import io.reactivex.rxjava3.functions.Function

/** Kind 23: the saved url decoded and trimmed. */
class StringMapper(private val kind: Int) : Function<String, String> {
    override fun apply(t: String): String = java.net.URLDecoder.decode(t, "UTF-8").trim()
}
