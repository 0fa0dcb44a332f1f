/*
 * Runs one video call screen on top of CallActivity, for an outgoing call (isComingCall false) or
 * an incoming one. initViews binds the widgets and sets ChatSdkHelper's video-calling flag, which
 * onDestroy clears. initData writes to views bound in initViews, so initViews must run first; it
 * wires the local and remote SurfaceViews to EMVideoCallHelper, then either prepares the dial tone
 * or plays the ringtone. An outgoing call is placed only when the remote surface first reports its
 * size, and videoViewHelper's started flag stops it being placed twice. Hang-up, back, and a
 * failed reject or answer close the screen through finishCall(1) followed by finish().
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMVideoCallHelper;
import com.easemob.exceptions.EMServiceNotReadyException;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.VideoViewHelper;

import java.util.UUID;

public class VideoCallActivity extends CallActivity implements View.OnClickListener {
	private LinearLayout comingCallLayout;
	private Button refuseButton;
	private Button answerButton;
	private Button hangupButton;
	private ImageView muteIcon;
	private ImageView handsfreeIcon;
	private TextView nickText;
	private Chronometer chronometer;
	private LinearLayout voiceControlLayout;
	private TextView stateText;
	private boolean isMuteState;
	private boolean isHandsfreeState;
	private boolean isAnswered;
	/**
	 * Stream id returned by playMakeCallSounds for the dial tone, kept so the hang-up case can
	 * stop that stream.
	 */
	private int streamID;
	private RelativeLayout rootLayout;
	private RelativeLayout buttonsLayout;
	private LinearLayout topContainer;
	private LinearLayout bottomContainer;
	private boolean hangUp = false;
	private VideoViewHelper videoViewHelper;
	/**
	 * Static, so every instance of this activity shares it; onDestroy detaches it from
	 * videoCallHelper and then nulls it.
	 */
	private static SurfaceView remoteSurface;
	private SurfaceHolder localHolder;
	private SurfaceHolder remoteHolder;
	/**
	 * Set from EMVideoCallHelper.getInstance() in initData; it renders remote video into the
	 * surface passed to setSurfaceView and takes size changes through onWindowResize.
	 */
	EMVideoCallHelper videoCallHelper;

	private SurfaceView localSurface;
	/**
	 * Created on the thread that builds the activity, so the delayed dial-tone runnable runs on
	 * that thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A screen restored from saved state is closed instead of rebuilt, and no layout is set
		// for it.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_video_call);
	}

	@Override
	public void initViews(Bundle bundle) {
		// Stays true while this screen exists, because onDestroy sets it back to false.
		ChatSdkHelper.getInstance().isVideoCalling = true;
		// Together these flags let the call screen show over the lock screen, wake the display and
		// keep it on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		stateText = (TextView) findViewById(R.id.tv_call_state);
		comingCallLayout = (LinearLayout) findViewById(R.id.ll_coming_call);
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		refuseButton = (Button) findViewById(R.id.btn_refuse_call);
		answerButton = (Button) findViewById(R.id.btn_answer_call);
		hangupButton = (Button) findViewById(R.id.btn_hangup_call);
		muteIcon = (ImageView) findViewById(R.id.iv_mute);
		handsfreeIcon = (ImageView) findViewById(R.id.iv_handsfree);
		stateText = (TextView) findViewById(R.id.tv_call_state);
		nickText = (TextView) findViewById(R.id.tv_nick);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		voiceControlLayout = (LinearLayout) findViewById(R.id.ll_voice_control);
		buttonsLayout = (RelativeLayout) findViewById(R.id.ll_btns);
		topContainer = (LinearLayout) findViewById(R.id.ll_top_container);
		bottomContainer = (LinearLayout) findViewById(R.id.ll_bottom_container);
	}

	@Override
	public void initData(Bundle bundle) {
		// Colour 0 is fully transparent ARGB, so the background view paints nothing.
		getBackgroundView().setBackgroundColor(0);
		// A fresh random id for every call screen, incoming or outgoing.
		callId = UUID.randomUUID().toString();
		// A missing extra defaults to false, so a launch without it is handled as an outgoing
		// call.
		isComingCall = getIntent().getBooleanExtra("isComingCall", false);
		username = getIntent().getStringExtra("username");
		nickText.setText(username);

		localSurface = (SurfaceView) findViewById(R.id.local_surface);
		// Both calls keep the local preview surface drawn above the remote video surface, so the
		// self view is not hidden behind it.
		localSurface.setZOrderMediaOverlay(true);
		localSurface.setZOrderOnTop(true);
		localHolder = localSurface.getHolder();
		videoCallHelper = EMVideoCallHelper.getInstance();
		// The started flag on this helper is what gates placing the outgoing call in
		// RemoteSurfaceCallback.
		videoViewHelper = new VideoViewHelper(videoCallHelper, localHolder);
		remoteSurface = (SurfaceView) findViewById(R.id.opposite_surface);
		remoteHolder = remoteSurface.getHolder();
		videoCallHelper.setSurfaceView(remoteSurface);
		// The local callback refreshes the preview on every size change; the remote callback
		// reports the size and, for an outgoing call, places the call.
		localHolder.addCallback(new LocalSurfaceCallback());
		remoteHolder.addCallback(new RemoteSurfaceCallback());
		if (!isComingCall) {
			// A pool of one stream on the ring stream; the loaded dial-tone sound id goes into
			// outgoing for playMakeCallSounds.
			soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
			outgoing = soundPool.load(this, R.raw.gc, 1);
			comingCallLayout.setVisibility(View.INVISIBLE);
			hangupButton.setVisibility(View.VISIBLE);
			String stateString = getResources().getString(
					R.string.Are_connected_to_each_other);
			stateText.setText(stateString);
			// The tone starts 300 ms later on the handler, so until then streamID is still 0.
			handler.postDelayed(new Runnable() {
				public void run() {
					streamID = playMakeCallSounds();
				}
			}, 300);
		} else {
			voiceControlLayout.setVisibility(View.INVISIBLE);
			// Until the call is answered an incoming call hides the self view and call controls;
			// the answer case shows them again.
			localSurface.setVisibility(View.INVISIBLE);
			Uri.parse("android.resource://" + getPackageName() + "/2131492865");
			Uri ringUris = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			// Ringtone mode with the speakerphone on, so the device's default ringtone sounds
			// aloud until refuse or answer stops it.
			audioManager.setMode(AudioManager.MODE_RINGTONE);
			audioManager.setSpeakerphoneOn(true);
			ringtone = RingtoneManager.getRingtone(this, ringUris);
			ringtone.setStreamType(AudioManager.STREAM_RING);
			ringtone.play();
		}
		// An outgoing call ends here with the speaker off (an incoming one rings on it until
		// answered). isHandsfreeState must match the icon so the next tap toggles correctly.
		handsfreeIcon
				.setImageResource(R.drawable.icon_speaker_normal);
		if (!isComingCall)
			disableSpeaker();
		isHandsfreeState = false;
	}

	@Override
	public void initListeners(Bundle bundle) {
		refuseButton.setOnClickListener(this);
		answerButton.setOnClickListener(this);
		hangupButton.setOnClickListener(this);
		muteIcon.setOnClickListener(this);
		handsfreeIcon.setOnClickListener(this);
		rootLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each button case first disables its own button, so a second tap cannot repeat the call
		// action.
		switch (v.getId()) {
		// 挂断电话
		case R.id.btn_refuse_call:
			refuseButton.setEnabled(false);
			if (ringtone != null)
				ringtone.stop();
			// The screen is closed here only if rejectCall throws; otherwise this case leaves the
			// screen open and just records callState REFUESD.
			try {
				EMChatManager.getInstance().rejectCall();
			} catch (Exception e1) {
				e1.printStackTrace();
				finishCall(1);
				finish();
			}

			callState = CallState.REFUESD;

			break;
		// 接听电话
		case R.id.btn_answer_call:
			answerButton.setEnabled(false);
			if (ringtone != null)
				ringtone.stop();
			// Answering switches audio to the speaker and sets the icon and isHandsfreeState to
			// match, so the next handsfree tap turns it off.
			if (isComingCall) {
				try {
					stateText.setText(getResources().getString(
							R.string.label_chatting));
					EMChatManager.getInstance().answerCall();
					// The same started flag that RemoteSurfaceCallback sets after makeVideoCall
					// succeeds.
					videoViewHelper.setStarted(true);
					enableSpeaker();
					handsfreeIcon
							.setImageResource(R.drawable.icon_speaker_on);
					isAnswered = true;
					isHandsfreeState = true;
				} catch (Exception e) {
					e.printStackTrace();
					finishCall(1);
					finish();
					return;
				}
			}
			// Reached for an outgoing call as well, replacing the incoming-call buttons with
			// hang-up, the controls and the self view.
			comingCallLayout.setVisibility(View.INVISIBLE);
			hangupButton.setVisibility(View.VISIBLE);
			voiceControlLayout.setVisibility(View.VISIBLE);
			localSurface.setVisibility(View.VISIBLE);
			break;
		// 挂断电话
		case R.id.btn_hangup_call:
			// streamID is still 0 if the delayed tone has not started yet.
			hangupButton.setEnabled(false);
			if (soundPool != null)
				soundPool.stop(streamID);
			chronometer.stop();
			hangUp = true;
			stateText.setText(getResources()
					.getString(R.string.hanging_up));
			try {
				// An endCall failure is only logged; the duration is still recorded and the screen
				// still closes.
				EMChatManager.getInstance().endCall();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The duration is read from the stopped chronometer's display text, for example
			// "01:23".
			callDruationText = chronometer.getText().toString();
			finishCall(1);
			finish();
			break;

		// 麦克风
		case R.id.iv_mute:
			// Toggles the system microphone mute, keeping isMuteState and the icon in step with
			// it.
			if (isMuteState) {
				// 打开麦克风
				muteIcon.setImageResource(R.drawable.icon_mute_normal);
				audioManager.setMicrophoneMute(false);
				isMuteState = false;
			} else {
				// 关闭麦克风
				muteIcon.setImageResource(R.drawable.icon_mute_on);
				audioManager.setMicrophoneMute(true);
				isMuteState = true;
			}
			break;
		// 扬声器
		case R.id.iv_handsfree:
			if (isHandsfreeState) {
				handsfreeIcon
						.setImageResource(R.drawable.icon_speaker_normal);
				disableSpeaker();
				isHandsfreeState = false;
			} else {
				handsfreeIcon.setImageResource(R.drawable.icon_speaker_on);
				enableSpeaker();
				isHandsfreeState = true;
			}
			break;
		case R.id.root_layout:
			// Tapping the video area shows or hides the top and bottom bars together, but only
			// while callState is NORMAL; which way it goes depends on the bottom bar alone.
			if (callState == CallState.NORMAL) {
				if (bottomContainer.getVisibility() == View.VISIBLE) {
					bottomContainer.setVisibility(View.GONE);
					topContainer.setVisibility(View.GONE);
				} else {
					bottomContainer.setVisibility(View.VISIBLE);
					topContainer.setVisibility(View.VISIBLE);
				}

			}
			break;
		default:
			break;
		}
	}

	class LocalSurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// Refreshes the local preview each time its surface changes size or format.
			videoViewHelper.updateLocalPreview();
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}

	}

	class RemoteSurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			videoCallHelper.onWindowResize(width, height, format);
			// The started flag stays false until makeVideoCall succeeds, so after an
			// EMServiceNotReadyException the next surfaceChanged tries to place the call again.
			if (!videoViewHelper.isStarted()) {
				if (isComingCall == false) {
					try {
						EMChatManager.getInstance().makeVideoCall(username);
						videoViewHelper.setStarted(true);
					} catch (EMServiceNotReadyException e) {
						showToast(R.string.Is_not_yet_connected_to_the_server);
					}
				}
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChatSdkHelper.getInstance().isVideoCalling = false;
		// Any exception in this cleanup is ignored, for example one thrown if videoViewHelper is
		// null; the isVideoCalling flag is reset before the try, so it is cleared either way.
		try {
			videoCallHelper.setSurfaceView(null);
			videoViewHelper.release();
			remoteSurface = null;
			videoViewHelper = null;
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		// Back ends the call through the same finishCall(1) path as hang-up, taking the
		// chronometer's current text as the duration.
		EMChatManager.getInstance().endCall();
		callDruationText = chronometer.getText().toString();
		finishCall(1);
		finish();
	}

}
