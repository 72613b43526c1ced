package app.webview2

import android.app.Activity

/** What link routing starts other apps from. */
interface Navigator {
    val activity: Activity
}
