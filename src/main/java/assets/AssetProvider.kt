package assets

import android.content.Context

/** Reads the bundled "config" asset. */
class AssetProvider(private val context: Context) {
    fun readAppConfig(): String = context.assets.open("config").bufferedReader().use { it.readText() }
}
