package app.mapping

import app.callback.CallbackPayload
import com.google.gson.Gson
import io.reactivex.rxjava3.functions.Function

/** Kind 24: a buffer of accelerometer readings becomes their JSON text, e.g. [[0.0,9.8,0.0],...]. */
class ValueMapper(private val kind: Int) : Function<List<List<Float>>, CallbackPayload> {
    override fun apply(t: List<List<Float>>): CallbackPayload = CallbackPayload(Gson().toJson(t))
}
