/*
 * Lets the user pick a chime sound, either one bundled under the "musics" assets or an audio file
 * chosen from external storage, and returns the choice to the caller as the "sound" extra with
 * RESULT_OK. onCreate fills the list from the asset names with ".mp3" removed. Tapping an item
 * maps the shown name back to a playable source and previews it through one shared MediaPlayer.
 * The add button asks for storage permission if needed, then opens the system picker;
 * onActivityResult resolves the picked path and leaves through onBackPressed. selectedSound is the
 * state that every exit path returns.
 */
package com.evviria.cuckoohourlychime;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.content.CursorLoader;

import app.chime.RecordingPreparedListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Recording_List extends Activity {
    /**
     * Names shown in the list; onItemClick treats any entry containing "storage/" as a file path
     * and any other entry as an asset name without its extension.
     */
    public List<String> sounds = new ArrayList<String>();
    public ListView lstDevices;
    /**
     * Holds either an asset file name with ".mp3" or an absolute file path; onCreate sets it to
     * the first asset so a caller always gets a value.
     */
    public String selectedSound = "";
    public ImageView btnAddmore;
    /**
     * One player is reused for every preview: it is reset before each new source and released in
     * onDestroy.
     */
    public MediaPlayer mp = new MediaPlayer();
    private static final int REQUEST_PERMISSION_ID = 301;
    private static final int SELECT_FILE = 10;
    /**
     * Serves as index 0 for the first asset, the first projection column and the first grant
     * result.
     */
    public static final int DEFAULT_INDEX = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_item);
        lstDevices = findViewById(R.id.PhoneMusicList);
        btnAddmore = findViewById(R.id.btnAddmore);
        AssetManager assetManager = getResources().getAssets();
        try {
            String[] samples = assetManager.list("musics");
            // The first asset listed becomes the default choice, which assumes the folder has at
            // least one entry.
            selectedSound = samples[DEFAULT_INDEX];
            for (String sample : samples) {
                // For example "cuckoo.mp3" is shown as "cuckoo", and onItemClick adds the
                // extension back.
                sounds.add(sample.replace(".mp3", ""));
            }
        } catch (IOException e){
            e.printStackTrace();
        }

        final ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_list_item_1, sounds);
        aa.notifyDataSetChanged();
        lstDevices.setAdapter(aa);
        lstDevices.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lstDevices.setCacheColorHint(0x00000000);
        lstDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                String sampleName = sounds.get(position);
                try{
                    // reset returns the player to idle so a new data source can be set after an
                    // earlier preview.
                    mp.reset();
                    if(sampleName.contains("storage/")){
                        selectedSound = sampleName;
                        mp.setDataSource(sampleName);
                    }else {
                        // For example "cuckoo" becomes "cuckoo.mp3" and is opened as
                        // "musics/cuckoo.mp3" from the app's assets.
                        selectedSound = sampleName + ".mp3";
                        AssetFileDescriptor descriptor = getAssets().openFd("musics/" + selectedSound);
                        // An asset may sit inside the app package, so it is passed as a descriptor
                        // with a start offset and length rather than as a path.
                        mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                        descriptor.close();
                    }
                    // Preparation runs in the background and returns at once; the listener set
                    // next receives the prepared callback.
                    mp.prepareAsync();
                    mp.setOnPreparedListener(new RecordingPreparedListener(Recording_List.this));
                }catch(IOException ex){
                    Log.v(getString(R.string.app_name), ex.getMessage());
                }
            }
        });
        btnAddmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ImageView btnApply = findViewById(R.id.btnApply);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                // Apply returns the current selection in the same way the back key does.
                returnIntent.putExtra("sound", selectedSound);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        FloatingActionButton fab = findViewById(R.id.fabAddNew);
        fab.setImageResource(R.drawable.baseline_add_circle_white_36);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Without the storage permission, the request is made first and the picker
                    // opens from onRequestPermissionsResult once it is granted; with the
                    // permission, the picker opens at once.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(Recording_List.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_ID);
                    }else {
                        // Pick an audio file from external storage
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), SELECT_FILE);
                    }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        switch (requestCode) {
            case SELECT_FILE:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = imageReturnedIntent.getData();
                    String[] filePath = { MediaStore.Audio.Media.DATA };
                    // Reads the MediaStore DATA column for the picked item to get its file path;
                    // loadInBackground is called directly, so the query runs on this thread.
                    Cursor c = new CursorLoader(getApplicationContext(), selectedImage, filePath, null, null, null).loadInBackground();
                    int columnIndex = c.getColumnIndexOrThrow(filePath[DEFAULT_INDEX]);
                    // The cursor holds the row of the picked item, and moveToFirst places it there
                    // before the read.
                    c.moveToFirst();
                    String file = c.getString(columnIndex);
                    c.close();
                    Log.d("Cuckoo File Chooser A:",file);
                    selectedSound = file;
                    // Leaves right away with the picked path, through the same result that the
                    // back key sends.
                    onBackPressed();
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK with the current selection, so the caller gets a sound
        // even when the user just leaves.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("sound", selectedSound);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the preview player; it cannot be used after this.
        mp.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_ID: {
                // An empty result means the request was cancelled; only a grant of the one
                // requested permission opens the picker, and a denial does nothing.
                if (grantResults.length > 0
                        && grantResults[DEFAULT_INDEX] == PackageManager.PERMISSION_GRANTED) {

                    startActivityForResult(new Intent(Intent.ACTION_PICK,MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), SELECT_FILE);
                }
            }
        }
    }
}
