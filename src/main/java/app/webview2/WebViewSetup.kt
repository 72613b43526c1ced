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
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.server.Api
import com.example.changehost.internal.server.ResultDispatcher
import config.ConfigProvider
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

internal class WebViewSetup(
    private val activity: Activity,
    private val appConfiguration: AppConfiguration
) : ConfigProvider {

    lateinit var components: ComponentHolder

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    override fun invoke(): s3.c_2<AppConfiguration> {
        val config = appConfiguration
        val holder = ComponentHolder(activity, config).also { components = it }
        val domen = config.url

        val layoutContainer = u4.l_2.m(activity)
        val swipeRefresh = SwipeRefreshLayout(activity, null).apply {
            addView(holder.getCurrentView())
            setOnRefreshListener(DispatchTask(18, holder))
        }

        for (index in 0 until layoutContainer.childCount) {
            if (layoutContainer.getChildAt(index) is SwipeRefreshLayout) {
                layoutContainer.removeViewAt(index)
                break
            }
        }

        layoutContainer.addView(swipeRefresh, 0)

        val fragmentManager = (activity as? g.l_2)?.t()
        val bridgeFragment = BridgeFragment().apply {
            webView = holder.getCurrentView()
        }

        if (fragmentManager != null) {
            val tx = W.a_2(fragmentManager)
            tx.e(holder.contentViewId, bridgeFragment, null, 1)
            tx.d(true)
        }

        val ownerReleaseWebScreen = holder.getCurrentView().also {
            it.client.navigator = holder.toolbar
        }

        WebViewContainer.userAgentListener
        WebViewContainer.defaultUserAgent = ownerReleaseWebScreen.getSettings().getUserAgentString()
        WebViewContainer.userAgentListener = DispatchLambda(13, holder)

        if (config.logic == "YS") {
            ownerReleaseWebScreen.loadUrl(domen, HeaderFactory.create(config, holder.packageName))
        } else {
            ownerReleaseWebScreen.loadUrl(domen)
        }

        com.bumptech.glide.c_2.g(MILLIS2) {
            val ctx = holder.activity
            val cfg = holder.appConfiguration

            val client = IconController(ctx, cfg)

            if (Patterns.WEB_URL.matcher(cfg.domen).find()) {
                DeviceLog.logDebug(client, "ICON IconProvider checkForNewIcons()...")

                val headers = mapOf(
                    Pair("X-identifyer", "ICON"),
                    Pair("X-Application-Token", cfg.token),
                    Pair("X-Instance-Token", cfg.userToken),
                )

                val observer = (client.api.value as Api)
                    .getNews(headers)
                    .j(K3.f_2.b)
                    .e(t3.b_2.a())

                val filterOverwrite = D3.p_2(
                    D3.n_2(observer, RequestHandler(7), 1),
                    ResultDispatcher(
                        IconHandler(client, 2),
                        18
                    ),
                    y3.b_2.d,
                    y3.b_2.c
                )

                val tryFilterTesting = D3.p_2(
                    D3.n_2(filterOverwrite, RequestHandler(13), 2),
                    ResultDispatcher(
                        IconHandler(client, 3),
                        19
                    ),
                    y3.b_2.d,
                    y3.b_2.c
                )

                val clearHintHandling = D3.p_2(
                    D3.n_2(
                        tryFilterTesting,
                        ResultDispatcher(
                            IconHandler(client, 4),
                            20
                        ),
                        1
                    ).c(RequestHandler(14)),
                    ResultDispatcher(
                        IconHandler(client, 5),
                        21
                    ),
                    y3.b_2.d,
                    y3.b_2.c
                )

                val readyLoadModel = D3.t_2(
                    D3.L_2(
                        clearHintHandling.c(
                            ResultDispatcher(
                                IconHandler(client, 6),
                                22
                            )
                        )
                    ),
                    RequestHandler(8),
                    0
                ).c(
                    ResultDispatcher(
                        IconHandler(client, 0),
                        14
                    )
                ).e(t3.b_2.a())

                readyLoadModel.f(
                    ResultDispatcher(
                        IconHandler(client, 1), 17
                    ),
                    RequestHandler(12)
                )
            }
        }
        return s3.c_2.d(config)
    }

    companion object {
        const val MILLIS2: Long = 10L
    }
}
