package tasks

import android.content.Context
import java.util.concurrent.Callable

/**
 * Kind 2: the advertising id. The ads-identifier part of Play services is not served here, so no
 * id is read and "" is returned, as when Play services can't give one.
 */
class ContextCallable(val kind: Int, val context: Context) : Callable<String> {
    override fun call(): String = ""
}
