package app.executors

import app.download.ComponentContainer
import components.ComponentFactory
import components.Qualified
import qualifiers.BackgroundQualifier
import qualifiers.BlockingQualifier
import qualifiers.LightweightQualifier
import qualifiers.UiQualifier
import schedulers.ExecutorScheduler
import java.util.concurrent.Executor

class ExecutorProvider(@JvmField val action: Int) : ComponentFactory {
    override fun create(container: ComponentContainer): Any {
        return when (action) {
            0 -> ExecutorScheduler(container.get(Qualified(BlockingQualifier::class.java, Executor::class.java)))
            1 -> ExecutorScheduler(container.get(Qualified(LightweightQualifier::class.java, Executor::class.java)))
            2 -> ExecutorScheduler(container.get(Qualified(BackgroundQualifier::class.java, Executor::class.java)))
            else -> ExecutorScheduler(container.get(Qualified(UiQualifier::class.java, Executor::class.java)))
        }
    }

    companion object {
        @JvmField
        val BLOCKING = ExecutorProvider(0)
        @JvmField
        val LIGHTWEIGHT = ExecutorProvider(1)
        @JvmField
        val BACKGROUND = ExecutorProvider(2)
        @JvmField
        val UI = ExecutorProvider(3)
    }
}
