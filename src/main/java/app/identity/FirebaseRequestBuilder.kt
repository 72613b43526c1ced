package app.identity

import android.content.res.Resources
import android.os.Build
import app.core.ClientInfo
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.server.yellow.requsts.FirebaseRequestYs
import java.security.MessageDigest

class FirebaseRequestBuilder(
    val first: AppConfiguration,
    val second: ClientInfo,
    val third: Request,
    val fourth: String
) : (Any) -> Any {
    override fun invoke(
        obj: Any
    ): Any {
        // The token and guid come from obj, but the user id comes from [third].
        val request = obj as Request
        val configuration = this.first
        val applicationId = configuration.applicationId
        val ref = configuration.ref.orEmpty()
        // Configuration.locales exists only from API 24; older devices fall back to the single
        // locale field.
        val language = (
            if (Build.VERSION.SDK_INT >= 24)
                Resources.getSystem().configuration.locales.get(0)
            else
                Resources.getSystem().configuration.locale
        ).language
        val clientKey = second.clientKey
        val userId = third.userId
        val applicationId1 = configuration.applicationId
        val secret = IdentityTracker.cipher.decrypt(
            "8sItNliVjAmIlm1JJT42yIUeEYF5PR77xxc7nEUd+TuXpkElIQUbxWduSaisfEJP"
        ) ?: ""
        // Fields are joined without separators in this fixed order, so any reordering changes the
        // hash.
        val source = request.firebaseToken + clientKey + applicationId1 + secret
        // Request signature: hex-encoded SHA-1 of the fields above
        var hash = ""
        // If hashing fails, hash stays "" and the request is still sent.
        try {
            val digest = MessageDigest.getInstance("SHA-1")
            val bytes = source.toByteArray(Charsets.UTF_8)
            hash = digest.digest(bytes).joinToString("") { HexFormatter.Hashing.invoke(it) as String }
        } catch (e: Exception) {
        }

        return FirebaseRequestYs(
            request.firebaseToken,
            applicationId,
            fourth,
            request.guid,
            ref,
            language,
            clientKey,
            "6e9f04",
            hash,
            userId
        )
    }
}
