/*
 * Result variant holding the thrown error, used by decodeUrl's fallback.
 */
package app.result2

internal data class Failure(val exception: Throwable?) : Result()
