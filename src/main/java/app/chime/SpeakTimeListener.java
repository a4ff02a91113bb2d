package app.chime;

import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.evviria.cuckoohourlychime.MainActivity;

/**
 * Persists the speak-time choice. Any row past the first selects the second row,
 * shows the voice settings and asks the TTS engine to check its data.
 */
public class SpeakTimeListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;
    public final Spinner speakSpin;
    public final LinearLayout voiceLayout;
    /**
     * Counts calls so the first, layout-driven selection can be told apart from user choices.
     */
    public int selectionCount = 0;

    public SpeakTimeListener(MainActivity activity, Spinner speakSpin,
                             LinearLayout voiceLayout) {
        this.activity = activity;
        this.speakSpin = speakSpin;
        this.voiceLayout = voiceLayout;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        selectionCount++;
        // The Spinner fires onItemSelected for the default position right upon layout;
        // that first call is not persisted.
        if (selectionCount > 1) {
            SharedPreferences.Editor editor = activity.prefs.edit();
            editor.putInt("speakTimeKey", i);
            editor.apply();
        }
        // Every row past the first collapses to row 1, so only two states are kept on screen while
        // the raw index is what gets persisted.
        if (i > 0) {
            speakSpin.setSelection(1);
            voiceLayout.setVisibility(View.VISIBLE);

            final Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // The result comes back to the activity under ttsRequestCode; asking again on each
            // selection repeats the TTS data check.
            activity.startActivityForResult(checkIntent, activity.ttsRequestCode);
        } else {
            voiceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
