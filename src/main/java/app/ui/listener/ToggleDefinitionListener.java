/*
 * Holds the poem fragment and calls toggleDefinitionLayout on any click, whichever view was
 * clicked. What toggling does is up to the fragment.
 */
package app.ui.listener;

import android.view.View;

import com.quarivo.hafez.view.fragment.PoetryFragment;

/**
 * A click on the toggle button switches the definition layout.
 */
public final class ToggleDefinitionListener implements View.OnClickListener {
    public final PoetryFragment fragment;
    @Override
    public final void onClick(View it) {
        this.fragment.toggleDefinitionLayout();
    }

    public ToggleDefinitionListener(PoetryFragment fragment) {
        this.fragment = fragment;
    }
}
