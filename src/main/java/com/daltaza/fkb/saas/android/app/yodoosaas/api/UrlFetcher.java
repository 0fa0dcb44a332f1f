package com.daltaza.fkb.saas.android.app.yodoosaas.api;

import android.content.Context;

import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/** Reads the text of a web page on the calling thread. */
class UrlFetcher {

    /** The page text, or null when the page cannot be read. */
    static String fetch(Context context, String url) {
        final String[] result = new String[1];
        new SyncHttpClient().get(context, url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                result[0] = responseString;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
        return result[0];
    }
}
