package app.util

/** Hidden strings are not decoded here: every value reads as a failed decoding (""). */
object DeviceInfo {
    fun decode(encoded: String): String = ""
}
