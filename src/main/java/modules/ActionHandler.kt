/*
 * Runs one action on a value, chosen by kind. Kind 1 takes an Activity as owner and a url string
 * as value, and updates that activity's views on the UI thread. Any other kind throws
 * IllegalArgumentException.
 */
package modules

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.example.changehost.R

class ActionHandler(private val owner: Any?, private val kind: Int, private val arg: Any?) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            // ErrorActivity: load the config's url; the error passed in the intent, if any, shows above it.
            1 -> {
                val activity = owner as Activity
                // View calls must run on the main thread, so this can be invoked from a background
                // scheduler.
                activity.runOnUiThread {
                    // With a null arg, the text view keeps whatever text and visibility it already
                    // had.
                    if (arg != null) {
                        activity.findViewById<TextView>(R.id.textView)?.apply {
                            text = arg.toString()
                            visibility = View.VISIBLE
                        }
                    }
                    activity.findViewById<WebView>(R.id.webView)?.loadUrl(value as String)
                }
            }
            else -> throw IllegalArgumentException("ActionHandler kind $kind")
        }
    }
}
