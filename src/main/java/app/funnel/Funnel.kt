/*
 * Holds the funnel's shared settings and queues actions for sending. track() decides whether an
 * action is recorded, appends it to the JSON list stored under "funnel_request_list", and then
 * calls flush(). flush() reads that stored list and sends the actions in order on an RxJava io
 * thread, through the FunnelActionHandler and RequestHandler steps. FunnelActionHandler removes
 * each action from the stored list once its response arrives. The host, appKey, storage and
 * networkCheck fields must be set before flush() can send anything.
 */
package app.funnel

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.internal.observers.LambdaObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import app.identity.RequestHandler
import storage.LocalStorage
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.funnel.actions.EActionType
import com.example.changehost.internal.funnel.actions.FunnelAction
import com.example.changehost.internal.server.ResultDispatcher
import kotlin.jvm.internal.Ref

object Funnel {
    var storage: LocalStorage? = null
    var flushTimer: LambdaObserver<*>? = null
    var networkCheck: ContextSupplier? = null
    var cookieSupplier: (() -> Any?)? = null
    var pushStatusCheck: ContextSupplier? = null
    var appConfig: AppConfiguration? = null
    var host: String? = null
    var appKey: String? = null
    var subdomain: String? = null
    var projectName: String? = null
    var disabled: Boolean = false
    var pendingRequest: Disposable? = null
    /**
     * Switches TrackingRequestBuilder between its two ways of building a URL and filling in user
     * parameters.
     */
    var ysLogic: Boolean = false
    var uuid: String? = null
    /**
     * Keyed by action time. FunnelActionHandler counts attempts here and drops the entry once the
     * action leaves the queue.
     */
    val sendCounts = HashMap<Long, Int>()

    fun cancelPending() {
        val pending = pendingRequest
        // dispose() is called only when a pending request exists and is not disposed yet.
        if (pending != null && !pending.isDisposed) {
            pendingRequest?.dispose()
        }
    }

    /**
     * The install and first-open actions are recorded only once. Their preference flag defaults to
     * true and is set to false the first time the action is seen.
     */
    fun track(item: FunnelAction) {
        var shouldSend = true
        when (item.getActionType()) {
            EActionType.INSTALL_APP -> {
                val pref = storage?.shared
                // With no storage the flag reads false, so the action is skipped rather than sent
                // without persistence.
                val firstInstall = pref?.getBoolean("is_install_app", true) ?: false
                if (firstInstall) {
                    storage?.let { bridge ->
                        val editor = bridge.shared.edit()
                        editor.putBoolean("is_install_app", false)
                        editor.commit()
                    }
                } else {
                    shouldSend = false
                }
            }

            EActionType.FIRST_OPEN -> {
                val pref = storage?.shared
                val first = pref?.getBoolean("is_first_open", true) ?: false
                if (first) {
                    storage?.let { bridge ->
                        val editor = bridge.shared.edit()
                        editor.putBoolean("is_first_open", false)
                        editor.commit()
                    }
                } else {
                    shouldSend = false
                }
            }

            else -> Unit
        }
        if (!shouldSend) return
        // The disabled check comes after the one-time flags are cleared, so a disabled funnel
        // still marks install and first open as done.
        if (disabled) return
        // The queue is saved before sending, so actions that have not been sent survive a restart
        // and go out on a later flush().
        storage?.let { bridge ->
            val items = bridge.loadActions()
            items.add(item)
            val prefs = bridge.shared
            val editor = prefs.edit()
            editor.putString("funnel_request_list", com.google.gson.Gson().toJson(items))
            editor.commit()
        }
        flush()
    }

    fun flush() {
        if (host == null) return
        if (appKey == null) return
        // A missing networkCheck counts as offline, and nothing is sent.
        if (networkCheck?.let { it.invoke() as Boolean } != true) return
        val current = storage?.loadActions()
        if (current.isNullOrEmpty()) return
        val pending = pendingRequest
        // Only one send pipeline runs at a time. A later flush() call does nothing until the
        // pending one is disposed.
        if (pending != null && !pending.isDisposed) return
        cancelPending()
        // Shared by all three FunnelActionHandler instances, so the response handler knows which
        // action's time to remove from the queue.
        val holder = Ref.LongRef()

        // Sends the stored actions one by one; holder keeps the time of the action being sent
        val source = Observable.fromIterable(current)
        val timed = source.doOnNext(
            ResultDispatcher(FunnelActionHandler(holder, 0), 10)
        )
        val converted = timed.map(RequestHandler(2))
        val checked = converted.filter(RequestHandler(3))
        // concatMap sends the actions one request at a time, in their stored order.
        val sent = checked.concatMap(ResultDispatcher(FunnelActionHandler(holder, 2), 11) as Function<Any, ObservableSource<Any>>)
        // The disposable is kept in pendingRequest, which lets flush() and cancelPending() see
        // whether a send is in progress.
        pendingRequest = sent.doOnComplete(RequestHandler(4))
            .subscribeOn(Schedulers.io())
            .subscribe(ResultDispatcher(FunnelActionHandler(holder, 3), 12), RequestHandler(5))

    }

}
