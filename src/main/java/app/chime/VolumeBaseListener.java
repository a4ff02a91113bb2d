package app.chime;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.evviria.cuckoohourlychime.MainActivity;

/**
 * Persists the volume base choice.
 */
public class VolumeBaseListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;
    public int selectionCount = 0;

    public VolumeBaseListener(MainActivity activity) {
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
            // The index is stored as is; changing the order of entries changes what saved values
            // mean.
            editor.putInt("VolumeBaseKey", i);
            editor.apply();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
