package app.result

import com.example.changehost.internal.core.data.NewEntity

/** What the icon check found: the news entry whose date range holds, or [LoadFailure]. */
open class LoadResult(val entity: NewEntity?)

object LoadFailure : LoadResult(null)
