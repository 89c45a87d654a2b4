/*
 * Runnable that gives focus to a search view only if the view is present and its query is empty,
 * so a field that already holds text is left alone.
 */
package app.ui.listener;

import androidx.appcompat.widget.SearchView;

public final class DelayedFocusRunnable implements Runnable {
    public final SearchView searchView;
    @Override
    public final void run() {
        SearchView view = searchView;
        // A null view gives a null query, and the view check below then skips the focus request.
        CharSequence query = view == null ? null : view.getQuery();
        // Focus the search field only while it is still empty
        if ((query == null || query.length() == 0) && view != null) {
            view.requestFocus();
        }
    }

    public DelayedFocusRunnable(SearchView searchView) {
        this.searchView = searchView;
    }
}
