/*
 * When invoked, builds the web page screen for the activity and returns the configuration at once,
 * without waiting for the page. It creates a ComponentHolder, kept in components, wraps the
 * selected web view in a pull-to-refresh layout at the front of the content layout, adds a
 * BridgeFragment holding that view, wires up the navigator and user-agent state, and loads the
 * configured URL. A little later it starts an RxJava chain that fetches news through an
 * IconController and may act on the app icon.
 */
package app.webview2

import android.app.Activity
import android.util.Patterns
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.bootstrap.DispatchLambda
import app.changehost.worker.DispatchTask
import app.device.DeviceLog
import app.headers.HeaderFactory
import app.icon.IconHandler
import app.icons.IconController
import app.identity.RequestHandler
import app.ui.BaseFragment
import app.ui.contentLayout
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.server.ResultDispatcher
import config.ConfigProvider
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import app.util.DelayedRunner

@Suppress("UNCHECKED_CAST")
internal class WebViewSetup(
    private val activity: Activity,
    private val appConfiguration: AppConfiguration
) : ConfigProvider {

    /**
     * Set only by invoke; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var components: ComponentHolder

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    override fun invoke(): Observable<AppConfiguration> {
        val holder = ComponentHolder(activity, appConfiguration).also { components = it }
        val startUrl = appConfiguration.url

        val layoutContainer = contentLayout(activity)
        val swipeRefresh = SwipeRefreshLayout(activity, null).apply {
            addView(holder.getCurrentView())
            setOnRefreshListener(DispatchTask(18, holder))
        }

        // Only the first existing refresh layout is removed, so a repeated invoke replaces the
        // previous one rather than stacking it; breaking right away also avoids walking indexes
        // that have shifted.
        for (index in 0 until layoutContainer.childCount) {
            if (layoutContainer.getChildAt(index) is SwipeRefreshLayout) {
                layoutContainer.removeViewAt(index)
                break
            }
        }

        // Index 0 puts it first in the child order, behind anything else the content layout
        // already holds.
        layoutContainer.addView(swipeRefresh, 0)

        // Without an AppCompatActivity, no fragment transaction happens at all, so the
        // BridgeFragment is never attached.
        val fragmentManager = (activity as? AppCompatActivity)?.supportFragmentManager
        val bridgeFragment = BridgeFragment().apply {
            webView = holder.getCurrentView()
        }

        if (fragmentManager != null) {
            val tx = fragmentManager.beginTransaction()
            tx.add(holder.contentViewId, bridgeFragment, null)
            // The page is shown: the loading screen goes, and with it its portrait lock.
            fragmentManager.fragments.filterIsInstance<BaseFragment>().forEach { tx.remove(it) }
            // Allowing state loss lets this commit even after the activity has saved its state, at
            // the cost of the change being lost if that state is restored.
            tx.commitAllowingStateLoss()
        }

        val webView = holder.getCurrentView().also {
            it.client.navigator = holder.navigator
        }

        // Captured from the untouched settings so that WebViewContainer rewrites start from the
        // WebView's own agent.
        WebViewContainer.defaultUserAgent = webView.getSettings().getUserAgentString()
        WebViewContainer.userAgentListener = DispatchLambda(13, holder)

        // Only the YS logic sends extra request headers, built from the configuration and the
        // launching package name.
        if (appConfiguration.logic == "YS") {
            webView.loadUrl(startUrl, HeaderFactory.create(appConfiguration, holder.packageName))
        } else {
            webView.loadUrl(startUrl)
        }

        DelayedRunner.runAfter(ICON_CHECK_DELAY_MILLIS) {
            val ctx = holder.activity
            val cfg = holder.appConfiguration

            val iconController = IconController(ctx, cfg)

            // find accepts any web address inside domen, not only a whole-string match; otherwise
            // the icon check is skipped.
            if (Patterns.WEB_URL.matcher(cfg.domen).find()) {
                DeviceLog.logDebug(iconController, "ICON IconProvider checkForNewIcons()...")

                val headers = mapOf(
                    Pair("X-identifyer", "ICON"),
                    Pair("X-Application-Token", cfg.token),
                    Pair("X-Instance-Token", cfg.userToken),
                )

                // The request runs on the io scheduler, and its results are delivered on the main
                // thread.
                val newsRequest = iconController.api.value
                    .getNews(headers)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

                val parsedNews = newsRequest.map(RequestHandler(7)).doOnNext(
                    ResultDispatcher(
                        IconHandler(iconController, 2),
                        18
                    )
                )

                // Errors from the fetch or parse stages switch the stream to the source
                // RequestHandler(13) returns instead of ending it.
                val newsOrEmpty = parsedNews.onErrorResumeNext(RequestHandler(13) as Function<Throwable, ObservableSource<Any>>).doOnNext(
                    ResultDispatcher(
                        IconHandler(iconController, 3),
                        19
                    )
                )

                val validNews = newsOrEmpty.map(
                        ResultDispatcher(
                            IconHandler(iconController, 4),
                            20
                        )
                    ).flatMap(RequestHandler(14) as Function<Any, ObservableSource<Any>>).doOnNext(
                    ResultDispatcher(
                        IconHandler(iconController, 5),
                        21
                    )
                )

                val iconSwitch = validNews.flatMap(
                            ResultDispatcher(
                                IconHandler(iconController, 6),
                                22
                            ) as Function<Any, ObservableSource<Any>>
                    ).filter(
                    RequestHandler(8)
                ).flatMap(
                    ResultDispatcher(
                        IconHandler(iconController, 0),
                        14
                    ) as Function<Any, ObservableSource<Any>>
                ).observeOn(AndroidSchedulers.mainThread())

                // Results go to the icon handler and any error goes to RequestHandler(12), so a
                // failure does not surface as an unhandled RxJava error.
                iconSwitch.subscribe(
                    ResultDispatcher(
                        IconHandler(iconController, 1), 17
                    ),
                    RequestHandler(12)
                )
            }
        }
        return Observable.just(appConfiguration)
    }

    companion object {
        /**
         * Milliseconds; the icon check starts 10 ms after invoke, once the page load has been
         * requested.
         */
        const val ICON_CHECK_DELAY_MILLIS: Long = 10L
    }
}
