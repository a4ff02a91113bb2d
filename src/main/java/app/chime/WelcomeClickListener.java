/*
 * Opens WelcomeActivity from the main screen when the attached view is clicked.
 */
package app.chime;

import android.content.Intent;
import android.view.View;

import com.evviria.cuckoohourlychime.MainActivity;
import com.evviria.cuckoohourlychime.WelcomeActivity;

/**
 * Opens the welcome screen.
 */
public class WelcomeClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public WelcomeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final Intent welcomeIntent =
                new Intent(activity.getApplicationContext(), WelcomeActivity.class);
        // A negative request code makes startActivityForResult behave like startActivity, so no
        // result is delivered back.
        activity.startActivityForResult(welcomeIntent, -1);
    }
}
