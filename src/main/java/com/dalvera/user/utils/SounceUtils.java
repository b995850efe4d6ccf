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

    public SounceUtils(Context context) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(Locale.CHINA);
                    ready = true;
                }
            }
        });
    }

    /**
     * 播报文字；语音引擎还没初始化完成时不播报
     */
    public void speak(String text) {
        if (ready) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, "speak");
        }
    }
}
