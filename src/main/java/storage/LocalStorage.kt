/*
 * Reads the funnel's queued actions, which are stored as a JSON array under funnel_request_list in
 * the preferences that ContextSupplier kind 2 provides.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import app.funnel.ContextSupplier
import com.example.changehost.internal.funnel.actions.FunnelAction
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The funnel's preferences and the queue of actions stored there under funnel_request_list. */
class LocalStorage(context: Context) {
    val shared: SharedPreferences = ContextSupplier(context, 2).invoke() as SharedPreferences

    fun loadActions(): MutableList<FunnelAction> {
        val json = shared.getString("funnel_request_list", null) ?: return ArrayList()
        // A missing key, JSON null or unparseable JSON each give a new empty list instead of an
        // error.
        return try {
            Gson().fromJson(json, object : TypeToken<ArrayList<FunnelAction>>() {}.type) ?: ArrayList()
        } catch (e: Exception) {
            ArrayList()
        }
    }
}
