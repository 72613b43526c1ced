package source

/** Kind 0: the value its block gives, read when get() is called. */
class ListSource<T>(private val kind: Int, private val block: () -> T) {
    fun get(): T = block()
}
