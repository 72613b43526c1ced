/*
 * Holds the state shared by the config loaders: the starting configuration, a subject that
 * receives the result, a lazily built UrlBuilder and lazily created preferences. requestConfig
 * wraps a request in an Observable created from DomainProcessor and flatMaps each emission through
 * the given extractor. handleResponse turns one server response into an Observable through
 * RequestHandler and ResponseStep stages. Subclasses supply invoke from ConfigSource.
 */
package app.config2

import app.identity.RequestHandler
import app.prefs.AppPrefs
import app.source.ConfigSource
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.server.ServerResponse
import com.example.changehost.internal.server.UrlBuilder
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

abstract class BaseConfigLoader(
        val appConfig: AppConfiguration
) : ConfigSource {
    /**
     * Keeps only the latest configuration and replays it to each new subscriber.
     */
    val subject: BehaviorSubject<AppConfiguration> = BehaviorSubject.create()

    val urlBuilder by lazy { UrlBuilder(appConfig) }
    /**
     * Created on the first getPreferences call, then reused.
     */
    private val appPrefs by lazy { AppPrefs.create(appConfig.application) }

    fun requestConfig(
            appConfig: AppConfiguration,
            toRequestObservable: (Any?) -> Any?,
            extractAppConfig: (Any?) -> Any?,
            tag: String?
    ): Observable<AppConfiguration> {
        // A null tag is passed on as an empty string.
        val requests = Observable.create(DomainProcessor(appConfig, this, { toRequestObservable(it) as Observable<Any> }, tag ?: ""))
        // extractAppConfig must return an Observable, or this cast throws ClassCastException.
        return requests.flatMap { extractAppConfig(it) as Observable<AppConfiguration> }
    }

    fun getPreferences(): AppPrefs {
        return appPrefs
    }

    fun handleResponse(response: ServerResponse?): Observable<*> {
        // A null response throws at once from this call, before any Observable exists; a null from
        // mapStep below throws inside map and reaches subscribers as onError.
        val parsed = Observable.just<Any>(response!!).map(RequestHandler(16))
        val mapStep = ResponseStep(this, 0)
        val mapped = parsed.map { mapStep(it)!! }
        val peekStep = ResponseStep(this, 1)
        val peeked = mapped.doOnNext { peekStep(it) }
        return peeked.map(RequestHandler(17))
    }

}
