/*
 * Welcome screen shown on first launch. It marks the first launch as done as soon as it is
 * created, then opens the main activity when the start button is tapped.
 */
package com.tellelia.facebookdownloader.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tellelia.facebookdownloader.GlobalClass;
import com.tellelia.facebookdownloader.R;
import com.tellelia.facebookdownloader.core.ActivityBase;

public class StartActivity extends ActivityBase {


    Button startButton;

    // Starts the main activity in a fresh task
    private void launchMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // These flags clear the existing task, so the main activity becomes its only activity and
        // back does not return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalClass.setFirstLaunchDone();
        setContentView(R.layout.activity_start);

        startButton = (Button) findViewById(R.id.main_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMainActivity();
            }
        });
    }
}
