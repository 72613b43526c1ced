/*
 * One class serves as an Rx Function, Predicate, Action and Consumer. Each kind matters only to
 * the method that handles it: apply for mapping, test for filtering, accept for side effects and
 * run for cleanup. getEnvironmentValue reads device and install details. A kind handled by one
 * method gets that method's fallback in the others.
 */
package app.identity

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Patterns
import app.device.DeviceLog
import app.funnel.Funnel
import app.funnel.FunnelMapper
import app.mapping.ResultMapper
import app.result.LoadFailure
import app.result.LoadResult
import app.storage.YsStore
import app.yellow.YellowApi
import com.example.changehost.internal.icons.NewEntityListType
import com.example.changehost.internal.server.RequestData
import com.example.changehost.internal.server.ServerResponse
import com.example.changehost.internal.server.ServerResponseGetConfig
import com.example.changehost.internal.server.ServerResponseValidator
import com.example.changehost.internal.server.WebService
import com.example.changehost.internal.server.yellow.requsts.FirebaseRequestYs
import com.example.changehost.internal.server.yellow.requsts.GuidRequestYs
import com.google.gson.Gson
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.functions.Predicate

/**
 * Callback shared by several reactive chains; [kind] selects what each callback does.
 */
class RequestHandler(
    val kind: Int
) : Function<Any, Any>, Predicate<Any>, Action, Consumer<Any> {

    /**
     * Kind 12 turns an emitted value into an error carrying its text. Any kind not listed must
     * receive a RequestData, or the cast throws.
     */
    override fun accept(obj: Any) {
        when (kind) {
            5 -> {
                Funnel.cancelPending()
            }

            6 -> {
                Funnel.flush()
            }

            12 -> {
                throw IllegalStateException(obj.toString())
            }

            19 -> {
                DeviceLog.logDebug(DeviceLog, "skip initCustomer request...")
            }

            20 -> {
                DeviceLog.logDebug(DeviceLog, "skip getInstalled request...")
            }

            else -> {
                (obj as RequestData).let {
                    DeviceLog.logDebug(DeviceLog, "make getInstalled request...")
                }
            }
        }
    }

    /**
     * Mapping by [kind]. Any kind not listed throws, so a new kind must be added here before it
     * can be used.
     */
    override fun apply(obj: Any): Any {
        return when (kind) {
            0 -> {
                (obj as GuidRequestYs).let {
                    // Returns whatever the service call returns, which is why GuidRequestBuilder
                    // uses this kind with flatMap.
                    YellowApi.service().getGuid(it)
                }
            }

            1 -> {
                (obj as FirebaseRequestYs).let {
                    YellowApi.service().sendFirebaseToken(it)
                }
            }

            2 -> {
                FunnelMapper.stringMapper.invoke(obj) as String
            }

            7 -> {
                val json = obj as String
                var icons: List<*> = emptyList<Any>()
                try {
                    // A parse failure, or JSON "null" making the !! throw, leaves the empty list,
                    // so callers never get null.
                    val parsed = Gson().fromJson<Any>(
                        json,
                        NewEntityListType().type
                    )
                    icons = parsed!! as List<*>
                } catch (e: Exception) {
                }
                icons
            }

            10 -> {
                ResultMapper.toResult.invoke(obj) as LoadResult
            }

            11 -> {
                // Kinds 11 and 13 return Observables rather than plain values, so they suit
                // flatMap-style fallbacks.
                Observable.just(LoadFailure)
            }

            13 -> {
                Observable.just(emptyList<Any>())
            }

            14 -> {
                ResultMapper.toSource.invoke(obj) as ObservableSource<*>
            }

            15 -> {
                (obj as String).let {
                    Gson().fromJson(it, ServerResponseGetConfig::class.java)
                }
            }

            16 -> {
                (obj as ServerResponse).let {
                    // For example, smenUrl "" with data "x" gives "x", while smenUrl null with
                    // data " " gives "".
                    val smenUrl = it.smenUrl
                    // data is returned only when smenUrl is null or empty and data is not
                    // blank. Otherwise smenUrl is returned, with null becoming "".
                    if (!smenUrl.isNullOrEmpty() || it.data.isNullOrBlank())
                        it.smenUrl.orEmpty()
                    else
                        it.data
                }
            }

            17 -> {
                (obj as String).let {
                    if (Patterns.WEB_URL.matcher(it).find()) it else ""
                }
            }

            18 -> {
                (obj as String).let {
                    ServerResponseValidator(it).getValidServerResponse()
                }
            }

            21 -> {
                (obj as String).let {
                    WebService().api.sendAnalytics(it)
                }
            }

            23 -> {
                (obj as String).let {
                    var userId: String? = null
                    val preferences = YsStore.preferences
                    if (preferences == null) {
                        DeviceLog.logDebug(YsStore, "YS store not init incorrect project type")
                    } else {
                        userId = preferences.getString("ys_store_user_id", null)
                    }
                    // A missing or unreadable stored id becomes "" as the first value, with the
                    // input string as the second.
                    Pair(userId ?: "", it)
                }
            }

            else -> {
                throw IllegalArgumentException("RequestHandler kind $kind")
            }
        }
    }

    override fun test(obj: Any): Boolean {
        return when (kind) {
            // Kind 3 drops empty strings. Kind 8 only checks the type: a non-LoadResult throws
            // ClassCastException instead of returning false.
            3 -> {
                (obj as String).let {
                    it.isNotEmpty()
                }
            }

            8 -> {
                obj as LoadResult

                true
            }

            else -> true
        }
    }

    /**
     * Ignores kind: it always cancels pending funnel work before flushing.
     */
    override fun run() {
        Funnel.cancelPending()
        Funnel.flush()
    }

    fun getEnvironmentValue(
        context: Context
    ): String = when (kind) {
        27 -> {
            val manager = context.packageManager
            val version = Build.VERSION.SDK_INT

            // Checks run in priority order: tv, then watch, then automotive (M or later), then
            // embedded (O or later). A device matching none gives "".
            if (manager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)) {
                "tv"
            } else if (manager.hasSystemFeature(PackageManager.FEATURE_WATCH)) {
                "watch"
            } else {
                if (version >= Build.VERSION_CODES.M && manager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE))
                    "auto"
                else if (
                    version >= Build.VERSION_CODES.O && manager.hasSystemFeature(PackageManager.FEATURE_EMBEDDED)
                )
                    "embedded"
                else
                    ""
            }
        }
        // minSdkVersion exists only from N; earlier versions, or a null applicationInfo, give "".
        26 -> context.applicationInfo?.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                minSdkVersion.toString()
            else
                ""
        }.orEmpty()
        25 -> context.applicationInfo?.targetSdkVersion?.toString().orEmpty()
        else -> context.packageManager.getInstallerPackageName(
            context.packageName
        )?.let {
            // Any kind other than 25, 26 and 27 lands here. Spaces and slashes become underscores,
            // so "a b/c" gives "a_b_c", and no installer gives "".
            it.replace(' ', '_').replace('/', '_')
        }.orEmpty()
    }
}
