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
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Part of the SaaS server stand-in: the OSS bucket. The app uploads where the policy of
 * "oss/policy" tells it ("https://" + endpoint, see DaltazaApi.uploadToOss), so the policy names
 * this HTTPS server on loopback. It takes a PUT of an object whose key a policy gave out, keeps
 * the bytes, and answers as OSS does after its upload callback to the server: the callback's
 * answer, {"statusCode":200,"data":PostFile}, in the body. A GET serves a kept object. Its
 * certificate is made with the JDK's keytool when the first policy is asked for; the JVM's trust
 * store becomes that certificate, so the app's HTTP clients in this JVM trust it.
 */
class OssBucket {
    static final String BUCKET = "daltaza";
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
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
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
            SaasServer.log("OSS stand-in listening on https://" + host());
        } catch (Exception e) {
            throw new IllegalStateException("The OSS stand-in could not start", e);
        }
    }

    /** The endpoint of the policies: a host without scheme. */
    String host() {
        return "127.0.0.1:" + https.getAddress().getPort();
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
        policy.addProperty("endpoint", host());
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
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        String prefix = "/" + BUCKET + "/";
        String key = path.startsWith(prefix) ? path.substring(prefix.length()) : "";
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
                file.addProperty("url", "https://" + host() + prefix + key);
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
