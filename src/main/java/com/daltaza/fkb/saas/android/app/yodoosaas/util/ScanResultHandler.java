package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Acts on a scanned QR code that the app does not route itself: a web address opens in the
 * browser, any other text is shown.
 */
public class ScanResultHandler {

    public static void handle(Context context, String result) {
        if (result.startsWith("http://") || result.startsWith("https://")) {
            openWebPage(context, result);
        } else {
            Toast.makeText(context, result, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the address in the device's browser.
     */
    public static void openWebPage(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
