/*
 * Speaks Chinese text through the system TextToSpeech engine, adding each utterance to the queue
 * so later calls never cut off earlier ones. The engine starts asynchronously: until onInit
 * reports success, speak joins texts into pending with newlines, and onInit then speaks that
 * joined text once and clears it. If initialisation fails, ready stays false and texts keep
 * collecting in pending.
 */
package com.dalvera.user.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音播报（系统 TTS，中文）
 */
public class SounceUtils {

    private TextToSpeech tts;
    private boolean ready;
    /** 引擎初始化完成前要播报的文字 */
    private String pending;

    public SounceUtils(Context context) {
        // The application context is used so the engine holds no reference to the calling
        // Activity.
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(Locale.CHINA);
                    // ready is set before pending is spoken, so speak sends it straight to the
                    // engine instead of back into pending.
                    ready = true;
                    if (pending != null) {
                        speak(pending);
                        pending = null;
                    }
                }
            }
        });
    }

    /**
     * 播报文字；语音引擎还没初始化完成时，完成后再播报
     */
    public void speak(String text) {
        if (ready) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, "speak");
        } else {
            // For example, "A" and then "B" before init give "A\nB", which is later spoken as one
            // utterance.
            pending = pending == null ? text : pending + "\n" + text;
        }
    }
}
