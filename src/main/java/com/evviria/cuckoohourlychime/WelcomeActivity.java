/*
 * Shows the welcome screen and closes it when OK is pressed. The title switches to a
 * troubleshooting message when the activity is started with the extra "Trouble" set to "Trouble".
 * On Android 6.0 and later it also shows the battery optimization note. A banner ad is loaded as
 * well.
 */
package com.evviria.cuckoohourlychime;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class WelcomeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Extras are read only on first creation, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
            }
            else {
                String trouble= extras.getString("Trouble");
                // The match ignores case, and a missing extra leaves the default title.
                if(trouble !=null && trouble.equalsIgnoreCase("Trouble")) {
                    ((TextView)findViewById(R.id.txtWelcomeTitle)).setText(R.string.having_issue);
                }
            }
        }


        try {
            // Android 6.0 (M) is the first release with battery optimization, so the note is
            // hidden on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                TextView tvDisableBatteryOpt = findViewById(R.id.tvDisableBatteryOpt);
                tvDisableBatteryOpt.setVisibility(View.VISIBLE);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // Ad setup errors are caught and logged, so the rest of the screen still loads and the OK
        // button still works.
        try {
            MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        Button btnOK = findViewById(R.id.btnWelcomeOk);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
