/*
 * Stops the shared MusicPlayer and finishes at once, so launching this activity acts as a stop
 * command.
 */
package com.evviria.cuckoohourlychime;

import android.app.Activity;
import android.os.Bundle;

import app.chime.MusicPlayer;

public class StopPlaying extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MusicPlayer.getInstance(getApplicationContext()).stop();
        finish();
    }
}
