package com.daltaza.fkb.saas.android.app.yodoosaas.api;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.daltaza.fkb.saas.android.app.base.BaseConfig;
import com.daltaza.fkb.saas.android.app.base.IzhuoBaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;

/**
 * One request to the app server on the shared android-async-http client. The server answers
 * {"statusCode":200,"data":...,"msg":...}; on 200 the data is parsed with Gson into the type given
 * to the send call and handed to {@link HttpCallback#onSuccess}, any other status goes first to the
 * global {@link ErrorHandler} and, unless it handled the code, to {@link HttpCallback#onFailure}
 * with the server's message. Callbacks run on the main thread. Relative URLs are resolved against
 * the prefix set by {@link #setResponseFormat}; the session token of the logged-in user travels in
 * the "token" header.
 */
public class HttpRequest<T> {

    public interface HttpCallback<T> {
        void onSuccess(T response);

        void onFailure(int statusCode, String errorMessage);
    }

    /** Another name for {@link HttpCallback}; as a sub-interface it goes wherever one is taken. */
    public interface ResponseCallback<T> extends HttpCallback<T> {
    }

    /** Global handler for non-200 status codes; returns true when the code needs no further report. */
    public interface ErrorHandler {
        boolean onErrorCode(int errorCode);
    }

    public interface ResponseListener {
        void onResponseCode(int statusCode);
    }

    private static final String JSON = "application/json";
    private static AsyncHttpClient client;
    private static String apiPrefix = "";
    private static String dataKey = "data";
    private static String statusKey = "statusCode";
    private static ErrorHandler errorHandler;
    private static ResponseListener responseListener;
    private static final Gson gson = new Gson();

    private Context context;
    private final int timeout;
    private HttpCallback<T> callback;
    private boolean showLoading = true;
    private boolean secure;
    private String tag;
    private String cancelTag;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public HttpRequest(Context context) {
        this(context, 0);
    }

    /** @param timeout response timeout of this request in ms (0: the shared client's) */
    public HttpRequest(Context context, int timeout) {
        this.context = context;
        this.timeout = timeout;
        headers.put("Content-Type", JSON);
    }

    public static synchronized AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient() {
                @Override
                protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface handler, Context context) {
                    if (handler instanceof ResponseHandler && ((ResponseHandler) handler).timeout > 0) {
                        HttpConnectionParams.setSoTimeout(uriRequest.getParams(), ((ResponseHandler) handler).timeout);
                    }
                    return super.sendRequest(httpClient, httpContext, uriRequest, contentType, handler, context);
                }
            };
        }
        return client;
    }

    public static AsyncHttpClient getInstance() {
        return getClient();
    }

    public static void setMaxConnections(int maxConnections) {
        getClient().setMaxConnections(maxConnections);
    }

    /** Base for relative URLs and the keys under which responses carry their data and status. */
    public static synchronized void setResponseFormat(String prefix, String dataKey, String statusKey) {
        HttpRequest.apiPrefix = prefix;
        HttpRequest.dataKey = dataKey;
        HttpRequest.statusKey = statusKey;
    }

    public static void setErrorHandler(ErrorHandler handler) {
        errorHandler = handler;
    }

    public static ResponseListener getResponseListener() {
        return responseListener;
    }

    public void setCallback(HttpCallback<T> callback) {
        this.callback = callback;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Whether the calling activity shows its loading dialog while the request runs (default yes). */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /** A secure request hands the whole response text to onSuccess; the caller reads the status itself. */
    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** Tag under which {@code getClient().cancelRequestsByTAG(tag, true)} cancels this request. */
    public void setCancelTag(String cancelTag) {
        this.cancelTag = cancelTag;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void removeHeader(String name) {
        headers.remove(name);
    }

    /** Cancels the running requests started with this request's context. */
    public void cancelRequests() {
        getClient().cancelRequests(context, true);
    }

    /** Puts the session token of the logged-in user on the shared client; every send calls it. */
    public void prepare() {
        DaltazaApplication app = DaltazaApplication.getInstance();
        String token = app == null ? null : app.getToken();
        if (TextUtils.isEmpty(token)) {
            getClient().removeHeader("token");
        } else {
            getClient().addHeader("token", token);
        }
    }

    public HttpEntity toEntity(String json) throws UnsupportedEncodingException {
        StringEntity entity = new StringEntity(json, "UTF-8");
        entity.setContentType(JSON);
        return entity;
    }

    public HttpEntity createEntity(String json) {
        try {
            return toEntity(json);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * POSTs the body (an HttpEntity, RequestParams, or any other object, sent as its Gson JSON)
     * and parses the data of the answer as {@code type}.
     */
    public void execute(String url, Object body, Type type) {
        request("POST", url, body, type);
    }

    public void send(String url, Object body, Type type) {
        request("POST", url, body, type);
    }

    public void post(String url, Object body, Type type) {
        request("POST", url, body, type);
    }

    public void fetch(String url, Object body, Type type) {
        request("GET", url, body, type);
    }

    public void delete(String url, Object body, Type type) {
        request("DELETE", url, body, type);
    }

    private void request(String method, String url, Object body, Type type) {
        prepare();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = apiPrefix.replaceAll("/+$", "") + "/" + url.replaceAll("^/+", "");
        }
        ResponseHandler handler = new ResponseHandler(this, type);
        handler.setTag(tag);
        List<Header> extra = new ArrayList<>();
        for (Map.Entry<String, String> h : headers.entrySet()) {
            if (!"Content-Type".equals(h.getKey())) {
                extra.add(new BasicHeader(h.getKey(), h.getValue()));
            }
        }
        Header[] extraHeaders = extra.toArray(new Header[0]);
        AsyncHttpClient http = getClient();
        RequestHandle handle;
        if (body instanceof RequestParams) {
            RequestParams params = (RequestParams) body;
            if ("GET".equals(method)) {
                handle = http.get(context, url, extraHeaders, params, handler);
            } else if ("DELETE".equals(method)) {
                handle = http.delete(context, url, extraHeaders, params, handler);
            } else {
                handle = http.post(context, url, extraHeaders, params, null, handler);
            }
        } else {
            HttpEntity entity = body instanceof HttpEntity ? (HttpEntity) body : createEntity(gson.toJson(body));
            String contentType = headers.containsKey("Content-Type") ? headers.get("Content-Type") : JSON;
            if ("GET".equals(method)) {
                handle = http.get(context, url, entity, contentType, handler);
            } else if ("DELETE".equals(method)) {
                handle = http.delete(context, url, entity, contentType, handler);
            } else {
                handle = http.post(context, url, extraHeaders, entity, contentType, handler);
            }
        }
        if (cancelTag != null) {
            handle.setTag(cancelTag);
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(String text, Type type) {
        if (secure) {
            if (callback != null) {
                callback.onSuccess((T) text);
            }
            return;
        }
        int status;
        JsonObject json;
        try {
            json = new JsonParser().parse(text).getAsJsonObject();
            status = json.get(statusKey).getAsInt();
        } catch (Exception e) {
            fail(500, null);
            return;
        }
        if (responseListener != null) {
            responseListener.onResponseCode(status);
        }
        if (status != 200) {
            JsonElement msg = json.get("msg");
            fail(status, msg != null && msg.isJsonPrimitive() ? msg.getAsString() : null);
            return;
        }
        T result;
        try {
            JsonElement data = json.get(dataKey);
            if (type == String.class) {
                result = (T) (data == null || data.isJsonNull() ? null : data.isJsonPrimitive() ? data.getAsString() : data.toString());
            } else {
                result = gson.fromJson(data, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail(500, null);
            return;
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    private void fail(int status, String message) {
        if (errorHandler != null && errorHandler.onErrorCode(status)) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            message = BaseConfig.ErrorMessages.getMessage(status);
        }
        if (callback != null) {
            callback.onFailure(status, message);
        }
    }

    /** Runs on the main looper, so the callbacks reach the screens on the UI thread. */
    private static class ResponseHandler extends AsyncHttpResponseHandler {
        private final HttpRequest<?> request;
        private final Type type;
        final int timeout;

        ResponseHandler(HttpRequest<?> request, Type type) {
            super(Looper.getMainLooper());
            this.request = request;
            this.type = type;
            this.timeout = request.timeout;
        }

        @Override
        public void onStart() {
            Context context = request.context;
            if (request.showLoading && context instanceof IzhuoBaseActivity && !((IzhuoBaseActivity) context).isFinishing()) {
                ((IzhuoBaseActivity) context).showProgress(context).show();
            }
        }

        @Override
        public void onFinish() {
            if (request.showLoading && request.context instanceof IzhuoBaseActivity) {
                ((IzhuoBaseActivity) request.context).dismissProgress();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] responseHeaders, byte[] body) {
            request.deliver(body == null ? "" : new String(body, Charset.forName("UTF-8")), type);
        }

        @Override
        public void onFailure(int statusCode, Header[] responseHeaders, byte[] body, Throwable error) {
            if (body != null && body.length > 0) {
                String text = new String(body, Charset.forName("UTF-8"));
                if (text.trim().startsWith("{")) {
                    request.deliver(text, type);
                    return;
                }
            }
            request.fail(500, null);
        }
    }
}
