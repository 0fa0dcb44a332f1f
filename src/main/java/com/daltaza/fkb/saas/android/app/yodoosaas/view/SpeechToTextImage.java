/*
 * A microphone image view. A click runs the static listen once both the activity and the target
 * edit text are set; SpeechToTextEditText calls listen too. listen checks that a recognizer exists
 * and that audio recording is permitted. It then creates a one-off SpeechRecognizer with a
 * free-form language model, shows a toast when it is ready, and inserts the best result at the
 * target's cursor. The recognizer is destroyed on a result or an error, so each call listens once.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.IzhuoBaseActivity;

import java.util.List;

/**
 * A microphone button: a tap listens for speech (through the system's recognizer) and inserts
 * the recognized text into its edit text at the cursor.
 */
public class SpeechToTextImage extends ImageView implements View.OnClickListener {

    private EditText editText;
    private IzhuoBaseActivity activity;

    public SpeechToTextImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A drawable given in XML is kept; only a view without one gets the system microphone
        // icon.
        if (getDrawable() == null) {
            setImageResource(android.R.drawable.ic_btn_speak_now);
        }
        setOnClickListener(this);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setIzBaseActivity(IzhuoBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity != null && editText != null) {
            listen(activity, editText);
        }
    }

    /** Listens once and inserts what was said into target. */
    static void listen(final IzhuoBaseActivity activity, final EditText target) {
        // With no recognition service on the device, the user is told and nothing more happens.
        if (!SpeechRecognizer.isRecognitionAvailable(activity)) {
            activity.showToast(R.string.toast_speech_unavailable);
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Only asks for the permission; this call does not listen. Listening starts on a later
            // call once the permission is held.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 0x5E);
            return;
        }
        // A new recognizer is created per call, and the listener below destroys it when it
        // finishes.
        final SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                // Results come best first, so index 0 is taken.
                List<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (texts != null && !texts.isEmpty()) {
                    // The text is inserted at the selection start, clamped to 0 when the field has
                    // no cursor (-1). A selected range is not replaced; the text goes before it.
                    target.getText().insert(Math.max(target.getSelectionStart(), 0), texts.get(0));
                }
                // The recognizer is destroyed after the result, as it is in onError below.
                recognizer.destroy();
            }

            @Override
            public void onError(int error) {
                // Every error code gets the same failure toast.
                activity.showToast(R.string.toast_speech_failed);
                recognizer.destroy();
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
                activity.showToast(R.string.toast_speech_listening);
            }

            // The remaining callbacks are not used.
            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The free-form model suits dictation rather than search phrases.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizer.startListening(intent);
    }
}
