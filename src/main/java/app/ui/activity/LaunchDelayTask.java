/*
 * Runnable that measures how long has passed since launchTime, then posts a LaunchIntentTask on
 * the main looper after whatever remains of the activity's delayMillis.
 */
package app.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quarivo.hafez.view.activity.LaunchActivity;

import java.util.Date;

public final class LaunchDelayTask implements Runnable {

    public final Date launchTime;
    public final LaunchActivity activity;
    public final Intent intent;

    public LaunchDelayTask(Date launchTime, LaunchActivity activity, Intent intent) {
        this.launchTime = launchTime;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // Keep the launch screen visible for at least the minimum duration
        long elapsed = new Date().getTime() - this.launchTime.getTime();
        // The delay is clamped at zero so a slow start posts at once; delayMillis 1500 with 400
        // elapsed waits 1100 ms, and with 2000 elapsed it waits 0.
        long delay = Math.max(this.activity.delayMillis - elapsed, 0L);
        new Handler(Looper.getMainLooper()).postDelayed(new LaunchIntentTask(this.activity, this.intent), delay);
    }
}
