/*
 * Turns an incoming Request into a FirebaseRequestYs, taking the Firebase token and guid from the
 * argument and the user id from the request given to the constructor. It also signs the result
 * with a SHA-1 hash. Used as a mapping function, so its input and output are typed Any.
 */
package app.identity

import android.content.res.Resources
import android.os.Build
import app.core.ClientInfo
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.server.yellow.requsts.FirebaseRequestYs
import java.security.MessageDigest

class FirebaseRequestBuilder(
    val configuration: AppConfiguration,
    val clientInfo: ClientInfo,
    val userRequest: Request,
    val ysId: String
) : (Any) -> Any {
    override fun invoke(
        obj: Any
    ): Any {
        // The token and guid come from obj, but the user id comes from [userRequest].
        val request = obj as Request
        val applicationId = configuration.applicationId
        val ref = configuration.ref.orEmpty()
        // Reads the first system locale on Android N and later, and the single legacy locale
        // before that; only the language code is kept.
        val language = (
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Resources.getSystem().configuration.locales.get(0)
            else
                Resources.getSystem().configuration.locale
        ).language
        val clientKey = clientInfo.clientKey
        val userId = userRequest.userId
        // A null decrypt result becomes an empty string, so the hash is still computed, just
        // without the secret part.
        val secret = IdentityTracker.cipher.decrypt(
            "8sItNliVjAmIlm1JJT42yIUeEYF5PR77xxc7nEUd+TuXpkElIQUbxWduSaisfEJP"
        ) ?: ""
        // The order is token, client key, application id, secret; changing it changes every
        // signature.
        val source = request.firebaseToken + clientKey + applicationId + secret
        // Request signature: hex-encoded SHA-1 of the fields above
        var hash = ""
        try {
            val digest = MessageDigest.getInstance("SHA-1")
            val bytes = source.toByteArray(Charsets.UTF_8)
            // Each digest byte becomes two lowercase hex digits, so the 20-byte SHA-1 gives 40
            // characters. If hashing throws, hash stays empty and the request is still built.
            hash = digest.digest(bytes).joinToString("") { HexFormatter.firebaseHexByte.invoke(it) as String }
        } catch (e: Exception) {
        }

        return FirebaseRequestYs(
            request.firebaseToken,
            applicationId,
            ysId,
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
