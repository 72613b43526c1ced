/*
 * Holds media data-source helpers and an OkHttp callback that only logs the outcome of a request;
 * l picks a new collection by kind, and get returns a fixed transport name.
 */
package app.media

import android.content.res.AssetFileDescriptor
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever

import app.device.DeviceLog

import java.io.IOException
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class DataSourceHandler(val kind: Int) : Callback {

    fun g(retriever: MediaMetadataRetriever, o: Any?) {
        (o as AssetFileDescriptor).run {
            // Passing startOffset and length limits reading to the asset's own byte range, because
            // the descriptor can point into a larger file.
            retriever.setDataSource(fileDescriptor, startOffset, length)
        }
    }

    @Throws(IOException::class)
    fun k(extractor: MediaExtractor, o: Any?) {
        (o as AssetFileDescriptor).run {
            extractor.setDataSource(fileDescriptor, startOffset, length)
        }
    }

    fun a(o: Any?) = Unit

    fun l(): Any {
        return when (kind) {
            // Kind 12 gives a sorted set; every other kind gives a concurrent map.
            12 -> TreeSet<Any>()
            else -> ConcurrentHashMap<Any, Any>()
        }
    }

    override fun onFailure(call: Call, exception: IOException) {
        DeviceLog.logDebug(this, "Error sendGetRequest " + exception.message)
    }

    override fun onResponse(call: Call, response: Response) {
        DeviceLog.logDebug(this, "Success sendGetRequest")
    }

    fun get(): Any {
        return "com.google.android.datatransport.events"
    }
}
