/*
 * One-shot layout listener for the splash screen: on the first global layout it unregisters itself
 * and, 100 ms later, runs a LaunchDelayTask on the main thread with the saved start time, the
 * activity and the MainActivity intent.
 */
package com.quarivo.hafez.view.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import app.ui.activity.LaunchDelayTask;

import java.util.Date;

public final class LaunchActivityLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final Date date;
    public final LaunchActivity activity;
    public final Intent intent;

    public LaunchActivityLayoutListener(View view, Date date, LaunchActivity activity, Intent intent) {
        this.view = view;
        this.date = date;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener first keeps later layout passes from posting the task again.
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // A handler on the main looper makes the task run on the UI thread whichever thread this
        // callback runs on.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new LaunchDelayTask(date, activity, intent), 100L);
    }
}
