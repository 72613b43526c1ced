/*
 * Gives the fields of the shared Funnel object other names through property delegation, so each
 * read or write goes straight to Funnel and the state is shared across the process. Only
 * configuration does more: its setter also derives Funnel's host and app key.
 */
package funnel

import app.funnel.Funnel
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.funnel.actions.FunnelAction
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.observers.LambdaObserver
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import storage.LocalStorage

/** The names ActivityInitializer uses for the process-wide funnel state kept in [Funnel]. */
object FunnelProcessor {
    var isLocked: Boolean by Funnel::disabled
    var isYsLogic: Boolean by Funnel::ysLogic
    var configuration: AppConfiguration?
        get() = Funnel.appConfig
        set(value) {
            Funnel.appConfig = value
            // The tracking host is the config's domain, the app key its token.
            Funnel.host = value?.domen?.toHttpUrlOrNull()?.host
            Funnel.appKey = value?.token
        }
    var localStorage: LocalStorage? by Funnel::storage
    var pushStatusCheck: FunnelStore? by Funnel::pushStatusCheck
    var networkCheck: FunnelStore? by Funnel::networkCheck
    /**
     * The setter casts to LambdaObserver, so only that class or null can be stored; any other
     * Disposable throws ClassCastException.
     */
    var disposable: Disposable?
        get() = Funnel.flushTimer
        set(value) { Funnel.flushTimer = value as LambdaObserver<*>? }
    var projectId: String? by Funnel::projectName
    var projectCode: String? by Funnel::subdomain
    var ysId: String? by Funnel::uuid

    fun addAction(action: FunnelAction) = Funnel.track(action)
}
