/*
 * Lazily created singleton that owns at most one MediaPlayer at a time. Each play method first
 * stops and releases the current player, then creates a new one, prepares it synchronously on the
 * calling thread, and starts it. Failures are printed and reported to
 * AnalyticsHelper.trackException as non-fatal.
 */
package com.dralavia.fakecall.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

public class VoicePlayer {

    private static VoicePlayer instance;
    private MediaPlayer mediaPlayer;

    public static VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    private VoicePlayer() {
        
    }

    /**
     * file is passed to setDataSource as a path or URL string; prepare blocks until the source is
     * ready. isLoop decides whether playback repeats.
     */
    public void playVoice(Context context, String file, boolean isLoop) {
        stopVoice();
        try {
            mediaPlayer = new MediaPlayer();
            // The stream type is set before prepare because MediaPlayer applies it only at
            // preparation.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(file);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(isLoop);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsHelper.trackException(context, "PlayVoiceUtils/playVoice", e, false);
        }
    }

    /**
     * Plays on the ring stream and always loops, so it continues until stopVoice or another play
     * call.
     */
    public void playRing(Context context, Uri uri) {
        stopVoice();

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsHelper.trackException(context, "PlayVoiceUtils/playRing uri = " + uri.toString(), e, false);
        }
    }

    public void stopVoice() {
        try {
            if (mediaPlayer != null) {
                // stop is called only while playing; release then frees the player either way.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
            // Cleared after release so that later calls do not touch the released player; with no
            // player this line is the only effect.
            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
