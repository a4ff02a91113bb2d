/*
 * Robolectric tests of the chime app end to end. They cover alarm scheduling from the switch and
 * the alarm receiver, the chime work's time windows and rules, the cuckoo-call sequence, spoken
 * messages and the ways to stop playback. Every test starts from setUp's state: emptied Host.Jobs
 * lists, a recording Player installed as MusicPlayer.instance, and DurKey 9 with SeekKey 2 in
 * ChimeTimePrefs. chimeAt sets the clock, runs ChimeTimeService's work on the test thread, then
 * drains the main looper so anything posted has run before the asserts.
 */
package com.evviria.cuckoohourlychime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.chime.MusicPlayer;
import app.chime.ScreenReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Jobs.class)
public class ChimeTest {
    /**
     * Kept so tearDown can undo any change to the JVM-wide default zone, which would otherwise
     * carry into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private SharedPreferences prefs;
    private Player player;

    /** The app's shared player, noting each tone it is asked to play and what is posted then. */
    static class Player extends MusicPlayer {
        /**
         * One entry per playTone call: "tone" for a plain play, otherwise seek/duration. For
         * example, seek 2 and duration 7 give "2/7".
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Titles of all notifications present at the moment each tone starts. Tests use them to
         * check that the playing notification is already up.
         */
        final List<String> shown = new ArrayList<>();
        final List<Float> volumes = new ArrayList<>();

        Player(Context context) {
            super(context);
        }

        @Override
        public void playTone(String tone, boolean chime, int seek, long duration, float volume, int stream, long firingTime) {
            calls.add(chime ? seek + "/" + duration : "tone");
            volumes.add(volume);
            for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                shown.add(n.extras.getString(Notification.EXTRA_TITLE));
            }
            // The real playTone still runs, so MusicPlayer's own player starts and tests can check
            // isPlaying and stopping.
            super.playTone(tone, chime, seek, duration, volume, stream, firingTime);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("ChimeTimePrefs", Context.MODE_PRIVATE);
        Host.giveMediaInfo(5);
        // Host.Jobs keeps these lists in static fields, so they are emptied per test, just as
        // MusicPlayer.instance is replaced.
        Host.Jobs.work.clear();
        Host.Jobs.jobs.clear();
        player = new Player(app);
        MusicPlayer.instance = player;
        // commit() writes synchronously, so the service sees these values within the same test.
        // The 9 and 2 show up in the expected cuckoo calls such as "0/9" and "2/7".
        prefs.edit().putLong("DurKey", 9).putLong("SeekKey", 2).commit();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static String time(long millis) {
        // Formats the day of month plus wall-clock time in the default zone, for example "5
        // 10:30:01". Tests split off the day or the time.
        return new SimpleDateFormat("d HH:mm:ss", Locale.US).format(millis);
    }

    private String lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Reads the title of the newest notification, or null when none is showing, as after a
        // chime has finished.
        return all.isEmpty() ? null : all.get(all.size() - 1).extras.getString(Notification.EXTRA_TITLE);
    }

    /** Runs the chime work at hour:minute, as the job scheduler would. */
    private void chimeAt(int hour, int minute) {
        Host.clockAt(hour, minute);
        // onHandleWork is called directly rather than through the job queue, so the work runs
        // synchronously on the test thread.
        Robolectric.buildService(ChimeTimeService.class).create().get().onHandleWork(new Intent());
        // Runs toasts and anything else the work posted to the main thread before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private String spokenAt(int hour, int minute) {
        // Cleared first so index 0 is the speech work enqueued by this chime, not an earlier one.
        Host.Jobs.work.clear();
        chimeAt(hour, minute);
        return Host.Jobs.work.get(0).getStringExtra("MESSAGE");
    }

    @Test
    public void switchOnSetsThreeAlarmsFromTheNextSlot() {
        // The service starts stored off, so setChecked(true) below must be a real change; a
        // CompoundButton calls its listener only when its state changes.
        prefs.edit().putBoolean("serviceKey", false).commit();
        Host.clockAt(10, 20);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.tvScheduleTime)).setText("old");
        ((CompoundButton) activity.findViewById(R.id.swEnableService)).setChecked(true);

        assertTrue(prefs.getBoolean("serviceKey", false));
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms();
        // At 10:20 with the default occurrence, the three alarms fall 30 minutes apart, from
        // 10:30:01 to 11:30:01, one second past each slot.
        assertEquals(3, set.size());
        String day = time(System.currentTimeMillis()).split(" ")[0];
        assertEquals(day + " 10:30:01", time(set.get(0).getTriggerAtMs()));
        assertEquals(day + " 11:30:01", time(set.get(2).getTriggerAtMs()));
        // The stored next chime is the first alarm's time, and the notification shows it in
        // 12-hour form.
        assertEquals(set.get(0).getTriggerAtMs(), prefs.getLong("NextChimeKey", 0));
        assertTrue(prefs.contains("CurChimeKey"));
        assertEquals("Next Chime at 10:30 AM", lastNotification());
        assertEquals("", ((TextView) activity.findViewById(R.id.tvScheduleTime)).getText().toString());
    }

    @Test
    public void switchOffCancelsTheAlarms() {
        // Alarms are armed directly so the switch has something to cancel.
        new Alarm().scheduleAlarms(app, true);
        assertEquals(3, alarms().size());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CompoundButton) activity.findViewById(R.id.swEnableService)).setChecked(false);
        assertFalse(prefs.getBoolean("serviceKey", true));
        assertEquals("Chime is not active.", lastNotification());
        assertEquals(0, alarms().size());
    }

    @Test
    public void leavingTheScreenRearmsOnlyWhenSwitchedOn() {
        // Pausing the screen is the step that re-arms, giving three alarms while the service is
        // on.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.pause();
        assertEquals(3, alarms().size());

        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancelAll();
        prefs.edit().putBoolean("serviceKey", false).commit();
        // Backing out with the service stored off arms nothing, so the list emptied by cancelAll
        // stays empty.
        Robolectric.buildActivity(MainActivity.class).setup().get().onBackPressed();
        assertEquals(0, alarms().size());
    }

    @Test
    public void alarmRearmsAndEnqueuesTheChime() {
        // The receiver re-arms the three alarms and enqueues ChimeTimeService work as job 1000,
        // posting no notification. The "th" extra carries a positive time.
        new Alarm().onReceive(app, new Intent());
        assertEquals(3, alarms().size());
        assertEquals(null, lastNotification());
        assertEquals(1000, Host.Jobs.jobs.get(0).getId());
        Intent work = Host.Jobs.work.get(0);
        assertEquals(ChimeTimeService.class.getName(), work.getComponent().getClassName());
        assertTrue(work.getLongExtra("th", -1) > 0);
    }

    @Test
    public void nextSlotForEachOccurrence() {
        // occurrence, now, first alarm, minutes between alarms
        Object[][] cases = {{0, 10, 20, "10:30:01", 30}, {0, 10, 40, "11:00:01", 30}, {1, 10, 5, "11:00:01", 60},
                {2, 10, 16, "10:30:01", 15}, {2, 10, 50, "11:00:01", 15}, {0, 23, 40, "00:00:01", 30}};
        // Case 1: occurrence 0 at 10:20 gives 10:30:01, then 30-minute steps. Occurrence 1 gives
        // hourly slots and 2 quarter-hour ones. 23:40 rolls over to 00:00:01 on the next day.
        for (Object[] c : cases) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancelAll();
            prefs.edit().putInt("occurKey", (Integer) c[0]).commit();
            Host.clockAt((Integer) c[1], (Integer) c[2]);
            // Read after clockAt, so "now" is the time this case sets.
            long now = System.currentTimeMillis();
            new Alarm().scheduleAlarms(app, true);
            long first = alarms().get(0).getTriggerAtMs();
            assertEquals(c[3], time(first).split(" ")[1]);
            // the next slot is less than an hour away, on the next day after 23:30
            assertTrue(first > now && first - now < 3_600_000);
            // Spacing between the first two alarms, in milliseconds: 30 minutes is 1,800,000.
            assertEquals((Integer) c[4] * 60_000, alarms().get(1).getTriggerAtMs() - first);
        }
    }

    @Test
    public void testPlayFromTheScreenAndStopWhilePlaying() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.Jobs.work.clear();
        activity.findViewById(R.id.fab).performClick();
        // The button marks test mode and enqueues ChimeTimeService work; the chime below consumes
        // the flag.
        assertTrue(prefs.getBoolean("TestModeKey", false));
        assertEquals(ChimeTimeService.class.getName(), Host.Jobs.work.get(0).getComponent().getClassName());

        chimeAt(10, 40);  // outside the minute window: a test play chimes all the same
        assertEquals(1, player.calls.size());
        assertFalse(prefs.getBoolean("TestModeKey", true));
        // A test play clears test mode and, unlike a scheduled chime, stores no LastChimeKey.
        assertFalse(prefs.contains("LastChimeKey"));

        // player.player is the media player the real playTone started. A second tap on the button
        // stops it and sets the static stopped flag.
        assertTrue(player.player.isPlaying());
        activity.findViewById(R.id.fab).performClick();
        assertFalse(player.player.isPlaying());
        assertTrue(MusicPlayer.stopped);
    }

    @Test
    public void chimePlaysWithNotificationAndIsRecorded() {
        // Occurrence 2 is quarter-hourly. At 10:47 the chime falls in the window after 10:45, and
        // LastChimeKey records that slot as 10:45:01.
        prefs.edit().putInt("occurKey", 2).commit();
        chimeAt(10, 47);
        assertEquals(List.of("tone"), player.calls);
        // The playing notification is up when the tone starts and gone once the chime is done, so
        // lastNotification is null.
        assertEquals(List.of("Playing chime, Tap to stop"), player.shown);
        assertEquals(null, lastNotification());
        assertEquals("10:47", prefs.getString("LastChimeTimeKey", null));
        assertEquals("10:45:01", time(prefs.getLong("LastChimeKey", 0)).split(" ")[1]);

        // With the service stored off, even a 10:00 chime is skipped, and the count stays at the
        // one earlier call.
        prefs.edit().putBoolean("serviceKey", false).commit();
        chimeAt(10, 0);
        assertEquals(1, player.calls.size());
    }

    @Test
    public void dayAndNightWindows() {
        // day from 7 (DayHourKey 3), night from 23 (NightHourKey 3); both switched off
        prefs.edit().putBoolean("DayOnOffKey", false).putBoolean("NightOnOffKey", false).commit();
        // Each pair is an hour and its expected window, 1 for day and 0 for night. So 7 and 22 are
        // day, while 6 and 23 are night.
        int[][] hours = {{7, 1}, {6, 0}, {22, 1}, {23, 0}};
        for (int[] h : hours) {
            // Each round is a test play; the latest toast names the window that refused it.
            prefs.edit().putBoolean("TestModeKey", true).commit();
            chimeAt(h[0], 0);
            assertEquals("at " + h[0], h[1] == 1 ? "Chime is disabled during day time" : "Chime is disabled during night time",
                    ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, player.calls.size());
        // each window plays at its own volume: by default 6 of 10 at night, 10 by day
        prefs.edit().putBoolean("DayOnOffKey", true).putBoolean("NightOnOffKey", true).commit();
        chimeAt(1, 0);
        chimeAt(13, 0);
        assertEquals(List.of(0.6f, 1.0f), player.volumes);
    }

    @Test
    public void minuteWindow() {
        // The chiming minutes and the silent ones beside them bound four bands: 59 to 5, 15 to 17,
        // 24 to 34 and 45 to 48.
        int[] chimes = {0, 5, 15, 17, 24, 34, 45, 48, 59};
        int[] silent = {6, 14, 18, 23, 35, 44, 49, 58};
        // at 1 PM one call a chime
        for (int m : chimes) chimeAt(13, m);
        assertEquals(chimes.length, player.calls.size());
        for (int m : silent) chimeAt(13, m);
        assertEquals(chimes.length, player.calls.size());
    }

    @Test
    public void musicOrCallRule() {
        // Music is reported active, and with WhenMusicRunningKey at its default the chime is
        // skipped.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        chimeAt(15, 2);
        assertEquals(0, player.calls.size());

        // Setting 1 plays only the plain tone while music runs.
        prefs.edit().putInt("WhenMusicRunningKey", 1).putInt("speakTimeKey", 1).commit();
        chimeAt(15, 2);
        assertEquals(List.of("tone"), player.calls);
        assertEquals("3:15", prefs.getString("LastChimeTimeKey", null));

        // Setting 2 plays the full cuckoo calls despite the music. 15:02 is hour 3, so three calls
        // follow the earlier tone.
        prefs.edit().putInt("WhenMusicRunningKey", 2).putInt("speakTimeKey", 0).commit();
        chimeAt(15, 2);
        assertEquals(List.of("tone", "0/9", "2/7", "2/0"), player.calls);
    }

    @Test
    public void cuckooCallSequence() {
        chimeAt(15, 2);
        // Three calls for 3 PM, given as seek/duration: from 0 for 9, from 2 for 7, then from 2
        // for 0.
        assertEquals(List.of("0/9", "2/7", "2/0"), player.calls);
        player.calls.clear();
        chimeAt(0, 2);
        // Midnight counts as 12, giving twelve calls.
        assertEquals(12, player.calls.size());
        player.calls.clear();
        // TypeKey 1 cuts 3 PM down to two calls, the first and the last of the usual shape.
        prefs.edit().putInt("TypeKey", 1).commit();
        chimeAt(15, 2);
        assertEquals(List.of("0/9", "2/0"), player.calls);
    }

    @Test
    public void spokenMessages() {
        // speakTimeKey 1 speaks 12-hour time after a default salutation. 15:05 is read as the hour
        // and 15:30 as "3 , 30".
        prefs.edit().putInt("speakTimeKey", 1).commit();
        assertEquals("Hey!!! 3 PM.", spokenAt(15, 5));
        assertEquals("Hey!!! 3 , 30 PM.", spokenAt(15, 30));
        prefs.edit().putInt("speakTimeKey", 2).putString("SalutationTextKey", "Hi").commit();
        // speakTimeKey 2 uses quarter phrasing with the stored salutation. 15:46 becomes "quarter
        // to 4", naming the next hour.
        assertEquals("Hi 3 o'clock", spokenAt(15, 5));
        assertEquals("Hi quarter past 3", spokenAt(15, 16));
        assertEquals("Hi half past 3", spokenAt(15, 33));
        assertEquals("Hi quarter to 4", spokenAt(15, 46));
        // The message goes to TTSService work rather than being spoken by the chime service
        // itself.
        assertEquals(TTSService.class.getName(), Host.Jobs.work.get(0).getComponent().getClassName());
    }

    @Test
    public void speechServiceSpeaksOnceReady() {
        Robolectric.buildService(TTSService.class).create().get().onHandleWork(new Intent().putExtra("MESSAGE", "Hi 3 o'clock"));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Nothing is spoken until the engine reports ready. Firing onInit with SUCCESS by hand
        // then speaks the message.
        assertEquals(null, tts.getLastSpokenText());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Hi 3 o'clock", tts.getLastSpokenText());
    }

    @Test
    public void stoppingThePlayer() {
        // Merely opening StopPlaying stops playback.
        Robolectric.buildActivity(StopPlaying.class).setup();
        assertTrue(MusicPlayer.stopped);

        MusicPlayer.stopped = false;
        // The broadcast is delivered through the main looper, which is drained before the check.
        app.sendBroadcast(new Intent(app, DismissBroadcast.class));
        ShadowLooper.idleMainLooper();
        assertTrue(MusicPlayer.stopped);

        MusicPlayer.stopped = false;
        // Screen-on stops playback only when StopOnWakeKey is true.
        prefs.edit().putBoolean("StopOnWakeKey", false).commit();
        new ScreenReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(MusicPlayer.stopped);
        prefs.edit().putBoolean("StopOnWakeKey", true).commit();
        new ScreenReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(MusicPlayer.stopped);
    }
}
