package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.daltaza.fkb.saas.android.R;

/**
 * Shows a web page of the server (e.g. the expenditure report) inside the app. Extras: "title",
 * "content" (the address).
 */
public class WebActivity extends BaseActivity {

    // Looked up, not injected: injection fills only the fields of the concrete class.
    protected WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        webView = (WebView) findViewById(R.id.wv_content);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        setTitle(getIntentBundle().getString("title"));
        setBackText(R.string.back);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });
        load(getIntentBundle());
    }

    /** Loads what the extras name. */
    protected void load(Bundle extras) {
        webView.loadUrl(extras.getString("content"));
    }

    /** Back goes back in the page's history first. */
    @Override
    public void onBackClick(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackClick(view);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
