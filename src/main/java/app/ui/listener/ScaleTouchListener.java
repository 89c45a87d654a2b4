package app.ui.listener;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Feeds every touch to the scale detector but returns false, so the view still handles the event
 * as well.
 */
public final class ScaleTouchListener implements View.OnTouchListener {

    public final ScaleGestureDetector scaleDetector;

    public ScaleTouchListener(ScaleGestureDetector detector) {
        this.scaleDetector = detector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.scaleDetector.onTouchEvent(event);
        e.p.e0.b.m().c(6, null, "sss");
        return false;
    }
}
