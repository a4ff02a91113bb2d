package com.evviria.cuckoohourlychime;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ChimeTimePrefs", Context.MODE_PRIVATE);
    }

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void opensWithSavedSettings() {
        prefs.edit().putInt("occurKey", 2).putString("toneKey", "Bell1.mp3").commit();
        MainActivity activity = open();
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spnOccurrence)).getSelectedItemPosition());
        assertEquals("Bell1", ((TextView) activity.findViewById(R.id.tvSound)).getText().toString());
    }
}
