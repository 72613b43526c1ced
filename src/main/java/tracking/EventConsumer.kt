package tracking

import app.funnel.Funnel
import io.reactivex.rxjava3.functions.Consumer

/** Kind 6: the five-minute tick flushes the funnel queue. */
class EventConsumer(val kind: Int) : Consumer<Any> {
    override fun accept(t: Any) {
        Funnel.flush()
    }
}
