/*
 * Speaks the text from each work item's "MESSAGE" extra. Each item gets its own TextToSpeech
 * engine, and the text is spoken only after that engine reports successful initialization. The
 * ready flag, set once speaking ends, lets onDestroy shut the engine down.
 */
package com.evviria.cuckoohourlychime;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import androidx.core.app.JobIntentService;

public class TTSService extends JobIntentService {
    public TextToSpeech tts = null;
    public boolean ready = false;

    @Override
    public void onHandleWork(Intent intent) {
        // A work item without the extra creates no engine.
        final String message = intent.getStringExtra("MESSAGE");
        // Speak the message once the TTS engine has initialized
        if (message != null) {
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status)
                {
                    if (status == TextToSpeech.SUCCESS)
                    {
                        // QUEUE_FLUSH drops anything still queued on this engine before speaking.
                        tts.speak(message, TextToSpeech.QUEUE_FLUSH, null);
                        while (tts.isSpeaking()) {
                        }
                        ready = true;
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The engine is shut down only when ready has been set.
        if (ready) {
            if (tts != null) {
                tts.shutdown();
            }
        }
        super.onDestroy();
    }
}
