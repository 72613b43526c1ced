/*
 * Builds the app's configuration from JSON by parsing it plainly and then merging it with a cached
 * configuration read from the bundled asset. getAdapter and getAssetConfig call each other:
 * getAssetConfig first stores a plain parse in appConfig, then parses again through the adapter,
 * and the adapter's own getAssetConfig call returns that stored parse. The merge fills empty
 * fields from the asset config, chooses a logic mode and its url, and rebuilds serverConfig.
 * hasChangedTokenAndDomains compares two configurations.
 */
package com.example.changehost.internal.core.data

import assets.AssetProvider
import app.device.DeviceLog
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.annotations.SerializedName
import source.ListSource

import android.app.Application
import android.content.Context

data class AppConfiguration(
    val ref: String?,
    val image: String?,
    val domains: List<String>?,
    val salt: String?,
    val promo: String?,
    val uuid: String?,
    val params: Params?,
    val link: String? = null,
    val appInstallUuid: String? = null,
    val affdata: Map<String, String> = mapOf("" to ""),
    val domen: String = "",
    val url: String = params?.smenUrl ?: "",
    val token: String,
    val userToken: String = "",
    @SerializedName("download_code") val downloadCode: String? = "",
    val fireBaseToken: String?,
    val applicationId: String,
    val applicationVersion: String,
    val isDebug: Boolean,
    val logic: String? = "",
    val postfix: String?,
    val adjustAdid: String? = "",
    val serverConfig: ServerConfiguration = ServerConfiguration(
        ref,
        image,
        salt,
        domains.orEmpty(), promo
    ),
    @Transient
    val application: Application? = null,
) {
    companion object {
        /**
         * Shared cache. getAssetConfig fills it and getAdapter reads it through getAssetConfig;
         * nothing here clears it.
         */
        private var appConfig: AppConfiguration? = null
        private var assetProvider: AssetProvider? = null

        /**
         * The adapter ignores the type and context arguments. Its inner Gson() has no adapter
         * registered, so the plain parse does not come back into this deserializer.
         */
        fun getAdapter(appContext: Context): JsonDeserializer<AppConfiguration> =
            JsonDeserializer { json, _, _ ->
                val parsedConfig = Gson().fromJson(json, AppConfiguration::class.java)
                val assetAppConfig = getAssetConfig(appContext)

                // A non-empty parsed value wins, then the asset value, then "". For example, ref
                // "" with asset ref "r" gives "r".
                val ref = (parsedConfig.ref.takeUnless { it.isNullOrEmpty() } ?: assetAppConfig?.ref) ?: ""
                val image = (parsedConfig.image.takeUnless { it.isNullOrEmpty() } ?: assetAppConfig?.image) ?: ""
                val salt = (parsedConfig.salt.takeUnless { it.isNullOrEmpty() } ?: assetAppConfig?.salt) ?: ""
                val promo = (parsedConfig.promo.takeUnless { it.isNullOrEmpty() } ?: assetAppConfig?.promo) ?: ""
                val domains = (parsedConfig.domains.takeUnless { it.isNullOrEmpty() } ?: assetAppConfig?.domains) ?: listOf()
                val link = parsedConfig.link.orEmpty()
                val logic: String

                // Only the parsed link is checked here, not the asset fallback. An empty link with
                // smenUrl "a" gives SMEN. An empty link with an empty smenUrl and ysUrl "b" gives
                // YS. A non-empty link gives WP. If all are empty, the result is SMEN.
                if (link.isEmpty() && parsedConfig.params?.smenUrl.isNullOrEmpty().not()) {
                    logic = "SMEN"
                } else if (link.isEmpty() && parsedConfig.params?.ysUrl.isNullOrEmpty().not()) {
                    logic = "YS"
                } else {
                    logic = if (link.isNotEmpty()) "WP" else "SMEN"
                }

                // The else branch cannot be reached, because logic is always one of the three
                // values above.
                val url = when (logic) {
                    "SMEN" -> {
                        parsedConfig.params?.smenUrl.orEmpty()
                    }

                    "WP" -> {
                        parsedConfig.link.orEmpty()
                    }

                    "YS" -> {
                        parsedConfig.params?.ysUrl.orEmpty()
                    }

                    else -> {
                        parsedConfig.params?.smenUrl.orEmpty()
                    }
                }

                // uuid has no asset fallback, so null becomes "".
                val uuid = parsedConfig.uuid.takeUnless { it.isNullOrEmpty() } ?: ""
                // params falls back as a whole object, not field by field.
                val params = parsedConfig.params ?: (assetAppConfig?.params)
                val userToken = parsedConfig.userToken.takeUnless { it.isNullOrEmpty() } ?: ""
                val downloadCode = parsedConfig.downloadCode.takeUnless { it.isNullOrEmpty() }
                    ?: ""
                val fireBaseToken = parsedConfig.fireBaseToken.takeUnless { it.isNullOrEmpty() }
                    ?: ""
                // Unlike logic, the stored link falls back to the asset link. With an empty JSON
                // link and asset link "x", logic stays SMEN but link becomes "x".
                val resolvedLink = (parsedConfig.link.takeUnless { it.isNullOrEmpty() } ?: assetAppConfig?.link) ?: ""
                // If reading affdata throws, the catch turns it into an empty map.
                val affdata = try {
                    parsedConfig.affdata.takeIf { it.isNotEmpty() } ?: mapOf()
                } catch (e: Exception) {
                    mapOf()
                }
                val domen = parsedConfig.domen.takeUnless { domen -> domen.isNullOrEmpty() }
                    ?: (assetAppConfig?.domen) ?: ""
                val adjustAdid = parsedConfig.adjustAdid.takeUnless { it.isNullOrEmpty() }
                    ?: ""

                // Fields not listed here, such as token, applicationId, applicationVersion,
                // isDebug and postfix, are kept from the plain parse. serverConfig is rebuilt so
                // that it matches the merged values.
                val mergedConfig = parsedConfig.copy(
                    ref = ref,
                    image = image,
                    domains = domains,
                    salt = salt,
                    promo = promo,
                    uuid = uuid,
                    params = params,
                    link = resolvedLink,
                    affdata = affdata,
                    domen = domen,
                    url = url,
                    userToken = userToken,
                    downloadCode = downloadCode,
                    fireBaseToken = fireBaseToken,
                    logic = logic,
                    adjustAdid = adjustAdid,
                    serverConfig = ServerConfiguration(
                        ref,
                        image,
                        salt,
                        domains,
                        promo,
                    )
                )
                DeviceLog.logDebug(this, "getAdapter AppConfiguration RAW after COPY = $mergedConfig")
                mergedConfig
            }

        /**
         * Returns the cached appConfig once read, or null when reading or parsing throws. A
         * successful read replaces the cached appConfig.
         */
        fun getAssetConfig(context: Context): AppConfiguration? {
            if (appConfig != null)
                return appConfig

            return try {
                val provider = getAssetProvider(context)
                val appConfigJson: String = ListSource(0) { provider.readAppConfig() }.get()
                val gsonBuilder = GsonBuilder()

                with(gsonBuilder) {
                    registerTypeAdapter(
                        AppConfiguration::class.java,
                        getAdapter(context)
                    )
                }

                // getAdapter reads the asset config too: it gets the plain parse, so this doesn't recurse.
                appConfig = Gson().fromJson(appConfigJson, AppConfiguration::class.java)
                // The first, plain parse has to be stored before this line, because the adapter's
                // fallbacks are read from appConfig.
                appConfig = gsonBuilder.create().fromJson(appConfigJson, AppConfiguration::class.java)
                appConfig
            } catch (ex: Exception) {
                null
            }
        }

        /**
         * Created on the first call and reused afterwards, so later calls ignore their context.
         */
        fun getAssetProvider(context: Context): AssetProvider {
            if (assetProvider == null)
                assetProvider = AssetProvider(context)

            return assetProvider!!
        }


        /**
         * Returns true when either token or domains differs. Lists are compared element by element
         * and in order. Two null configurations count as unchanged, but a null configuration
         * against one with a non-null token counts as changed.
         */
        fun hasChangedTokenAndDomains(oldConf: AppConfiguration?, newConf: AppConfiguration?) =
            (oldConf?.token != newConf?.token ||
                    oldConf?.domains != newConf?.domains)
    }
}
