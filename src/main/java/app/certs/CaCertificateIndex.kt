/*
 * Indexes CA certificates by their subject name and finds the issuer of a child certificate. It
 * takes the set stored under the child's issuer name and returns the first candidate, in insertion
 * order, whose public key verifies the child's signature. Equality and hash depend only on that
 * map.
 */
package app.certs

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

class CaCertificateIndex(
    vararg caCerts: X509Certificate
) : IssuerLookup {

    private val certsByIssuer =
        LinkedHashMap<X500Principal, LinkedHashSet<X509Certificate>>()

    init {
        for (cert in caCerts) {
            certsByIssuer
                .getOrPut(cert.subjectX500Principal) { linkedSetOf() }
                .add(cert)
        }
    }

    override fun findIssuer(
        childCert: X509Certificate
    ): X509Certificate? {

        val issuer = childCert.issuerX500Principal

        // No certificate has a subject equal to the child's issuer, so there is nothing to verify.
        val candidates =
            certsByIssuer[issuer] ?: return null

        for (candidate in candidates) {
            try {
                childCert.verify(candidate.publicKey)
                return candidate
            } catch (e: Exception) {
                // not signed by this candidate, try the next one
            }
        }

        return null
    }

    override fun equals(other: Any?): Boolean =
        other === this ||
                (other is CaCertificateIndex &&
                        other.certsByIssuer == certsByIssuer)

    override fun hashCode(): Int =
        certsByIssuer.hashCode()
}
