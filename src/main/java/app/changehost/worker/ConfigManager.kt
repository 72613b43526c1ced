package app.changehost.worker

import android.content.Context
import app.device.DeviceLog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/** Keeps the api app config (the last get-app-config answer) in the app's preferences. */
class ConfigManager(context: Context) {

    private val preferences = context.applicationContext.getSharedPreferences("api_app_config", Context.MODE_PRIVATE)

    /** The saved config, once, on an io thread; an empty one when none was saved yet. */
    fun observeConfig(): Observable<JsonObject> = Observable.fromCallable {
        preferences.getString(KEY, null)?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
    }.subscribeOn(Schedulers.io())

    fun saveApiAppConfig(appConfig: Any?) {
        DeviceLog.logDebug(this, "saveApiAppConfig: $appConfig")
        preferences.edit().putString(KEY, appConfig.toString()).apply()
    }

    companion object {
        private const val KEY = "apiAppConfig"
    }
}
