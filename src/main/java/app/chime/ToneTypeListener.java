package app.chime;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.evviria.cuckoohourlychime.MainActivity;

/**
 * Persists the selected tone type, and the chime duration and start position
 * derived for the current tone; a recording gets a fixed duration and no seek.
 */
public class ToneTypeListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;
    public int selectionCount = 0;

    public ToneTypeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        selectionCount++;
        // The Spinner fires onItemSelected for the default position right upon layout;
        // that first call is not persisted.
        if (selectionCount > 1) {
            // An empty default means no tone is set, which takes the non-recording branch.
            String toneString = activity.prefs.getString("toneKey", "");
            SharedPreferences.Editor editor = activity.prefs.edit();

            editor.putInt("TypeKey", i);
            // Tone paths containing "storage/" are recordings on device storage rather than
            // bundled assets.
            if (toneString.contains("storage/")) {
                // Recording selected: default chime duration, play from the start.
                editor.putLong("DurKey", 2000);
                editor.putLong("SeekKey", 0);
            } else {
                // The tone is looked up by the displayed name; the doubles are truncated to whole
                // milliseconds when stored.
                ToneSpec value = activity.findTone(activity.toneView.getText().toString());
                editor.putLong("DurKey", (long) value.duration);
                editor.putLong("SeekKey", (long) value.seekPosition);
            }
            editor.apply();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
