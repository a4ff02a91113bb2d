/*
 * Stores the day-chime switch under DayOnOffKey and enables or disables the day volume seek bar to
 * match, so that the bar can only be moved while day chimes are on.
 */
package app.chime;

import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.evviria.cuckoohourlychime.MainActivity;

/**
 * Persists the day-chime switch state and enables the day volume seek bar to match.
 */
public class DayOnOffListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final SeekBar dayVolumeBar;

    public DayOnOffListener(MainActivity activity, SeekBar dayVolumeBar) {
        this.activity = activity;
        this.dayVolumeBar = dayVolumeBar;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("DayOnOffKey", isChecked);
        editor.apply();

        // The bar follows the same flag that was just stored, so after each toggle the UI agrees
        // with the saved preference; the bar's initial state is not set here.
        dayVolumeBar.setEnabled(isChecked);
    }
}
