/*
 * Stateless touch listener shared through one instance; returning true stops the view's own touch
 * handling.
 */
package app.ui.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * A listener that consumes all touch events.
 */
public final class ConsumeTouchListener implements View.OnTouchListener {
    public static final ConsumeTouchListener instance = new ConsumeTouchListener();

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
