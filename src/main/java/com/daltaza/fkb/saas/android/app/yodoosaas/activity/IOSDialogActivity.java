package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApiBase;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;

/**
 * Opened by ApiBase when the server answers 90000 (this version of the app is no longer served):
 * tells the user, and on closing lets ApiBase open the download page and close the screens
 * ("isLoginActivity" when it came from the login screen, which stays open).
 */
public class IOSDialogActivity extends BaseActivity implements DialogInterface.OnDismissListener {
    private ApiBase api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean fromLogin = getIntent().getBooleanExtra("isLoginActivity", false);
        api = DaltazaApi.getInstance(fromLogin && LoginActivity.instance != null ? LoginActivity.instance : this);
        IOSDialog dialog = new IOSDialog(this);
        dialog.setMessage(R.string.toast_version_not_supported);
        dialog.setPositiveButton(R.string.btn_sure, null);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        api.onDismiss(dialog);
        finish();
    }
}
