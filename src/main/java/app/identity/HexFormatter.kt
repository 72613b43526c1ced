/*
 * A single callable whose kind picks its job. Kind 0 reports a Firebase result to IdentityTracker
 * and returns Unit. Kinds 1 and 2 format one byte as hex, and kind 3 packs the first three
 * elements of an array into a Triple. The companion holds one shared instance per kind.
 */
package app.identity

import com.example.changehost.internal.server.yellow.response.AnalyticResultYs

class HexFormatter(
    val kind: Int
) : (Any) -> Any {
    override fun invoke(
        value: Any
    ): Any = when (kind) {
        0 -> {
            (value as AnalyticResultYs).let {
                IdentityTracker.onResult("firebase", it.result)
            }
            Unit
        }

        // Formatting a negative Byte with %x adds 256, so 255 becomes -1 and prints "ff", always
        // two digits.
        1 -> String.format("%02x", (value as Number).toByte())

        // Kind 3 joins the latest url, push token and ads id into one value.
        3 -> (value as Array<*>).let { Triple(it[0], it[1], it[2]) }

        else -> String.format("%02x", (value as Number).toByte())
    }

    companion object {
        val firebaseResult = HexFormatter(0)

        val firebaseHexByte = HexFormatter(1)

        val guidHexByte = HexFormatter(2)

        /**
         * Its input needs at least three elements, or indexing throws.
         */
        val trackingInputs = HexFormatter(3)
    }
}
