package fi.lanrovia.hbx.api.hal

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

/**
 * Host name verifier that HttpClientHelper.initCustomKeyStore installs with its own trust store:
 * it accepts every host name.
 */
class NullHostNameVerifier : HostnameVerifier {
    override fun verify(hostname: String?, session: SSLSession?): Boolean = true
}
