package app.bootstrap

import android.app.Application
import android.content.Context

import kotlin.jvm.internal.Lambda

/** Supplies the captured context as the Application singleton. */
class ApplicationSingletonFactory(@JvmField val context: Context) : Lambda<Any?>(2), Function2<T4.b_2, Q4.a_2, Any?> {
    override fun invoke(p1: T4.b_2, p2: Q4.a_2): Any? {
        // Both arguments are ignored. The cast throws if the context is not an Application.
        return context as Application
    }
}
