/*
 * Replaces the web screen's load step: it loads the page named by the extras, or renders the extra
 * text as HTML when no address is given. The title and address are kept in fields because
 * onShareChannel, the share popup's callback, needs them after loading. The right button opens
 * that popup. The chosen channel then decides between a text share, a link share, or a share to a
 * social platform, either as a picture card or as title, link and picture.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ShareHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.SharePopup;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ShareUtil;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Shows a message's web page ("message_web_url"), or its text ("conetnt") when it has none, and
 * offers to share the page when "isShare" is set ("isImageShare": shared as a picture card).
 */
public class WebViewActivity extends WebActivity implements SharePopup.SharePopupListener {

    private String title;
    private String url;

    @Override
    protected void load(Bundle extras) {
        title = extras.getString("title");
        url = extras.getString("message_web_url");
        // Without an address the extra text is rendered as HTML with no base address; a missing
        // extra gives an empty page.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(null, extras.getString("conetnt", ""), "text/html", "utf-8", null);
        }
        // Sharing needs a link, so the button stays hidden for text-only content even when sharing
        // is asked for.
        boolean share = extras.getBoolean("isShare", false) && !TextUtils.isEmpty(url);
        getRightButton().setText(R.string.btn_share);
        getRightButton().setVisibility(share ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRightBtnClick(View view) {
        SharePopup popup = new SharePopup(this);
        popup.setSharePopupListener(this);
        popup.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /** 1 WeChat friends, 2 QQ, 3 WeChat Moments, 4 Sina Weibo, 5 text message, 6 link. */
    @Override
    public void onShareChannel(int type) {
        String platform;
        switch (type) {
            case 1:
                platform = Wechat.NAME;
                break;
            case 2:
                if (!NetworkUtils.isQQInstalled(this)) {
                    showToast(R.string.toast_qq_uninstall);
                    return;
                }
                platform = QQ.NAME;
                break;
            case 3:
                platform = WechatMoments.NAME;
                break;
            case 4:
                if (!NetworkUtils.isSinaInstalled(this)) {
                    showToast(R.string.toast_sina_uninstall);
                    return;
                }
                platform = SinaWeibo.NAME;
                break;
            case 5:
                ShareHelper.shareText(this, title, null, url);
                return;
            default:
                ShareHelper.shareLink(this, url);
                return;
        }
        // Only the four platform channels reach here; the text and link channels returned above,
        // as did a missing QQ or Weibo app.
        if (getIntentBundle().getBoolean("isImageShare", false)) {
            ShareUtil.shareQrCode(this, url, title, platform);
        } else {
            ShareHelper.shareToPlatform(this, title, url, getString(R.string.share_image_url), platform);
        }
    }
}
