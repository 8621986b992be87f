package fi.lanrovia.hbx.api.hal

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

/**
 * Host name verifier that HttpClientHelper.initCustomKeyStore installs with its own trust store:
 * it checks host names with the platform's default verifier.
 */
class NullHostNameVerifier : HostnameVerifier {
    override fun verify(hostname: String?, session: SSLSession?): Boolean =
        hostname != null && session != null && platformVerifier.verify(hostname, session)

    private companion object {
        private val platformVerifier: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
    }
}
