/*
 * Handles Firebase Cloud Messaging events: a refreshed token goes to a static callback, and each
 * incoming message is sorted by its data keys. A message with both click_action and track_open
 * sends an open-tracking GET and shows a notification for click_action. A message with url shows a
 * notification for that url. A message with neither, but with domain_get_config, refreshes the
 * stored config and shows nothing. sendNotification builds the MainActivity intent and the
 * channel, then either calls showNotification at once or lets Glide fetch the image first. Every
 * notification uses one ID, so each replaces the last.
 */
package com.example.changehost.push

import com.google.firebase.messaging.RemoteMessage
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
import androidx.core.app.NotificationCompat
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.exceptions.Exceptions
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.observers.LambdaObserver
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import kotlin.LazyThreadSafetyMode

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Fixed ID used by every notify call, so a new notification replaces the one from this service
     * that is still shown.
     */
    val notificationId = 4466
    /**
     * Fallback channel name; on Android O and later sendNotification replaces it with the app_name
     * string before it creates the channel.
     */
    private var channelName = "vulkan"

    companion object {
        /**
         * Static hook set from outside the service to receive refreshed FCM tokens; while it is
         * null, onNewToken only logs the token.
         */
        var tokenCallback: ((String) -> Unit)? = null
    }

    /**
     * Built lazily because baseContext is attached only after the service object is constructed,
     * so the factories must not run during construction.
     */
    private val largeIcon by lazy { largeIconFactory(baseContext, R.drawable.app_icon) }
    val smallIcon by lazy { smallIconFactory() }
    val color by lazy { colorFactory(baseContext) }
    /**
     * Shared by updateAppConfig, which reads the current config from it and saves the refreshed
     * config back to it.
     */
    private val apiClient: ConfigManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { apiClientFactory(baseContext) }
    private val httpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { httpClientFactory(baseContext) }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        DeviceLog.logDebug(this, "MESSAGE RECEIVED = $remoteMessage")

        val pageUrl: String?

        if (DeviceLog.logEnabled) {
            Log.d(
                "GENERATOR",
                "****************************************************************************"
            )

            // The full data map is dumped only when debug logging is on, one key and value per
            // line.
            for (entry in remoteMessage.data) {
                Log.d(
                    "GENERATOR",
                    "MyFirebaseMessagingService" + "MESSAGE RECEIVED, key = ${entry.key}, value = ${entry.value}"
                )
            }
        }

        val messageBody: String?
        val messageTitle: String?
        var imageUri: Uri? = null

        // Both keys must be present for the tracking branch; a message with only click_action
        // falls through to the url branch below.
        if (remoteMessage.data.containsKey("click_action") &&
            remoteMessage.data.containsKey("track_open")
        ) {
            val trackOpenValue =
                remoteMessage.data.getOrDefault("track_open", null)
            // The tracking request is sent as soon as the message arrives, before the notification
            // is shown and whether or not the user ever taps it.
            trackOpenValue?.let {
                sendNotificationOpen(it)
            }
            pageUrl = remoteMessage.data.getOrDefault("click_action", null)

            // Fields from the notification payload win over data-map fields with the same meaning;
            // body and title may both end up null.
            messageBody = remoteMessage.notification?.body
                ?: remoteMessage.data.getOrDefault("body", null)

            messageTitle = remoteMessage.notification?.title
                ?: remoteMessage.data.getOrDefault("title", null)

            val notificationImageUrl = remoteMessage.notification?.imageUrl?.toString()

            // The image comes from the notification's imageUrl first, then from the data key
            // "image"; if neither is present, imageUri keeps its initial null.
            imageUri = when {
                notificationImageUrl != null -> Uri.parse(notificationImageUrl)
                else -> {
                    val intentImage =
                        remoteMessage.data.getOrDefault("image", null)
                    if (intentImage != null) {
                        try {
                            Uri.parse(intentImage)
                        } catch (e: Exception) {
                            imageUri
                        }
                    } else {
                        imageUri
                    }
                }
            }
        } else {
            val messageData = remoteMessage.data.getOrDefault("url", null)

            // Without a url key the message is treated as a config instruction, and the method
            // returns without a notification whether or not domain_get_config is present.
            if (messageData == null) {
                val domainGetConfig = remoteMessage.data.getOrDefault("domain_get_config", null)

                if (domainGetConfig != null) {
                    // app_token may be absent and is then passed on as null.
                    updateAppConfig(
                        remoteMessage.data.getOrDefault(
                            "app_token",
                            null
                        ), domainGetConfig
                    )
                }
                return
            }

            pageUrl = messageData
            messageBody = remoteMessage.notification?.body
                ?: remoteMessage.data.getOrDefault("body", null)

            messageTitle = remoteMessage.notification?.title
                ?: remoteMessage.data.getOrDefault("title", null)

            val notificationImageUrl = remoteMessage.notification?.imageUrl?.toString()

            // In this branch the data key "image" is not consulted; only the notification
            // payload's image is used.
            if (notificationImageUrl != null) {
                imageUri = Uri.parse(notificationImageUrl)
            }
        }
        sendNotification(pageUrl, messageBody, messageTitle, imageUri)
    }

    override fun onNewToken(token: String) {
        DeviceLog.logDebug(this, "TOKEN GENERATE = $token")
        tokenCallback?.invoke(token)
    }

    fun sendNotification(
        pageUrl: String?,
        body: String?,
        title: String?,
        imageUri: Uri?
    ) {
        DeviceLog.logDebug(
            this,
            "sendNotification DATA:$pageUrl body:$body title:$title"
        )

        // Tapping opens MainActivity with the page URL in the "url" extra; CLEAR_TOP finishes any
        // activities above an existing MainActivity in the task.
        val notifyIntent = Intent(this, MainActivity::class.java)

        notifyIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        notifyIntent.putExtra(
            "url",
            pageUrl
        )

        val channelId = getString(
            R.string.default_notification_channel_id
        )

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26 onward. Creating a channel whose ID already exists does
        // not add a second one, so repeating this on every message keeps one channel and updates
        // its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // If the string lookup throws, the "vulkan" default stays in place.
                channelName = getString(R.string.app_name)
            } catch (e: Exception) {
                e.printStackTrace()
                DeviceLog.logDebug(this, Unit)
            }

            notificationManager.createNotificationChannel(
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            )
        }

        val uri = imageUri?.toString()

        // A null or empty URI skips the image download and posts the notification immediately.
        if (uri.isNullOrEmpty()) {
            showNotification(channelId, title, body, notifyIntent, notificationManager)
        } else {
            // Glide loads the image as a Bitmap with a 5000 ms timeout. Its target receives the
            // same channel, texts, intent and manager, so the notification can be built once
            // loading completes.
            Glide.with(applicationContext)
                .asBitmap()
                .load(uri)
                .timeout(5000)
                .into(
                    ShowNotificationTask(
                        this,
                        channelId,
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
        // Request code 0 and the same component mean every notification shares one PendingIntent
        // slot. FLAG_UPDATE_CURRENT replaces its "url" extra with the newest value, FLAG_ONE_SHOT
        // lets it fire only once, and on Android 12 and later an explicit mutability flag such as
        // FLAG_IMMUTABLE is required.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notifyIntent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val defaultSoundUri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // NotificationCompat ignores the channel ID below API 26.
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        with(notificationBuilder) {
            setSmallIcon(smallIcon)
            setLargeIcon(largeIcon)
            setColor(color)
            setContentTitle(messageTitle)
            setContentText(messageBody)
            setAutoCancel(true)
            setSound(defaultSoundUri)
            setContentIntent(pendingIntent)
            // notify is called inside the with block, so build() belongs to the builder;
            // auto-cancel removes the notification when it is tapped.
            notificationManager.notify(
                notificationId,
                this.build()
            )
        }
    }

    // Fires a plain GET request to the open-tracking URL; ws/wss schemes are mapped to http/https.
    private fun sendNotificationOpen(trackUrl: String) {
        var url = trackUrl
        if (url.startsWith(prefix = "ws:", ignoreCase = true)) {
            url = "http:" + url.substring(3)
        } else if (url.startsWith(prefix = "wss:", ignoreCase = true)) {
            url = "https:" + url.substring(4)
        }

        // toHttpUrl throws IllegalArgumentException for anything that is not a well-formed http or
        // https URL after the mapping, and that exception propagates out of onMessageReceived.
        val httpUrl = url.toHttpUrl()
        val request = Request.Builder().url(httpUrl).method("GET", null).build()

        // enqueue runs the request asynchronously on OkHttp's dispatcher, so the message handler
        // does not wait for the response.
        sharedHttpClient.newCall(request).enqueue(DataSourceHandler(7))
    }

    private fun updateAppConfig(appToken: String?, urlAppConfig: String?) {
        DeviceLog.logDebug(
            this,
            "updateAppConfig:  $urlAppConfig"
        )

        // Each emitted config is paired with appToken, then the pair and urlAppConfig are turned
        // into a result through httpClient, and each result is saved back through apiClient.
        val configObservable = apiClient
            .observeConfig()
            .subscribeOn(AndroidSchedulers.mainThread())

        // CallbackWrapper serves both as a map function and, below, as the onNext consumer; its
        // second argument is passed on as given.
        val tokenMapper = CallbackWrapper({ config -> config to appToken }, 3)
        val requestMapper = CallbackWrapper({ request ->
            httpClient.getConfigRegistry(request, urlAppConfig)
        }, 4)
        val saveConfig = CallbackWrapper({ appConfig ->
            apiClient.saveApiAppConfig(appConfig)
        }, 5)
        // Errors that reach this observer go to Functions.ERROR_CONSUMER, which forwards them to
        // RxJavaPlugins.onError; completion and the subscription callback are ignored.
        val resultObserver = LambdaObserver(saveConfig, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer())

        // Each mapping step is subscribed by hand; failures other than NPE are
        // reported and rethrown wrapped in an NPE.
        try {
            val requestObservable = configObservable.map(tokenMapper)
            try {
                // Nothing runs until this subscribe; subscribeOn makes observeConfig get
                // subscribed on the main thread.
                requestObservable.map(requestMapper).subscribe(resultObserver)
            } catch (e: NullPointerException) {
                throw e
            } catch (e: Throwable) {
                // throwIfFatal rethrows VirtualMachineError, ThreadDeath and LinkageError
                // unchanged before anything is reported.
                Exceptions.throwIfFatal(e)
                RxJavaPlugins.onError(e)
                val npe = NullPointerException("Actually not, but can't throw other exceptions due to RS")
                npe.initCause(e)
                throw npe
            }
        } catch (e: NullPointerException) {
            // An NPE that the inner handler has already built passes through here unchanged, so
            // the outer handler only wraps failures thrown by the first map call.
            throw e
        } catch (e: Throwable) {
            Exceptions.throwIfFatal(e)
            RxJavaPlugins.onError(e)
            val npe = NullPointerException("Actually not, but can't throw other exceptions due to RS")
            npe.initCause(e)
            throw npe
        }
    }

}
