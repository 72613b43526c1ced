package app.update

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import app.download.DownloadRunnable
import java.util.concurrent.atomic.AtomicInteger

/** Downloads the new APK from [domains] in turn (query parameters [queryParams]) behind a progress dialog. */
class AppUpdater(val domains: List<String>, val queryParams: Map<String, String>?, val updateListener: UpdateListener) {
    interface UpdateListener {
        fun onUpdateFinished()
    }

    class CancelFlag {
        @Volatile
        var cancelled = false
    }

    /** Index of the next domain to download from. */
    val nextDomainIndex = AtomicInteger(0)
    val cancelFlag = CancelFlag()
    private var dialog: ProgressDialog? = null
    var progress = 0
        set(value) {
            field = value
            dialog?.progress = value
        }

    fun downloadApk(activity: Activity, force: Boolean) {
        activity.runOnUiThread {
            if (dialog == null) {
                dialog = ProgressDialog(activity).apply {
                    setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    max = 100
                    setCancelable(false)
                    setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel)) { _, _ ->
                        cancelFlag.cancelled = true
                    }
                    show()
                }
            }
        }
        Thread(DownloadRunnable(activity, this, force)).start()
    }

    fun dismissDialogs() {
        Handler(Looper.getMainLooper()).post {
            dialog?.dismiss()
            dialog = null
        }
    }
}
