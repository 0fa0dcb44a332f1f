// Stand-in for the KF5 SDK's recorder com.kf5sdk.utils.AudioManager: the KF5 voice service can't
// be had, so nothing is recorded.
package com.kf5sdk.utils;

public class AudioManager {
    public void prepareAudio() {
    }
}
