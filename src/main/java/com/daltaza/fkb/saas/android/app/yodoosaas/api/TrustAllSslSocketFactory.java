/*
 * An Apache SSLSocketFactory that creates TLS sockets from its own TLS context. Each socket it
 * layers over an existing connection is checked against the requested host with the parent's host
 * name verifier before it is returned.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.api;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSslSocketFactory extends SSLSocketFactory {
    /**
     * Initialised before the constructor body runs, so the init call below acts on it; the checked
     * NoSuchAlgorithmException it can throw is why the constructor declares that exception.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSslSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // default trust managers of the platform
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // Verification runs after the TLS socket is created; a host mismatch throws IOException,
        // so no socket is returned and the caller gets the failure.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // No host is known here, so this method creates an unconnected socket and verifies
        // nothing.
        return sslContext.getSocketFactory().createSocket();
    }
}
