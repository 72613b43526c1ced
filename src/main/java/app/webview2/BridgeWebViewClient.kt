package app.webview2

import android.app.Activity
import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.RemoteException
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast
import app.bridge.SensorDataCallback
import app.changehost.worker.AppLambda
import app.config2.LogoutRequest
import app.config2.EndActionCallback
import app.config2.ResultMapper
import app.customtabs.CustomTabsHelper
import app.device.DeviceLog
import app.errorhandler.PageWebViewClient
import app.errors.PageLoadException
import app.handlers.StreamErrorHandler
import app.identity.BridgeState
import app.headers.HeaderFactory
import app.mapping.ValueMapper
import app.redirect.RedirectTarget
import app.result.Result
import app.sensor.AccelerometerHandler
import app.sensor.ConsumerAdapter
import app.social.OverlayCloser
import app.prefs.AppPrefs
import tokens.TokenGroups
import app.ui.contentLayout
import app.urls.isSupportedUrl
import app.util.CompatUtils
import app.webview.PageFinishedTask
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import com.example.changehost.internal.core.data.AppConfiguration
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.net.URISyntaxException
import java.util.Locale
import app.util.DelayedRunner

/**
 * Handles appbridge:// commands, external app links and social login pages
 * for the main WebView.
 */
class BridgeWebViewClient(activity: Activity, appConfig: AppConfiguration) : WebViewClient() {
    var pageResponded = false
    val activity = activity
    val appConfiguration = appConfig
    var backPressHandler: (() -> Any?)? = null
    /**
     * Supplies the lazily built accelerometer handler and the activity whose orientation the
     * bridge changes. The safe cast passes null when the host activity is not an
     * AppCompatActivity.
     */
    private val bridgeState = BridgeState(activity as? AppCompatActivity)

    /**
     * When null, every URL that gets past the social-login and overlay steps gets a null Result.
     * handleUrlLoading then reloads the shown page and returns true, so the WebView never loads
     * that URL itself.
     */
    var navigator: Navigator? = null
    /**
     * Results are cast at use sites. Index 2 is read as LogoutRequest, 3 as the app package name and 0 as
     * CustomTabsHelper.
     */
    val logoutRequestLazy = lazy(LazyBrowserLookup(this, 2))
    /**
     * Read as a String and handed to HeaderFactory when the YS configuration loads a URL with
     * extra headers.
     */
    val appPackageNameLazy = lazy(LazyBrowserLookup(this, 3))
    val customTabsLazy = lazy(LazyBrowserLookup(this, 0))

    /**
     * Only the codes listed below abort the page. All others, including a 403 from a server header
     * containing "cloudflare", pass without action.
     */
    private fun handleHttpError(
        errorCode: Int?, failingUrl: String?, responseHeaders: Map<String, String>?
    ) {
        // The 403 case throws only when no "server" header is present or its value lacks the exact
        // text "cloudflare". The map lookup uses the key "server" as written.
        when (errorCode) {
            403 -> {
                val isCloudflare = responseHeaders?.get("server")?.contains("cloudflare") == true
                if (!isCloudflare) {
                    throw PageLoadException("Forbidden access to $failingUrl")
                }
            }

            404 -> throw PageLoadException("Not Found for $failingUrl")
            ERROR_HOST_LOOKUP -> throw PageLoadException("Host lookup failed for $failingUrl")
            ERROR_TIMEOUT -> throw PageLoadException("Connection timed out for $failingUrl")
            ERROR_CONNECT -> throw PageLoadException("Failed to connect to $failingUrl")
        }
    }


    /**
     * Returns true when the URL is consumed and false when the WebView should load it. For
     * example, a plain https link that matches no branch gets NOT_RELOAD, passes
     * URLUtil.isValidUrl, triggers no reload and returns false.
     */
    private fun handleUrlLoading(view: WebView, url: String): Boolean {
        // The marker may appear anywhere in the URL, not only as its scheme. Every such URL
        // returns true, including unknown commands.
        if (url.contains("appbridge://")) {
            val subs = url.split("://")
            val command = subs.getOrNull(1)?.split("?")?.getOrNull(0)
            if (command == "accelerometer") {
                val message = CompatUtils.getQueryParameter(url, "message")
                if (message != null) {
                    val callbackName = CompatUtils.getQueryParameter(url, "callbackName")
                    val sensorLazy = bridgeState.lazySensor

                    // The callback name is stored before start or stop is handled, so a single URL
                    // can both rename the callback and start the stream.
                    if (callbackName != null) {
                        (sensorLazy.value as AccelerometerHandler).callbackName = callbackName
                    }

                    if (message == "start") {
                        val accelerometerHandler = sensorLazy.value as AccelerometerHandler
                        // A second "start" while the handler is already listening is ignored, so
                        // no second subscription or listener is created.
                        if (!accelerometerHandler.isListening) {
                            if (accelerometerHandler.sensor == null) {
                                // Without a sensor on the device, the page gets an empty result
                                // instead of a stream.
                                accelerometerHandler.sendResult(view, "")
                            } else {
                                val stream = accelerometerHandler.streamLazy.value
                                val callback = SensorDataCallback(accelerometerHandler, 9, view)
                                // Disposes any earlier subscription before subscribing again, so
                                // old and new pipelines never both deliver to the page.
                                stream.disposable?.dispose()
                                val subject = stream.subject
                                // Count and skip are both 10, so readings are grouped into
                                // non-overlapping lists of ten. For example, readings 1–10 form
                                // one emission and 11–20 the next.
                                val buffered = subject.buffer(10, 10)
                                val observable = buffered.map(ValueMapper(24)).observeOn(AndroidSchedulers.mainThread())
                                val onNext = ConsumerAdapter(ResultMapper(callback, 1), 0)
                                val onError = StreamErrorHandler(12, stream)
                                stream.disposable = observable.subscribe(onNext, ConsumerAdapter(onError, 1))
                                // The flag is set before registering, so a "stop" that arrives
                                // later always clears it and unregisters.
                                accelerometerHandler.isListening = true

                                val sensor = accelerometerHandler.sensor
                                if (sensor != null) {
                                    accelerometerHandler.manager?.registerListener(
                                        accelerometerHandler,
                                        sensor,
                                        SensorManager.SENSOR_DELAY_GAME
                                    )
                                }
                            }
                        }
                    } else if (message == "stop") {
                        // On "stop", the handler is marked idle, removed from the SensorManager
                        // and its stream subscription is disposed. Any message other than "start"
                        // or "stop" does nothing.
                        val resetAccelerometerHandler = sensorLazy.value as AccelerometerHandler
                        resetAccelerometerHandler.isListening = false
                        resetAccelerometerHandler.manager?.unregisterListener(
                            resetAccelerometerHandler
                        )
                        resetAccelerometerHandler.streamLazy.value.disposable?.dispose()
                    }
                }
            } else if (command == "orientation") {
                // "auto" and "default" both map to UNSPECIFIED, letting the system choose. Unknown
                // types and a missing type parameter leave the orientation unchanged.
                CompatUtils.getQueryParameter(url, "type")?.let { orientation ->
                    val target: Activity? = bridgeState.activity
                    when (orientation) {
                        "auto", "default" -> target?.requestedOrientation =
                            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

                        "landscape" -> target?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

                        "portrait" -> target?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

                        else -> Unit
                    }
                }
            }
            return true
        }
        // Index 1 is read as the package name of the browser that hosts the Custom Tab. The whole
        // social-login branch is skipped when that package is null.
        val browserPackageLazy = lazy(LazyBrowserLookup(this, 1))
        // Social login pages are opened in a Custom Tab with a rewritten receiver
        if (url.startsWith("https://social-login.example") &&
            (appConfiguration.logic == "SMEN" || appConfiguration.logic == "WP") &&
            (browserPackageLazy.value as String?) != null
        ) {
            val customTabs = customTabsLazy.value as CustomTabsHelper?
            if (customTabs != null) {
                val packageName = browserPackageLazy.value as String?
                if (customTabs.client == null) {
                    val context = customTabs.context
                    if (context != null) {
                        val connection = customTabs.connection
                        CustomTabsServiceConnection::class.java.getDeclaredMethod("setApplicationContext", Context::class.java).apply { isAccessible = true }.invoke(connection, context.applicationContext)
                        val serviceIntent =
                            Intent("android.support.customtabs.action.CustomTabsService")
                        // An empty or null package leaves the service intent unpinned, so any
                        // Custom Tabs provider may bind.
                        if (!TextUtils.isEmpty(packageName)) serviceIntent.setPackage(packageName)
                        context.bindService(
                            serviceIntent,
                            connection,
                            Context.BIND_AUTO_CREATE or Context.BIND_WAIVE_PRIORITY
                        )
                    }
                }
            }

            val tabsLauncher = customTabsLazy.value as CustomTabsHelper?
            if (tabsLauncher != null) {
                val browserPackage = browserPackageLazy.value as String?
                val applicationId = appConfiguration.applicationId
                // Produces the rewritten login URL, or "" on any parse failure or exception. An
                // empty result falls through to the overlay and scheme checks below instead of
                // returning.
                val launchUrl = run {
                    try {
                        var sourceUrl: HttpUrl? = null
                        try {
                            val builder = url.toHttpUrl().newBuilder()
                            sourceUrl = builder.build()
                        } catch (e: IllegalArgumentException) {
                        }
                        if (sourceUrl == null) return@run ""

                        // Value of the "receiver" query parameter
                        val params = (0 until sourceUrl.querySize).flatMap { listOf(sourceUrl.queryParameterName(it), sourceUrl.queryParameterValue(it)) }
                        var receiver: String? = null
                        if (params != null) {
                            // Pairs are laid out as name, value, so only even indexes are names.
                            // The first "receiver" wins.
                            for (index in 0 until params.size step 2) {
                                if ("receiver" == params[index]) {
                                    receiver = params[index + 1]
                                    break
                                }
                            }
                        }
                        if (receiver == null) return@run ""

                        var receiverUrl: HttpUrl? = null
                        try {
                            val builder = receiver.toHttpUrl().newBuilder()
                            receiverUrl = builder.build()
                        } catch (e: IllegalArgumentException) {
                        }
                        if (receiverUrl == null) return@run ""

                        val scheme = receiverUrl.scheme
                        // The receiver's original scheme and host are kept in RedirectTarget
                        // before the receiver is rewritten.
                        RedirectTarget.scheme = scheme
                        RedirectTarget.host = receiverUrl.host

                        var appUrl: HttpUrl? = null
                        try {
                            val builder = receiver.toHttpUrl().newBuilder()
                            appUrl = builder.build()
                        } catch (e: IllegalArgumentException) {
                        }
                        // Receiver pointing at the app's own host with the "social" scheme
                        val socialReceiver = if (appUrl != null) {
                            val builder = appUrl.newBuilder()
                            builder.host(applicationId)
                            val rebuilt = builder.build().toString()
                            rebuilt.replace(scheme, "social")
                        } else {
                            null
                        }

                        // Any existing receiver values are dropped and the rewritten one is added
                        // back. OkHttp encodes it as a query value.
                        val builder = sourceUrl.newBuilder()
                        builder.removeAllQueryParameters("receiver")
                        builder.addQueryParameter("receiver", socialReceiver)
                        builder.build().toString()
                    } catch (e: Exception) {
                        ""
                    }
                }
                val redirectUrl = if (launchUrl.isEmpty()) null else launchUrl

                if (redirectUrl != null) {
                    val context = tabsLauncher.context
                    if (context != null) {
                        val session = tabsLauncher.session
                        if (session != null) {
                            val uri = Uri.parse(redirectUrl)
                            val sessionBundle = Bundle()
                            // The session id is read from CustomTabsSession's private field
                            // through reflection and sent with mayLaunchUrl as the warm-up hint. A
                            // RemoteException from the service is ignored.
                            val sessionId = CustomTabsSession::class.java.getDeclaredField("mId").apply { isAccessible = true }.get(session) as PendingIntent?
                            if (sessionId != null) {
                                sessionBundle.putParcelable(
                                    "android.support.customtabs.extra.SESSION_ID",
                                    sessionId
                                )
                            }
                            try {
                                session.mayLaunchUrl(uri, sessionBundle, null)
                            } catch (e: RemoteException) {
                            }
                        }

                        // Builds the Custom Tab intent by hand: no title, URL bar hiding and
                        // instant apps enabled, and the default share state. A null SESSION binder
                        // extra is added when absent, so the browser treats the intent as a Custom
                        // Tab.
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", CustomTabsIntent.NO_TITLE)
                        intent.putExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING", true)
                        if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                            val extras = Bundle()
                            extras.putBinder("android.support.customtabs.extra.SESSION", null)
                            intent.putExtras(extras)
                        }
                        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
                        intent.putExtras(Bundle())
                        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", CustomTabsIntent.SHARE_STATE_DEFAULT)
                        val sdkInt = Build.VERSION.SDK_INT
                        // On Android N and later, the default locale's language tag is sent as
                        // Accept-Language. This happens only when the headers bundle does not
                        // already carry that key.
                        if (sdkInt >= Build.VERSION_CODES.N) {
                            val language = Locale.getDefault().toLanguageTag()
                            if (!TextUtils.isEmpty(language)) {
                                val headers = if (intent.hasExtra("com.android.browser.headers")) {
                                    intent.getBundleExtra("com.android.browser.headers")!!
                                } else {
                                    Bundle()
                                }
                                if (!headers.containsKey("Accept-Language")) {
                                    headers.putString("Accept-Language", language)
                                    intent.putExtra("com.android.browser.headers", headers)
                                }
                            }
                        }
                        val options: ActivityOptions?
                        if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            options = ActivityOptions.makeBasic()
                            options.setShareIdentityEnabled(false)
                        } else {
                            options = null
                        }
                        val startOptions = options?.toBundle()
                        // Pinned to the browser package found earlier, with the rewritten URL as
                        // data.
                        intent.setPackage(browserPackage)
                        intent.data = Uri.parse(redirectUrl)
                        context.startActivity(intent, startOptions)
                    }
                    // Returns true whenever a rewritten URL exists, even when the helper has no
                    // context and nothing was launched.
                    return true
                }
            }
        }

        // Facebook and Google logins are shown in a separate overlay WebView
        if ((url.startsWith("https://m.facebook.com/login.php") || url.startsWith("https://accounts.google.com/o/oauth2")) &&
            !WebViewContainer.isShowing
        ) {
            // Runs only while no overlay is showing. The static flag is set to true below, so
            // further login URLs are not overlaid again while it stays set.
            val ctx = activity
            val container = WebViewContainer(ctx)
            container.webView = WebView(ctx).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
                )
            }.also {
                container.addView(it)
            }

            // JavaScript and DOM storage are enabled on the overlay WebView, which gets its own
            // client bound to the container.
            container.webView?.settings?.javaScriptEnabled = true
            container.webView?.settings?.domStorageEnabled = true

            container.webView?.webViewClient = PageWebViewClient(container, 1)

            container.backPressAction =
                AppLambda(14, container)

            container.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            )
            // Focusable and clickable, so touches and focus stop at the overlay instead of
            // reaching the page beneath it.
            container.isFocusable = true
            container.isClickable = true

            container.removeOverlay =
                OverlayCloser(
                    this, 6, container
                )

            // The overlay's back action replaces the client's back handler while the overlay is
            // shown.
            backPressHandler = container.backPressAction

            contentLayout(ctx).addView(container)

            WebViewContainer.isShowing = true


            // A custom user agent is applied only when userAgentFor returns one for this URL.
            // Otherwise the WebView default stays.
            if (WebViewContainer.userAgentFor(url) != null) {
                container.webView?.settings?.setUserAgentString(
                    WebViewContainer.userAgentFor(url)
                )
            }
            container.webView?.loadUrl(url.replace("receiver=https", "receiver=social"))
            return true
        }

        val logoutUrl = "autologin"
        // Matches only the exact string "autologin", not URLs that contain it. Cookies are cleaned
        // and handling then continues.
        if (url == logoutUrl) {
            LogoutRequest.cleanCookies()
        }

        val signInUrl = "#!/auth/signin"

        val isSessionUrl = url.contains(signInUrl)

        // A sign-in URL clears the stored login cookie to an empty string and cleans WebView
        // cookies. Handling then continues through the scheme table.
        if (isSessionUrl) {
            DeviceLog.log(this, "handleUrlLoading clear cookie")
            val sharedPreferences = ((logoutRequestLazy.value as LogoutRequest).appPrefs.value as AppPrefs).sharedPreferences()
            sharedPreferences.edit().putString("webViewLoginCookieKey", "").apply()

            LogoutRequest.cleanCookies()
        }

        val nav = navigator
        // Each branch maps a URL pattern to a Result. NOT_RELOAD means no reload, RELOAD_URL
        // reloads the shown page and consumes the URL, and NOTHING marks a failed launch that is
        // consumed without reload.
        val res = if (nav != null) {
            DeviceLog.log(nav, "onReloadUrl URL = $url")
            when {
                url.startsWith("mailto:") -> {
                    nav.activity.run {
                        // Everything after "mailto:" becomes the single recipient, shown through a
                        // chooser.
                        val i = Intent(Intent.ACTION_SEND)
                        i.type = "text/plain"
                        i.putExtra(Intent.EXTRA_EMAIL, arrayOf(url.replace("mailto:", "")))
                        val intent = Intent.createChooser(i, "Mail to Support")
                        startActivity(intent)
                    }
                    Result.NOT_RELOAD
                }

                url.startsWith("tel:") -> {
                    val intent = Intent(Intent.ACTION_DIAL).apply {
                        data = Uri.parse(url)
                    }
                    // A missing dialer yields NOTHING, so the page is neither reloaded nor left to
                    // load the tel: URL.
                    try {
                        nav.activity.startActivity(intent)
                        Result.NOT_RELOAD
                    } catch (e: ActivityNotFoundException) {
                        Result.NOTHING
                    }
                }

                url.startsWith("https://t.me/joinchat") -> {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    nav.activity.startActivity(intent)
                    Result.NOT_RELOAD
                }

                url.startsWith("qiwi://") -> {
                    Result.NOT_RELOAD
                }

                url.startsWith("https://play.google.com/store/apps/details?id=ru.mw") || url.startsWith(
                    "market://"
                ) -> {
                    DeviceLog.log(nav, "handleQiwiAction URL = $url")

                    nav.activity.run {
                        val intent = try {
                            // getPackageInfo throws NameNotFoundException when the package is
                            // absent, which switches to the store intent. Both paths return
                            // RELOAD_URL.
                            packageManager.getPackageInfo("ru.mw", 0)
                            DeviceLog.log(nav, "open qiwi app...")
                            packageManager.getLaunchIntentForPackage("ru.mw")
                        } catch (e: PackageManager.NameNotFoundException) {
                            DeviceLog.log(nav, "open PM...")
                            val qiwiUrl =
                                "market://details?id=ru.mw&referrer=adjust_reftag%3DcSNnreQGqjbDE%26utm_source%3Doplata.qiwi.com"
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(qiwiUrl)
                            )
                        }
                        startActivity(intent)
                    }
                    Result.RELOAD_URL
                }

                url.startsWith("viber://") -> {
                    try {
                        nav.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                        Result.RELOAD_URL
                    } catch (e: ActivityNotFoundException) {
                        // A missing app shows a toast and returns NOTHING, so the URL is consumed
                        // with no reload.
                        Toast.makeText(
                            nav.activity, "Ошибка, Viber не установлен.", Toast.LENGTH_SHORT
                        ).show()
                        Result.NOTHING
                    }
                }

                url.startsWith("https://t.me") || url.startsWith("tg://") || url.startsWith(
                    "https://www.instagram.com"
                ) || url.startsWith("https://vk.com") || url.startsWith("https://invite.viber.com") || url.contains(
                    "rm_reg"
                ) || url.contains("rm_get_app") -> {
                    // These links open outside the app. On success they return NOT_RELOAD; a
                    // missing handler returns NOTHING.
                    try {
                        nav.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                        Result.NOT_RELOAD
                    } catch (e: ActivityNotFoundException) {
                        Result.NOTHING
                    }
                }

                url.startsWith("intent://") -> {
                    val intent = try {
                        Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    } catch (e: URISyntaxException) {
                        // A malformed link is dropped, as a failed launch (NOTHING) is.
                        return true
                    }
                    // BROWSABLE is added and component and selector are cleared, so only
                    // activities that accept browsable intents can resolve it.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    if (intent.resolveActivity(nav.activity.packageManager) != null) {
                        nav.activity.startActivity(intent)
                    } else {
                        // No handler installed: open the target package in the store
                        val packageName = url.split("package=").getOrNull(1)?.split(";")?.getOrNull(0)
                        if (packageName != null) {
                            try {
                                nav.activity.startActivity(Intent(
                                    Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")
                                )
                                )
                            } catch (e: Exception) {
                                Toast.makeText(
                                    nav.activity, "Not found play market", Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                    Result.NOT_RELOAD
                }

                // Any URL whose text begins with "bank" is handed to an external app.
                url.startsWith("bank") -> {
                    try {
                        nav.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                        Result.RELOAD_URL
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(
                            nav.activity, "Ошибка, приложение банка не установлено.", Toast.LENGTH_SHORT
                        ).show()
                        Result.NOTHING
                    }
                }

                else -> {
                    Result.NOT_RELOAD
                }
            }
        } else {
            null
        }

        val isValidUrl = URLUtil.isValidUrl(url)
        // A reload happens unless the result is NOT_RELOAD for a URL that URLUtil accepts, and
        // never after a failed launch. For example, "tel:123" dialled with NOT_RELOAD fails
        // isValidUrl, so the shown page is reloaded.
        val shouldReloadWebView = res != Result.NOT_RELOAD || !isValidUrl
        val launchNotFailed = res != Result.NOTHING

        if (shouldReloadWebView && launchNotFailed) {
            val webView =
                view as? WebViewInterface
            webView?.let {
                val bridge = it as BridgeWebView
                // Reloads the URL the bridge WebView currently shows. Nothing is reloaded when
                // that URL is null or the view is not a WebViewInterface.
                bridge.loadUrl(bridge.webView.url ?: return@let)
            }
        }
        // In the YS configuration, supported URLs are loaded with extra headers by this client
        // instead of by the WebView's default navigation.
        if (appConfiguration.logic == "YS" && res == Result.NOT_RELOAD && isSupportedUrl(url)) {
            view.loadUrl(
                url, HeaderFactory.create(appConfiguration, appPackageNameLazy.value as String?)
            )
            return true
        }

        // Only NOT_RELOAD returns false. A null Result (no navigator), RELOAD_URL and NOTHING all
        // consume the URL.
        return res == null || res == Result.RELOAD_URL || res == Result.NOTHING
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        val logoutRequest = logoutRequestLazy.value as LogoutRequest
        val pageFinishedTask = PageFinishedTask(
            this, url, view, 3
        )

        // A page counts as a logout page when its URL contains the logout path held by
        // LogoutRequest.
        val isLogoutPage = url.contains(logoutRequest.logoutPath)

        // The page-finished task runs on every finished page, and on a logout page only after cookies are
        // cleaned.
        if (!isLogoutPage) {
            pageFinishedTask.invoke()
            return
        }

        val token = logoutRequest.token

        // The token is a partner token if it matches any of the four TokenGroups checks. The
        // result picks which of the two cookie-clearing paths runs.
        val isPartnerProject =
            TokenGroups.isModernToken(token) || TokenGroups.isLegacyToken(
                token
            ) || TokenGroups.isPresetToken(token) || TokenGroups.isExtendedToken(token)

        if (!isPartnerProject) {
            DeviceLog.log(logoutRequest, "partner logout clean cookies isPartnerProject = false")
            val manager = CookieManager.getInstance()
            // For non-partner tokens all WebView cookies go, and the page-finished task is handed to the
            // removal callback. flush persists the removal.
            manager.removeAllCookies(
                EndActionCallback(pageFinishedTask)
            )
            manager.flush()
            return
        }

        DeviceLog.log(logoutRequest, "partner logout clean cookies isPartnerProject = true")
        // Partner tokens clear the stored login cookie and clean cookies through LogoutRequest,
        // then run the task right away.
        val sharedPreferences = (logoutRequest.appPrefs.value as AppPrefs).sharedPreferences()
        sharedPreferences.edit().putString("webViewLoginCookieKey", "").apply()

        LogoutRequest.cleanCookies()

        pageFinishedTask.invoke()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Schedules lookup index 4 through DelayedRunner with a delay of 40 each time a page
        // starts loading.
        DelayedRunner.runAfter(40L, LazyBrowserLookup(this, 4))
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        // The legacy callback acts only when the failing URL is the page the view currently shows.
        // Subresource failures are ignored.
        if (view?.url == failingUrl) {
            handleHttpError(errorCode, failingUrl, null)
        }
    }

    override fun onReceivedHttpError(
        view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?
    ) {
        // Only main-frame HTTP errors are checked. The status code and headers come from the
        // response and may be null.
        if (request?.isForMainFrame == true) {
            handleHttpError(
                errorResponse?.statusCode, request.url.toString(), errorResponse?.responseHeaders
            )
        }
    }

    override fun onTooManyRedirects(view: WebView?, cancelMsg: Message?, continueMsg: Message?) {
        super.onTooManyRedirects(view, cancelMsg, continueMsg)

        // Cookies are cleaned after the default handling when the WebView reports too many
        // redirects.
        LogoutRequest.cleanCookies()
        DeviceLog.log(this, "CustomCookieManager cleanCookies !!")
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Both overloads share handleUrlLoading, so old and new WebView versions follow the same
        // routing.
        val url = request.url.toString()
        return handleUrlLoading(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, newUrl: String): Boolean {
        return handleUrlLoading(view, newUrl)
    }

    override fun onReceivedError(
        view: WebView?, request: WebResourceRequest?, error: WebResourceError
    ) {
        // Main-frame resource errors pass their WebView error code to handleHttpError. Subresource
        // errors are ignored.
        if (request?.isForMainFrame == true) {
            handleHttpError(error.errorCode, request.url.toString(), null)
        }
    }
}
