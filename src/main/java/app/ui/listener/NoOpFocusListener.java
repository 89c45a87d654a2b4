package app.ui.listener;

import android.view.View;

/**
 * Shared focus change listener that does nothing, for views that need a listener set.
 */
public final class NoOpFocusListener implements View.OnFocusChangeListener {
    public static final NoOpFocusListener INSTANCE = new NoOpFocusListener();

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
    }
}
