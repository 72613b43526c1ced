/*
 * Lets one Kotlin lambda act in Rx as a mapper or as a consumer. The kind decides which of these
 * roles are allowed, and a consumer drops the lambda's result.
 */
package app.di.modules

import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

/** A Kotlin function handed to Rx as a Function or a Consumer. */
class FunctionAdapter(private val block: Any, private val kind: Int) : Function<Any, Any>, Consumer<Any> {

    @Suppress("UNCHECKED_CAST")
    override fun apply(t: Any): Any = when (kind) {
        // Kinds 3, 5 and 6 may map; any other kind throws.
        3, 5, 6 -> (block as (Any) -> Any).invoke(t)
        else -> throw IllegalArgumentException("FunctionAdapter kind $kind")
    }

    @Suppress("UNCHECKED_CAST")
    override fun accept(t: Any) {
        when (kind) {
            // Only kinds 5 and 6 may consume, so a kind 3 instance used as a Consumer throws.
            5, 6 -> (block as (Any) -> Any).invoke(t)
            else -> throw IllegalArgumentException("FunctionAdapter kind $kind")
        }
    }
}
