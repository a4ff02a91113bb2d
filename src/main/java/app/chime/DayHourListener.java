package app.chime;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.evviria.cuckoohourlychime.MainActivity;

/**
 * Persists the day-chime start-hour choice.
 */
public class DayHourListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;
    public int selectionCount = 0;

    public DayHourListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The first call is the Spinner's initial selection and is not stored.
        selectionCount++;
        // The Spinner fires onItemSelected for the default position right upon layout;
        // that first call is not persisted.
        if (selectionCount > 1) {
            SharedPreferences.Editor editor = activity.prefs.edit();
            // The spinner position is stored, not an hour value; the entries' order decides which
            // hour it means.
            editor.putInt("DayHourKey", i);
            editor.apply();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
