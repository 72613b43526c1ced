package app.ui

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

/** Retry on the loading screen: shows the spinner and the loading text again. */
class ProgressClickListener(private val text: TextView?, private val progress: ProgressBar?) : View.OnClickListener {
    override fun onClick(v: View?) {
        text?.visibility = View.VISIBLE
        progress?.visibility = View.VISIBLE
    }
}
