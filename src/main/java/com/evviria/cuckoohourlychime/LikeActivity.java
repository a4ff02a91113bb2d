/*
 * A single-button screen. Tapping the support button starts the pay activity and finishes this
 * one, so leaving pay does not come back here.
 */
package com.evviria.cuckoohourlychime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks the user to like the app, and opens the pay screen to support it.
 */
public class LikeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like);

        // The layout must contain btnLikeSupport; otherwise findViewById returns null and setting
        // the listener throws.
        Button btnSupport = findViewById(R.id.btnLikeSupport);
        btnSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), pay.class));
                finish();
            }
        });
    }
}
