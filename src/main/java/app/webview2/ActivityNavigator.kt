package app.webview2

import android.app.Activity

class ActivityNavigator(override val activity: Activity) : Navigator
