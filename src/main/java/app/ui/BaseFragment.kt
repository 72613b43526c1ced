package app.ui

import W.q_2
import android.content.pm.ActivityInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

abstract class BaseFragment() : q_2() {
    final override fun F(view: View) {
        val tvTextLoading = view.findViewById<TextView>(R.id.tvTextLoading)
        val pbProgress = view.findViewById<ProgressBar>(R.id.spinner)
        val btRetry = view.findViewById<View>(R.id.btRetry)

        // When the layout has no retry button, no listener is attached.
        btRetry?.setOnClickListener(ProgressClickListener(tvTextLoading, pbProgress))
    }

    final override fun v(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        // Portrait stays locked while the loading layout is shown. x() releases the lock back to
        // unspecified.
        h()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        return inflater.inflate(R.layout.start_loading_layout, container, false)
    }


    final override fun x() {
        // Set before the orientation is released.
        L = true
        h()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    }
}
