/*
 * Reads and writes the app_prefs file. Each call asks the context for the file again, and
 * getInstance builds a new wrapper on every call.
 */
package app.prefs

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.example.changehost.internal.core.data.BannedDomain
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The app's preferences: installedKey, the last appConfiguration and the banned domains. */
class AppPrefs private constructor(private val context: Context) {

    fun sharedPreferences(): SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun bannedDomains(): Set<BannedDomain> {
        // With nothing saved, this returns an empty set instead of parsing.
        val json = sharedPreferences().getString(BANNED_KEY, null) ?: return emptySet()
        // The anonymous TypeToken keeps the Set<BannedDomain> element type, which erasure would
        // drop from a plain class literal.
        return Gson().fromJson(json, object : TypeToken<Set<BannedDomain>>() {}.type)
    }

    fun saveBannedDomains(domains: Set<BannedDomain>) {
        sharedPreferences().edit().putString(BANNED_KEY, Gson().toJson(domains)).apply()
    }

    companion object {
        const val NAME = "app_prefs"
        private const val BANNED_KEY = "bannedDomains"

        /**
         * Wrapping the application context keeps the wrapper from holding an activity alive.
         */
        fun getInstance(context: Context): AppPrefs = AppPrefs(context.applicationContext)

        /**
         * Throws NullPointerException when application is null.
         */
        fun create(application: Application?): AppPrefs = getInstance(application!!)
    }
}
