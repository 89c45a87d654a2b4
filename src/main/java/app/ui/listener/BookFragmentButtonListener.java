/*
 * Click listener bound to one BookFragment; because the clicked view is never read, one instance
 * can be set on several views and each reaches the same fragment.
 */
package app.ui.listener;

import android.view.View;

import com.quarivo.hafez.view.fragment.BookFragment;

/**
 * Forwards every click, whatever the view, to BookFragment.toggleOverlay.
 */
public final class BookFragmentButtonListener implements View.OnClickListener {

    public final BookFragment fragment;

    public BookFragmentButtonListener(BookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.toggleOverlay();
    }
}
