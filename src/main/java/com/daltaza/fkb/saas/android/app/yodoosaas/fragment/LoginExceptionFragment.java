/*
 * Handles a scanned web-login token and the retry screen shown when that login fails.
 * handleWebToken parses the token out of a "webToken:<value>" string, stores it in webToken and
 * sends status 0. If that fails, it opens LoginWebActivity in exception mode with the raw string.
 * The login button resends status 1 for the stored token with this fragment as callback. Success
 * sets the web-logged-in flag, shows a toast and closes the screen, while failure reopens the
 * exception screen.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.LoginWebActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApiBase;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;

/**
 * 扫码登录异常页面
 */
public class LoginExceptionFragment extends BaseFragment implements View.OnClickListener, HttpRequest.HttpCallback {

    /**
     * Only handleWebToken sets this field. The retry in onClick and the bundle in onFailure read
     * it, so it stays null until a valid token has been parsed.
     */
    private String webToken;

    @Override
    public void onSuccess(Object obj) {
        // The result is cast to String, so any other result type throws ClassCastException.
        final String param = (String) obj;
        handleLoginSuccess(param);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_web_exception, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void initStatus(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                //点击重新登录
                DaltazaApi.getInstance(getBaseActivity())
                        .updateWebLoginStatus(webToken, 1, this);
                break;
            case R.id.btn_cancel_login:
                exitActivity();
                break;
            default:
                break;
        }
    }

    /**
     * 处理webToken
     */
    public void handleWebToken(final String param) {
        // For "webToken:abc" the split gives ["webToken", "abc"] and index 1 is taken. With
        // "webToken:abc:x", everything after the second colon is dropped. The contains check
        // matches the word anywhere in the string, not only as a prefix.
        if (!TextUtils.isEmpty(param) && param.contains("webToken")
                && param.split(":").length >= 2) {
            webToken = param.split(":")[1];
            //web设置:扫码登录
            DaltazaApi.getInstance(getBaseActivity()).
                    updateWebLoginStatus(webToken, 0, new ApiBase.EmptyResponseCallback<String>() {
                @Override
                public void onFailure(int errCode, String errMsg) {
                    final Bundle bundle = new Bundle();
                    bundle.putString("webToken", param);
                    bundle.putSerializable("loginWebType", LoginWebActivity.LoginWebType.LOGIN_EXCEPTION);
                    openActivity(LoginWebActivity.class, bundle);
                }
            });
        } else {
            showToast(R.string.toast_web_token_error);
        }
    }

    /**
     * 处理登录成功
     */
    public void handleLoginSuccess(String param) {
        UserRepository.getInstance(getBaseActivity()).setWebLoggedIn(true);

        showToast(R.string.toast_web_logined);
        exitActivity();
    }

    @Override
    public void onFailure(int code, String msg) {
        final Bundle bundle = new Bundle();
        // The prefix is added back so this bundle has the same "webToken:<value>" form as the raw
        // string passed on handleWebToken's failure path.
        bundle.putString("webToken", "webToken:" + webToken);
        bundle.putSerializable("loginWebType", LoginWebActivity.LoginWebType.LOGIN_EXCEPTION);
        openActivity(LoginWebActivity.class, bundle);
    }
}
