package app.ui.listener;

import com.quarivo.hafez.view.fragment.PoetryFragment;

/**
 * Runnable wrapper so the fragment's reload can be posted to run later.
 */
public final class PoetryReloadTask implements Runnable {
    public final PoetryFragment fragment;

    public PoetryReloadTask(PoetryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.updateTitle();
    }
}
