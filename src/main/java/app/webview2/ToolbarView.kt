package app.webview2

import android.app.Activity

class ToolbarView(override val activity: Activity) : Navigator
