/*
 * Writes the stop-on-wake switch to StopOnWakeKey whenever it is toggled; nothing else reacts
 * here.
 */
package app.chime;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.evviria.cuckoohourlychime.MainActivity;

/**
 * Persists the stop-on-wake switch state.
 */
public class StopOnWakeListener implements CompoundButton.OnCheckedChangeListener {

    public final MainActivity activity;

    public StopOnWakeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // ScreenReceiver reads a key of this name with a default of true, so until this switch is
        // first turned off, screen-on stops the chime.
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("StopOnWakeKey", isChecked);
        editor.apply();
    }
}
