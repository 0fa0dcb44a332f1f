package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.daltaza.fkb.saas.android.R;

/**
 * Base of the voice and video call screens: the peer ("username"), the direction, the call's
 * state, the ring and dial tones, the speaker, and the record of the call that is filed in the
 * conversation with the peer when the screen ends the call.
 */
public abstract class CallActivity extends BaseActivity {

    /** How a call ended; REFUESD is a call this side turned down. */
    public enum CallState {
        CANCED, NORMAL, REFUESD, BEREFUESED, UNANSWERED, OFFLINE, NORESPONSE, BUSY
    }

    protected boolean isComingCall;
    protected String username;
    protected String callId;
    protected CallState callState = CallState.CANCED;
    /** The chronometer's text when the call ended. */
    protected String callDruationText;
    protected AudioManager audioManager;
    protected SoundPool soundPool;
    protected Ringtone ringtone;
    /** The dial tone loaded into soundPool. */
    protected int outgoing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Needed by initData, which runs from the subclass's setContentView.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (soundPool != null) {
            soundPool.release();
        }
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMicrophoneMute(false);
        super.onDestroy();
    }

    /** The screen's root, made transparent by the call screens. */
    public View getBackgroundView() {
        return getContentView();
    }

    /** Plays the dial tone in a loop; returns its stream id (0 when it could not start). */
    protected int playMakeCallSounds() {
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        audioManager.setSpeakerphoneOn(false);
        return soundPool.play(outgoing, 0.3f, 0.3f, 1, -1, 1);
    }

    protected void enableSpeaker() {
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    protected void disableSpeaker() {
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * Files the record of the call in the conversation with the peer, with how it ended.
     *
     * @param type 0 a voice call, 1 a video call
     */
    protected void finishCall(int type) {
        EMMessage message;
        if (isComingCall) {
            message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            message.setFrom(username);
        } else {
            message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.setReceipt(username);
        }
        int text;
        switch (callState) {
            case NORMAL:
                text = R.string.call_duration;
                break;
            case REFUESD:
                text = R.string.Refused;
                break;
            case BEREFUESED:
                text = R.string.Has_refused_to;
                break;
            case UNANSWERED:
                text = R.string.did_not_answer;
                break;
            default:
                text = R.string.Has_been_cancelled;
                break;
        }
        String content = getString(text);
        if (callState == CallState.NORMAL && callDruationText != null) {
            content += callDruationText;
        }
        message.addBody(new TextMessageBody(content));
        message.setAttribute(type == 0 ? "is_voice_call" : "is_video_call", true);
        message.setUnread(false);
        EMChatManager.getInstance().saveMessage(message);
    }
}
