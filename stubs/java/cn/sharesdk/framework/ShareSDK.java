// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (no registry serves ShareSDK, and its
// share services can't be had): there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
