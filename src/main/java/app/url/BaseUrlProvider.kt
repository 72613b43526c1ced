/*
 * Works out which start URL an Activity should open and returns it inside an updated
 * AppConfiguration. invoke first tries a URL carried by the launching intent, either its data URI
 * or a "url" extra, and clears both so each is read once. If reading the intent throws, as it does
 * when both are empty, the trimmed configured URL goes through the subclass's buildValidUrl
 * instead. That result must pass AppHelpers.isWebUrl, or the stream fails with
 * InvalidUrlException. Subclasses share the lazy parameter maps and the encode, decode and append
 * helpers for building query strings.
 */
package app.url

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.webkit.CookieManager
import app.device.DeviceLog
import app.result2.Failure
import app.result2.Success
import com.example.changehost.internal.core.data.AppConfiguration
import config.ConfigProvider
import deeplink.DeepLinkBuilder
import errors.InvalidUrlException
import io.reactivex.rxjava3.core.Observable
import java.net.URLDecoder
import java.net.URLEncoder
import app.util.AppHelpers

internal abstract class BaseUrlProvider(private val activity: Activity, protected val appConfiguration: AppConfiguration) :
    ConfigProvider {

    private val saveEndpoint = "/push-notification/mobile-application/save?"
    private val refCodeParam = "refCode"
    private val refParam = "ref"
    private val encoding = "UTF-8"

    // android id, cached once it has been read
    private val deviceId by lazy {
        // The Android ID is read from secure settings only when AppHelpers holds none yet, and the
        // value read is stored back there so later readers reuse it.
        if (AppHelpers.androidId.isNotEmpty()) {
            AppHelpers.androidId
        } else {
            Settings.Secure.getString(activity.contentResolver, "android_id").also { AppHelpers.androidId = it }
        }
    }
    protected val cookies by lazy { CookieManager.getInstance().getCookie(url) }
    protected val url by lazy { appConfiguration.url.trim() }
    private val intent by lazy { activity.intent }
    private val intentData by lazy { intent?.data }

    /**
     * An entry whose value is empty is dropped, such as ref_code when ref is null. mapOf keeps the
     * listed order, which becomes the order of the appended query parameters.
     */
    protected val refParams by lazy {
        mapOf(
            "ref_code" to (appConfiguration.ref ?: ""),
            "app_name" to appConfiguration.applicationId,
            "app_token" to (appConfiguration.fireBaseToken ?: ""),
            "device_id" to deviceId
        ).filterValues { it.isNotEmpty() }
    }

    protected val appParams by lazy {
        mapOf(
            "x-app-name" to appConfiguration.applicationId,
            "x-app-token-id" to (appConfiguration.fireBaseToken ?: ""),
            "x-device-id" to deviceId,
            refCodeParam to (appConfiguration.ref ?: ""),
            "appInstallUuid" to (appConfiguration.appInstallUuid ?: "")
        ).filterValues { it.isNotEmpty() }
    }

    protected val saveParams by lazy {
        mapOf(
            "url" to "push-notification/mobile-application/save",
            "x-app-token-id" to (appConfiguration.fireBaseToken ?: ""),
            "x-app-name" to appConfiguration.applicationId,
            "x-device-id" to deviceId,
            "redirect" to "/#popup-reg"
        ).filterValues { it.isNotEmpty() }
    }

    /**
     * Strips one leading and one trailing slash, so "/promo/" becomes "promo" and "//a" becomes
     * "/a"; a null postfix gives an empty string.
     */
    protected val postfix: String = (appConfiguration.postfix ?: "").removePrefix("/").removeSuffix("/")

    override fun invoke(): Observable<AppConfiguration> {
        // runCatching captures any throw from resolveUrl, including the NoSuchElementException
        // raised when the intent carries no URL, and that failure selects the fallback stream
        // below.
        val configuration = runCatching {
            val importedUrl = resolveUrl()
            // An intent URL that fails isWebUrl never reaches buildValidUrl; the configuration is
            // emitted unchanged.
            Observable.just(if (AppHelpers.isWebUrl(importedUrl)) appConfiguration.copy(url = importedUrl) else appConfiguration)
        }

        // This stream is only assembled here; buildValidUrl runs when a subscriber arrives.
        val result: Observable<AppConfiguration> = Observable.just(appConfiguration.url.trim())
                .flatMap(::buildValidUrl)
                .doOnNext { DeviceLog.logDebug(this, "UrlProvider return from url = $it") }
                .map {
                    if (AppHelpers.isWebUrl(it)) {
                        appConfiguration.copy(url = it)
                    } else {
                        throw InvalidUrlException("Invalid url $it")
                    }
                }

        return configuration.getOrDefault(result)
    }

    /**
     * Return final url built from the raw url
     */
    internal abstract fun buildValidUrl(rawUrl: String): Observable<String>

    /**
     * The data URI takes priority over the "url" extra, and both are cleared from the intent as
     * they are read, so a second call on the same Activity finds neither and throws.
     */
    private fun resolveUrl(): String {
        val intentStr = handleIntentData(intent)
        val extrasStr: String = intent?.extras?.get("url") as? String ?: ""
        if (extrasStr.isNotEmpty()) intent?.removeExtra("url")

        val processedExtrasStr = if (extrasStr.isFullUrl()) {
            DeepLinkBuilder.buildUrl(Uri.parse(appConfiguration.url), Uri.parse(extrasStr), appConfiguration, deviceId)
        } else {
            if (Uri.parse(extrasStr).scheme == null && extrasStr.isNotEmpty()) "https://$extrasStr" else extrasStr
        }

        val importedUrl = listOf(intentStr, processedExtrasStr)
                .firstOrNull { it.isNotEmpty() }
                ?: throw NoSuchElementException()

        DeviceLog.logDebug(this, "UrlProvider return from intentStr = $intentStr extrasStr = $processedExtrasStr importedUrl = $importedUrl")
        return importedUrl
    }

    /**
     * Decodes repeatedly until a pass changes nothing, so "a%2520b" becomes "a%20b", then "a b".
     * If a deeper pass throws on a malformed escape, the last string that decoded is kept. A throw
     * from the first pass, which sits outside the try, reaches the caller.
     */
    protected fun String.decodeUrl(): String {
        val decodedUrl = URLDecoder.decode(this, encoding)
        val result = try {
            if (decodedUrl == this) return this
            Success(decodedUrl.decodeUrl())
        } catch (e: Throwable) {
            Failure(e)
        }

        return when (result) {
            is Failure -> this
            is Success -> result.value as String
        }
    }

    protected fun String.encodeUrl(): String {
        // Under logic "WP" with no link the string passes through untouched; otherwise it is
        // form-encoded as UTF-8, which turns spaces into "+".
        return if (appConfiguration.logic == "WP" && appConfiguration.link.isNullOrEmpty()) {
            this
        } else {
            URLEncoder.encode(this, encoding)
        }
    }

    private fun handleIntentData(intent: Intent?): String {
        val data: Uri? = intent?.data
        // String interpolation of a null Uri yields "null", which is mapped to an empty string
        // here.
        val dataStr = if ("$data" == "null") "" else "$data"
        DeviceLog.logDebug(this, "${this::class.java.canonicalName} handleIfIntentDataExist: $dataStr")

        data?.also {
            intent?.data = null
        }

        val result = if (dataStr.isFullUrl()) {
            DeepLinkBuilder.buildUrl(Uri.parse(appConfiguration.url), Uri.parse(dataStr), appConfiguration, deviceId)
        } else {
            if (dataStr.contains(refCodeParam, ignoreCase = true)) {
                val uri = Uri.parse(dataStr.decodeUrl()
                    .replace("?$refCodeParam", "&$refCodeParam"))

                val refCode = uri.getQueryParameter(refCodeParam) ?: ""
                val ref = uri.getQueryParameter(refParam) ?: ""

                when {
                    refCode.isNotBlank() and refCode.isNotEmpty() -> dataStr.replace(refCode, "${refCode}_stp", ignoreCase = true)
                    ref.isNotBlank() and ref.isNotEmpty() -> dataStr.replace(ref, "${ref}_stp", ignoreCase = true)
                    else -> dataStr
                }
            } else dataStr
        }

        return result
    }

    companion object {
        /**
         * Appends each entry in the map's iteration order through Uri.Builder. Any query already
         * in uriStr is kept, and the new pairs follow it.
         */
        fun appendParams(uriStr: String, params: LinkedHashMap<String, String>): String {
            val builder = Uri.parse(uriStr).buildUpon()
            params.forEach {
                builder.appendQueryParameter(it.key, it.value)
            }
            return builder.build().toString()
        }
    }

    protected fun affiliateParams(): LinkedHashMap<String, String> {
        val params = LinkedHashMap<String, String>()
        // Each affdata entry k to v becomes "affdata[k]" to v, in affdata's iteration order.
        appConfiguration.affdata.map { params.put("affdata[${it.key}]", it.value) }
        return params
    }
}
