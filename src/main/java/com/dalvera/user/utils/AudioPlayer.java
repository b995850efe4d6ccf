/*
 * Plays order voice prompts from a URL through one reusable MediaPlayer. Each prepareSource call
 * resets the player, loads and prepares the new source, then either starts playback or passes the
 * prepared player to the listener, which then decides when to start it.
 */
package com.dalvera.user.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放订单语音（网络音频）
 */
public class AudioPlayer {

    public MediaPlayer player;

    private final MediaPlayer.OnPreparedListener preparedListener;

    /**
     * preparedListener 为 null 时，音频准备好后直接开始播放
     */
    public AudioPlayer(MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * 加载并准备音频（会阻塞，需在子线程调用）
     */
    public void prepareSource(String url) {
        try {
            player.reset();
            player.setDataSource(url);
            player.prepare();
            if (preparedListener != null) {
                preparedListener.onPrepared(player);
            } else {
                player.start();
            }
        } catch (IOException | IllegalStateException e) {
            // A failed load is only logged, so nothing plays and no listener is called.
            e.printStackTrace();
        }
    }
}
