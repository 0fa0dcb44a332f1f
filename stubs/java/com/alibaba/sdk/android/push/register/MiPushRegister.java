// Stand-in for Alibaba Cloud push's Xiaomi channel registration. That channel can't be had, so
// nothing is registered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
