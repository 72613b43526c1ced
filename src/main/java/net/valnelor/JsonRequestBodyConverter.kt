/*
 * Serializes a value to JSON through the given adapter and wraps the resulting UTF-8 bytes in a
 * request body typed application/json.
 */
package net.valnelor

import A4.Buffer
import A4.BufferOutputStream
import com.bumptech.glide.c_2
import rest.BodyConverter
import rest.RequestBody
import serialization.Gson
import serialization.JsonAdapter
import java.io.OutputStreamWriter
import java.nio.charset.Charset

class JsonRequestBodyConverter(
    val gson: Gson,
    val adapter: JsonAdapter
) : BodyConverter {
    companion object {
        val JSON_MEDIA_TYPE = c_2.i("application/json; charset=UTF-8")
        val UTF_8: Charset = Charset.forName("UTF-8")
    }

    override fun convert(value: Any?): Any? {
        val b = Buffer()
        val writer = OutputStreamWriter(BufferOutputStream(b), UTF_8)
        val jsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closed before the buffer is read, so that characters still held by the writers reach the
        // buffer and are counted in b.size.
        jsonWriter.close()
        return RequestBody(JSON_MEDIA_TYPE, b.readByteString(b.size))
    }
}
