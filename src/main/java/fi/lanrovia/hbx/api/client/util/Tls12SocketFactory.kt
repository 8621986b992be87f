/*
 * Wraps another SSLSocketFactory so that each socket it creates has only TLS 1.2 and 1.1 enabled.
 * Every createSocket overload forwards to the delegate and passes the result through enableTls12.
 * Cipher suite queries go straight to the delegate.
 */
package fi.lanrovia.hbx.api.client.util

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class Tls12SocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {
    companion object {
        /**
         * This array replaces the socket's enabled list rather than adding to it, so any other
         * protocol the delegate had enabled is switched off.
         */
        val TLS_PROTOCOLS = arrayOf("TLSv1.2", "TLSv1.1")

        fun enableTls12(socket: Socket) {
            // A socket that is not an SSLSocket is returned unchanged.
            if (socket is SSLSocket) {
                socket.enabledProtocols = TLS_PROTOCOLS
            }
        }
    }

    override fun createSocket(host: String, port: Int): Socket = delegate.createSocket(host, port).also(::enableTls12)

    override fun createSocket(
        host: String,
        port: Int,
        localHost: InetAddress,
        localPort: Int,
    ): Socket = delegate.createSocket(host, port, localHost, localPort).also(::enableTls12)

    override fun createSocket(host: InetAddress, port: Int): Socket = delegate.createSocket(host, port).also(::enableTls12)

    override fun createSocket(
        address: InetAddress,
        port: Int,
        localAddress: InetAddress,
        localPort: Int,
    ): Socket = delegate.createSocket(address, port, localAddress, localPort).also(::enableTls12)

    /**
     * Layers TLS over the existing socket s; with autoClose true, closing the returned socket also
     * closes s.
     */
    override fun createSocket(
        s: Socket,
        host: String,
        port: Int,
        autoClose: Boolean,
    ): Socket = delegate.createSocket(s, host, port, autoClose).also(::enableTls12)

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites
}
