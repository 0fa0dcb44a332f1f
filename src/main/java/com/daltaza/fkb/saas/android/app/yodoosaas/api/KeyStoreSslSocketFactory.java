/*
 * An Apache SSLSocketFactory subclass that creates TLS sockets from the platform's default
 * SSLContext. It also has a static helper that returns the library's stock factory, which ApiBase
 * installs on its client for https.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.api;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class KeyStoreSslSocketFactory extends SSLSocketFactory {
    private SSLContext sslContext;

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // The address's host name is set first, and then TLS is layered over the already connected
        // socket for the given host and port.
        spoofHostName(socket, host);
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    /**
     * Writes host into the private hostName field of the socket's InetAddress by reflection. Any
     * failure, such as the field not existing, is printed and socket creation goes on.
     */
    private void spoofHostName(Socket socket, String host) {
        try {
            Field field = InetAddress.class.getDeclaredField("hostName");
            field.setAccessible(true);
            field.set(socket.getInetAddress(), host);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the library's default factory, not an instance of this class, and none of the
     * declared exceptions is thrown by this body.
     */
    public static SSLSocketFactory createTrustedSocketFactory() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        // system trust store with the default host name verification
        SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();

        return factory;
    }

    protected KeyStoreSslSocketFactory() {
        // The parent gets a null socket factory; both createSocket overrides use sslContext
        // instead, and a missing default context becomes an IllegalStateException.
        super((javax.net.ssl.SSLSocketFactory) null);
        try {
            sslContext = SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
