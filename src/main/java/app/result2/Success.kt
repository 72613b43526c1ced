/*
 * Result variant holding a computed value, read back by decodeUrl.
 */
package app.result2

internal data class Success(val value: Any?) : Result()
