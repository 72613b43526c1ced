package app.util

import android.app.Application
import android.content.Context

/** The app's injection helper: lazyInstance(cls) is a lazy instance of cls made with the application context. */
object Injector {
    @JvmStatic
    fun <T> lazyInstance(cls: Class<T>): Lazy<T> = lazy {
        val application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
        cls.getConstructor(Context::class.java).newInstance(application)
    }
}
