/*
 * Background work enqueued by Alarm that decides whether to chime now, and how. onHandleWork
 * returns early when the service is off. Otherwise it keeps a screen on/off receiver registered
 * only while playChime runs. playChime applies the day/night switches, a minute window and the
 * current audio state, then posts a tap-to-stop notification. It then plays repeated cuckoo
 * sounds, or a tone followed by spoken time through TTSService, or a single tone. Finally it
 * records the slot that was chimed and removes the notification.
 */
package com.evviria.cuckoohourlychime;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.JobIntentService;
import androidx.core.app.NavUtils;
import androidx.core.app.NotificationCompat;

import app.chime.MusicPlayer;
import app.chime.ScreenReceiver;
import app.chime.ToneSpec;

import com.unity3d.ads.misc.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ChimeTimeService extends JobIntentService {
    public SharedPreferences prefs;
    public BroadcastReceiver screenReceiver;

    public ChimeTimeService() {
        screenReceiver = new ScreenReceiver();
    }

    @Override
    public void onHandleWork(Intent intent) {
        // Stays -1 when the intent has no th extra; the value is passed unchanged to every
        // playTone call.
        long firingTime = -1;
        if (intent.getLongExtra("th", -1) != -1)
            firingTime = intent.getLongExtra("th", -1);

        prefs = getApplicationContext().getSharedPreferences("ChimeTimePrefs", Context.MODE_PRIVATE);

        if (!prefs.getBoolean("serviceKey", true)) {
            return;
        }

        try {
            // register receiver that handles screen on and screen off logic
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Failures to register, failures in playChime and failures to unregister are each
            // caught on their own. The unregister step is therefore always attempted after
            // playChime.
            registerReceiver(screenReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            playChime(firingTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }

    }

    public void playChime(long firingTime) {
        int dayHour, nightHour;
        float volume;

        MusicPlayer.stopped = false;
        Calendar cal = Calendar.getInstance();
        // HOUR runs 0 to 11, and 0 is mapped to 12 for counting and speaking. hourCheck (0 to 23)
        // is used only for the day/night decision.
        int hour = cal.get(Calendar.HOUR);
        if (hour == 0) hour = 12;
        int min = cal.get(Calendar.MINUTE);
        int hourCheck = cal.get(Calendar.HOUR_OF_DAY);

        // With the defaults (3 and 3), day runs from 7 up to but not including 23. So 22:00 counts
        // as daytime and 23:00 as night.
        dayHour = 4 + prefs.getInt("DayHourKey", 3);             // day starts at DayHourKey + 4
        nightHour = 20 + prefs.getInt("NightHourKey", 3);        // night starts at NightHourKey + 20
        volume = hourCheck >= dayHour && hourCheck < nightHour ? prefs.getInt("VolumeDayKey", 10) : prefs.getInt("VolumeNightKey", 6);
        // Stored volumes are divided by 10: the day default 10 becomes 1.0 and the night default 6
        // becomes 0.6.
        volume = volume / 10;
        boolean daytime = hourCheck >= dayHour && hourCheck < nightHour;
        boolean testFromMainUI = prefs.getBoolean("TestModeKey", false);
        // disable day or night chimes
        if (daytime && !prefs.getBoolean("DayOnOffKey", true)) {
            if (testFromMainUI) {
                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Chime is disabled during day time", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return;
        } else if (!daytime && !prefs.getBoolean("NightOnOffKey", true)) {
            if (testFromMainUI) {
                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Chime is disabled during night time", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return;
        }

        int volumeBase = prefs.getInt("VolumeBaseKey", 0);
        int chimeOccurence = prefs.getInt("occurKey", 0);

        int checkInterval = 30;
        switch (chimeOccurence) {
            case 0:
                checkInterval = 30;
                break;
            case 1:
                checkInterval = 60;
                break;
            case 2:
                checkInterval = 15;
                break;
            default:
                checkInterval = 30;
                break;
        }

        long prevChimeTime = prefs.getLong("LastChimeKey", Calendar.getInstance().getTimeInMillis() - (checkInterval * 1000));
        Calendar prevChimeCal = Calendar.getInstance();
        prevChimeCal.setTimeInMillis(prevChimeTime);

        // Outside test mode, minutes 6 to 14, 18 to 23, 35 to 44 and 49 to 58 are skipped. That
        // leaves 0 to 5, 15 to 17, 24 to 34, 45 to 48 and 59. A test run skips this check and
        // clears TestModeKey, so only one run is treated as a test.
        if (!testFromMainUI) {
            if ((min > 5 && min < 15) || (min > 17 && min < 24) || (min > 34 && min < 45) || (min > 48 && min < 59)) {
                //chime only close to the 00, 15, 30 or 45 minute marks.
                return;
            }
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("TestModeKey", false);
            editor.apply();
        }

        int whenToSpeak = prefs.getInt("speakTimeKey", 0);
        //check the running audio app at that time
        int whenMusicRunning = prefs.getInt("WhenMusicRunningKey", 0);
        // WhenMusicRunningKey 0 skips the chime when music is playing or a call is active. A value
        // of 1 still chimes, but setting whenToSpeak to 0 and min to 15 routes it to the
        // single-tone branch, and 15 is also the minute later saved in LastChimeTimeKey. A value
        // of 2 ignores audio state.
        switch (whenMusicRunning) {
            case 0:
            case 1:
                AudioManager audioService = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
                if (audioService != null && (audioService.isMusicActive() || audioService.getMode() == AudioManager.MODE_IN_CALL)) {
                    if (whenMusicRunning == 0) {
                        return;
                    } else {
                        whenToSpeak = 0;
                        min = 15;
                    }
                }
                break;
            case 2:
                break;
        }

        Context context = getApplicationContext();
        List<ToneSpec> tones = MainActivity.tones;

        // notification shown while the chime plays; tapping it stops playback
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "CHIME");
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle("Playing chime, Tap to stop");
        notificationBuilder.setContentText("Playing chime, Tap to stop");
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O and later require a channel. It is created with no sound so the notification
        // itself stays silent, and re-creating an existing channel has no further effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // DEFAULT_LIGHTS also sets FLAG_SHOW_LIGHTS
            notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
            NotificationChannel channel = new NotificationChannel("com.evviria.cuckoohourlychime.notify",
                    "Cuckoo hourly chime service", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setSound(null, null);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            notificationBuilder.setChannelId("com.evviria.cuckoohourlychime.notify");
        }
        Intent stopIntent = new Intent(context, StopPlaying.class);
        stopIntent.putExtra("isPlaying", "true");
        // build the back stack of StopPlaying's parent activities
        ArrayList<Intent> intentList = new ArrayList<>();
        ComponentName component = new ComponentName(context, StopPlaying.class);
        int insertAt = intentList.size();
        try {
            for (Intent parent = NavUtils.getParentActivityIntent(context, component); parent != null; parent = NavUtils.getParentActivityIntent(context,
                    parent.getComponent())) {
                intentList.add(insertAt, parent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
            throw new IllegalArgumentException(e);
        }
        intentList.add(stopIntent);
        if (intentList.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        Intent[] intents = intentList.toArray(new Intent[intentList.size()]);
        // The first intent gets NEW_TASK, CLEAR_TASK and TASK_ON_HOME, so tapping the notification
        // starts a fresh task built from this stack.
        intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        notificationBuilder.setContentIntent(PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT, null));
        if (notificationManager != null) {
            notificationManager.notify(MainActivity.notificationId, notificationBuilder.build());
        }

        // Play chime: one cuckoo per hour, or two when TypeKey is set.
        if (whenToSpeak == 0 && min < 12) {
            long seek = prefs.getLong("SeekKey", 43L);
            long duration = prefs.getLong("DurKey", 1860L);
            int count = hour;
            if (prefs.getInt("TypeKey", 0) != 0) {
                count = 2;
            }
            for (int i = 0; i < count; i++) {
                int start;
                if (i == 0) {
                    start = 0;
                } else {
                    start = (int) seek;
                }
                int playLength = (int) (i == count - 1 ? 0L : duration - start);
                MusicPlayer.getInstance(getApplicationContext())
                        .playTone(prefs.getString("toneKey", "A Small Cuckoo Black Forest.mp3"), true, start, playLength, volume, volumeBase, firingTime);
            }
        } else if (whenToSpeak > 0) {//speak time
            String message = prefs.getString("SalutationTextKey", "Hey!!!");
            if (whenToSpeak == 1) {
                 message += " " + hour;
                if (min >= 15) message += " , " + min;
                message += " ";
                Locale locale = Locale.getDefault();
                message += cal.getDisplayName(Calendar.AM_PM, Calendar.LONG, locale) + ".";
            } else {
                message += " ";
                if (min < 15) {
                    message += hour + " " + this.getString(R.string.oclock);
                } else if (min < 30) {
                    message += this.getString(R.string.quarterpast) + " " + hour;
                } else if (min < 45) {
                    message += this.getString(R.string.halfpast) + " " + hour;
                } else {
                    message += this.getString(R.string.quarterto) + " " + (hour % 12 + 1);
                }
            }
            MusicPlayer mpPlay = MusicPlayer.getInstance(getApplicationContext());
            mpPlay.playTone(prefs.getString("toneKey", "A Small Cuckoo Black Forest.mp3"), true, 0, 0, volume, volumeBase, firingTime);
            Intent ttService = new Intent()
                    .putExtra("MESSAGE", message);
            // The tone is played first; the spoken message is then queued as separate work with
            // job id 1.
            JobIntentService.enqueueWork(getApplicationContext(), TTSService.class, 1, ttService);
        } else {// no time speak
            MusicPlayer mpPlay = MusicPlayer.getInstance(getApplicationContext());
            mpPlay.playTone(prefs.getString("toneKey", "A Small Cuckoo Black Forest.mp3"), false, 0, 0, volume, volumeBase, firingTime);
        }

        // Test runs are not recorded. LastChimeTimeKey is unpadded "h:m", for example "3:5".
        // LastChimeKey holds the start of the current slot at second 1, the same second Alarm
        // uses. Example: quarter-hourly at 10:37 gives 10:30:01.
        if (!testFromMainUI) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("LastChimeTimeKey", hour + ":" + min);
            cal = Calendar.getInstance();
            int tempChimeOccurence = prefs.getInt("occurKey", 0);

            // start of the current chime slot
            int tempMin = 30;
            switch (tempChimeOccurence) {
                case 0:
                    if (cal.get(Calendar.MINUTE) < 30) {
                        tempMin = 0;
                    } else {
                        tempMin = 30;
                    }
                    break;
                case 1:
                    tempMin = 0;
                    break;
                case 2:
                    if (cal.get(Calendar.MINUTE) >= 45) {
                        tempMin = 45;
                    } else if (cal.get(Calendar.MINUTE) >= 30) {
                        tempMin = 30;
                    } else if (cal.get(Calendar.MINUTE) >= 15) {
                        tempMin = 15;
                    } else {
                        tempMin = 0;
                    }
                    break;
                default:
                    if (cal.get(Calendar.MINUTE) < 30) {
                        tempMin = 0;
                    } else {
                        tempMin = 30;
                    }
                    break;

            }
            cal.set(Calendar.MINUTE, tempMin);
            cal.set(Calendar.SECOND, 1);

            editor.putLong("LastChimeKey", cal.getTimeInMillis());
            editor.apply();
        }
        // Removes the notification posted above once the play calls have returned.
        NotificationManager busyManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (busyManager != null) {
            busyManager.cancel(MainActivity.notificationId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
