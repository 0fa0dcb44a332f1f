/*
 * Sets up shared HTTP behaviour for the app's API classes and reacts to server error codes.
 * Constructing any subclass reconfigures the client obtained from HttpRequest (connection limit,
 * TLS factory for https, response timeout, response keys) and passes the new instance to
 * HttpRequest.setErrorHandler. Error code 90000 opens IOSDialogActivity. When onDismiss is called,
 * it either just opens a download page from the login screen, or logs out through the main
 * activity, opens the page there and finishes the tracked activities. Subclasses call
 * checkLoggedIn to refuse work when there is no current user.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.BaseConfig;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.IOSDialogActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.LoginActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MainActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AppHelpers;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.CaptchaStore;

import java.util.Map;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class ApiBase implements DialogInterface.OnDismissListener, HttpRequest.ErrorHandler {

    /**
     * Built once when the class loads, from the server URL helper with "/api/" appended; the
     * constructor's scheme test and AttendanceApi's request URLs both depend on this one value.
     */
    public static final String baseUrl = String.format("%s/api/", AppHelpers.ServerUrls.getBaseUrl());
    private DialogInterface.OnClickListener emptyClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };
    protected Context context;

    protected ApiBase(Context context) {
        this.context = context;
        CommonConstants.ErrorMessages.registerErrorMessages(context);

        // The client comes from HttpRequest.getClient, so these settings are applied again on
        // every construction rather than held per instance; the response timeout 30000 is in
        // milliseconds, which is 30 seconds.
        HttpRequest.setMaxConnections(200);
        AsyncHttpClient httpClient = HttpRequest.getClient();
        // Only an https base URL gets a factory; if createSslSocketFactory failed, null is passed
        // here.
        if (baseUrl.startsWith("https://")) {
            httpClient.setSSLSocketFactory(createSslSocketFactory());
        }
        httpClient.setResponseTimeout(30000);

        setResponseKeys(baseUrl);

        // set error handler
        HttpRequest.setErrorHandler(this);
    }

    /**
     * Static and synchronized: it gives HttpRequest the prefix together with the key names "data"
     * and "statusCode"; the constructor calls it with baseUrl.
     */
    public static synchronized void setResponseKeys(String apiPrefix) {
        HttpRequest.setResponseFormat(apiPrefix, "data", "statusCode");
    }

    /**
     * Returns param unchanged when a current user exists. Otherwise the callback, if one is given,
     * first receives failure code 500 with its configured message, and then a NullPointerException
     * carrying the not-logged-in label is thrown, so the caller must catch it or stop there.
     */
    public <T> String checkLoggedIn(String param, HttpRequest.HttpCallback<T> callback) {
        if (UserRepository.getInstance(this.context).getCurrentUser() == null) {
            if (callback != null) {
                callback.onFailure(500, BaseConfig.ErrorMessages.getMessage(500));
            }

            throw new NullPointerException(context.getResources().getString(R.string.label_un_login));
        } else {
            return param;
        }
    }

    /**
     * Any exception while building the factory is printed and null is returned, so the caller gets
     * no factory instead of an exception.
     */
    public SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory socketFactory = null;
        try {
            socketFactory = KeyStoreSslSocketFactory.createTrustedSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return socketFactory;
    }

    /**
     * Only code 90000 is claimed. It starts IOSDialogActivity, adding the isLoginActivity extra
     * when the context is LoginActivity, and returns true even if startActivity threw. Any other
     * code returns false.
     */
    @Override
    public boolean onErrorCode(int errorCode) {
        boolean handled = false;
        if (errorCode == 90000) {
            try {
                Intent intent = new Intent();
                if (context instanceof LoginActivity) {
                    intent.putExtra("isLoginActivity", true);
                }
                intent.setClass(context, IOSDialogActivity.class);
                if (!(context instanceof Activity)) {
                    // the api's context is often the Application, which starts screens only as a new task
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } catch (Exception e) {
            }

            handled = true;
        }

        return handled;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // From the login screen, this only opens the download page. Otherwise the user is logged
        // out from the main activity (which opens the login screen), the page opens from it, and
        // every tracked activity except login ones is finished.
        if (context instanceof LoginActivity) {
            openDownloadPage(context);
        } else {
            // ActivityStack is keyed by simple class name. If no main activity is registered,
            // there is no logout and no download page, but the loop below still finishes the other
            // activities.
            BaseActivity mainActivity = (BaseActivity) BaseConfig.ActivityStack.activities.get(MainActivity.class.getSimpleName());
            if (mainActivity != null) {
                CaptchaStore.logout(mainActivity);
                openDownloadPage(mainActivity);
            }

            Map<String, Activity> map = BaseConfig.ActivityStack.activities;
            for (String activityClassName : map.keySet()) {
                Activity activity = map.get(activityClassName);
                if (activity != null && !(activity instanceof LoginActivity)) {
                    activity.finish();
                }
            }

        }
    }

    private void openDownloadPage(Context context) {
        try {
            Uri uri = Uri.parse("http://saas.example/app/download");
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Both callbacks are no-ops, so a subclass overrides only the one it needs.
     */
    public static abstract class EmptyResponseCallback<T> implements HttpRequest.ResponseCallback<T> {

        @Override
        public void onFailure(int errorCode, String errorMessage) {

        }

        @Override
        public void onSuccess(T response) {
        }
    }
}
