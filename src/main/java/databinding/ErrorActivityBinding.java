/*
 * Holds the error screen's views, set once by the constructor: the root ConstraintLayout, a swipe
 * refresh layout, a text view and a web view. getRoot returns the root.
 */
package databinding;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** The views of ErrorActivity's layout. */
public final class ErrorActivityBinding {
    public final ConstraintLayout rootView;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final TextView textView;
    public final WebView webView;

    /**
     * No argument is checked, so callers must pass views already inflated from the layout.
     */
    public ErrorActivityBinding(ConstraintLayout rootView, SwipeRefreshLayout swipeRefreshLayout, TextView textView, WebView webView) {
        this.rootView = rootView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.textView = textView;
        this.webView = webView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
