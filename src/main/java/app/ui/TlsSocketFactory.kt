/*
 * Builds an SSLSocketFactory that wraps the default TLS context's factory and, on each socket it
 * creates, sets the enabled protocols to TLSv1.1 and TLSv1.2. Each createSocket overload forwards
 * its arguments to the delegate and passes the result through enableTls. The cipher suite lists
 * come straight from the delegate. The companion exposes the platform's default X509 trust
 * manager, either directly or through CheckedTrustManager, which looks it up again on each check.
 */
package app.ui

import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class TlsSocketFactory : SSLSocketFactory() {
    /**
     * Passing nulls to init uses the default key managers, trust managers and random source.
     */
    private val delegate: SSLSocketFactory = SSLContext.getInstance("TLS").run {
        init(null, null, null)
        socketFactory
    }

    /**
     * setEnabledProtocols replaces the whole list, so any protocol outside these two is off; a
     * null or non-SSL socket passes through unchanged.
     */
    private fun enableTls(socket: Socket?): Socket? {
        // enable TLS 1.1 and 1.2 on SSL sockets
        (socket as? SSLSocket)?.setEnabledProtocols(arrayOf("TLSv1.1", "TLSv1.2"))
        return socket
    }

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(): Socket? {
        return enableTls(delegate.createSocket())
    }

    override fun createSocket(host: String, port: Int): Socket? {
        return enableTls(delegate.createSocket(host, port))
    }

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket? {
        return enableTls(delegate.createSocket(host, port, localHost, localPort))
    }

    override fun createSocket(host: InetAddress, port: Int): Socket? {
        return enableTls(delegate.createSocket(host, port))
    }

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket? {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort))
    }

    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket? {
        return enableTls(delegate.createSocket(s, host, port, autoClose))
    }

    companion object {
        @JvmName("getTrustManager")
        fun trustManager(): X509TrustManager? = systemTrustManager()

        // validates certificates with the platform's default trust manager
        class CheckedTrustManager : X509TrustManager {
            // Throws CertificateException when no system trust manager can be found, so each check
            // fails in that case.
            private fun platform(): X509TrustManager =
                TlsSocketFactory.systemTrustManager() ?: throw CertificateException("No system trust manager")

            override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                platform().checkClientTrusted(chain, authType)
            }

            override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                platform().checkServerTrusted(chain, authType)
            }

            // With no system trust manager, the accepted-issuer list is empty instead of an
            // exception being thrown.
            override fun getAcceptedIssuers(): Array<X509Certificate> =
                TlsSocketFactory.systemTrustManager()?.acceptedIssuers ?: arrayOf()
        }

        fun checkedTrustManager(): X509TrustManager = CheckedTrustManager()

        /**
         * Initialising with a null KeyStore loads the platform's default trusted certificates.
         * Only the first trust manager is used, and only if it is an X509TrustManager. An unknown
         * algorithm or a key store failure is logged and yields null.
         */
        fun systemTrustManager(): javax.net.ssl.X509TrustManager? {
            return try {
                val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                tmf.init(null as KeyStore?)
                val tms = tmf.trustManagers
                if (tms.isNotEmpty() && tms[0] is javax.net.ssl.X509TrustManager) tms[0] as javax.net.ssl.X509TrustManager else null
            } catch (e: NoSuchAlgorithmException) {
                ErrorLogger.log(e)
                null
            } catch (e: KeyStoreException) {
                ErrorLogger.log(e)
                null
            }
        }
    }
}
