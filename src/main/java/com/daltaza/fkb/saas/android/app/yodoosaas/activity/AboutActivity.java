/*
 * Shows the installed version name and checks the server for a newer build when the check button
 * is tapped. If the server's version code is above the installed one, a dialog shows the release
 * notes and offers to open the download URL. If the server reports no version, or one that is not
 * newer, a toast says the app is current.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.VersionMsg;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;

/**
 * 关于: the app's version, and a check for a newer one (offered for download when there is).
 */
public class AboutActivity extends BaseActivity {
    @FieldIndex(index = R.id.tv_version)
    private TextView versionView;

    /**
     * The installed version code, read in initViews. It stays 0 if the package lookup fails, and
     * then any server version with a code above 0 looks newer.
     */
    private int versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_about);
        setBackText(R.string.back);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The comparison later uses this integer code, not the display name.
            versionCode = info.versionCode;
            versionView.setText(getString(R.string.lable_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        if (v.getId() != R.id.btn_check_version) {
            return;
        }
        DaltazaApi.getInstance(context).checkAppVersion(new HttpRequest.HttpCallback<VersionMsg>() {
            @Override
            public void onSuccess(final VersionMsg version) {
                // Equal codes count as current: with 12 installed, a server 12 shows the toast and
                // a server 13 shows the dialog.
                if (version == null || version.getVersionCode() <= versionCode) {
                    showToast(R.string.toast_latest_version);
                    return;
                }
                new IOSDialog(AboutActivity.this)
                        .setTitle(getString(R.string.lable_version, version.getVersionName()))
                        .setMessage(version.getContent())
                        .setNegativeButton(R.string.izhuo_btn_cancel, null)
                        .setPositiveButton(R.string.izhuo_btn_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_VIEW hands the parsed URL to whichever installed app can
                                // open it.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
                            }
                        }).show();
            }

            @Override
            public void onFailure(int code, String message) {
                // Any failure shows the generic network message, and the server's message is not
                // used.
                showToast(R.string.izhuo_toast_net_exception);
            }
        });
    }
}
