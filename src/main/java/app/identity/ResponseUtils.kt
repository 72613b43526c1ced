/*
 * Holds the YsRequest log tag as a compile-time constant.
 */
package app.identity

object ResponseUtils {
    const val SUCCESS_LOG_TAG = "YsRequest"
}
