package app.config2

/**
 * Request of one config step for the domain it is given: type 2 check, 3 getInstalled, 4 the WP
 * check (the same requests as DomainRequestMapper's types).
 */
internal class RequestFactory(private val url: String, private val type: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = DomainRequestMapper(url, type).invoke(p1)
}
