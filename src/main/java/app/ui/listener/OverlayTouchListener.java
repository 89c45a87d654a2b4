/*
 * Touch listener that hides the book fragment's overlay when a touch is lifted and always returns
 * false, so the view still receives and handles the event itself.
 */
package app.ui.listener;

import android.view.MotionEvent;
import android.view.View;

import com.quarivo.hafez.view.fragment.BookFragment;

public final class OverlayTouchListener implements View.OnTouchListener {
    public final BookFragment fragment;
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.fragment.hideOverlay();
        }
        return false;
    }

    public OverlayTouchListener(BookFragment fragment) {
        this.fragment = fragment;
    }
}
