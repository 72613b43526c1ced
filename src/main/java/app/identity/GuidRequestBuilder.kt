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

/**
 * The constructor argument order picks [kind]: (ClientInfo, AppConfiguration) gives 0, which
 * decides whether to send, and (AppConfiguration, ClientInfo) gives 1, which builds the signed
 * GuidRequestYs.
 */
class GuidRequestBuilder : (Any) -> Any {
    val first: ClientInfo
    val second: AppConfiguration
    val kind: Int

    constructor(second: AppConfiguration, first: ClientInfo) {
        this.kind = 1
        this.second = second
        this.first = first
    }

    constructor(
        first: ClientInfo,
        second: AppConfiguration
    ) {
        kind = 0
        this.first = first
        this.second = second
    }

    override fun invoke(obj: Any): Any {
        val inv = first
        val configuration = second

        return when (kind) {
            0 -> {
                val r = obj as Request

                // An empty guid skips sending and hands r to Observable.just.
                if (r.guid.isNotEmpty()) {
                    var a: String? = null
                    val preferences = YsStore.prefResult
                    if (preferences == null) {
                        DeviceLog.logDebug(YsStore, "YS store not init incorrect project type")
                    } else {
                        a = preferences.getString("ys_guid_send", null)
                    }
                    val v = r.userId

                    // Send only when this user id has not been sent yet
                    if (
                        (a == null || v.isNotEmpty())
                        &&
                        (a == null || v != a)
                    ) {
                        // Each step is chained with map: build the request, send it via
                        // RequestHandler(0), store the user id on success, then report the result.
                        val built = Observable.just(r).map(GuidRequestBuilder(configuration, inv))
                        val sent = built.flatMap(RequestHandler(0) as Function<Any, ObservableSource<Any>>)
                        val saved = sent.map(GuidSaver(r, 1))
                        return saved.map(GuidSaver(r, 2))
                    }
                }
                Observable.just(r)
            }

            else -> (obj as Request).let {
                val applicationId = configuration.applicationId
                val clientKey = inv.clientKey
                // A failed decryption gives "", which is still mixed into the signature.
                val secret = IdentityTracker.cipher.decrypt(
                    "Dg5ot+7ByAQAn925BqZkZoH2er+jMNJZ5j5C5xc8qq6ukeqD1ME7sHE4aRNTZ2V/"
                ) ?: ""
                val guid = it.guid
                val source = StringBuilder().append(guid).append(configuration.applicationId)
                        .append(inv.clientKey).append("android")
                    .append(it.userId)
                    .append(secret).toString()
                // Request signature: hex-encoded SHA-1 of the fields above
                var hash = ""
                // If hashing fails, hash stays "" and the request is still built and returned.
                try {
                    val digest = MessageDigest.getInstance("SHA-1")
                    val bytes = source.toByteArray(Charsets.UTF_8)
                    hash = digest.digest(bytes).joinToString("") { HexFormatter.hexFormatterThree.invoke(it) as String }
                } catch (e: Exception) {
                }
                GuidRequestYs(guid, applicationId, clientKey, hash, it.userId)
            }
        }
    }
}
