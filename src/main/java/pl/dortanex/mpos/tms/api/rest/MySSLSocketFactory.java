/*
 * An Apache SSLSocketFactory that creates its sockets from a JSSE TLS context, trusting only the
 * given trust store and limiting each SSL socket to TLSv1.1 and TLSv1.2.
 */
package pl.dortanex.mpos.tms.api.rest;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory whose sockets have TLSv1.1 and TLSv1.2 enabled.
 */

public class MySSLSocketFactory extends SSLSocketFactory {

    /**
     * The JSSE factory that actually creates the sockets; the Apache superclass supplies the
     * hostname verifier.
     */
    private javax.net.ssl.SSLSocketFactory interSSlSocketFactory;

    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException, CertificateException, IOException {
        super(truststore);

        // With a null trust store, tmf.init(null) falls back to the platform's default trust
        // material.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

        tmf.init(truststore);

        SSLContext sslContext = SSLContext.getInstance("TLS");

        // Null key managers mean no client certificate is offered, and a null random source uses
        // the default.
        sslContext.init(null,
                tmf.getTrustManagers(),
                null);

        interSSlSocketFactory = sslContext.getSocketFactory();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over an existing socket, restricts its protocols, then checks the host name
        // against the peer certificate, throwing if they do not match.
        SSLSocket sslSocket = (SSLSocket) enableTLSOnSocket(interSSlSocketFactory.createSocket(socket, host, port, autoClose));
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTLSOnSocket(interSSlSocketFactory.createSocket());
    }

    /*
     * Restricts the enabled protocols of the socket to TLSv1.1 and TLSv1.2.
      */
    private Socket enableTLSOnSocket(Socket socket) {
        // Non-SSL or null sockets are returned unchanged.
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }

}
