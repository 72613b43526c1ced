/*
 * Holds one snapshot of app, device and install values for analytics, with each Gson key name
 * given by its single-letter annotation. The caller supplies the constructor values, while seven
 * further fields have fixed initial values. equals and hashCode take every field into account.
 * toString builds a JSON object from most fields, Base64-encodes it twice and logs the result.
 */
package app.analytics

import android.util.Base64
import app.device.DeviceLog
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class AnalyticsParams(
    @SerializedName("b")
    private val appId: String,
    @SerializedName("c")
    private val deviceId: String,
    @SerializedName("d")
    private val revenue: Double,
    @SerializedName("e")
    private val sessionCount: Int,
    @SerializedName("g")
    private val installSource: String,
    @SerializedName("h")
    private val installTime: Long,
    @SerializedName("k")
    private val campaign: String,
    @SerializedName("m")
    private val adId: String,
    @SerializedName("p")
    private val appVersion: String,
    @SerializedName("r")
    private val locale: String?,
    @SerializedName("w")
    private val userId: String?
) {
    companion object {
        // FACTORY (a library-internal creator, ConfigFactory kind 9) was left out: nothing calls it.

        @JvmStatic
        fun encodeBase64(str: String): String {
            // Base64.DEFAULT wraps long output and ends it with a newline. For example, "ab" gives
            // "YWI=\n".
            return Base64.encodeToString(str.toByteArray(Charsets.UTF_8), 0, str.toByteArray(Charsets.UTF_8).size, Base64.DEFAULT)
        }
    }

    /**
     * This field is not a constructor parameter, so every instance holds false. The same holds for
     * the other initialized fields below, which therefore never make two instances differ.
     */
    @SerializedName("a")
    private val optedOut: Boolean = false

    @SerializedName("f")
    private val partner: String = "stub"

    @SerializedName("i")
    private val consent: Boolean? = false

    @SerializedName("j")
    private val referrer: String? = null

    @SerializedName("n")
    private val mediaSource: String = "stub"

    @SerializedName("o")
    private val channel: String = "organic"

    @SerializedName("t")
    private val trackingId: String? = null

    /**
     * Compares fields one by one and returns false at the first mismatch, so the result is true
     * only when every field matches.
     */
    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is AnalyticsParams -> return false
            optedOut != other.optedOut -> return false
            appId != other.appId -> return false
            deviceId != other.deviceId -> return false
            // Uses compareTo instead of != so that NaN equals NaN and 0.0 differs from -0.0. This
            // agrees with the doubleToLongBits hash below.
            revenue.compareTo(other.revenue) != 0 -> return false
            sessionCount != other.sessionCount -> return false
            partner != other.partner -> return false
            installSource != other.installSource -> return false
            installTime != other.installTime -> return false
            consent != other.consent -> return false
            referrer != other.referrer -> return false
            campaign != other.campaign -> return false
            adId != other.adId -> return false
            mediaSource != other.mediaSource -> return false
            channel != other.channel -> return false
            appVersion != other.appVersion -> return false
            locale != other.locale -> return false
            userId != other.userId -> return false
            trackingId != other.trackingId -> return false
        }
        return true
    }

    override fun hashCode(): Int {
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false, so the seed
        // follows the standard library convention.
        var result = if (optedOut) 1231 else 1237
        result = 31 * result + appId.hashCode()
        result = 31 * result + deviceId.hashCode()
        val revenueBits = java.lang.Double.doubleToLongBits(revenue)
        // Folds the 64-bit pattern into 32 bits by XOR-ing its high and low halves, the same way
        // Double.hashCode does. installTime is folded the same way two lines below.
        result = 31 * result + (revenueBits xor revenueBits.ushr(32)).toInt()
        result = 31 * result + sessionCount
        result = 31 * result + partner.hashCode()
        result = 31 * result + installSource.hashCode()
        result = 31 * result + (installTime xor installTime.ushr(32)).toInt()
        // A null nullable field adds 0 to the hash.
        result = 31 * result + (consent?.hashCode() ?: 0)
        result = 31 * result + (referrer?.hashCode() ?: 0)
        result = 31 * result + campaign.hashCode()
        result = 31 * result + adId.hashCode()
        result = 31 * result + mediaSource.hashCode()
        result = 31 * result + channel.hashCode()
        result = 31 * result + appVersion.hashCode()
        result = 31 * result + (locale?.hashCode() ?: 0)
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + (trackingId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The keys match the SerializedName values, except that j (referrer) and t (trackingId)
        // are never written. locale and userId are added only when they are non-null.
        val json = JSONObject().apply {
            put("a", optedOut)
            put("b", appId)
            put("c", deviceId)
            put("d", revenue)
            put("e", sessionCount)
            put("f", partner)
            put("g", installSource)
            put("h", installTime)
            put("i", consent)
            put("k", campaign)
            put("m", adId)
            put("n", mediaSource)
            put("o", channel)
            put("p", appVersion)
            locale?.also { put("r", it) }
            userId?.also { put("w", it) }
        }.toString(4)
        // The outer call encodes the newline-wrapped output of the inner one, so a reader must
        // decode twice to get the JSON back. The result is logged on every call, including
        // implicit calls from string templates.
        return encodeBase64(encodeBase64(json)).also {
            DeviceLog.logDebug(this, "NEW_PARAMETERS AnalyticServer $it")
        }
    }
}
