/*
 * Click listener that hides the book fragment's overlay on any click of the view it is set on,
 * leaving all the work to the fragment.
 */
package app.ui.listener;

import android.view.View;

import com.quarivo.hafez.view.fragment.BookFragment;

public final class OverlayBackgroundClickListener implements View.OnClickListener {
    public final BookFragment fragment;
    @Override
    public final void onClick(View it) {
        this.fragment.hideOverlay();
    }

    public OverlayBackgroundClickListener(BookFragment fragment) {
        this.fragment = fragment;
    }
}
