/*
 * Saves the night volume only when the user lifts a finger from the seek bar, under
 * VolumeNightKey, and confirms it with a toast showing the raw progress value.
 */
package app.chime;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.Toast;

import com.evviria.cuckoohourlychime.MainActivity;

/**
 * Persists the night volume level into the preferences and shows the
 * chosen level in a short toast.
 */
public class NightVolumeListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;

    public NightVolumeListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Intermediate positions during a drag are ignored, so a single write happens per gesture
     * instead of one for every step.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The final position is read from the bar itself; for example, releasing it at 3 stores 3
        // and shows "Volume : 3".
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putInt("VolumeNightKey", seekBar.getProgress());
        editor.apply();
        Toast.makeText(
                activity.getApplicationContext(),
                "Volume : " + seekBar.getProgress(),
                Toast.LENGTH_SHORT
        ).show();
    }
}
