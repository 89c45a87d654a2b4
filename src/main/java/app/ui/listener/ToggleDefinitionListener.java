package app.ui.listener;

import android.view.View;

import com.quarivo.hafez.view.fragment.PoetryFragment;

/**
 * A click on the poetry view toggles the definition layout.
 */
public final class PoetryClickListener implements View.OnClickListener {
    public final PoetryFragment fragment;
    @Override
    public final void onClick(View it) {
        this.fragment.toggleDefinitionLayout();
    }

    public PoetryClickListener(PoetryFragment fragment) {
        this.fragment = fragment;
    }
}
