/*
 * Saves the salutation field's text to the activity's shared preferences after every edit. Only
 * afterTextChanged does work; the other two TextWatcher callbacks are empty.
 */
package app.chime;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.evviria.cuckoohourlychime.MainActivity;

/**
 * Persists the salutation text as it is typed; ChimeTimeService speaks it before the time.
 */
public class SalutationWatcher implements TextWatcher {
    public final MainActivity activity;
    public final EditText salutationText;

    public SalutationWatcher(MainActivity activity, EditText salutationText) {
        this.activity = activity;
        this.salutationText = salutationText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole field text is written under SalutationTextKey, not just the span that changed.
        // apply() stores it in the background, so typing does not wait on the disk write.
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putString("SalutationTextKey", salutationText.getText().toString());
        editor.apply();
    }
}
