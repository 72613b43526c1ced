/*
 * Wraps one of four qualified executors in an ExecutorScheduler, chosen by the order passed in. g
 * builds an s_2 key from a qualifier class and Executor::class.java, passes it to container.f,
 * casts the result to Executor and hands it to ExecutorScheduler. The cast throws if the result is
 * not a non-null Executor. The companion offers one preset instance per order.
 */
package app.executors2

import E2.e
import E2.s_2
import X2.u_2
import app.di.BackgroundQualifier
import app.di.BlockingQualifier
import app.di.LightweightQualifier
import app.di.UiQualifier
import app.scheduling.ExecutorScheduler
import java.util.concurrent.Executor

class ExecutorRegistrar(private val order: Int) : e {

    /**
     * 0 selects Blocking, 1 Lightweight and 2 Background; else catches 3 and any other value, so
     * ExecutorRegistrar(7) also yields the UI executor.
     */
    override fun g(container: u_2) = when (order) {
        0 -> {
            (container.f(
                s_2(
                    BlockingQualifier::class.java,
                    Executor::class.java
                )
            ) as Executor).let {
                ExecutorScheduler(
                    it
                )
            }
        }

        1 -> {
            (container.f(
                s_2(
                    LightweightQualifier::class.java,
                    Executor::class.java
                )
            ) as Executor).let {
                ExecutorScheduler(
                    it
                )
            }
        }

        2 -> {
            (container.f(
                s_2(
                    BackgroundQualifier::class.java,
                    Executor::class.java
                )
            ) as Executor).let {
                ExecutorScheduler(
                    it
                )
            }
        }

        else -> {
            (container.f(
                s_2(
                    UiQualifier::class.java,
                    Executor::class.java
                )
            ) as Executor).let {
                ExecutorScheduler(
                    it
                )
            }
        }
    }

    companion object {
        val blockingExecutor = ExecutorRegistrar(0)
        val lightweightExecutor = ExecutorRegistrar(1)
        val backgroundExecutor = ExecutorRegistrar(2)
        val uiExecutor = ExecutorRegistrar(3)
    }

}
