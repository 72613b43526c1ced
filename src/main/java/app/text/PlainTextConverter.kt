/*
 * Turns any value into a plain-text body. The value's toString output is encoded in the charset
 * named by the shared media type, and the body carries that media type and the byte count.
 */
package app.text

import app.thread.Checks
import com.bumptech.glide.c_2
import encoding.Charsets
import http.ByteArrayBody
import http.MediaType
import rest.BodyConverter
import java.nio.charset.Charset

/**
 * Converts a value to a `text/plain` body using its `toString` output.
 */
class PlainTextConverter : BodyConverter {
    companion object {
        val INSTANCE = PlainTextConverter()
        val textContentType: MediaType? = c_2.i("text/plain; charset=UTF-8")
    }

    override fun convert(value: Any?): Any? {
        // A null value becomes the text "null", because toString on a null receiver returns that
        // string.
        val string = value.toString()
        var charset: Charset = Charsets.UTF_8
        var contentType: MediaType? = textContentType
        if (contentType != null) {
            val declared = contentType.charset(null)
            if (declared == null) {
                // No charset declared: fall back to UTF-8 and say so in the media type.
                val withCharset = "$contentType; charset=utf-8"
                // Cleared first, so if the rebuilt type fails to parse, the body carries no media
                // type rather than one without a charset.
                contentType = null
                try {
                    contentType = c_2.i(withCharset)
                } catch (e: IllegalArgumentException) {
                }
            } else {
                charset = declared
            }
        }
        val bytes = string.toByteArray(charset)
        val length = bytes.size
        Checks.checkOffsetAndCount(bytes.size, 0, length)
        return ByteArrayBody(contentType, length, bytes, 0)
    }
}
