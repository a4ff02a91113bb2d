package app.chime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Stops the playing chime when the screen turns on, if stop-on-wake is set.
 */
public class ScreenReceiver extends BroadcastReceiver {
    public SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences("ChimeTimePrefs", Context.MODE_PRIVATE);
        // Stop-on-wake counts as on when the preference has never been set.
        if (prefs.getBoolean("StopOnWakeKey", true)) {
            // getAction returning null would throw here, outside the try.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // nothing to do
            }
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // if the user woke up with the tone playing, stop it.
                try {
                    // Creates the shared player if none exists and then marks it stopped, which
                    // blocks later chimes too.
                    MusicPlayer.getInstance(context).stop();
                }
                catch (Exception e) {
                }
            }
        }
    }
}
