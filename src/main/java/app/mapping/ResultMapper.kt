package app.mapping

import app.result.LoadFailure
import app.result.LoadResult
import com.example.changehost.internal.core.data.NewEntity
import io.reactivex.rxjava3.core.Observable

object ResultMapper {
    /** The entries in their date range to a result with the first of them, or [LoadFailure]. */
    val toResult: (Any?) -> Any? = { entries ->
        ((entries as List<*>).firstOrNull() as NewEntity?)?.let { LoadResult(it) } ?: LoadFailure
    }

    val toSource: (Any?) -> Any? = { Observable.just(toResult(it)!!) }
}
