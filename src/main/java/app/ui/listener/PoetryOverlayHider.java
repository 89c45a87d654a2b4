/*
 * Runnable that hides the poetry fragment's definition view and resets its alpha to full, so the
 * view is opaque the next time it is shown.
 */
package app.ui.listener;

import android.view.View;
import com.quarivo.hafez.view.fragment.PoetryFragment;

public final class PoetryOverlayHider implements Runnable {
    public final PoetryFragment fragment;
    @Override
    public final void run() {
        this.fragment.getDefinitionView().setVisibility(View.GONE);
        this.fragment.getDefinitionView().setAlpha(1.0F);
    }

    public PoetryOverlayHider(PoetryFragment fragment) {
        this.fragment = fragment;
    }
}
