package rx

import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

/** Kinds 3 and 4 map a value through block, kind 5 consumes it. */
class CallbackWrapper(private val block: (Any) -> Any, private val kind: Int) :
    Function<Any, Any>, Consumer<Any> {

    override fun apply(t: Any): Any = when (kind) {
        3, 4 -> block(t)
        else -> throw UnsupportedOperationException("kind $kind")
    }

    override fun accept(t: Any) {
        block(t)
    }
}
