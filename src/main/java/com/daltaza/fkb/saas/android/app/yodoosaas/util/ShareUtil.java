/*
 * Wraps ShareSDK's OnekeyShare for sharing links and invitation QR codes. Every share path ends in
 * shareContent. The shareToPlatform and shareQrCode paths set CaptchaStore's share-finished flag
 * to false before launching. shareContent's completion, error and cancel callbacks each set the
 * flag back to true, so the flag tracks whether a share launched this way is still pending.
 * Invitation shares first fetch a QR code asynchronously through InviteCodeGetter and only share
 * once it arrives.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.QRCodeMsg;

import java.util.HashMap;

public class ShareUtil {
    /**
     * @param plat 每个平台名称分别如下：{@link QQ#NAME}、{@link Wechat#NAME}、{@link WechatMoments#NAME}、{@link SinaWeibo#NAME}
     */
    public static void shareContent(final Context context, String title, String sharedTitleUrl, String text,
                                    String imageUrl, final String url, String site, String siteUrl,
                                    boolean silent, String plat) {
        // Initialises ShareSDK on every call, before any OnekeyShare setup.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();// 关闭SSO授权
        oks.setTitle(title);
        oks.setTitleUrl(sharedTitleUrl);
        oks.setText(text);
        oks.setImagePath("");
        oks.setImageUrl(imageUrl);
        oks.setUrl(url);
        oks.setSite(site);
        oks.setSiteUrl(siteUrl);
        oks.setSilent(silent);
        // With no platform set, OnekeyShare shows its platform picker; a name sends the share
        // straight to that platform.
        if (!TextUtils.isEmpty(plat)) {
            oks.setPlatform(plat);
        }
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // 微信与朋友圈指定分享类型
                String platName = platform.getName();
                if (platName.equals(WechatMoments.NAME) || platName.equals(Wechat.NAME)) {
                    paramsToShare.setShareType(4);
                }
            }
        });
        // Toasts need a BaseActivity; for any other Context, the callbacks only update the
        // share-finished flag.
        final BaseActivity activity = (context instanceof BaseActivity) ? ((BaseActivity) context) : null;
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                // Only Sina Weibo results get a toast; other platforms complete silently apart
                // from the flag.
                if (activity != null && null != platform && TextUtils.equals(platform.getName(), SinaWeibo.NAME)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showToast(R.string.toast_share_success);
                        }
                    });
                }
                // Each of the three callbacks sets the flag to true, closing the false set by
                // shareToPlatform or shareQrCode.
                CaptchaStore.setShareFinished(true);
            }

            @Override
            public void onError(Platform platform, int i, final Throwable throwable) {
                if (activity != null && null != platform && TextUtils.equals(platform.getName(), SinaWeibo.NAME)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showToast(R.string.toast_share_fialure, new Object[]{throwable.getMessage()});
                        }
                    });
                }
                throwable.printStackTrace();
                CaptchaStore.setShareFinished(true);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                CaptchaStore.setShareFinished(true);
            }
        });
        oks.show(context);
    }

    /**
     * The qrCodeUrl argument becomes the share title in shareQrCode, not the link; the link comes
     * from the fetched QR code.
     */
    public static void shareToQQ(Context context, String qrCodeUrl) {
        shareInvitation(context, qrCodeUrl, QQ.NAME);
    }

    public static void shareToWechat(Context context, String qrCodeUrl) {
        shareInvitation(context, qrCodeUrl, Wechat.NAME);
    }

    public static void shareYizhangyunLink(final Context context, String plat) {
        // Builds the link from the configured server base URL plus a fixed path.
        String url = AppHelpers.ServerUrls.getBaseUrl() + "/yizhangyun";
        shareToPlatform(context, url, plat);
    }

    public static void copyFkbSiteUrl(BaseActivity context) {
        String url = context.getString(R.string.share_fkb_site);
        NetworkUtils.copyToClipboard(url, context);
        context.showToast(R.string.toast_copied);
    }

    public static void shareInvitation(final Context context, final String content, final String platformName) {
        // The share starts only in onQrCode; onTick and onError do nothing, so a failed fetch
        // produces no share and no message.
        new InviteCodeGetter(context).fetchQrCode(3, new InviteCodeGetter.InviteListener() {
            @Override
            public void onQrCode(QRCodeMsg qrCode) {
                String url = qrCode.getInvitationPath();
                Log.d("qq_wechat==", "shareToDesignatedPlatform==" + url);
                shareQrCode(context, url, content, platformName);
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onError(int errorCode) {

            }
        });
    }

    /**
     * 可以直接跳转到对应的平台 ，比如微博、微信、qq
     */
    public static void shareToPlatform(Context context, String urlPath, String platformName) {
        final String shareTitle = context.getString(R.string.share_title);
        final String shareText = context.getString(R.string.share_text);
        String shareImageUrl = context.getString(R.string.share_image_url);
        // Sina Weibo uses its own image URL resource; every other platform uses share_image_url.
        if (platformName.equals(SinaWeibo.NAME)) {
            shareImageUrl = context.getString(R.string.share_sina_image_url);
        }
        if (!TextUtils.isEmpty(platformName)) {
            CaptchaStore.setShareFinished(false);
            // urlPath serves as title URL, link and site URL, and shareTitle doubles as the site
            // name. silent is false.
            ShareUtil.shareContent(context, shareTitle, urlPath, shareText,
                    shareImageUrl,
                    urlPath, shareTitle, urlPath, false,
                    platformName);
        }
    }

    /**
     * 可以直接跳转到对应的平台 ，比如微博、微信、qq
     */
    public static void shareQrCode(final Context context, String urlPath, String shareTitle, String platformName) {
        // A null or empty title falls back to the share_title string.
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = context.getString(R.string.share_title);
        }
        final String shareText = context.getString(R.string.qrcode_shar_txt);

        String shareImageUrl = context.getString(R.string.share_image_url);
        if (platformName.equals(SinaWeibo.NAME)) {
            shareImageUrl = context.getString(R.string.share_sina_image_url);
        }

        if (!TextUtils.isEmpty(platformName)) {
            CaptchaStore.setShareFinished(false);
            ShareUtil.shareContent(context, shareTitle, urlPath, shareText,
                    shareImageUrl,
                    urlPath, shareTitle, urlPath, false,
                    platformName);
        }
    }
}
