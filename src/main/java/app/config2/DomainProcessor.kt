/*
 * Tries the configured domains in order and emits one RequestData, from the first domain that
 * answers without error. Each domain is turned into an https URL and requested on the io
 * scheduler, and DomainRequestMapper turns either the reply or the error into a RequestData. Each
 * failed domain is added to the banned set in preferences. If the list is null or empty, or every
 * domain fails, the emitter receives an error.
 */
package app.config2

import app.device.DeviceLog
import app.identity.RequestHandler
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.core.data.BannedDomain
import com.example.changehost.internal.server.RequestData
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers

class DomainProcessor(
    val appConfig: AppConfiguration,
    val owner: BaseConfigLoader,
    val request: (String) -> Observable<Any>, val tag: String
) : ObservableOnSubscribe<RequestData> {
    override fun subscribe(emitter: ObservableEmitter<RequestData>) {
        val domains = appConfig.domains
        val error: Exception
        if (domains.isNullOrEmpty()) {
            error = Exception("Not found domain")
        } else {
            for (rawDomain in domains) {
                var urlStr = if (!rawDomain.startsWith("http")) {
                    "https://$rawDomain"
                } else rawDomain
                if (!rawDomain.endsWith("/")) {
                    urlStr = "$urlStr/"
                }
                // blockingFirst waits on the calling thread, so domains are tried one at a time.
                // Because of onErrorReturn, a failed request comes back as an error RequestData
                // and does not throw.
                val requestData = request(urlStr).subscribeOn(Schedulers.io()).map(
                    RequestHandler(18)
                ).map(
                    FunctionWrapper(
                        0,
                        DomainRequestMapper(urlStr, 0)
                    )
                ).onErrorReturn(
                    FunctionWrapper(
                        1,
                        DomainRequestMapper(urlStr, 1)
                    )
                ).blockingFirst() as RequestData
                if (requestData.isError) {
                    val domain: String = requestData.domain
                    val errorText = requestData.errorText ?: "Unknown error"
                    val errorCode = requestData.code
                    DeviceLog.log(DeviceLog, "ERROR DOMAIN IS = $domain")
                    val appPrefs = owner.getPreferences()
                    // The entry records the failed URL with its error text, its HTTP code (if
                    // any), the current time and this processor's tag.
                    val banned = BannedDomain(
                        domain,
                        errorText,
                        errorCode,
                        System.currentTimeMillis(),
                        tag
                    )
                    // The stored set is copied, the new entry is added, and the whole set is saved
                    // back.
                    val failDomains = appPrefs.bannedDomains().toMutableSet()
                    failDomains.add(banned)
                    appPrefs.saveBannedDomains(failDomains)
                } else {
                    emitter.onNext(requestData)
                    emitter.onComplete()
                    // Returning here skips the error path after the first successful domain.
                    return
                }
            }
            error = Exception("All domain is banned")
        }
        emitter.onError(error)
        emitter.onComplete()
    }
}
