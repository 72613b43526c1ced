package source

/** Kind 0: the value its block gives, read when a() is called. */
class ListSource<T>(private val kind: Int, private val block: () -> T) {
    fun a(): T = block()
}
