/*
 * Touch listener that feeds every event to a ScaleGestureDetector and logs a fixed message for
 * each, then returns false so the view still handles the touch itself.
 */
package app.ui.listener;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.text.util.StringUtils;

public final class ScaleTouchListener implements View.OnTouchListener {

    public final ScaleGestureDetector scaleDetector;

    public ScaleTouchListener(ScaleGestureDetector detector) {
        this.scaleDetector = detector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.scaleDetector.onTouchEvent(event);
        StringUtils.getLogger().e("sss");
        return false;
    }
}
