package app.changehost.worker

import app.config2.RemoteConfigLoader
import app.prefs.AppPrefs

/** Merged lambdas selected by [kind]: 9 gives RemoteConfigLoader its preferences. */
class AppLambda(private val kind: Int, private val owner: Any?) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        9 -> AppPrefs.getInstance((owner as RemoteConfigLoader).activity)
        else -> throw IllegalArgumentException("AppLambda kind $kind")
    }
}
