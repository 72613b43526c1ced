package storage

/** The url a YS deep link app last opened, kept for the next launch. */
object UrlStore {
    @Volatile
    private var url: String? = null

    fun read(): String? = url
}
