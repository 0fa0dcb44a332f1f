// Stand-in for DiDi's open SDK com.sdu.didi.openapi.DIOpenSDK (no registry serves it, and DiDi's
// service can't be had): nothing is registered and no DiDi page opens.
package com.sdu.didi.openapi;

import android.content.Context;

import java.util.HashMap;

public class DIOpenSDK {
    public static void registerApp(Context context, String appId, String secret) {
    }

    public static void showDDPage(Context context, HashMap<String, String> params) {
    }
}
