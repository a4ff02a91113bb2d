/*
 * Runs the main settings screen of the chime app. onCreate builds the spinners, switches, seek
 * bars and buttons, gives most of them listener objects that hold this activity, and then restores
 * their saved values from the "ChimeTimePrefs" preferences. The play button starts a test run
 * through ChimeTimeService, and the sound picker returns its choice through onActivityResult,
 * which saves the tone key with a duration and seek value taken from the static tone table.
 * Pausing or going back calls stopAlarm, which passes the static alarm on while the service switch
 * is on. showNotification is a static helper that posts the chime notification with a back stack
 * that leads to this activity.
 */
package com.evviria.cuckoohourlychime;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import androidx.core.app.ActivityCompat;
import androidx.core.app.JobIntentService;
import androidx.core.app.NavUtils;
import androidx.core.app.NotificationCompat;

import app.chime.SalutationWatcher;
import app.chime.SpeakTimeListener;
import app.chime.ServiceSwitchListener;
import app.chime.WhenMusicListener;
import app.chime.ToneTypeListener;
import app.chime.NightVolumeListener;
import app.chime.DayVolumeListener;
import app.chime.VolumeBaseListener;
import app.chime.DayHourListener;
import app.chime.NightHourListener;
import app.chime.WelcomeClickListener;
import app.chime.LikeClickListener;
import app.chime.StopOnWakeListener;
import app.chime.DayOnOffListener;
import app.chime.NightSwitchListener;
import app.chime.MusicPlayer;
import app.chime.ToneSpec;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*
*******************************************************************************************
*											 											      *
* Class:	  MainActivity						    							 	      *
* Project:	  CuckooChime														          *
* Description: Main hub of the application 												  *
*																						  *
*******************************************************************************************
*/

//Inherits from AppCompatActivity and implements AdapterView.OnItemSelectedListener
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    //members
    public SharedPreferences prefs;
    /**
     * Request code for the sound picker, checked again in onActivityResult to know the result
     * holds a "sound" extra.
     */
    public int soundRequestCode = 1;
    /**
     * Request code for a text-to-speech data check; onActivityResult reads it to decide whether to
     * offer the voice data install.
     */
    public int ttsRequestCode = 2;
    /**
     * Shows the chosen tone's display name; onActivityResult also reads its text back to look the
     * tone up in the tone table.
     */
    public TextView toneView;
    /**
     * Loaded from "PremiumKey" in onCreate; when true, the open counting and the welcome and like
     * screens are skipped.
     */
    public boolean premium = false;
    /**
     * Fixed id for every chime notification, so each new notify call replaces the one already
     * shown instead of adding another.
     */
    public static int notificationId = 10012; //default notification Id

    //two public properties of the class
    public static List<ToneSpec> tones = new ArrayList<>();
    /**
     * Created in each onCreate and shared with the service switch listener and stopAlarm, so
     * stopAlarm needs onCreate to have run first.
     */
    public static Alarm alarm;


    //Class method: showNotification
    //Decscription: Creates the chime notification
    public static void showNotification(Context context, String notification_text) {
        // The channel id and name are only used on Android 8.0 and later, where a notification
        // must belong to a channel.
        String CHANNEL_ONE_NAME = "Cuckoo hourly chime service";
        String CHANNEL_ONE_ID = "com.evviria.cuckoohourlychime.notify";

        // The builder starts with the channel id "Chime"; on Android 8.0 and later that id is
        // replaced by CHANNEL_ONE_ID below.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "Chime");


        // These defaults are overwritten below; the text default is never shown because
        // setContentText is only called for long input.
        String title = "Cuckoo Hourly Chime";
        String text = "Saying the time";

        //Title
        if (notification_text.length() > 30)
            title = notification_text.substring(0, 30);
         else
            title = notification_text;

        //Text
        if (notification_text.length() > 30) {
            // Text past 30 characters becomes the body; for example, a 45-character message gives
            // a title of characters 0 to 29 and a body of characters 30 to 44.
            text = notification_text.substring(30);
            // A message of 30 characters or fewer has no body line, only the title.
            mBuilder.setContentText(text);
        }

        // A small icon is required, otherwise the system will not show the notification.
        mBuilder.setSmallIcon(R.mipmap.ic_launcher); //small icon
        mBuilder.setContentTitle(title); //title

        //Alert only once
        mBuilder.setOnlyAlertOnce(true);

        //Use the default lights; DEFAULT_LIGHTS also sets FLAG_SHOW_LIGHTS (show lights)
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);


        // The same manager posts the notification at the end, after the channel exists.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels only exist from Android 8.0 on, so earlier versions skip this block and use the
        // builder settings alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel whose id already exists does not add a second one, so this is
            // safe to run on every chime.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, importance);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Configure the notification channel.
            notificationChannel.setSound(null,null);
            // The posting call at the end of the method does not check for null the way this one
            // does.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Ties the builder to the silent channel created above instead of the "Chime" id it
            // was built with.
            mBuilder.setChannelId(CHANNEL_ONE_ID);
        }


        //Intent opened when the notification is tapped
        Intent intent = new Intent(context, MainActivity.class);

        //back stack: the parents of MainActivity, then the intent itself
        List<Intent> stack = new ArrayList<>();
        // This walks the parent activities declared for MainActivity, as TaskStackBuilder does, so
        // that tapping the notification opens it with a proper back stack.
        ComponentName component = new ComponentName(context, MainActivity.class);
        // The stack is still empty, so insertAt is 0; each parent found is inserted at the front,
        // which puts the top ancestor first and MainActivity's direct parent just before it.
        int insertAt = stack.size();
        try {
            // The loop stops when an activity has no declared parent; if MainActivity has none,
            // the stack ends up holding only the intent added after it.
            for (Intent parent = NavUtils.getParentActivityIntent(context, component); parent != null;
                 parent = NavUtils.getParentActivityIntent(context, parent.getComponent())) {
                stack.add(insertAt, parent);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
            // A component that cannot be found stops the notification with an unchecked exception
            // instead of posting it.
            throw new IllegalArgumentException(ex);
        }
        // The activity itself always goes last, so it is the one in front when the stack opens.
        stack.add(intent);
        if (stack.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        // Turns the stack into the array that PendingIntent.getActivities expects, root first.
        Intent[] intents = stack.toArray(new Intent[stack.size()]);
        // Only the root intent gets the new-task flags; the first activity starts a fresh task
        // with any old one cleared, and pressing back ends on the home screen.
        intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        //get the pending intent containing the entire back stack
        PendingIntent pendingIntent = PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT, null);

        // Tapping the notification starts the whole stack, with MainActivity on top.
        mBuilder.setContentIntent(pendingIntent);


        // Posting with the fixed id replaces any chime notification already on screen.
        notificationManager.notify(MainActivity.notificationId, mBuilder.build());


    }

    //Class method: onActivityResult
    //Decscription: Handles results of activities started for a result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //deal with sound request
        if(requestCode ==  soundRequestCode) {
            // Backing out of the picker gives a null intent, and then nothing is saved.
            if (data != null) {
                // The "sound" extra holds either a tone name or a device file path.
                final String sName = data.getStringExtra("sound");
                if (sName != null && !sName.isEmpty()) {
                    // The label drops the folder for a device file and the ".mp3" ending, so
                    // "/storage/emulated/0/Music/bell.mp3" shows as "bell".
                    toneView.setText(displayName(sName).replace(".mp3", ""));

                    //save tone key in preferences
                    SharedPreferences.Editor editor = prefs.edit();
                    // The full value is saved, not the trimmed label, so the chime service gets
                    // the path or name as picked.
                    editor.putString("toneKey", sName);

                    // A file from device storage is not in the tone table, so it gets a fixed
                    // duration of 2000 and a seek value of 0.
                    if(sName.contains("storage/")){
                        editor.putLong("DurKey", 2000);
                        editor.putLong("SeekKey", 0);
                    } else {
                        // Built-in tones are matched by the label just set, which is the name
                        // without ".mp3", against the tone table.
                        ToneSpec tone = findTone(toneView.getText().toString());
                        // Duration and seek position are copied from the matched ToneSpec into
                        // preferences.
                        editor.putLong("DurKey", (long) tone.duration);
                        editor.putLong("SeekKey", (long) tone.seekPosition);
                    }

                    // All three keys go in one apply, so they are written together.
                    editor.apply();
                }
            }
        } else if(requestCode == ttsRequestCode){
            // Any result other than a pass opens the system's voice data install screen and tells
            // the user why.
            if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                Intent installIntent = new Intent();
                installIntent.setAction(
                        TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
                Toast.makeText(getApplicationContext(), "To use this feature tts must be installed.", Toast.LENGTH_LONG).show();
            }
        }

        // The superclass call comes after both branches, so it also runs when the result matched
        // neither code.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Going back passes the alarm on the same way a pause does, then ends the activity.
     */
    @Override
    public void onBackPressed() {

        // This runs while the views still exist, since stopAlarm reads the service switch.
        stopAlarm();

        // The activity is finished here, without calling the superclass back handling.
        finish();
    }

    //Class method: onCreate
    //Decscription: Loads when the Activity is first loading
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass must run first so the layout and toolbar can be set up.
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);


        // The toolbar acts as the action bar, which is where onCreateOptionsMenu places its menu.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // This one private preferences file holds every setting on this screen and is shared with
        // the listener classes through this activity.
        prefs = getSharedPreferences("ChimeTimePrefs", Context.MODE_PRIVATE);

        final FloatingActionButton fabPlay = findViewById(R.id.fab);
        toneView = findViewById(R.id.tvSound);

        // The volume base spinner offers three choices; its stored index goes under
        // "VolumeBaseKey".
        Spinner spinner = findViewById(R.id.spnBase);
        List<String> list = new ArrayList<>();
        list.add("Alarm");
        list.add("Ringtone");
        list.add("Music");
        // The order of list items matters, because the saved value is the item's index.
        ArrayAdapter dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new VolumeBaseListener(MainActivity.this));


        // Day start hours from 4 AM to 11 AM; the stored index counts from 4 AM, so the default of
        // 3 means 7 AM.
        Spinner spnDayH = findViewById(R.id.etDayH);
        List<String> itemList = new ArrayList<>();
        itemList.add("4 AM");
        itemList.add("5 AM");
        itemList.add("6 AM");
        itemList.add("7 AM");
        itemList.add("8 AM");
        itemList.add("9 AM");
        itemList.add("10 AM");
        itemList.add("11 AM");
        ArrayAdapter dataAdapter3 = new ArrayAdapter<>(this, R.layout.spinner_item, itemList);
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnDayH.setAdapter(dataAdapter3);
        spnDayH.setOnItemSelectedListener(new DayHourListener(MainActivity.this));


        // Night start hours from 8 PM to 11 PM; the default index of 3 means 11 PM.
        Spinner spnNightH = findViewById(R.id.etNightH);
        List<String> itemList1 = new ArrayList<>();
        itemList1.add("8 PM");
        itemList1.add("9 PM");
        itemList1.add("10 PM");
        itemList1.add("11 PM");
        ArrayAdapter dataAdapter1 = new ArrayAdapter<>(this, R.layout.spinner_item, itemList1);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnNightH.setAdapter(dataAdapter1);
        spnNightH.setOnItemSelectedListener(new NightHourListener(MainActivity.this));


        // Opens the sound picker for a result, which comes back through onActivityResult with
        // soundRequestCode.
        View btnSelectSound = findViewById(R.id.btnSelectSound);
        btnSelectSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getApplicationContext(), Recording_List.class);
                startActivityForResult(myIntent, soundRequestCode);
            }
        });

        //Create tones
        loadTones();

        // This spinner's listener is the activity itself, so onItemSelected saves its position as
        // "occurKey".
        Spinner spinner2 = findViewById(R.id.spnOccurrence);
        spinner2.setOnItemSelectedListener(this);
        List<String> list2 = new ArrayList<>();
        // The saved index follows this order: 0 is every half hour, 1 every hour and 2 every
        // quarter hour, so reordering the list changes what saved values mean.
        list2.add(getResources().getString(R.string.every_half_hour));
        list2.add(getResources().getString(R.string.every_hour));
        list2.add(getResources().getString(R.string.every_quarter_hour));

        ArrayAdapter dataAdapter2 = new ArrayAdapter<>(this, R.layout.spinner_item, list2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(dataAdapter2);

        Spinner spinner4 = findViewById(R.id.spnToneType);
        List<String> list4 = new ArrayList<>();

        list4.add(getResources().getString(R.string.as_per_hour));
        list4.add(getResources().getString(R.string.single));

        ArrayAdapter dataAdapter4 = new ArrayAdapter<>(this, R.layout.spinner_item, list4);
        dataAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner4.setAdapter(dataAdapter4);
        // The tone type spinner is also handed to the speak-time listener below.
        spinner4.setOnItemSelectedListener(new ToneTypeListener(MainActivity.this));


        SeekBar seekBarVolD = findViewById(R.id.seekBarVolDay);
        // The day on and off switch below gets this seek bar so it can enable or disable it.
        seekBarVolD.setOnSeekBarChangeListener(new DayVolumeListener(MainActivity.this));

        Switch swDayOnOff = findViewById(R.id.swDayOnOff);
        swDayOnOff.setOnCheckedChangeListener(new DayOnOffListener(MainActivity.this, seekBarVolD));


        SeekBar seekBarVolN = findViewById(R.id.seekBarVolNight);
        seekBarVolN.setOnSeekBarChangeListener(new NightVolumeListener(MainActivity.this));

        Switch swNightOnOff = findViewById(R.id.swNightOnOff);
        swNightOnOff.setOnCheckedChangeListener(new NightSwitchListener(MainActivity.this, seekBarVolN));

        // A new Alarm replaces the static one on each onCreate; the service switch listener and
        // stopAlarm both use it.
        alarm = new Alarm();

        SwitchCompat swEnableService = findViewById(R.id.swEnableService);

        Spinner spinner5 = findViewById(R.id.spnSpekTime);
        LinearLayout vwSalut = findViewById(R.id.vwSalutaition);
        // The speak-time choices are no, yes with AM/PM, and yes with o'clock, in that index
        // order.
        ArrayAdapter dataAdapter5 = new ArrayAdapter<>(this, R.layout.spinner_item, new String[]{
                getResources().getString(R.string.no),
                getResources().getString(R.string.yes_am_pm),
                getResources().getString(R.string.yes_oclock)});

        dataAdapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner5.setAdapter(dataAdapter5);
        // The listener also gets the tone type spinner and the salutation layout, so it can change
        // them as the choice changes.
        spinner5.setOnItemSelectedListener(new SpeakTimeListener(MainActivity.this, spinner4, vwSalut));

        Spinner spinner6 = findViewById(R.id.spnWhenmusicrunning);
        List<String> wMList = new ArrayList<>();

        wMList.add(getResources().getString(R.string.skip_chime));
        wMList.add(getResources().getString(R.string.chime_once));
        wMList.add(getResources().getString(R.string.chime_as_is));

        ArrayAdapter dataAdapterWM = new ArrayAdapter<>(this, R.layout.spinner_item, wMList);
        dataAdapterWM.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner6.setAdapter(dataAdapterWM);
        spinner6.setOnItemSelectedListener(new WhenMusicListener(MainActivity.this));

        // The salutation text is saved through its watcher as the user types.
        EditText txtSalutation = findViewById(R.id.txtSalutation);
        txtSalutation.addTextChangedListener(new SalutationWatcher(MainActivity.this, txtSalutation));


        Switch swStoponWake = findViewById(R.id.swStoponWake);
        swStoponWake.setOnCheckedChangeListener(new StopOnWakeListener(MainActivity.this));

        ImageButton btnLike = findViewById(R.id.btnLike);
        btnLike.setOnClickListener(new LikeClickListener(MainActivity.this));

        ImageButton btnWelcome = findViewById(R.id.btnWelcome);
        btnWelcome.setOnClickListener(new WelcomeClickListener(MainActivity.this));


        // These listeners are attached before the saved values are restored, so restoring a
        // switch, seek bar or spinner to a new value can start its listener.
        swEnableService.setChecked(prefs.getBoolean("serviceKey", true));
        // The default tone name runs through the same trimming as a picked tone, so the first
        // label reads without ".mp3".
        toneView.setText(displayName(prefs.getString("toneKey", "A Small Cuckoo Black Forest.mp3").replace(".mp3", "")));
        // Every setSelection index must be within its spinner's list, which is why the defaults
        // are 0 or 3.
        spinner2.setSelection(prefs.getInt("occurKey", 0));
        spinner4.setSelection(prefs.getInt("TypeKey", 0));
        spinner6.setSelection(prefs.getInt("WhenMusicRunningKey", 0));
        spinner5.setSelection(prefs.getInt("speakTimeKey", 0));
        txtSalutation.setText(prefs.getString("SalutationTextKey", getString(R.string.hey)));
        seekBarVolD.setProgress(prefs.getInt("VolumeDayKey", 10));
        swDayOnOff.setChecked(prefs.getBoolean("DayOnOffKey", true));
        seekBarVolN.setProgress(prefs.getInt("VolumeNightKey", 6));
        swNightOnOff.setChecked(prefs.getBoolean("NightOnOffKey", true));
        swStoponWake.setChecked(prefs.getBoolean("StopOnWakeKey", true));
        spinner.setSelection(prefs.getInt("VolumeBaseKey", 0));
        spnDayH.setSelection(prefs.getInt("DayHourKey", 3));
        spnNightH.setSelection(prefs.getInt("NightHourKey", 3));
        // This is read here so the open-count block below can use it.
        premium = prefs.getBoolean("PremiumKey", false);
        // The seek bars are also enabled straight from preferences, so the state is right even if
        // a restored switch does not start its listener.
        seekBarVolD.setEnabled(prefs.getBoolean("DayOnOffKey", true));
        seekBarVolN.setEnabled(prefs.getBoolean("NightOnOffKey", true));


        // The floating button either stops a chime that is playing or starts a test chime through
        // the service.
        fabPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MusicPlayer is a shared instance, so this check sees a chime started by the
                // service as well.
                MusicPlayer m = MusicPlayer.getInstance(getApplicationContext());
                // A player that was never created counts as not playing, so the tap starts a test.
                final boolean isPlaying = m.player != null && m.player.isPlaying();
                if (isPlaying)
                    m.stop();
                else{


                    //Clear focus from texbox even if clicked on some other button
                    if(txtSalutation.hasFocus()) {
                        // Focus is cleared from the salutation field before the test starts.
                        txtSalutation.clearFocus();
                    }

                    SharedPreferences.Editor editor = prefs.edit();
                    // "TestModeKey" is saved before the work is queued, so the service can read it
                    // when it runs.
                    editor.putBoolean("TestModeKey", true);
                    editor.apply();


                    // This sets the shared stopped flag on MusicPlayer before the new work starts.
                    MusicPlayer.stopped = true;
                    // Job id 1000 and an empty intent queue the work on ChimeTimeService; settings
                    // come from preferences.
                    JobIntentService.enqueueWork(getBaseContext(), ChimeTimeService.class, 1000, new Intent());
                }
            }
        });

        // This switch gets its listener only after the saved value was restored at the top of this
        // section, so restoring it does not start that listener.
        swEnableService.setOnCheckedChangeListener(new ServiceSwitchListener(MainActivity.this,alarm));


        //Count the number of times the app has opened
        //If opened more than three times and a day has passed, display the like dialog
        if (!premium) {
            // The count starts at 0, so on the first launch it becomes 1 below.
            int count = prefs.getInt("OpenCountKey",0);

            //getTimeInMillis
            Calendar prev = Calendar.getInstance();

            // Without a stored date, prev is the epoch.
            prev.setTimeInMillis(prefs.getLong("LastOpenDateKey",0));
            //prev holds the last stored open date (the epoch if none is stored)


            //Increase the open count
            count = count + 1;

            //store the value
            SharedPreferences.Editor editor = prefs.edit();
            // The new count is stored before any screen is chosen, so each onCreate adds one.
            editor.putInt("OpenCountKey", count);
            editor.apply();


            // A count of 1 means the first launch, which shows the welcome screen.
            if (count <= 1) {
                //First launch: show the welcome screen
                Intent myIntent3 = new Intent(getApplicationContext(), WelcomeActivity.class);
                // Request code -1 starts the activity without expecting a result back.
                startActivityForResult(myIntent3, -1);
            } else {
                // This reads the same stored date again, which is needed only by the branches
                // below.
                prev.setTimeInMillis(prefs.getLong("LastOpenDateKey", 0));

                Calendar curr = Calendar.getInstance();
                // Integer division by 86,400,000 ms counts whole days; 36 hours gives 1 and 23
                // hours gives 0.
                long dif = (curr.getTimeInMillis() - prev.getTimeInMillis()) / (1000 * 60 * 60 * 24);

                //if it's been more than 3 times
                if(count > 3){
                    // At launches 2 and 3 the date is set to one day ago, so launch 4 always finds
                    // at least a day and shows the like screen; then the date becomes now, and
                    // later launches show it only after a full day.
                    if (dif >= 1) {
                        // The current time is saved first, so the next showing waits at least
                        // another day.
                        editor.putLong("LastOpenDateKey", System.currentTimeMillis());
                        editor.apply();
                        Intent myIntent4 = new Intent(getApplicationContext(), LikeActivity.class);
                        startActivityForResult(myIntent4, -1);
                    }
                } else {
                    // Going back one day makes sure the day test passes once the count passes 3.
                    curr.add(Calendar.DATE, -1);
                    editor.putLong("LastOpenDateKey", curr.getTimeInMillis());
                    editor.apply();
                }


            }
        }


        //Ask for permission to write to storage
        try {
            // Runtime permission checks only exist from Android 6.0 on; before that the permission
            // is granted at install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Request code 1 is passed to onRequestPermissionsResult with the user's
                    // answer.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }

            }
        } catch (Exception ex){

        }

        //Request to be added to the list of battery optimization exceptions
        try {
            // Any exception thrown here is caught and ignored, so onCreate still finishes.
            requestBatteryExemption();
        }catch (Exception ex){

        }

    }

    /**
     * Asks the system to leave the app out of battery optimization, at most twice across all
     * launches, and only when the app is not already exempt.
     */
    public void requestBatteryExemption(){

        // The battery exemption settings and the check below exist only from Android 6.0 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The count lets the request run only while it is 0 or 1, giving at most two runs.
            int batteryOptimizationsCnt =  prefs.getInt("BatteryOptimizationsCntKey",0);

            //only request permission to be added as an exception to battery optimizations
            //twice and no more
            if(batteryOptimizationsCnt <= 1) {

                //Increase the number of times this method has been executed
                SharedPreferences.Editor editor = prefs.edit();
                // The count goes up before the check for an existing exemption, so a run that
                // finds the app already exempt still uses one of the two tries.
                editor.putInt("BatteryOptimizationsCntKey", prefs.getInt("BatteryOptimizationsCntKey",0) + 1);
                editor.apply();

                Intent intent = new Intent();
                String packageName = getPackageName();

                // If the power service is not there, nothing is shown, but the try has still been
                // counted.
                PowerManager powerManager =  (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    boolean isWhiteListing = powerManager.isIgnoringBatteryOptimizations(packageName);
                    if (!isWhiteListing) {
                        //if the app is not yet exempt from battery optimizations
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        // The package URI tells the settings screen which app the exemption is
                        // for.
                        intent.setData(Uri.parse("package:" + packageName));
                        startActivity(intent);
                    }
                }

            }
        }
    }

    //Class method: onCreateOptionsMenu
    //Decscription: Inflates the options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu show.
        return true;
    }

    //Class method: onItemSelected
    //Description: load when an item on a spinner is seletced
    @Override
    public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
        // The position is saved as the occurrence setting each time; it is also called when
        // onCreate restores the selection.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("occurKey", position);
        editor.apply();
    }

    //Class method: onNothingSelected
    //Description: does nothing (it is required by API)

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    //Class method: onOptioItemSeleted
    //Description: load when an option item is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; every other item goes to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action.
            return true;
        }

        // Other items, such as the toolbar's up button, get the default handling.
        return super.onOptionsItemSelected(item);
    }

    //Class method: onPause
    //Description: Calls stopAlarm when the Activity is paused
    @Override
    public void onPause() {

        // The alarm is passed on before the superclass pause, while the views are still reachable.
        stopAlarm();

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The superclass gets the result first; the first grant value is then read with a denied
        // default.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //TODO: figure out what to do with results
        // a dismissed or cancelled request gives empty arrays and counts as denied
        int firstResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;

    }


    //Finds the tone with the given name
    public ToneSpec findTone(String toneName){
        // An empty table is filled first, so a lookup made before onCreate still finds the
        // built-in tones.
        if(tones.size() <= 0)
            loadTones();

        // A straight scan returns the first match, so if the table holds the same name twice, the
        // earlier entry wins.
        for (int count = 0; count < tones.size(); ++count) {
            // The match ignores case on both sides, so "bell1" finds "Bell1"; a null tone name
            // would throw here.
            if (tones.get(count).path.toLowerCase().equals(toneName.toLowerCase()))
                return tones.get(count);
        }
        // Null means the name is not in the table; callers read fields from the result.
        return null;
    }

    //Creates available tones
    public void loadTones(){
        // Each call appends all 24 entries to the static list, which stays across activity
        // instances; ids run from 0 to 23 in list order.
        tones.add(new ToneSpec(0,"Airport bingbong", 52, 1793));
        tones.add(new ToneSpec(1,"Bell1", 43, 1860));
        tones.add(new ToneSpec(2,"Bell2", 43, 1860));
        tones.add(new ToneSpec(3,"Coo coo clock sound", 211, 1669));
        tones.add(new ToneSpec(4,"Crystal glass", 211,1669));
        tones.add(new ToneSpec(5,"Wall clock", 3431,2648));
        tones.add(new ToneSpec(6,"A Small Cuckoo Black Forest",43, 1860));
        tones.add(new ToneSpec(7,"Bim Bam Striking Wall Clocks",43, 1860));
        tones.add(new ToneSpec(8, "Coil Gong Striking Clocks",43, 1860));
        tones.add(new ToneSpec(9,"Skeleton Mantel Clocks",43, 1860));
        tones.add(new ToneSpec(10,"Skeleton Wall Clocks",43, 1860));
        tones.add(new ToneSpec(11,"Two Bell Bim-Bam Striking Clocks",43, 1860));
        tones.add(new ToneSpec(12,"Two Weight Wall Clocks with Coil Gong Strike",43, 1860));
        tones.add(new ToneSpec(13, "Mechanical Ships Bell Clock",43, 1860));
        tones.add(new ToneSpec(14, "Quartz Chime Bim-Bam Clocks",43, 1860));
        tones.add(new ToneSpec(15, "A-Tone",0, 1860));
        tones.add(new ToneSpec(16, "Fuzzy Beep", 0, 1669));
        tones.add(new ToneSpec(17, "Wrist watch digital beep",1, 1669));
        tones.add(new ToneSpec(18, "Bells Tibetan Jane Roe",1, 2648));
        tones.add(new ToneSpec(19, "Clock Chimes Jane Roe",1, 1669));
        tones.add(new ToneSpec(20, "High Bell Ding",1, 1669));
        tones.add(new ToneSpec(21, "Japanese Temple Bell Small",1, 1860));
        tones.add(new ToneSpec(22, "Pull Bell",1, 1669));
        tones.add(new ToneSpec(23, "Zapsplat Bell Medium Large Soft Hit Chime",1, 1669));
    }

    /**
     * Passes the alarm on when the activity is left while the service is switched on.
     */
    public void stopAlarm(){

        //when the activity is left and the service is enabled, pass the alarm on
        SwitchCompat swEnable = findViewById(R.id.swEnableService);


        // A null switch, as when the layout is not set, or a switch that is off, skips scheduling.
        if(swEnable != null && swEnable.isChecked())
            alarm.scheduleAlarms(MainActivity.this, false);
    }

    /**
     * Shortens a tone value for display: a device path keeps only the part after its last slash,
     * and a built-in name is returned as is.
     */
    public final String displayName(String tune_location){
        // Input without "storage/" comes back unchanged; a null input would throw on the contains
        // call.
        String tune_name = tune_location;


        //If the tune is located on the device itself
        //just return the file name
        if(tune_location.contains("storage/")){
            // lastIndexOf gives the final slash, so "/storage/emulated/0/Music/bell.mp3" becomes
            // "bell.mp3".
            tune_name = tune_name.substring(tune_name.lastIndexOf('/') + 1);
        }

        // The ".mp3" ending is left for the callers, which remove it themselves.
        return tune_name;
    }
}
