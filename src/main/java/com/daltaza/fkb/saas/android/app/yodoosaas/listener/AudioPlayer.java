package com.daltaza.fkb.saas.android.app.yodoosaas.listener;

import android.media.MediaPlayer;
import android.view.View;

import java.io.IOException;

/**
 * Plays a chat voice clip when its row is tapped; tapping the clip that is playing stops it.
 * One clip plays at a time: {@link #player} is the one playing while {@link #playing} is set.
 */
public class AudioPlayer implements View.OnClickListener {

    public static boolean playing;
    public static AudioPlayer player;

    private final String filePath;
    private MediaPlayer mediaPlayer;

    /**
     * @param filePath local file of the voice clip
     */
    public AudioPlayer(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void onClick(View v) {
        if (playing) {
            boolean same = filePath.equals(player.filePath);
            player.stop();
            if (same) {
                return;
            }
        }
        play();
    }

    public void play() {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        mediaPlayer.start();
        playing = true;
        player = this;
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
        player = null;
    }
}
