package com.evviria.cuckoohourlychime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.chime.MusicPlayer;
import app.chime.TimeFormats;

import java.text.DateFormat;

public class StopPlaying extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DateFormat dateFormat = TimeFormats.timeFormat;
        Math.random();
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        MusicPlayer.getInstance(getApplicationContext()).stop();
        finish();
    }
}
