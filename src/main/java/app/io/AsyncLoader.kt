/*
 * Runs one of three background jobs through Callable, chosen by kind. Kind 0 delegates to a
 * Loadable, kind 1 reads a CacheFile's JSON into a CacheEntry, and any other kind fetches the
 * advertising ID for a Context. target must have the type its kind expects, or the cast fails.
 */
package app.io

import ads.AdvertisingInfoProvider
import android.content.Context
import cache.CacheEntry
import cache.CacheFile
import org.json.JSONException
import org.json.JSONObject
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.Callable

class AsyncLoader(@JvmField val kind: Int, @JvmField val target: Any?) : Callable<Any?> {

    @Throws(IOException::class)
    override fun call(): Any? {
        when (kind) {
            0 -> return (target as Loadable).load()
            1 -> {
                val openFile = target as CacheFile
                var entry: CacheEntry? = null
                // Locks on the CacheFile itself, so this read cannot overlap other code that
                // synchronizes on the same object.
                synchronized(openFile) {
                    var input: FileInputStream? = null
                    try {
                        input = openFile.context.openFileInput(openFile.fileName)
                        // The buffer is sized from available(). An empty file gives an empty
                        // string, which JSONObject rejects, so entry stays null.
                        val available = input.available()
                        val b = ByteArray(available)
                        input.read(b, 0, available)
                        val jsonString = String(b, charset("UTF-8"))
                        entry = CacheEntry.fromJson(JSONObject(jsonString))
                    } catch (unused: JSONException) {
                        // A missing or malformed cache file yields no entry.
                    } catch (unused: FileNotFoundException) {
                        // A missing or malformed cache file yields no entry.
                    } finally {
                        input?.close()
                    }
                }
                return entry
            }
            else -> {
                // A thrown exception or a null ID both give an empty string instead of an error.
                var advertisingId = ""
                val context = target as Context
                try {
                    val id = AdvertisingInfoProvider.getInfo(context).advertisingId
                    if (id != null) {
                        advertisingId = id
                    }
                } catch (unused: Exception) {
                }
                return advertisingId
            }
        }
    }
}
