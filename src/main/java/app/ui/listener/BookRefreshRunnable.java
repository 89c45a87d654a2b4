/*
 * Runnable that, when run, asks the held book fragment to refresh its child fragments; it keeps no
 * other state.
 */
package app.ui.listener;

import com.quarivo.hafez.view.fragment.BookFragment;

public final class BookRefreshRunnable implements Runnable {
    public final BookFragment fragment;
    @Override
    public final void run() {
        this.fragment.refreshChildFragments();
    }

    public BookRefreshRunnable(BookFragment fragment) {
        this.fragment = fragment;
    }
}
