/*
 * Splash screen that prepares an intent for MainActivity, notes the time, and waits for its layout
 * to be drawn before handing off to LaunchActivityLayoutListener, which starts the delayed move
 * on.
 */
package com.quarivo.hafez.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarivo.hafez.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

public final class LaunchActivity extends AppCompatActivity {
    public final int delayMillis = 1500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        final Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the task is brought to the
        // front and receives this intent, and the activities above it are cleared, instead of a
        // new copy being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Passes on the action this activity was launched with, so MainActivity sees how the app
        // was opened.
        intent.setAction(this.getIntent().getAction());

        // Time taken before the first layout; it goes to the listener together with the activity
        // and intent.
        final Date dateBeforeLayout = new Date();
        View view = this.findViewById(R.id.view);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new LaunchActivityLayoutListener(view, dateBeforeLayout, this, intent));
    }
}
