/*
 * Records AMR-NB microphone audio to a timestamped file in the chat SDK's voice folder.
 * startRecording sets up a fresh MediaRecorder and starts a background thread that posts volume
 * level and elapsed seconds to the caller's Handler every 100ms until the recording flag clears.
 * The session then ends in one of two ways: stopRecording discards it and deletes the file, while
 * stopAndGetDuration keeps the file and returns its length in seconds, or -1011 when no usable
 * file exists.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Time;

import com.easemob.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class VoiceRecorder {

    private Handler myHandler;
    MediaRecorder recorder;
    private boolean recording = false;
    private String fileName = null;
    private File outputFile;

    private long startTime;

    public VoiceRecorder(Handler handler) {
        myHandler = handler;
    }

    /**
     * path is used as the file-name prefix, not as a directory. Returns the absolute file path, or
     * null when prepare or setup threw an IOException.
     */
    public String startRecording(String type, String path, Context context) {
        outputFile = null;
        try {
            // Releases any recorder left from an earlier session before a new one is created.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }

            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1); // MONO
            recorder.setAudioSamplingRate(8000); // 8000Hz
            recorder.setAudioEncodingBitRate(64);
            // file name with .amr
            fileName = generateFileName(path);
            String fullName = getFileName();

            outputFile = new File(fullName);
            recorder.setOutputFile(outputFile.getAbsolutePath());

            recorder.prepare();
            recording = true;
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            outputFile = null;
        }

        // startTime is set even when setup failed, and the polling thread below is started in
        // either case.
        startTime = new Date().getTime();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (recording) {
                        Message msg = new Message();
                        // Scales amplitude into 0..13; for example 16384*13/32767 = 6 and the
                        // maximum 32767 gives 13. arg1 carries whole elapsed seconds.
                        msg.what = recorder.getMaxAmplitude() * 13 / 0x7FFF; // 获得话筒音量
                        msg.arg1 = (int)(new Date().getTime() - startTime) / 1000;
                        myHandler.sendMessage(msg);
                        SystemClock.sleep(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        return outputFile != null ? outputFile.getAbsolutePath() : null;
    }

    /**
     * Cancels a recording: the file is deleted after release. Exceptions from stop or release are
     * ignored so the flag is still cleared.
     */
    public void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
            }
            try {
                recorder.release();
                recorder = null;
                if (outputFile != null && outputFile.exists()
                        && !outputFile.isDirectory()) {
                    outputFile.delete();
                }
            } catch (Exception e) {
            }
            recording = false;
        }
    }

    public int stopAndGetDuration() {
        if (recorder != null) {
            // The flag is cleared first so the polling thread stops asking this recorder for
            // amplitude.
            recording = false;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;

            // A missing or empty output file yields -1011, and an empty file is deleted. Returns 0
            // when no recorder exists.
            if (outputFile == null || !outputFile.exists()
                    || !outputFile.isFile()) {
                return -1011;
            }
            if (outputFile.length() == 0) {
                outputFile.delete();
                return -1011;
            }
            int seconds = (int)(new Date().getTime() - startTime) / 1000;
            return seconds;
        }

        return 0;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (recorder != null) {
            recorder.release();
        }
    }

    public String generateFileName(String userName) {
        Time time = new Time();
        time.setToNow();
        // Keeps the first 15 characters of Time.toString(), the compact date-and-time part, as the
        // name's timestamp.
        String timestamp = time.toString().substring(0, 15);
        return userName + timestamp + ".amr";
    }

    /** The clip's path, in the chat SDK's voice folder. */
    public String getFileName() {
        // Combines the SDK voice folder with the name set in startRecording.
        return PathUtil.getInstance().getVoicePath() + "/" + fileName;
    }

}
