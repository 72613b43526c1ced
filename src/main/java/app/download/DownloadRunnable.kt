package app.download

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import app.update.AppUpdater
import app.update.ProgressRunnable
import callbacks.DownloadCallback
import compat.NotificationDelegateHelper
import compat.NotificationServiceHelper
import com.google.android.gms.tasks.TaskCompletionSource
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

class DownloadRunnable private constructor() : Runnable {
    private var kind = 0
    private var force = false
    private var payload: Any? = null
    private var arg: Any? = null

    constructor(context: Context, force: Boolean, taskCompleter: TaskCompletionSource<Void>) : this() {
        payload = context
        this.force = force
        arg = taskCompleter
        kind = 0
    }

    constructor(activity: Activity, appUpdater: AppUpdater, force: Boolean) : this() {
        payload = appUpdater
        this.force = force
        arg = activity
        kind = 1
    }

    override fun run() {
        when (kind) {
            0 -> {
                val context = payload as Context?
                val taskCompleter = arg as TaskCompletionSource<Void>?
                try {
                    if (Binder.getCallingUid() == context!!.applicationInfo.uid) {
                        val sharedPreferencesEdit = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE).edit()
                        sharedPreferencesEdit.putBoolean("proxy_notification_initialized", true)
                        sharedPreferencesEdit.apply()
                        val notificationManager =
                            NotificationServiceHelper.getNotificationService(context) as NotificationManager
                        if (force) {
                            NotificationDelegateHelper.enableDelegate(notificationManager)
                        } else if ("com.google.android.gms" == notificationManager.notificationDelegate) {
                            NotificationDelegateHelper.disableDelegate(notificationManager)
                        }
                    } else {
                        Log.e(
                            "FirebaseMessaging",
                            "error configuring notification delegate for package " + context.packageName
                        )
                    }
                } finally {
                    taskCompleter!!.trySetResult(null)
                }
            }
            else -> {
                val appUpdater = payload as? AppUpdater
                val activity = arg as Activity
                val nextDomainIndex = appUpdater!!.nextDomainIndex
                if (appUpdater.domains.isNotEmpty()) {
                    val domain = appUpdater.domains[nextDomainIndex.getAndIncrement()]
                    val actualDomain =
                        if (domain.startsWith("http://") || domain.startsWith("https://")) {
                            domain
                        } else {
                            "https://$domain"
                        }
                    var output: OutputStream? = null
                    var conn: HttpURLConnection? = null
                    var input: InputStream? = null
                    var baseUrl: HttpUrl? = null
                    try {
                        val builder = actualDomain.toHttpUrl().newBuilder()
                        baseUrl = builder.build()
                    } catch (e: IllegalArgumentException) {
                        // invalid URL: baseUrl stays null
                    }
                    val downloadUrl = baseUrl?.let { uri ->
                        val builder = uri.newBuilder()
                        builder.addPathSegment("download-app")
                        appUpdater.queryParams?.let { queryParams ->
                            queryParams.filterValues { it.isNotEmpty() }.forEach { (k, v) ->
                                builder.addQueryParameter(k, v)
                            }
                        }
                        builder.toString()
                    }
                    if (downloadUrl == null || downloadUrl.isBlank()) {
                        appUpdater.dismissDialogs()
                        if (nextDomainIndex.get() < appUpdater.domains.size) {
                            appUpdater.downloadApk(activity, force)
                        } else {
                            appUpdater.updateListener.onUpdateFinished()
                        }
                    } else {
                        val downloadCallback = DownloadCallback(activity, appUpdater, force)
                        val cancelFlag = appUpdater.cancelFlag
                        val directory =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) activity.filesDir.absolutePath else activity.getExternalFilesDir(
                                Environment.DIRECTORY_DOWNLOADS
                            )!!.absolutePath
                        val outputFile = File("${directory}${File.separator}NewApkName.apk")
                        val uriFile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            FileProvider.getUriForFile(activity, "${activity.packageName}.provider", outputFile)
                        } else {
                            Uri.fromFile(outputFile)
                        }
                        if (outputFile.exists()) outputFile.delete()
                        try {
                            val url = URL(downloadUrl)
                            conn = (url.openConnection() as HttpURLConnection)
                            conn.connect()
                            input = conn.inputStream
                            output = FileOutputStream(outputFile)
                            val data = ByteArray(4096)
                            var bytesRead: Int
                            while (true) {
                                bytesRead = input.read(data)
                                if (bytesRead == -1) {
                                    downloadCallback.complete(uriFile, true)
                                    break
                                } else if (!cancelFlag.cancelled) {
                                    output.write(data, 0, bytesRead)
                                    if (outputFile.length() > 0 && conn.contentLength > 0) {
                                        val percent =
                                            ((outputFile.length() * 100) / conn.contentLength.toLong()).toInt()
                                        activity.runOnUiThread(
                                            ProgressRunnable(
                                                appUpdater,
                                                percent
                                            )
                                        )
                                    }
                                } else {
                                    // download cancelled: drop the partial file
                                    input.close()
                                    if (outputFile.exists()) outputFile.delete()
                                    cancelFlag.cancelled = false
                                    appUpdater.updateListener.onUpdateFinished()
                                    break
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("FileLoader", e.toString())
                            downloadCallback.complete(uriFile, false)
                        } finally {
                            try {
                                output?.close()
                                input?.close()
                            } catch (ignore: IOException) {
                            }
                            conn?.disconnect()
                        }
                    }
                } else {
                    appUpdater.dismissDialogs()
                    appUpdater.updateListener.onUpdateFinished()
                }
            }
        }
    }
}
