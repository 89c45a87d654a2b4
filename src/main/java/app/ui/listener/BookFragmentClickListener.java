/*
 * Click listener bound at construction to one BookFragment; the view argument is unused, so it
 * behaves identically on any view it is attached to.
 */
package app.ui.listener;

import android.view.View;

import com.quarivo.hafez.view.fragment.BookFragment;

/**
 * Every click, whatever the view, goes to BookFragment.toggleOverlay.
 */
public final class BookFragmentClickListener implements View.OnClickListener {
    public final BookFragment fragment;

    public BookFragmentClickListener(BookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.toggleOverlay();
    }
}
