package com.daltaza.fkb.saas.android;

import android.os.Looper;

import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.EasemobController;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApiBase;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.server.SaasServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that talk to the SaaS server stand-in. The server starts once per JVM, on a
 * free loopback port, and its address goes into the system property daltaza.server.url before the
 * app's classes load (AppHelpers.ServerUrls reads it when ApiBase computes its base URL).
 */
public abstract class ServerTestCase {
    public static final String SERVER_PROPERTY = "daltaza.server.url";

    /** The stand-in this JVM started (null if the property named another); tests read its store. */
    public static SaasServer server;

    /** Set in the class's static initializer, so before the test's Application is created. */
    public static final String SERVER_URL = startServer();

    private static synchronized String startServer() {
        String url = System.getProperty(SERVER_PROPERTY);
        if (url == null) {
            try {
                server = new SaasServer(0).start();
                url = server.url();
            } catch (IOException e) {
                throw new IllegalStateException("The SaaS stand-in could not start", e);
            }
            System.setProperty(SERVER_PROPERTY, url);
        }
        return url;
    }

    /** Forces the static initializer to run before Robolectric sets up the Application. */
    @BeforeClass
    public static void serverStarted() {
        assertTrue(SERVER_URL.startsWith("http://"));
    }

    @Before
    public void apiUsesServer() {
        assertTrue("ApiBase was loaded before " + SERVER_PROPERTY + " was set: " + ApiBase.baseUrl,
                ApiBase.baseUrl.startsWith(SERVER_URL));
    }

    /**
     * The app keeps its chat controller (session, user maps, load flags) for the process, which
     * has one Application; Robolectric makes one per test, so the next one sets up a new one.
     * Answers still on their way would reach the next test: their requests are cancelled.
     */
    @After
    public void forgetChatController() {
        HttpRequest.getInstance().cancelAllRequests(true);
        DaltazaApplication.controller = new EasemobController();
    }

    /** The app keeps these singletons for the process; each test has a new Application. */
    protected static void forgetSingletons(Class<?>... types) throws Exception {
        for (Class<?> type : types) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Runs the main looper's due tasks until the condition holds: HTTP callbacks arrive
     * asynchronously on the main looper. Fails after timeoutMillis.
     */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Condition not met within " + timeoutMillis + " ms");
            }
            Thread.sleep(10);
        }
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        idleUntil(condition, 10000);
    }

    /** Records the answer of one api call; {@link #await} idles the main looper until it came. */
    public static class ApiResult<T> implements HttpRequest.HttpCallback<T> {
        public T value;
        public int status;
        public String message;
        private boolean done;

        @Override
        public void onSuccess(T response) {
            value = response;
            status = 200;
            done = true;
        }

        @Override
        public void onFailure(int statusCode, String errorMessage) {
            status = statusCode;
            message = errorMessage;
            done = true;
        }

        /** The value of a successful answer; fails on any other. */
        public T await() throws Exception {
            idleUntil(() -> done);
            if (status != 200) {
                fail("Server answered " + status + ": " + message);
            }
            return value;
        }
    }
}
