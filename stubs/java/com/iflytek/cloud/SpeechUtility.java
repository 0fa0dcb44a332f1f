// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechUtility (no registry serves it, and its speech
// service can't be had): createUtility sets nothing up.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
