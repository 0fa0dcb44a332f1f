package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.daltaza.fkb.saas.android.R;

/**
 * Shares a link to a social platform (through ShareSDK), by text message, or through any app
 * the device offers.
 */
public class ShareHelper {

    /**
     * Shares the link as a card with the given title and picture to one platform, e.g.
     * Wechat.NAME. An empty title falls back to the default share title.
     */
    public static void shareToPlatform(Context context, String title, String url, String imageUrl, String platformName) {
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.share_title);
        }
        CaptchaStore.setShareFinished(false);
        ShareUtil.shareContent(context, title, url, context.getString(R.string.qrcode_shar_txt), imageUrl,
                url, title, url, false, platformName);
    }

    /**
     * Opens the text-message app with the title, text and link (those not null) as the message.
     */
    public static void shareText(Context context, String title, String text, String url) {
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{title, text, url}) {
            if (!TextUtils.isEmpty(part)) {
                body.append(body.length() == 0 ? "" : " ").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body.toString());
        context.startActivity(intent);
    }

    /**
     * Offers the link to any app that takes text.
     */
    public static void shareLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_title)));
    }
}
