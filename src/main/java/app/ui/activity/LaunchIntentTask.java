/*
 * Runnable that starts the given intent from the launch activity, finishes that activity, then
 * passes 0, 0 to overridePendingTransition so that switch has no animation.
 */
package app.ui.activity;

import android.content.Intent;

import com.quarivo.hafez.view.activity.LaunchActivity;

public final class LaunchIntentTask implements Runnable {

    public final LaunchActivity activity;
    public final Intent intent;

    public LaunchIntentTask(LaunchActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        this.activity.startActivity(this.intent);
        this.activity.finish();
        this.activity.overridePendingTransition(0, 0);
    }
}
