/*
 * RecyclerView touch listener that clears search focus whenever the list is pressed or dragged.
 * Once a drag has moved more than ten pixels vertically from where it started, it also stops the
 * parent from intercepting the gesture. The start position is kept in a shared float ref: the down
 * event writes it and move events read it.
 */
package app.ui.listener;

import android.view.MotionEvent;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.hafez.view.fragment.SearchFragment;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ScrollTracker implements RecyclerView.OnItemTouchListener {
    public final Ref.FloatRef startY;
    public final SearchFragment fragment;
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        Intrinsics.checkNotNullParameter(rv, "rv");
        Intrinsics.checkNotNullParameter(e, "e");
        int action = e.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_MOVE) {
                SearchView searchView = fragment.searchView;
                if (searchView != null) {
                    searchView.clearFocus();
                }
                // Keep the gesture in the list once it has moved far enough vertically
                if (Math.abs(e.getY() - startY.element) > 10.0F) {
                    // A press at y=100 followed by a move to y=112 gives 12 > 10, so the parent is
                    // told; a move to y=105 is not enough.
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        } else {
            startY.element = e.getY();
            SearchView searchView = fragment.searchView;
            if (searchView != null) {
                searchView.clearFocus();
            }
        }
        // Returning false never claims the gesture, so the list scrolls normally and onTouchEvent
        // below is not called for it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        Intrinsics.checkNotNullParameter(rv, "rv");
        Intrinsics.checkNotNullParameter(e, "e");
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public ScrollTracker(Ref.FloatRef startY, SearchFragment fragment) {
        this.startY = startY;
        this.fragment = fragment;
    }
}
