// Stand-in for the Aliyun OSS bucket the app uploads to (the real one cannot be had); for tests and the launcher.
package com.daltaza.fkb.saas.android.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Part of the SaaS server stand-in: the OSS bucket. The app uploads where the policy of
 * "oss/policy" tells it ("https://" + endpoint, see DaltazaApi.uploadToOss). The endpoint is the
 * bucket's own domain, {@link #HOST} (".invalid": no DNS answers it), reached through an HTTP
 * CONNECT tunnel on loopback that the JVM's ProxySelector names for that host only, into an HTTPS
 * server on loopback. (The OSS SDK refuses https to an IP, and under Robolectric any name that
 * resolves counts as an IP.) The server takes a PUT of an object whose key a policy gave out,
 * keeps the bytes, and answers as OSS does after its upload callback to the server: the
 * callback's answer, {"statusCode":200,"data":PostFile}, in the body. A GET serves a kept object.
 * Its certificate is made with the JDK's keytool when the first policy is asked for; the JVM's
 * trust store becomes that certificate, so the HTTP clients in this JVM trust it.
 */
class OssBucket {
    static final String BUCKET = "daltaza";
    static final String HOST = BUCKET + ".oss.invalid";
    private static final String PASSWORD = "standin";

    private final Store store;
    private final HttpsServer https;
    private final Map<String, byte[]> objects = new HashMap<>();

    OssBucket(Store store) {
        this.store = store;
        try {
            File keys = File.createTempFile("oss-standin", ".p12");
            keys.delete();
            keys.deleteOnExit();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "oss", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOST, "-ext", "san=dns:" + HOST,
                    "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + read(process.getInputStream()));
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keys)) {
                keyStore.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            System.setProperty("javax.net.ssl.trustStore", keys.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            SSLContext.setDefault(tls);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", this::exchange);
            https.start();
            final ServerSocket tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            daemon(() -> {
                while (true) {
                    Socket client = tunnel.accept();
                    daemon(() -> tunnel(client));
                }
            });
            final ProxySelector system = ProxySelector.getDefault();
            final List<Proxy> proxy = Collections.singletonList(new Proxy(Proxy.Type.HTTP, tunnel.getLocalSocketAddress()));
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return HOST.equalsIgnoreCase(uri.getHost()) ? proxy : system.select(uri);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                    system.connectFailed(uri, address, e);
                }
            });
            SaasServer.log("OSS stand-in: https://" + HOST + " through the tunnel on " + tunnel.getLocalSocketAddress());
        } catch (Exception e) {
            throw new IllegalStateException("The OSS stand-in could not start", e);
        }
    }

    private interface Task {
        void run() throws Exception;
    }

    private static void daemon(Task task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (IOException e) {
                // a connection closed
            } catch (Exception e) {
                SaasServer.log("OSS stand-in: " + e);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers a CONNECT, then carries the bytes both ways between the client and the HTTPS server. */
    private void tunnel(Socket client) throws IOException {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int matched = 0; matched < 4; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> copy(in, server.getOutputStream()));
            copy(server.getInputStream(), c.getOutputStream());
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    /** Where an upload of the user's goes: a new key under the bucket, and the keys to sign with. */
    JsonObject policy(JsonObject user, String bizCode, String fileName) {
        String key = bizCode + "/" + UUID.randomUUID().toString().replace("-", "") + "/" + fileName;
        JsonObject upload = new JsonObject();
        upload.addProperty("key", key);
        upload.addProperty("userId", user.get("id").getAsInt());
        upload.addProperty("fileName", fileName);
        upload.addProperty("accessKeyId", "STANDIN" + user.get("id").getAsInt());
        store.insert("uploads", upload);

        JsonObject callback = new JsonObject();
        callback.addProperty("callbackBody", "filename=${object}&size=${size}&etag=${etag}");
        JsonObject policy = new JsonObject();
        policy.add("key", upload.get("key"));
        policy.addProperty("policy", base64("{\"expiration\":\"" + (System.currentTimeMillis() + 3600000L)
                + "\",\"conditions\":[[\"content-length-range\",0,10485760]]}"));
        policy.addProperty("endpoint", HOST);
        policy.add("accessKeyId", upload.get("accessKeyId"));
        policy.addProperty("accessKeySecret", UUID.randomUUID().toString());
        policy.addProperty("bucket", BUCKET);
        String type = URLConnection.guessContentTypeFromName(fileName);
        policy.addProperty("contentType", type != null ? type : "application/octet-stream");
        policy.addProperty("objectAcl", "public-read");
        policy.addProperty("callBack", base64(callback.toString()));
        return policy;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        // The SDK puts the key right after a host of its own (a bucket's domain), else after the bucket.
        String key = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8").substring(1);
        if (store.find("uploads", "key", key) == null && key.startsWith(BUCKET + "/")) {
            key = key.substring(BUCKET.length() + 1);
        }
        byte[] body = read(exchange.getRequestBody()).getBytes(StandardCharsets.ISO_8859_1);
        int status = 200;
        byte[] answer;
        exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        synchronized (store) {
            JsonObject upload = store.find("uploads", "key", key);
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            if ("PUT".equals(exchange.getRequestMethod()) && upload != null
                    && auth.startsWith("OSS " + upload.get("accessKeyId").getAsString() + ":")) {
                objects.put(key, body);
                String etag = md5(body);
                JsonObject file = new JsonObject();
                file.addProperty("url", "https://" + HOST + "/" + key);
                file.addProperty("etag", etag);
                file.addProperty("fileName", upload.get("fileName").getAsString());
                file.addProperty("length", body.length);
                upload.addProperty("etag", etag);
                JsonObject result = new JsonObject();
                result.addProperty("statusCode", 200);
                result.add("data", file);
                answer = result.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            } else if ("GET".equals(exchange.getRequestMethod()) && objects.containsKey(key)) {
                answer = objects.get(key);
                String type = URLConnection.guessContentTypeFromName(key);
                exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            } else {
                status = upload == null ? 404 : 403;
                answer = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>"
                        + (status == 404 ? "NoSuchKey" : "AccessDenied") + "</Code><Message>" + key
                        + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/xml");
            }
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("ISO-8859-1");
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
