package app.activity

import ui.DefaultHolder

object DefaultFactory : kotlin.jvm.functions.Function0<Any?> {
    override fun invoke(): Any? {
        return DefaultHolder()
    }
}
