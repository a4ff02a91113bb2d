/*
 * Opens LikeActivity from the main screen when the attached view is clicked.
 */
package app.chime;

import android.content.Intent;
import android.view.View;

import com.evviria.cuckoohourlychime.LikeActivity;
import com.evviria.cuckoohourlychime.MainActivity;

/**
 * Opens the like screen.
 */
public class LikeClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public LikeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final Intent likeIntent =
                new Intent(activity.getApplicationContext(), LikeActivity.class);
        // A negative request code makes startActivityForResult behave like startActivity, so no
        // result is delivered back.
        activity.startActivityForResult(likeIntent, -1);
    }
}
