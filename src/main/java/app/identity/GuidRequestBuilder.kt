/*
 * Does one of two jobs, chosen by constructor argument order. The (clientInfo, configuration)
 * form, kind 0, decides whether a guid must be sent and returns an Observable chain. That chain
 * maps through the (configuration, clientInfo) form, kind 1, which builds the signed
 * GuidRequestYs. It then sends the request through RequestHandler(0) and passes the answer to
 * GuidSaver. The "ys_guid_send" preference is shared with GuidSaver: it is read here and written
 * there after a successful send.
 */
package app.identity

import app.core.ClientInfo
import app.device.DeviceLog
import app.storage.YsStore
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.server.yellow.requsts.GuidRequestYs
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import java.security.MessageDigest

class GuidRequestBuilder : (Any) -> Any {
    val clientInfo: ClientInfo
    val configuration: AppConfiguration
    /**
     * Set only by the constructors. Swapping the two arguments at a call site silently switches
     * the behaviour.
     */
    val kind: Int

    constructor(configuration: AppConfiguration, clientInfo: ClientInfo) {
        this.kind = 1
        this.configuration = configuration
        this.clientInfo = clientInfo
    }

    constructor(
        clientInfo: ClientInfo,
        configuration: AppConfiguration
    ) {
        kind = 0
        this.clientInfo = clientInfo
        this.configuration = configuration
    }

    override fun invoke(obj: Any): Any {
        return when (kind) {
            0 -> {
                val request = obj as Request

                // An empty guid skips sending and hands the request to Observable.just.
                if (request.guid.isNotEmpty()) {
                    // Stays null when the store is not initialised, which the check below treats
                    // as never sent.
                    var sentUserId: String? = null
                    val preferences = YsStore.preferences
                    if (preferences == null) {
                        DeviceLog.logDebug(YsStore, "YS store not init incorrect project type")
                    } else {
                        sentUserId = preferences.getString("ys_guid_send", null)
                    }
                    // Trace of the check below. If nothing is stored, it always sends. If "a" is
                    // stored, userId "b" sends, while "a" or an empty id skips.
                    val userId = request.userId

                    // Send only when this user id has not been sent yet
                    if (
                        (sentUserId == null || userId.isNotEmpty())
                        &&
                        (sentUserId == null || userId != sentUserId)
                    ) {
                        // Each step is chained with map: build the request, send it via
                        // RequestHandler(0), store the user id on success, then report the result.
                        val built = Observable.just(request).map(GuidRequestBuilder(configuration, clientInfo))
                        // RequestHandler kind 0 turns the GuidRequestYs into the getGuid service
                        // call. The cast is needed because flatMap takes an Rx Function.
                        val sent = built.flatMap(RequestHandler(0) as Function<Any, ObservableSource<Any>>)
                        val saved = sent.map(GuidSaver(request, 1))
                        // GuidSaver kind 2 falls into its else branch and returns the original
                        // request. So this path emits the same value type as the skipped path
                        // below.
                        return saved.map(GuidSaver(request, 2))
                    }
                }
                // Reached when the guid is empty or the id was already sent; it emits the request
                // unchanged.
                Observable.just(request)
            }

            else -> (obj as Request).let {
                val applicationId = configuration.applicationId
                val clientKey = clientInfo.clientKey
                val secret = IdentityTracker.cipher.decrypt(
                    "Dg5ot+7ByAQAn925BqZkZoH2er+jMNJZ5j5C5xc8qq6ukeqD1ME7sHE4aRNTZ2V/"
                ) ?: ""
                val guid = it.guid
                // The field order is guid, application id, client key, the literal "android", user
                // id, then secret. The server-side signature depends on this exact order.
                val source = StringBuilder().append(guid).append(configuration.applicationId)
                        .append(clientInfo.clientKey).append("android")
                    .append(it.userId)
                    .append(secret).toString()
                // Request signature: hex-encoded SHA-1 of the fields above
                var hash = ""
                try {
                    val digest = MessageDigest.getInstance("SHA-1")
                    val bytes = source.toByteArray(Charsets.UTF_8)
                    // guidHexByte uses kind 2, which takes the same "%02x" branch as kind 1. If
                    // hashing fails, the hash stays empty.
                    hash = digest.digest(bytes).joinToString("") { HexFormatter.guidHexByte.invoke(it) as String }
                } catch (e: Exception) {
                }
                GuidRequestYs(guid, applicationId, clientKey, hash, it.userId)
            }
        }
    }
}
