/*
 * Runs one voice-only call screen on top of CallActivity, for an outgoing call (isComingCall
 * false) or an incoming one. initViews binds the widgets and sets ChatSdkHelper's voice-calling
 * flag, which onDestroy clears. initData writes to views bound in initViews, so initViews must run
 * first; it sets the lock-screen window flags and then either places the call at once with a dial
 * tone or rings for an incoming call. onClick handles refuse, answer, hang-up, mute and speaker.
 * Hang-up, back, and a failed reject or answer close the screen through finishCall(0) followed by
 * finish().
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EMServiceNotReadyException;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;

import java.util.UUID;

public class VoiceCallActivity extends CallActivity implements View.OnClickListener {
    private LinearLayout comingCallLayout;
    private Button hangupButton;
    private Button refuseButton;
    private Button answerButton;
    private ImageView muteImage;
    private ImageView handsFreeImage;
    private boolean isMuteState;
    private boolean isHandsfreeState;
    private boolean isAnswered;
    private TextView callStateTextView;
    private TextView nickTextView;
    private TextView durationTextView;
    private Chronometer chronometer;
    private LinearLayout voiceControlLayout;
    /**
     * Stream id of the dial tone from playMakeCallSounds, kept so the hang-up case can stop that
     * stream.
     */
    private int streamID;
    private boolean hangUp = false;
    /**
     * Created on the thread that builds the activity, so the delayed dial-tone runnable runs on
     * that thread.
     */
    private Handler handler = new Handler();
    String callStateString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen restored from saved state is closed instead of rebuilt, and no layout is set
        // for it.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_voice_call);

    }

    @Override
    public void initViews(Bundle bundle) {
        // Stays true while this screen exists, because onDestroy sets it back to false.
        ChatSdkHelper.getInstance().isVoiceCalling = true;
        comingCallLayout = (LinearLayout) findViewById(R.id.ll_coming_call);
        refuseButton = (Button) findViewById(R.id.btn_refuse_call);
        answerButton = (Button) findViewById(R.id.btn_answer_call);
        hangupButton = (Button) findViewById(R.id.btn_hangup_call);
        muteImage = (ImageView) findViewById(R.id.iv_mute);
        handsFreeImage = (ImageView) findViewById(R.id.iv_handsfree);
        callStateTextView = (TextView) findViewById(R.id.tv_call_state);
        nickTextView = (TextView) findViewById(R.id.tv_nick);
        durationTextView = (TextView) findViewById(R.id.tv_calling_duration);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        voiceControlLayout = (LinearLayout) findViewById(R.id.ll_voice_control);

    }

    @Override
    public void initData(Bundle bundle) {
        getBackgroundView().setBackgroundColor(0);
        // These flags let the call show over the lock screen, wake the display and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // A fresh random id for every call screen.
        callId = UUID.randomUUID().toString();
        username = getIntent().getStringExtra("username");
        // A missing extra defaults to false, so a launch without it places an outgoing call.
        isComingCall = getIntent().getBooleanExtra("isComingCall", false);
        nickTextView.setText(username);
        if (!isComingCall) {// 一进来就拨打电话
            // A pool of one stream on the ring stream; the loaded dial-tone sound id goes into
            // outgoing for playMakeCallSounds.
            soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
            outgoing = soundPool.load(this, R.raw.gc, 1);

            comingCallLayout.setVisibility(View.INVISIBLE);
            hangupButton.setVisibility(View.VISIBLE);
            callStateString = getResources().getString(
                    R.string.Are_connected_to_each_other);
            callStateTextView.setText(callStateString);
            // The tone starts 300 ms later on the handler, so until then streamID is still 0.
            handler.postDelayed(new Runnable() {
                public void run() {
                    streamID = playMakeCallSounds();
                }
            }, 300);

            // The call is placed right away, while the delayed tone is still pending; if the
            // service is not ready, only a toast is shown and the screen stays open.
            try{
            	EMChatManager.getInstance().makeVoiceCall(username);
            }catch(EMServiceNotReadyException e){
            	e.printStackTrace();
                String st2 = getResources().getString(R.string.Is_not_yet_connected_to_the_server);
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						showToast(st2);
					}
				});
            
            }
            
            
        } else {
            // An incoming call hides the controls until answered and rings the device's default
            // ringtone aloud through the speakerphone.
            voiceControlLayout.setVisibility(View.INVISIBLE);
            Uri.parse("android.resource://" + getPackageName() + "/2131492865");
            Uri ringUris = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            audioManager.setSpeakerphoneOn(true);
            ringtone = RingtoneManager.getRingtone(this, ringUris);
            ringtone.setStreamType(AudioManager.STREAM_RING);
            ringtone.play();
        }
        // An outgoing call ends here with the speaker off (an incoming one on answer), and
        // isHandsfreeState matches the icon so the next tap toggles correctly.
        handsFreeImage.setImageResource(R.drawable.icon_speaker_normal);
        if (!isComingCall)
            disableSpeaker();
        isHandsfreeState = false;
    }

    @Override
    public void initListeners(Bundle bundle) {
        refuseButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        muteImage.setOnClickListener(this);
        handsFreeImage.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The screen is closed here only if rejectCall throws; otherwise only callState
            // REFUESD is recorded.
            case R.id.btn_refuse_call:
                refuseButton.setEnabled(false);
                if (ringtone != null) {
                    ringtone.stop();
                }
                try{
                EMChatManager.getInstance().rejectCall();
                }catch (Exception e) {
                    e.printStackTrace();
                    finishCall(0);
                    finish();
                }
                callState = CallState.REFUESD;
                break;

            case R.id.btn_answer_call:
                answerButton.setEnabled(false);
                if (ringtone != null)
                    ringtone.stop();
                // Answering leaves the speaker off: isHandsfreeState stays false from initData,
                // matching the normal icon, so the next handsfree tap turns the speaker on.
                if (isComingCall) {
                    try {
                        callStateTextView.setText(getResources().getString(R.string.label_chatting));
                        EMChatManager.getInstance().answerCall();
                        isAnswered = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        finishCall(0);
                        finish();
                        return;
                    }
                }
                comingCallLayout.setVisibility(View.INVISIBLE);
                hangupButton.setVisibility(View.VISIBLE);
                voiceControlLayout.setVisibility(View.VISIBLE);
                // Runs for every answer tap that gets this far, turning the speakerphone off after
                // ringing.
                disableSpeaker();

                break;

            case R.id.btn_hangup_call:
                // streamID is still 0 if the delayed tone has not started.
                hangupButton.setEnabled(false);
                // Stops the dial tone, if a sound pool was created for an outgoing call.
                if (soundPool != null)
                    soundPool.stop(streamID);
                chronometer.stop();
                hangUp = true;
                callStateTextView.setText(getResources().getString(R.string.hanging_up));
                // An endCall failure is only logged; the duration is still recorded and the screen
                // still closes.
                try {
                    EMChatManager.getInstance().endCall();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The duration is read from the stopped chronometer's display text, for example
                // "01:23".
                callDruationText = chronometer.getText().toString();
                finishCall(0);
                finish();
                break;

            case R.id.iv_mute:
                // Toggles the system microphone mute, keeping isMuteState and the icon in step
                // with it.
                if (isMuteState) {
                    // 打开麦克风
                    muteImage.setImageResource(R.drawable.icon_mute_normal);
                    audioManager.setMicrophoneMute(false);
                    isMuteState = false;
                } else {
                    // 关闭麦克风
                    muteImage.setImageResource(R.drawable.icon_mute_on);
                    audioManager.setMicrophoneMute(true);
                    isMuteState = true;
                }
                break;

            case R.id.iv_handsfree:
                // Which way the toggle goes depends only on isHandsfreeState; the icon is set to
                // match each time.
                if (isHandsfreeState) {
                    handsFreeImage.setImageResource(R.drawable.icon_speaker_normal);
                    disableSpeaker();
                    isHandsfreeState = false;
                } else {
                    handsFreeImage.setImageResource(R.drawable.icon_speaker_on);
                    enableSpeaker();
                    isHandsfreeState = true;
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the voice-calling flag is reset here; no audio or sound pool cleanup happens in
        // this method.
        ChatSdkHelper.getInstance().isVoiceCalling = false;

    }

    @Override
    public void onBackPressed() {
        // Back ends the call through the same finishCall(0) path as hang-up, taking the
        // chronometer's current text as the duration.
        EMChatManager.getInstance().endCall();
        callDruationText = chronometer.getText().toString();
        finishCall(0);
        finish();
    }

}
