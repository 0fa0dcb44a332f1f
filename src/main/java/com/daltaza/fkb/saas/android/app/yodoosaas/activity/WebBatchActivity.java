/*
 * Shows the server address of the web console and the company's invitation link. InviteCodeGetter
 * fetches the link when the views are set up and delivers it to onCode. copy puts the shown link
 * on the clipboard, or starts the same fetch again while no link is shown.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AppHelpers;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.InviteCodeGetter;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;

/**
 * Inviting many colleagues at once from the web console: where the console is, and the company's
 * invitation link (from the server), which can be copied.
 */
public class WebBatchActivity extends BaseActivity implements InviteCodeGetter.CodeCallback {
    private TextView linkText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_batch);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_web_batch);
        setBackText(R.string.back);
        ((TextView) findViewById(R.id.tv_web_url)).setText(AppHelpers.ServerUrls.getServerUrl());
        linkText = (TextView) findViewById(R.id.tv_invite_link);
        new InviteCodeGetter(this).fetchCodeWith(0, false, this);
    }

    @Override
    public void onCode(String code) {
        linkText.setText(code);
    }

    @Override
    public void onError(int errorCode) {
    }

    /**
     * An empty link text means no code has been shown yet, so the tap asks for it once more and
     * copies nothing; the text changes only in onCode.
     */
    public void copy(View view) {
        if (linkText.length() == 0) {
            new InviteCodeGetter(this).fetchCodeWith(0, false, this);
            return;
        }
        NetworkUtils.copyToClipboard(linkText.getText().toString(), this);
        showToast(R.string.toast_copy_success);
    }
}
