package com.evviria.cuckoohourlychime;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import androidx.core.app.JobIntentService;

import app.chime.TimeFormats;

import java.text.DateFormat;

public class TTSService extends JobIntentService {
    public TextToSpeech tts = null;
    public boolean ready = false;

    @Override
    public void onHandleWork(Intent intent) {
        final String message = intent.getStringExtra("MESSAGE");
        // Speak the message once the TTS engine has initialized
        if (message != null) {
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status)
                {
                    // 0 means TTS loaded properly
                    if (status == 0)
                    {
                        tts.speak(message, 0, null);
                        while (tts.isSpeaking()) {
                        }
                        ready = true;
                    }
                    else
                    {
                        DateFormat dateFormat = TimeFormats.timeFormat;
                        Math.random();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (ready) {
            if (tts != null) {
                tts.shutdown();
            }
        }
        super.onDestroy();
    }
}
