/*
 * Stores the night-chime switch under NightOnOffKey and enables or disables the night volume seek
 * bar to match, so that the bar can only be moved while night chimes are on.
 */
package app.chime;

import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.evviria.cuckoohourlychime.MainActivity;

/**
 * Persists the night on/off switch and enables the night volume seek bar to match.
 */
public class NightSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final SeekBar nightVolBar;

    public NightSwitchListener(MainActivity activity, SeekBar nightVolBar) {
        this.activity = activity;
        this.nightVolBar = nightVolBar;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("NightOnOffKey", isChecked);
        editor.apply();

        // The bar follows the same flag that was just stored, so after each toggle the UI agrees
        // with the saved preference; the bar's initial state is not set here.
        nightVolBar.setEnabled(isChecked);
    }
}
