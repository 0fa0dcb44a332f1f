/*
 * Shows the company's contact details and acts on taps. A tap on the phone or email row fills the
 * BottomMenu with a copy item and a call or send item, then shows it anchored at that row.
 * onMenuItemClick gets the anchor back and receives action 1 for the first item or 2 for the
 * second. Calls pass request code 53, which onRequestPermissionsResult matches so that a later
 * grant places the call again. Website and WeChat rows act at once, without the menu.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ScanResultHandler;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.BottomMenu;

/**
 * 联系我们
 * <p>
 */
public class ContactWeActivity extends BaseActivity implements BottomMenu.BottomMenuListener {
    /**
     * Shared by the phone and email rows; each tap rewrites both items before the menu is shown.
     */
    private BottomMenu bottomMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_we);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        bottomMenu = new BottomMenu(this);
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        setTitle(R.string.title_contact_we);
        setLeftTitle(R.string.back);
    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        bottomMenu.setBottomMenuListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 53 is the code passed to callPhone; a grant places the same call again and a denial
        // shows a toast.
        if (requestCode == 53) {
            if (!NetworkUtils.isPermissionGranted(grantResults)) {
                showToast(R.string.toast_not_permission);
            } else {
                NetworkUtils.callPhone((getString(R.string.lable_daltaza_tel)), context, 53);
            }
        }
    }

    @Override
    public void onMenuItemClick(View anchor, int action) {
        String phone = getString(R.string.lable_daltaza_tel);
        String email = getString(R.string.lable_daltaza_email);
        // Action 1 is the first menu item, set to copy in onClick; the anchor id tells which value
        // to copy.
        if (action == 1) {
            switch (anchor.getId()) {
                case R.id.rl_phone:
                    NetworkUtils.copyToClipboard(phone, context);
                    showToast(R.string.toast_copied);
                    break;
                case R.id.rl_email:
                    NetworkUtils.copyToClipboard(email, context);
                    showToast(R.string.toast_copied);
                    break;
            }
        } else if (action == 2) {
            switch (anchor.getId()) {
                case R.id.rl_phone:
                    NetworkUtils.callPhone(phone, context, 53);
                    break;

                case R.id.rl_email:
                    NetworkUtils.sendEmail(context, new String[]{email});
                    break;

            }
        }
    }

    /**
     * Not an override; it branches on the tapped view's id, and ids without a case are ignored.
     */
    public void onClick(View v) {
        String phone = getString(R.string.lable_daltaza_tel);
        String email = getString(R.string.lable_daltaza_email);
        switch (v.getId()) {

            case R.id.rl_phone:
                bottomMenu.setFirstItem(R.string.btn_copy);
                // The menu label is formatted with the phone number itself, so the user sees what
                // will be dialled.
                String phoneMenuText = getString(R.string.btn_call_phone, phone);
                bottomMenu.setSecondItem(phoneMenuText);
                bottomMenu.show(v);
                break;

            case R.id.rl_email:
                bottomMenu.setFirstItem(R.string.btn_copy);
                String emailMenuText = getString(R.string.btn_send_email, email);
                bottomMenu.setSecondItem(emailMenuText);
                bottomMenu.show(v);
                break;

            case R.id.ll_official_website:
                ScanResultHandler.openWebPage(this, getString(R.string.lable_daltaza_web));
                break;

            case R.id.rl_official_wechat:
                NetworkUtils.openWeChat(this);
                break;

            case R.id.ll_org_official_website:
                ScanResultHandler.openWebPage(this, getString(R.string.lable_org_daltaza_web));
                break;

        }
    }
}
