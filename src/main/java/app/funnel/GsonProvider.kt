package app.funnel

import com.google.gson.Gson

object GsonProvider : Function0<Gson> {
    /**
     * Returns a new Gson on each call, so no instance is shared.
     */
    override fun invoke(): Gson = Gson()
}
