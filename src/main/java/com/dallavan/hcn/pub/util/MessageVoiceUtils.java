/*
 * Plays one voice message at a time with a MediaPlayer. Starting a new message first stops the
 * current one. Stopping, finishing or failing all go through stop, which releases the player and
 * reports OnPlayEnd once to the listener of the message that was playing.
 */
package com.dallavan.hcn.pub.util;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放咨询中的语音消息：同一时间只放一条。
 */
public class MessageVoiceUtils {

    public interface OnPlayStateListener {
        void OnPlayStart();

        void OnPlayEnd();
    }

    private MediaPlayer player;
    /**
     * Cleared before OnPlayEnd is called, so a stop call from inside that callback does not report
     * the end a second time.
     */
    private OnPlayStateListener playingListener;

    public void playAudio(String fileName, String url, final OnPlayStateListener listener) {
        // The message already playing gets its OnPlayEnd before the new one starts.
        stop();
        player = new MediaPlayer();
        playingListener = listener;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        try {
            player.setDataSource(url);
            // prepare is synchronous, so this call waits until the URL data can be played.
            player.prepare();
            player.start();
            listener.OnPlayStart();
        } catch (IOException | RuntimeException e) {
            // On failure OnPlayStart is never called, but OnPlayEnd still is, because the listener
            // was stored before the try.
            stop();
        }
    }

    /** 停止正在播放的语音 */
    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (playingListener != null) {
            OnPlayStateListener listener = playingListener;
            playingListener = null;
            listener.OnPlayEnd();
        }
    }
}
