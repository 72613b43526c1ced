/*
 * Singleton factory that returns a new DefaultHolder on every call.
 */
package app.activity

import ui.DefaultHolder

object DefaultFactory : () -> Any? {
    override fun invoke(): Any? {
        return DefaultHolder()
    }
}
