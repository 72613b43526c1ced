/*
 * Fragment that always shows the start loading layout, forces portrait while its view exists and
 * wires the retry button to a ProgressClickListener built from the loading text and spinner. All
 * three lifecycle overrides are final, so subclasses cannot change this layout or orientation
 * handling.
 */
package app.ui

import androidx.fragment.app.Fragment
import android.os.Bundle
import com.example.changehost.R
import android.content.pm.ActivityInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

abstract class BaseFragment() : Fragment() {
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tvTextLoading = view.findViewById<TextView>(R.id.tvTextLoading)
        val pbProgress = view.findViewById<ProgressBar>(R.id.spinner)
        val btRetry = view.findViewById<View>(R.id.btRetry)

        // Without a btRetry view no listener is set; the other two lookups are passed along as
        // found.
        btRetry?.setOnClickListener(ProgressClickListener(tvTextLoading, pbProgress))
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Portrait stays locked while the loading layout is shown. onDestroyView() releases the lock back to
        // unspecified.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        return inflater.inflate(R.layout.start_loading_layout, container, false)
    }


    final override fun onDestroyView() {
        super.onDestroyView()
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    }
}
