/*
 * Wraps a function so it can be used as an RxJava Function and as a Consumer. As a Function, the
 * mode only picks the cast applied to the result. As a Consumer, the result is dropped.
 */
package app.config2

import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.server.RequestData
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

internal class FunctionWrapper(
    private val mode: Int,
    private val function: (Any?) -> Any?
) : Function<Any, Any>, Consumer<Any> {
    override fun apply(p1: Any): Any {
        // Because of the trailing !!, apply throws NullPointerException whenever the function
        // returns null, so a null result never reaches the stream.
        return when (mode) {
            0, 1 -> function(p1) as RequestData?
            2, 4, 5, 6, 11, 13, 26 -> {
                function(p1) as ObservableSource<*>?
            }
            3, 9, 10, 12, 15, 27, 28 -> {
                function(p1) as AppConfiguration?
            }
            17, 18, 20, 21, 23, 24 -> {
                function(p1) as String?
            }
            else -> function(p1) as AppConfiguration?
        }!!
    }

    override fun accept(p1: Any) {
        function(p1)
    }
}
