/*
 * Starts a MediaPlayer as soon as its preparation completes; the constructor keeps nothing from
 * its argument.
 */
package app.chime;

import android.media.MediaPlayer;

import com.evviria.cuckoohourlychime.Recording_List;

public class RecordingPreparedListener implements MediaPlayer.OnPreparedListener {

    public RecordingPreparedListener(Recording_List parent) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }
}
