/*
 * Robolectric test that builds the launcher activity and reports each screen in two ways. It dumps
 * the visible, id-bearing views as text and renders the decor view into a PNG. The tone list is
 * reached by clicking the main screen's button, then building whatever activity that click asked
 * for. Robolectric records started intents rather than launching them, so the test must build that
 * activity itself.
 */
package com.evviria.cuckoohourlychime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here, as the launcher would: prints the main
 * screen's visible controls and writes a screenshot to target/main-screen.png, then opens the tone
 * list with "Select sound" and does the same for it (target/tone-list.png). Not part of the
 * default test run: `mvn -B test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1000dp")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Both Host calls run before the activity is built, so whatever they prepare is in place
        // when setup() drives onCreate through onResume.
        Host.installStore(RuntimeEnvironment.getApplication());
        Host.giveMediaInfo(400);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() takes the activity to a resumed, visible state. The decor view must be laid out
        // with a nonzero width and height for the bitmap below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shoot(activity, "main screen", "target/main-screen.png");
        activity.findViewById(R.id.btnSelectSound).performClick();
        // The intent the click recorded is used as is, so the tone list is built exactly as the
        // main screen asked for it, extras included.
        Intent toneList = Shadows.shadowOf(activity).getNextStartedActivity();
        shoot(Robolectric.buildActivity(Recording_List.class, toneList).setup().get(), "tone list", "target/tone-list.png");
    }

    private static void shoot(Activity activity, String screen, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getString(R.string.app_name) + ": " + screen);
        print(decor);
        // The bitmap matches the decor's laid-out size. NATIVE graphics mode makes draw produce
        // real pixels in it.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File(path);
        // The target directory must already exist, because FileOutputStream does not create parent
        // folders.
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        // A line is printed for any visible view with an id unless it is a plain container.
        // AdapterViews count as leaves: they are printed with their selected item and not walked
        // into.
        if (view.getId() != View.NO_ID && !(view instanceof ViewGroup && !(view instanceof AdapterView))) {
            StringBuilder line = new StringBuilder(view.getResources().getResourceEntryName(view.getId()))
                    .append(" (").append(view.getClass().getSimpleName()).append(')');
            if (view instanceof TextView) line.append(" \"").append(((TextView) view).getText()).append('"');
            if (view instanceof CompoundButton) line.append(((CompoundButton) view).isChecked() ? " on" : " off");
            if (view instanceof AdapterView) line.append(" \"").append(((AdapterView<?>) view).getSelectedItem()).append('"');
            if (view instanceof ProgressBar) line.append(" ").append(((ProgressBar) view).getProgress());
            if (!view.isEnabled()) line.append(" disabled");
            System.out.println("  " + line);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
