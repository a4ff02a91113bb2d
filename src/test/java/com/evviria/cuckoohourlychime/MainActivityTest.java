/*
 * Drives MainActivity and Recording_List under Robolectric and checks what ends up in the
 * ChimeTimePrefs preferences and on screen. Each test builds a fresh activity with open(), then
 * changes views through choose() and slide() or calls listeners and result callbacks directly, and
 * reads prefs back. Several tests reopen the activity to check that stored values are shown again.
 * open() and choose() idle the main looper, so that posted work such as spinner selection
 * callbacks has run before any assertion reads prefs.
 */
package com.evviria.cuckoohourlychime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.chime.DayHourListener;
import app.chime.NightHourListener;
import app.chime.SpeakTimeListener;
import app.chime.ToneTypeListener;
import app.chime.VolumeBaseListener;
import app.chime.WhenMusicListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This is the same preferences file the app writes. Robolectric gives each test a fresh
     * application, so the file starts empty in every test.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ChimeTimePrefs", Context.MODE_PRIVATE);
        // Gives every sound the player loads media info of 20 ms, so that preparing and playing
        // the app's tones works under the shadow player.
        Host.giveMediaInfo(20);
    }

    private MainActivity open() {
        // setup() runs create, start and resume and makes the activity visible; idling afterwards
        // runs the work posted during those steps.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void choose(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // Runs the posted selection callback, so the listener has stored the choice before the
        // caller reads prefs.
        ShadowLooper.idleMainLooper();
    }

    private static void slide(Activity activity, int seekBarId, int progress) {
        SeekBar bar = activity.findViewById(seekBarId);
        bar.setProgress(progress);
        // setProgress alone does not call onStopTrackingTouch, so the test calls it as the end of
        // a drag would; the toast and stored volume checked by callers come from this call.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void opensWithSavedSettings() {
        // commit() writes synchronously, so both values are in place before open() reads them.
        prefs.edit().putInt("occurKey", 2).putString("toneKey", "Bell1.mp3").commit();
        MainActivity activity = open();
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spnOccurrence)).getSelectedItemPosition());
        // A stored file name is shown without its extension: Bell1.mp3 gives Bell1.
        assertEquals("Bell1", ((TextView) activity.findViewById(R.id.tvSound)).getText().toString());
        // the storage request made on opening comes back dismissed, with empty arrays
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // No assertion follows, so this call only has to return without throwing on zero-length
        // results.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
    }

    @Test
    public void layoutDrivenFirstSelectionIsNotStored() {
        MainActivity activity = open();
        // Clears what opening stored, so each key checked below can only have come from the
        // listener calls in this loop.
        prefs.edit().clear().commit();
        Spinner toneType = activity.findViewById(R.id.spnToneType);
        // Fresh listener instances, in the same order as keys, so listeners[i] writes keys[i]; all
        // of them get toneType as the parent view.
        AdapterView.OnItemSelectedListener[] listeners = {new VolumeBaseListener(activity),
                new DayHourListener(activity), new NightHourListener(activity), new WhenMusicListener(activity),
                new ToneTypeListener(activity), new SpeakTimeListener(activity, toneType, activity.findViewById(R.id.vwSalutaition))};
        String[] keys = {"VolumeBaseKey", "DayHourKey", "NightHourKey", "WhenMusicRunningKey", "TypeKey", "speakTimeKey"};
        for (int i = 0; i < keys.length; i++) {
            // On a new listener the first call, at position 0, stores nothing, and the second, at
            // position 1, stores 1. For example, VolumeBaseListener leaves VolumeBaseKey absent
            // and then writes 1.
            listeners[i].onItemSelected(toneType, null, 0, 0);
            assertFalse(keys[i], prefs.contains(keys[i]));
            listeners[i].onItemSelected(toneType, null, 1, 1);
            assertEquals(keys[i], 1, prefs.getInt(keys[i], -1));
        }
    }

    @Test
    public void spinnerChoicesAreStoredAndShownAgain() {
        MainActivity activity = open();
        // Each choice stores the item's position, not its text: occurrence position 1 stores
        // occurKey 1.
        choose(activity, R.id.spnOccurrence, 1);
        choose(activity, R.id.spnToneType, 1);
        choose(activity, R.id.spnWhenmusicrunning, 2);
        choose(activity, R.id.spnBase, 2);
        // The hour spinners are stored by position too, so on reopening DayHourKey 5 selects the
        // item "9 AM" and NightHourKey 1 selects "9 PM".
        choose(activity, R.id.etDayH, 5);
        choose(activity, R.id.etNightH, 1);
        assertEquals(1, prefs.getInt("occurKey", -1));
        assertEquals(1, prefs.getInt("TypeKey", -1));
        // the default tone "A Small Cuckoo Black Forest" plays 1860 ms from 43 ms on
        assertEquals(1860, prefs.getLong("DurKey", -1));
        assertEquals(43, prefs.getLong("SeekKey", -1));
        assertEquals(2, prefs.getInt("WhenMusicRunningKey", -1));
        assertEquals(2, prefs.getInt("VolumeBaseKey", -1));
        assertEquals(5, prefs.getInt("DayHourKey", -1));
        assertEquals(1, prefs.getInt("NightHourKey", -1));

        // A second activity built from the same prefs, so its views show only what was stored.
        MainActivity again = open();
        assertEquals("9 AM", ((Spinner) again.findViewById(R.id.etDayH)).getSelectedItem());
        assertEquals("9 PM", ((Spinner) again.findViewById(R.id.etNightH)).getSelectedItem());
        assertEquals(2, ((Spinner) again.findViewById(R.id.spnBase)).getSelectedItemPosition());
    }

    @Test
    public void switchesBarsAndSalutationAreStored() {
        MainActivity activity = open();
        slide(activity, R.id.seekBarVolDay, 7);
        assertEquals("Volume : 7", ShadowToast.getTextOfLatestToast());
        slide(activity, R.id.seekBarVolNight, 3);
        assertEquals("Volume : 3", ShadowToast.getTextOfLatestToast());
        ((CompoundButton) activity.findViewById(R.id.swDayOnOff)).setChecked(false);
        ((CompoundButton) activity.findViewById(R.id.swNightOnOff)).setChecked(false);
        ((CompoundButton) activity.findViewById(R.id.swStoponWake)).setChecked(false);
        ((EditText) activity.findViewById(R.id.txtSalutation)).setText("Good day");

        // The switches and the salutation field store on change alone, with no further event. The
        // defaults of true and -1 in these reads make any unstored value fail.
        assertEquals(7, prefs.getInt("VolumeDayKey", -1));
        assertEquals(3, prefs.getInt("VolumeNightKey", -1));
        assertFalse(prefs.getBoolean("DayOnOffKey", true));
        assertFalse(prefs.getBoolean("NightOnOffKey", true));
        assertFalse(prefs.getBoolean("StopOnWakeKey", true));
        assertEquals("Good day", prefs.getString("SalutationTextKey", null));
        // Turning the day switch off also disables its volume bar.
        assertFalse(activity.findViewById(R.id.seekBarVolDay).isEnabled());

        MainActivity again = open();
        assertEquals(7, ((SeekBar) again.findViewById(R.id.seekBarVolDay)).getProgress());
        // NightOnOffKey false, read back on opening, leaves the night bar disabled from the start.
        assertFalse(again.findViewById(R.id.seekBarVolNight).isEnabled());
        assertEquals("Good day", ((EditText) again.findViewById(R.id.txtSalutation)).getText().toString());
    }

    @Test
    public void speakTimeShowsSalutationAndChecksSpeechData() {
        MainActivity activity = open();
        // Opening on a fresh install also starts WelcomeActivity, so the queue is cleared to leave
        // only the speech data check.
        shadowOf(activity).clearNextStartedActivities();
        // Position 2 stores speakTimeKey 2, shows the salutation block, starts the speech data
        // check for a result and moves the tone type to position 1.
        choose(activity, R.id.spnSpekTime, 2);
        assertEquals(2, prefs.getInt("speakTimeKey", -1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vwSalutaition).getVisibility());
        Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        // speaking the time chimes a single tone
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spnToneType)).getSelectedItemPosition());
        // Cleared again, so the next reads see only what the result callbacks start.
        shadowOf(activity).clearNextStartedActivities();

        // a failed check asks to install the speech data
        activity.onActivityResult(activity.ttsRequestCode, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("To use this feature tts must be installed.", ShadowToast.getTextOfLatestToast());
        activity.onActivityResult(activity.ttsRequestCode, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tonePickerListsPreviewsAndReturnsTheTone() {
        MainActivity activity = open();
        // Drops the activities started on opening, so the next one started is the picker.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.btnSelectSound).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Recording_List.class.getName(), pick.getComponent().getClassName());

        // Built from the intent MainActivity sent, as the system would start it.
        Recording_List list = Robolectric.buildActivity(Recording_List.class, pick).setup().get();
        ListView tones = list.findViewById(R.id.PhoneMusicList);
        // The list holds 24 bundled tones; the test looks up Wall clock by name rather than by a
        // fixed index.
        assertEquals(24, tones.getAdapter().getCount());
        int wallClock = list.sounds.indexOf("Wall clock");
        tones.performItemClick(null, wallClock, wallClock);
        // Runs the posted work, so playback of the clicked tone has started before isPlaying is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(list.mp.isPlaying());
        list.findViewById(R.id.btnApply).performClick();
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("Wall clock.mp3", result.getStringExtra("sound"));

        // Hands the picker's result to MainActivity, as the system would deliver it.
        activity.onActivityResult(activity.soundRequestCode, Activity.RESULT_OK, result);
        assertEquals("Wall clock", ((TextView) activity.findViewById(R.id.tvSound)).getText().toString());
        assertEquals("Wall clock.mp3", prefs.getString("toneKey", null));
        // A bundled tone gets its own duration and seek, 2648 and 3431 ms for Wall clock, which
        // are not the 20 ms media info set in setUp.
        assertEquals(2648, prefs.getLong("DurKey", -1));
        assertEquals(3431, prefs.getLong("SeekKey", -1));

        // a file from device storage: its file name is shown, with fixed duration and seek
        activity.onActivityResult(activity.soundRequestCode, Activity.RESULT_OK,
                new Intent().putExtra("sound", "/storage/emulated/0/Music/Wall clock.mp3"));
        // The shown name drops the folder and the extension, while toneKey keeps the whole path.
        assertEquals("Wall clock", ((TextView) activity.findViewById(R.id.tvSound)).getText().toString());
        assertEquals("/storage/emulated/0/Music/Wall clock.mp3", prefs.getString("toneKey", null));
        assertEquals(2000, prefs.getLong("DurKey", -1));
        assertEquals(0, prefs.getLong("SeekKey", -1));
    }

    @Test
    public void addButtonAsksPermissionThenPicksAFile() {
        // Built on its own, with no calling intent. WRITE_EXTERNAL_STORAGE is not granted yet, so
        // the first click only requests it.
        Recording_List list = Robolectric.buildActivity(Recording_List.class).setup().get();
        list.findViewById(R.id.fabAddNew).performClick();
        assertTrue(Arrays.asList(shadowOf(list).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, the same click starts the system audio picker instead.
        list.findViewById(R.id.fabAddNew).performClick();
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());

        Uri picked = Uri.parse("content://com.example.files/audio/7");
        // The empty override gives the cursor a registerContentObserver that does nothing, so an
        // observer registered during the activity's query is accepted.
        RoboCursor cursor = new RoboCursor() {
            @Override
            public void registerContentObserver(ContentObserver observer) {
            }
        };
        // One row whose DATA column holds the file path; the activity resolves the picked URI
        // through this cursor.
        cursor.setColumnNames(Collections.singletonList(MediaStore.Audio.Media.DATA));
        cursor.setResults(new Object[][]{{"/storage/emulated/0/Music/own.mp3"}});
        shadowOf(list.getContentResolver()).setCursor(picked, cursor);
        // Delivers the pick with request code 10. The list reads the path from the DATA column,
        // returns it as the sound extra and finishes.
        list.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("/storage/emulated/0/Music/own.mp3", shadowOf(list).getResultIntent().getStringExtra("sound"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void optionsMenuIsShown() {
        MainActivity activity = open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar holds the inflated options menu, so the settings item is found there.
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
    }
}
