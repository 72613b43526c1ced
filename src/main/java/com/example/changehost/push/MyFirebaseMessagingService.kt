package com.example.changehost.push

import X2.t_2
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import com.bumptech.glide.Glide
import com.example.changehost.R
import com.example.changehost.activity.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import app.changehost.worker.ConfigManager
import app.media.DataSourceHandler
import app.device.DeviceLog
import network.sharedHttpClient
import app.push.notify.ShowNotificationTask
import rx.CallbackWrapper
import z.q_2
import java.util.Collections
import java.util.LinkedHashMap
import kotlin.LazyThreadSafetyMode

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val notificationId = 4466
    private var channelId = "vulkan"

    companion object {
        var tokenCallback: ((String) -> Unit)? = null
    }

    private val largeIcon by lazy { largeIconFactory(baseContext, R.drawable.app_icon) }
    private val smallIcon by lazy { smallIconFactory() }
    private val color by lazy { colorFactory(baseContext) }
    private val apiClient: ConfigManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { apiClientFactory(baseContext) }
    private val httpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { httpClientFactory(baseContext) }

    override fun c(remoteMessage: t_2) {
        DeviceLog.logDebug(this, "MESSAGE RECEIVED = $remoteMessage")

        var params: String?

        if (DeviceLog.logEnabled) {
            Log.d(
                "GENERATOR",
                "****************************************************************************"
            )

            for (mutableEntry in remoteMessage.a()) {
                Log.d(
                    "GENERATOR",
                    "MyFirebaseMessagingService" + "MESSAGE RECEIVED, key = ${mutableEntry.key}, value = ${mutableEntry.value}"
                )
            }
        }

        val messageBody: String?
        val messageTitle: String?
        var url: Uri? = null

        if (remoteMessage.a().containsKey("click_action") &&
            remoteMessage.a().containsKey("track_open")
        ) {
            var trackOpenValue =
                remoteMessage.a().getOrDefault("track_open", null) as String?
            trackOpenValue?.let {
                sendNotificationOpen(it)
            }
            val clickActionValue =
                remoteMessage.a().getOrDefault("click_action", null) as String?
            params = clickActionValue

            messageBody = remoteMessage.b()?.k as String?
                ?: (remoteMessage.a().getOrDefault("body", null) as String?)

            messageTitle = remoteMessage.b()?.l as String?
                ?: (remoteMessage.a().getOrDefault("title", null) as String?)

            val notificationImageUrl = remoteMessage.b()?.j as String?

            url = when {
                notificationImageUrl != null -> Uri.parse(notificationImageUrl)
                else -> {
                    val intentImage =
                        remoteMessage.a().getOrDefault("image", null) as String?
                    if (intentImage != null) {
                        try {
                            Uri.parse(intentImage)
                        } catch (e: Exception) {
                            url
                        }
                    } else {
                        url
                    }
                }
            }
        } else {
            val messageData = remoteMessage.a().getOrDefault("url", null) as String?

            if (messageData == null) {
                val domainGetConfig = remoteMessage.a().getOrDefault("domain_get_config", null) as String?

                if (domainGetConfig != null) {
                    updateAppConfig(
                        remoteMessage.a().getOrDefault(
                            "app_token",
                            null
                        ) as String?, domainGetConfig
                    )
                }
                return
            }

            params = remoteMessage.a().getOrDefault("url", null) as String?
            messageBody = remoteMessage.b()!!.k as String?

            messageTitle = remoteMessage.b()!!.l as String?

            val notificationImageUrl = remoteMessage.b()?.j as String?

            if (notificationImageUrl != null) {
                url = Uri.parse(notificationImageUrl)
            }
        }
        sendNotification(params, messageBody, messageTitle, url)
    }

    override fun d(token: String) {
        DeviceLog.logDebug(this, "TOKEN GENERATE = $token")
        tokenCallback?.invoke(token)
    }

    fun sendNotification(
        data: String?,
        body: String?,
        title: String?,
        url: Uri?
    ) {
        DeviceLog.logDebug(
            this,
            "sendNotification DATA:$data body:$body title:$title"
        )

        val notifyIntent = Intent(this, MainActivity::class.java)

        notifyIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        notifyIntent.putExtra(
            "url",
            data
        )

        val channelIdString = getString(
            R.string.default_notification_channel_id
        )

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                channelId = getString(R.string.app_name)
            } catch (ignored: Exception) {
                ignored.printStackTrace()
                DeviceLog.logDebug(this, Unit)
            }

            notificationManager.createNotificationChannel(
                NotificationChannel(channelIdString, channelId, NotificationManager.IMPORTANCE_DEFAULT)
            )
        }

        val uri = url?.toString()

        if (uri.isNullOrEmpty()) {
            showNotification(channelIdString, title, body, notifyIntent, notificationManager)
        } else {
            Glide.with(applicationContext)
                .asBitmap()
                .load(uri)
                .timeout(5000)
                .into(
                    ShowNotificationTask(
                        this,
                        channelIdString,
                        title,
                        body,
                        notifyIntent,
                        notificationManager
                    )
                )
        }
    }

    fun showNotification(
        channelId: String,
        messageTitle: String?,
        messageBody: String?,
        notifyIntent: Intent,
        notificationManager: NotificationManager
    ) {
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notifyIntent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
        val defaultSoundUri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = q_2(this, channelId)
        with(notificationBuilder) {
            s.icon = smallIcon
            d(largeIcon)
            o = color
            e = q_2.b(messageTitle)
            f = q_2.b(messageBody)
            c(true)
            e(defaultSoundUri)
            g = pendingIntent
            notificationManager.notify(
                notificationId,
                this.a()
            )
        }
    }

    // Fires a plain GET request to the open-tracking URL; ws/wss schemes are mapped to http/https.
    private fun sendNotificationOpen(trackUrl: String) {
        val tags = LinkedHashMap<Class<*>, Any>()
        val namesAndValues = ArrayList<String>(20)

        var url = trackUrl
        if (url.startsWith(prefix = "ws:", ignoreCase = true)) {
            url = "http:" + url.substring(3)
        } else if (url.startsWith(prefix = "wss:", ignoreCase = true)) {
            url = "https:" + url.substring(4)
        }

        val urlBuilder = m4.o_2()
        urlBuilder.i(null, url)
        val httpUrl = urlBuilder.d()
        val headers = m4.n_2(namesAndValues.toTypedArray())
        val immutableTags: Map<Class<*>, Any> = if (tags.isEmpty()) {
            emptyMap()
        } else {
            Collections.unmodifiableMap(LinkedHashMap(tags))
        }
        val request = F1.h(httpUrl, "GET", headers, null, immutableTags)

        q4.i_2(sharedHttpClient, request).e(DataSourceHandler(7))
    }

    private fun updateAppConfig(appToken: String?, urlAppConfig: String?) {
        DeviceLog.logDebug(
            this,
            "updateAppConfig:  $urlAppConfig"
        )

        val configSingle = apiClient
            .observeConfig()
            .j(t3.b_2.a())

        val tokenMapper = CallbackWrapper({ config -> config to appToken }, 3)
        val requestMapper = CallbackWrapper({ request ->
            httpClient.getConfigRegistry(request, urlAppConfig)
        }, 4)
        val saveConfig = CallbackWrapper({ appConfig ->
            apiClient.saveApiAppConfig(appConfig)
        }, 5)
        val resultObserver = A3.f_2(saveConfig, y3.b_2.e)

        // Each mapping step is subscribed by hand; failures other than NPE are
        // reported and rethrown wrapped in an NPE.
        try {
            val requestObserver = D3.s_2(resultObserver, requestMapper, 1)
            try {
                configSingle.h(D3.s_2(requestObserver, tokenMapper, 1))
            } catch (e: NullPointerException) {
                throw e
            } catch (e: Throwable) {
                u4.d_2.K(e)
                g2.f_2.l(e)
                val npe = NullPointerException("Actually not, but can't throw other exceptions due to RS")
                npe.initCause(e)
                throw npe
            }
        } catch (e: NullPointerException) {
            throw e
        } catch (e: Throwable) {
            u4.d_2.K(e)
            g2.f_2.l(e)
            val npe = NullPointerException("Actually not, but can't throw other exceptions due to RS")
            npe.initCause(e)
            throw npe
        }
    }

}
