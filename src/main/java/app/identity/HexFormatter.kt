package app.identity

import com.example.changehost.internal.server.yellow.response.AnalyticResultYs

class HexFormatter(
    val kind: Int
) : (Any) -> Any {
    override fun invoke(
        bytesString: Any
    ): Any = when (kind) {
        // Kind 0 reports the result under "firebase" and returns Unit.
        0 -> {
            (bytesString as AnalyticResultYs).let {
                IdentityTracker.onResult("firebase", it.result)
            }
            Unit
        }

        // %02x on a Byte prints two lowercase digits, adding 256 to negative values: 10 becomes
        // "0a" and -1 becomes "ff". Kinds 1 and 2 behave identically.
        1 -> String.format("%02x", (bytesString as Number).toByte())

        // Kind 3 joins the latest url, push token and ads id into one value.
        3 -> (bytesString as Array<*>).let { Triple(it[0], it[1], it[2]) }

        else -> String.format("%02x", (bytesString as Number).toByte())
    }

    companion object {
        val hexFormatterOne = HexFormatter(0)

        val Hashing = HexFormatter(1)

        val hexFormatterThree = HexFormatter(2)

        val analyticsHandler = HexFormatter(3)
    }
}
