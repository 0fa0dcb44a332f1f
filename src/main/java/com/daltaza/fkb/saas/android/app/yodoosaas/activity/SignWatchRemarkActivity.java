/*
 * Gives three entry points for sign records: colleagues' records, shown only when the bundle's
 * "permissionFlag" is true; the user's own records, opened with this activity's bundle; and a
 * scanner opened for result. onScanResult sends scanned text that contains "webToken" and has
 * exactly one colon to the web login confirmation page, shows an error toast for empty text, and
 * passes all other text to ScanResultHandler.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ScanResultHandler;

public class SignWatchRemarkActivity extends BaseActivity {

    @FieldIndex(index = R.id.btn_select_colleague_sign)
    Button colleagueSignButton;

    @FieldIndex(index = R.id.btn_select_self_sign)
    Button selfSignButton;
    @FieldIndex(index = R.id.bt_quickly_login)
    Button quickLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_watch_remark);
        setTitle(R.string.sign_title_watch_sign_record);
        showBackButton(R.string.sign_btn_back);
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Defaults to false, so the colleague button is hidden when the caller passes no flag.
        boolean permissionFlag = getBundle().getBoolean("permissionFlag", false);
        //有权限的管理员才显示选择同事按钮
        colleagueSignButton.setVisibility(permissionFlag ? View.VISIBLE : View.GONE);

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        colleagueSignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SignChooseColleaguesActivity.class, new Bundle());
            }
        });
        selfSignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bundle this activity received is passed on unchanged.
                openActivity(MySignActivity.class, getBundle());
            }
        });

        quickLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 31 is the request code for the scanner.
                openActivityForResult(ScanActivity.class, 31);
            }
        });
    }

    @Override
    public void onScanResult(String result) {
        super.onScanResult(result);
        if (TextUtils.isEmpty(result)){
            showToast(R.string.toast_web_token_error);
            return;
        }
        // For example, "webToken:abc" splits into two parts and opens web login. "webToken:a:b"
        // gives three parts and goes to ScanResultHandler. The match is case-sensitive.
        if (result.contains("webToken") && result.split(":").length == 2) {
            //登录网页版
            Bundle bundle = new Bundle();
            bundle.putString("webToken", result);
            bundle.putSerializable("loginWebType", LoginWebActivity.LoginWebType.CONFIRM_LOGIN);
            openActivity(LoginWebActivity.class, bundle);
        }else {
            //处理点击扫码结果
            ScanResultHandler.handle(this, result);
        }
    }


}
