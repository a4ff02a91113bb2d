/*
 * Stops the shared MusicPlayer whenever this receiver gets any broadcast. Failures are only logged
 * at verbose level, so receipt never throws.
 */
package com.evviria.cuckoohourlychime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.chime.MusicPlayer;

public class DismissBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            MusicPlayer mp = MusicPlayer.getInstance(context);
            mp.stop();

        } catch (Exception e) {
            Log.v("ChimeTime", "Error " + e.getMessage());
        }
    }
}
