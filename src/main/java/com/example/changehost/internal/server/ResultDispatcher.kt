package com.example.changehost.internal.server

import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

/**
 * A Kotlin function used as an Rx callback: kinds 23 and 26 map (26 from the error), 24 and 25
 * consume.
 */
class ResultDispatcher(function: Function1<*, Any?>, private val kind: Int) :
    Function<Any, Any>, Consumer<Any> {
    @Suppress("UNCHECKED_CAST")
    private val function = function as (Any?) -> Any?

    override fun apply(t: Any): Any = function(t)!!

    override fun accept(t: Any) {
        function(t)
    }
}
