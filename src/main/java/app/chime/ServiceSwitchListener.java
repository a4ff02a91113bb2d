package app.chime;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evviria.cuckoohourlychime.Alarm;
import com.evviria.cuckoohourlychime.MainActivity;
import com.evviria.cuckoohourlychime.R;

/**
 * Persists the chime service switch, then schedules or cancels the chime alarm to match.
 */
public class ServiceSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final MainActivity activity;
    public final Alarm alarm;

    public ServiceSwitchListener(MainActivity activity, Alarm alarm) {
        this.activity = activity;
        this.alarm = alarm;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = activity.prefs.edit();
        // The switch state is saved before scheduling or cancelling, so it is stored even if the
        // alarm work fails.
        editor.putBoolean("serviceKey", isChecked);
        editor.apply();

        if (isChecked) {
            final TextView nextAlarmText = activity.findViewById(R.id.tvScheduleTime);
            alarm.schedule(activity.getBaseContext());
            nextAlarmText.setText(""); // clear the schedule text.
        } else {
            MainActivity.showNotification(activity.getBaseContext(), "Chime is not active.");
            Context context = activity.getBaseContext();
            // getAlarmIntent builds its intents on the alarm's context, unset until it schedules
            alarm.context = context;
            try {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The cancel must match how alarms were set: three indexed intents from API 23,
                // one intent before.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // three alarms are set from API 23 on, one before that
                    for (int i = 0; i < 3; i++) {
                        alarmManager.cancel(alarm.getAlarmIntent(i));
                    }
                } else {
                    alarmManager.cancel(alarm.getDefaultAlarmIntent());
                }
            } catch (Exception e) {
            }
        }
    }
}
