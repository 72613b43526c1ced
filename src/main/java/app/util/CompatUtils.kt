package app.util

import android.net.Uri

object CompatUtils {
    fun getQueryParameter(url: String, name: String): String? = Uri.parse(url).getQueryParameter(name)

    /** The default browser if listed, else the first preferred one listed, else the first listed. */
    fun findPreferredPackage(packages: List<String>, preferred: List<String>, defaultPackage: String?): String? =
        if (defaultPackage != null && defaultPackage in packages) defaultPackage
        else preferred.firstOrNull { it in packages } ?: packages.firstOrNull()
}
