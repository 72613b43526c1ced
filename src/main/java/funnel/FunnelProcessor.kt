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
    var isLocked: Boolean
        get() = Funnel.disabled
        set(value) { Funnel.disabled = value }
    var isYsLogic: Boolean
        get() = Funnel.debugMode
        set(value) { Funnel.debugMode = value }
    var configuration: AppConfiguration?
        get() = Funnel.appConfig
        set(value) {
            Funnel.appConfig = value
            // The tracking host is the config's domain, the app key its token.
            Funnel.host = value?.domen?.toHttpUrlOrNull()?.host
            Funnel.appKey = value?.token
        }
    var localStorage: LocalStorage?
        get() = Funnel.storage
        set(value) { Funnel.storage = value }
    var actionStore: FunnelStore?
        get() = Funnel.pushStatusCheck
        set(value) { Funnel.pushStatusCheck = value }
    var eventStore: FunnelStore?
        get() = Funnel.networkCheck
        set(value) { Funnel.networkCheck = value }
    var disposable: Disposable?
        get() = Funnel.configHolder
        set(value) { Funnel.configHolder = value as LambdaObserver<*>? }
    var projectId: String?
        get() = Funnel.projectName
        set(value) { Funnel.projectName = value }
    var projectCode: String?
        get() = Funnel.subdomain
        set(value) { Funnel.subdomain = value }
    var ysId: String?
        get() = Funnel.uuid
        set(value) { Funnel.uuid = value }

    fun addAction(action: FunnelAction) = Funnel.track(action)
}
