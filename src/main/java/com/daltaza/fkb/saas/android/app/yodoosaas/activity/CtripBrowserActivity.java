/*
 * Opens a travel-booking single sign-on page in a WebView. It posts a signed form built from a
 * CtripToken intent extra and the current user's id, and closes when the page redirects to a
 * localhost callback. initView configures the WebView and shows a loading dialog. initData reads
 * the token and user and calls loadCtripPage, which posts the form and installs the WebViewClient.
 * Pressing back while there is a real approval order asks TravelBookApi to release it, with this
 * activity as the callback, and either callback finishes the screen. The WebView is stopped and
 * destroyed in onDestroy.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CtripToken;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PhoneValidator;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Progress;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CtripBrowserActivity extends BaseActivity implements
        HttpRequest.ResponseCallback {
    private WebView webView;
    private Progress loadingDialog;
    private TravelBookApi ctripApi;
    /**
     * Holds the token's approval order number, or "NOTNEED" when the token has none.
     */
    private String approvalOrderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_test);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setSwipeBackEnabled(false);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        webView = (WebView) findViewById(R.id.webView);

        WebSettings webSetting = webView.getSettings();
        // The page needs JavaScript and DOM storage enabled.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // The dialog stays up until the first page finishes loading.
        loadingDialog = showProgress(context, R.string.is_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        Button leftButton = getLeftButton();
        if (leftButton != null) {
            leftButton
                    .setText(getResources().getString(R.string.label_close));
            //去掉默认的箭头图标
            leftButton.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ctripApi = TravelBookApi.getInstance(this);
        CtripToken ctripToken = (CtripToken) getIntent().getSerializableExtra(
                "CtripToken");
        this.approvalOrderNo = ctripToken.getApprovalOrderNo();
        // An empty order number becomes "NOTNEED", which is sent as the EndorsementID and makes
        // onKeyDown skip the release call.
        if(TextUtils.isEmpty(approvalOrderNo)){
            approvalOrderNo="NOTNEED";
        }
        String initPage = getIntent().getStringExtra(
                "InitPage");
        UserRepository rep = UserRepository.getInstance(this.context);
        User user = rep.getCurrentUser();
        int employeeId = user.getId();
        // The last argument is the callback URL that shouldOverrideUrlLoading watches for.
        loadCtripPage(ctripToken.getAppkey(), ctripToken.getAppSecurity(), employeeId
                , approvalOrderNo, initPage, ctripToken.getToken(),
                "http://localhost/");
    }


    public void onFinishRequest(String data) {
        // The returned data is not used, and a successful release just closes the screen.
        finish();
    }

    @Override
    public void onSuccess(Object obj) {
        String resource = (String) obj;
        onFinishRequest(resource);
    }

    @Override
    public void onFailure(int code, String msg) {
        finish();
    }

    @Override
    public void initListener(Bundle bundle) {

    }

    private void loadCtripPage(String appId, String appSec, int employeeId , String orderNumber,
                               String initPage,
                               String token, String callBackUrl) {
        StringBuilder sb = new StringBuilder();
        Intent intent = getIntent();
        String corpPayType = intent.getStringExtra("CorpPayType");
        String ctripOrderNo = intent.getStringExtra("orderNumber");
        if (TextUtils.isEmpty(corpPayType)) {
            // A missing CorpPayType extra defaults to "public".
            corpPayType = "public";
        }

        // The signature is a hash of appId, employeeId, corpPayType and the hashed appSec joined
        // together. For example, appId "A" with employeeId 42 gives the source "A42public"
        // followed by hash(appSec), and that whole string is hashed again.
        String srcString = appId + employeeId + corpPayType +
                PhoneValidator.hash(appSec);
        String signature = PhoneValidator.hash(srcString);

        // Every value is URL-encoded except the int EmployeeId and the fixed OnError. appId is
        // sent twice, as both AccessUserId and Appid.
        sb.append("AccessUserId=" + encode(appId));
        sb.append("&EmployeeId=" + employeeId);
        sb.append("&Token=" + encode(token));
        sb.append("&Appid=" + encode(appId));
        sb.append("&Signature=" + encode(signature));
        sb.append("&EndorsementID=" + encode(orderNumber));
        sb.append("&CorpPayType=" + encode(corpPayType));
        // With an orderNumber extra, initPage is sent as "site" along with that order number.
        // Without it, initPage goes as InitPage.
        if (!TextUtils.isEmpty(ctripOrderNo)) {
            sb.append("&site=" + encode(initPage));
            sb.append("&orderNumber=" + encode(ctripOrderNo));
        } else {
            sb.append("&InitPage=" + encode(initPage));
        }

        sb.append("&Callback=" + encode(callBackUrl));
        sb.append("&OnError=ErrorCode");

        // After percent-encoding, the body contains only ASCII, so getBytes gives the same bytes
        // in any default charset.
        webView.postUrl("https://ct.ctrip.com/m/SingleSignOn/H5SignInfo", sb.toString().getBytes());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                logDebug("shouldOverrideUrlLoading:" + url);
                // A URL containing "localhost" anywhere after its first character closes the
                // screen and is not loaded. Any other URL loads inside the WebView.
                if (url.indexOf("localhost") > 0) {
                    finish();
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The dialog is dismissed each time a page finishes, and dismissing again when it
                // is already closed has no visible effect.
                loadingDialog.dismiss();
                super.onPageFinished(view, url);
            }


        });

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The release request is sent only for a real order, and the key still goes to super, so
        // normal back handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK&&!"NOTNEED".equals(approvalOrderNo)) {
            ctripApi.releaseApprovalOrder(approvalOrderNo, CtripBrowserActivity.this);
        }
        return super.onKeyDown(keyCode, event);
    }

    private static String encode(String value) {
        try {
            // String.valueOf turns a null into the text "null" before encoding, so null values are
            // sent as that word.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading is stopped and the WebView destroyed before the base teardown.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
