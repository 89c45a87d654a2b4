package app.ui.listener;

import android.view.MotionEvent;
import android.view.View;

import com.quarivo.hafez.view.fragment.PoetryFragment;

public final class PoetryTouchListener implements View.OnTouchListener {
    public final PoetryFragment fragment;

    public PoetryTouchListener(PoetryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.fragment.hideDefinition();
        // Every touch event, not just a tap, calls hideDefinition. Returning true keeps the view
        // from handling it.
        return true;
    }
}
