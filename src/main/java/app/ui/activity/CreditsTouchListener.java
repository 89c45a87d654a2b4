package app.ui.activity;

import android.view.MotionEvent;
import android.view.View;

import com.quarivo.hafez.view.activity.CreditsActivity;

/**
 * Stops the credits auto-scroll once the user drags the page.
 */
public final class CreditsTouchListener implements View.OnTouchListener {

    public final CreditsActivity activity;

    public CreditsTouchListener(CreditsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Stop the automatic scrolling as soon as the user drags the page
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            this.activity.timer.cancel();
        }
        // Returning false leaves the event unconsumed, so the page still scrolls under the finger.
        return false;
    }
}
