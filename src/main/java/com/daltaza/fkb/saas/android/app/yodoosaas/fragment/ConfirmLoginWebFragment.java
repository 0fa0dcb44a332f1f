package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.LoginWebActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApiBase;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;

/**
 * 扫码登录确认页面: the web console's QR code was scanned ("webToken:TOKEN"); the server is told
 * (status 0), then the user confirms the login (status 1) or cancels it.
 */
public class ConfirmLoginWebFragment extends BaseFragment implements View.OnClickListener, HttpRequest.HttpCallback<String> {

    /** The scanned text, kept until the fragment is attached. */
    private String scanned;
    /** The text after the first colon of the scanned text. */
    private String webToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_confirm_login_web, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (scanned != null && webToken == null) {
            handleWebToken(scanned);
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
    }

    /** Takes the scanned text; the server learns of the scan once the fragment is attached. */
    public void handleWebToken(final String param) {
        scanned = param;
        if (getActivity() == null) {
            return;
        }
        if (TextUtils.isEmpty(param) || !param.contains("webToken") || param.split(":").length < 2) {
            showToast(R.string.toast_web_token_error);
            exitActivity();
            return;
        }
        webToken = param.split(":")[1];
        DaltazaApi.getInstance(getBaseActivity()).updateWebLoginStatus(webToken, 0, new ApiBase.EmptyResponseCallback<String>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                showException();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                DaltazaApi.getInstance(getBaseActivity()).updateWebLoginStatus(webToken, 1, this);
                break;
            case R.id.btn_cancel_login:
                DaltazaApi.getInstance(getBaseActivity()).cancelQRLogin(new ApiBase.EmptyResponseCallback<String>() {
                });
                exitActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(String result) {
        UserRepository.getInstance(getBaseActivity()).setWebLoggedIn(true);
        showToast(R.string.toast_web_logined);
        exitActivity();
    }

    @Override
    public void onFailure(int code, String msg) {
        showException();
    }

    /** The login failed: the exception page offers to try again. */
    private void showException() {
        if (getActivity() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("webToken", "webToken:" + webToken);
        bundle.putSerializable("loginWebType", LoginWebActivity.LoginWebType.LOGIN_EXCEPTION);
        openActivity(LoginWebActivity.class, bundle);
        exitActivity();
    }
}
