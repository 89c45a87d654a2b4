/*
 * The view is fixed at construction, and the holder adds no behaviour of its own.
 */
package app.text.search;

import android.view.View;

/**
 * Holds the view that InvalidateRunnable redraws.
 */
public class PoemSearchHost {

    public final View view;

    public PoemSearchHost(View view) {
        this.view = view;
    }
}
