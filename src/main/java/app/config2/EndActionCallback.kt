/*
 * Runs a no-argument action whenever a WebView Boolean callback fires, and ignores the value it
 * receives.
 */
package app.config2

import android.webkit.ValueCallback

class EndActionCallback(private val onEndAction: () -> Unit) : ValueCallback<Boolean> {
    override fun onReceiveValue(value: Boolean?) {
        onEndAction.invoke()
    }
}
