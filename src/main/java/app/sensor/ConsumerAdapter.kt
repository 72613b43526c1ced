package app.sensor

import io.reactivex.rxjava3.functions.Consumer

/** An Rx consumer calling [fn]: kind 0 for values, kind 1 for errors. */
class ConsumerAdapter(private val fn: (Any?) -> Any?, private val kind: Int) : Consumer<Any> {
    override fun accept(t: Any) {
        fn(t)
    }
}
