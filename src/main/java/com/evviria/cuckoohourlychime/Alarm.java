/*
 * Schedules chime alarms and receives them. Each alarm that fires enqueues ChimeTimeService,
 * passing the firing time, and on KitKat and newer it schedules the next batch itself.
 * scheduleAlarms reads ChimeTimePrefs to choose the next slot (quarter-hourly, half-hourly or
 * hourly). On M and later it arms three exact one-shot alarms; below M it arms one repeating
 * alarm. It then moves the stored next-chime time into the current-chime key.
 */
package com.evviria.cuckoohourlychime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.JobIntentService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Alarm extends BroadcastReceiver {

    /**
     * Set by onReceive and scheduleAlarms. getAlarmIntent needs it, so it must be assigned before
     * either helper runs.
     */
    public Context context;

    /**
     * User-initiated path: isAlarm false cancels existing alarms first and shows a "Next Chime"
     * notification.
     */
    public String schedule(Context context) {
        return scheduleAlarms(context, false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        try {
            // Rescheduling from the alarm itself passes isAlarm true, so nothing is cancelled and
            // no notification is posted.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                scheduleAlarms(context, true);

            //Schedule the chime service
            Intent ttService = new Intent()
                    .putExtra("th", Calendar.getInstance().getTimeInMillis());
            // The th extra holds the current time in milliseconds. ChimeTimeService passes it on
            // to MusicPlayer.
            JobIntentService.enqueueWork(context, ChimeTimeService.class, 1000, ttService);

        } catch (Exception e) {
            throw e;
        }
    }

    public final PendingIntent getDefaultAlarmIntent() {
        return getAlarmIntent(0);
    }

    /**
     * Uses the same component and action as the alarms in scheduleAlarms, and the request code
     * matches the loop index. That match is what lets cancel find those alarms.
     */
    public final PendingIntent getAlarmIntent(int requestCode) {
        Intent intent = new Intent(context, Alarm.class);
        intent.setAction("com.evviria.cuckoohourlychime.intent.action.ALARM");
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public String scheduleAlarms(Context context, boolean isAlarm) {
        this.context = context;
        String result = "";
        DateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        SharedPreferences prefs = context.getSharedPreferences("ChimeTimePrefs", Context.MODE_PRIVATE);
        // The service counts as running unless serviceKey is explicitly false. ChimeTimeService
        // reads the same flag.
        Boolean running_service = prefs.getBoolean("serviceKey", true);

        if (running_service) {//chime should run
            //get the saved time preferences
            Calendar calNextChime;
            Calendar currentTime = Calendar.getInstance();
            // occurKey: 0 is half-hourly, 1 hourly, 2 every 15 minutes; any other value is treated
            // as half-hourly. Half-hourly example: at 10:20 minute becomes 30, giving 10:30:01. At
            // 10:40 minute stays 0, giving 11:00:01.
            int chimeOccurence = prefs.getInt("occurKey", 0);
            int checkInterval = 15;
            int minute = 0, second = 1;
            switch (chimeOccurence) {
                case 0: //half hourly
                    if (currentTime.get(Calendar.MINUTE) < 30) {
                        minute = 30;
                    }
                    checkInterval = 30;
                    break;
                case 1: //hourly
                    checkInterval = 60;
                    break;
                case 2: //15 minutes
                    checkInterval = 15;

                    // Example: at 10:50 minute is 0, so the next slot is 11:00:01. At 10:20 it is
                    // 10:30:01.
                    if (currentTime.get(Calendar.MINUTE) >= 45) {
                        minute = 0;
                    } else if (currentTime.get(Calendar.MINUTE) >= 30) {
                        minute = 45;
                    } else if (currentTime.get(Calendar.MINUTE) >= 15) {
                        minute = 30;
                    } else {
                        minute = 15;
                    }
                    break;
                default: //half hourly
                    if (currentTime.get(Calendar.MINUTE) < 30) {
                        minute = 30;
                    }
                    checkInterval = 30;
                    break;
            }

            // This aliases currentTime instead of copying it, so the set calls below change the
            // current-time Calendar in place.
            calNextChime = currentTime;
            calNextChime.set(Calendar.MINUTE, minute);
            calNextChime.set(Calendar.SECOND, second);

            // a full hour slot lies in the next hour
            if (minute == 0) {
                // A slot at minute 0 is always in the next hour. Adding to HOUR also rolls over
                // the day, for example 23:50 becomes 00:00:01.
                calNextChime.add(Calendar.HOUR, 1);
            }
            result = timeFormat.format(new Date(calNextChime.getTimeInMillis()));

            //schedule the next 3 alarms
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (null != mgr) {
                int flags = 0;
                Intent intent = new Intent(context, Alarm.class);
                // the same action as getAlarmIntent, so that cancelling matches these alarms
                intent.setAction("com.evviria.cuckoohourlychime.intent.action.ALARM");
                PendingIntent pi;

                for (int i = 0; i < 3; i++) {
                    // Example: first slot 10:30:01 with a 30-minute interval gives 10:30:01,
                    // 11:00:01 and 11:30:01. The largest offset, 60*2*60000 ms, fits in an int.
                    long time = calNextChime.getTimeInMillis() + (checkInterval * i * 60 * 1000);

                    // On M and later each iteration arms its own exact one-shot alarm with request
                    // code i (0 to 2). Below M a single repeating alarm with request code 0 is
                    // armed, and the loop exits.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (!isAlarm) {
                            mgr.cancel(getAlarmIntent(i));
                        }
                        pi = PendingIntent.getBroadcast(context, i, intent, flags);
                        // will schedule to fire onTime no matter what state device in (including doze)
                        mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi);
                    } else {
                        if (!isAlarm) {
                            mgr.cancel(getDefaultAlarmIntent());
                        }
                        mgr.setRepeating(AlarmManager.RTC_WAKEUP, calNextChime.getTimeInMillis(), checkInterval * 60 * 1000, getDefaultAlarmIntent());

                        break;
                    }

                }
            }

            //preferences
            long nextChimeTime = Calendar.getInstance().getTimeInMillis();
            SharedPreferences.Editor editor;
            // Rotates the times: the previously stored NextChimeKey becomes CurChimeKey (now, if
            // none was stored), and the newly computed slot becomes NextChimeKey.
            nextChimeTime = prefs.getLong("NextChimeKey", nextChimeTime);
             editor = prefs.edit();
            editor.putLong("CurChimeKey", nextChimeTime);
            editor.putLong("NextChimeKey", calNextChime.getTimeInMillis());
            editor.apply();

            if (!isAlarm) {
                MainActivity.showNotification(context, String.format("Next Chime at %s", result));
            }
        }
        return result;
    }
}
