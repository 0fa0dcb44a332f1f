// Stand-in for the KF5 SDK's hold-to-talk button com.kf5sdk.view.AudioRecordButton. It keeps the
// private fields mAudioManager and mReady that the app reaches by reflection (MyAudioRecordButton).
package com.kf5sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.kf5sdk.utils.AudioManager;

public class AudioRecordButton extends Button {
    private AudioManager mAudioManager = new AudioManager();
    private boolean mReady;

    public AudioRecordButton(Context context) {
        super(context);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
