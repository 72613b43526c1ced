/*
 * Hands out the process-wide WebView CookieManager as a function value.
 */
package app.errorhandler

import android.webkit.CookieManager

object CookieManagerProvider : () -> CookieManager {
    override fun invoke(): CookieManager = CookieManager.getInstance()
}
