package app.chime;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

/**
 * Plays a chime tone on the chosen audio stream through one shared MediaPlayer.
 */
public class MusicPlayer {
    /**
     * A single shared player, so a newer chime stops the one still playing.
     */
    public static MusicPlayer instance;
    public MediaPlayer player;
    public Context context;
    /**
     * Static; set by stop() and reset to false by ChimeTimeService.playChime at the start of each
     * chime, so a stop ends only the chime in progress.
     */
    public static boolean stopped;

    public MusicPlayer(Context context) {
        this.context = context;
        player = new MediaPlayer();
        stopped = false;
    }

    /**
     * Not synchronized; the first context passed is kept for the instance's whole life.
     */
    public static MusicPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new MusicPlayer(context);
        }
        return instance;
    }

    public void playTone(String tonePath, boolean chime, int cSeekPosition, long cDuration, float cVolume, int cVolStream, long firingTime) {
        try {
            // stop running playback before starting another clip
            if (player.isPlaying()) {
                player.stop();
            }

            // Checked after stopping playback, so a stop request also halts the clip that was
            // running.
            if (stopped) {
                return;
            }

            // reset returns the player to idle so a new data source can be set.
            player.reset();

            // From Lollipop on audio routing is given by usage; before, by stream type. Both map 0
            // to alarm, 1 to a ringtone or system sound, and anything else to media.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                int type;
                switch (cVolStream) {
                    case 0: // alarm
                        type = AudioAttributes.USAGE_ALARM;
                        break;
                    case 1: // notification ringtone
                        type = AudioAttributes.USAGE_NOTIFICATION_RINGTONE;
                        break;
                    default:
                        type = AudioAttributes.USAGE_MEDIA;
                        break;
                }
                AudioAttributes aa = new AudioAttributes.Builder().setUsage(type).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
                player.setAudioAttributes(aa);
            }
            else {
                int type;
                switch (cVolStream) {
                    case 0: // alarm
                        type = AudioManager.STREAM_ALARM; // no. 4
                        break;
                    case 1: // system
                        type = AudioManager.STREAM_SYSTEM; // no. 1
                        break;
                    default: // media / music
                        type = AudioManager.STREAM_MUSIC; // no. 3
                        break;
                }
                player.setAudioStreamType(type);
            }


            // Same level for both channels; MediaPlayer expects a value from 0.0 to 1.0.
            player.setVolume(cVolume, cVolume);


            // keep the CPU awake while the chime plays
            player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);

            if (tonePath.contains("storage/")) { // a recording on device storage
                player.setDataSource(tonePath);
            } else {
                // Bundled tones are read from the "musics/" asset folder; the player keeps its own
                // copy of the descriptor, so it is closed once set.
                AssetFileDescriptor afd = context.getAssets().openFd("musics/" + tonePath);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }

            // Synchronous prepare blocks until the source is ready; a bad source throws and the
            // catch below logs it.
            player.prepare();
            if (cSeekPosition > 0) {
                player.seekTo(cSeekPosition);
            }

            // A duration of 0 means play the whole clip, e.g. a 3500 ms file blocks 3500 ms.
            if (cDuration == 0) { // get the default duration from the player if user didn't set one.
                cDuration = player.getDuration();
            }

            player.start();

            // for a chime, block until it has played.
            if (chime) {
                // The calling thread sleeps for the chime length, so it must not be the UI thread.
                try {
                    Thread.sleep(cDuration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e){
            Log.v("ChimeTime", "Error " + e.getMessage());
        }
    }

    public void stop() {
        try {
            // Set before stopping so a playTone in progress returns at its next check.
            stopped = true;
            if (player != null && player.isPlaying()) {
                player.stop();
            }
        } catch (Exception e){
            Log.v("ChimeTime", "Error " + e.getMessage());
        }
    }
}
