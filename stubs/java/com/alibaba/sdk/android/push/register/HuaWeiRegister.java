// Stand-in for Alibaba Cloud push's Huawei channel registration. That channel can't be had, so
// nothing is registered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class HuaWeiRegister {
    public static void register(Context context) {
    }
}
