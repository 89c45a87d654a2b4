/*
 * Captures the fragment at construction; when the posted task runs, it calls updateTitle on that
 * same instance.
 */
package app.ui.listener;

import com.quarivo.hafez.view.fragment.PoetryFragment;

/**
 * Runnable wrapper so the fragment's title update can be posted to run later.
 */
public final class UpdateTitleTask implements Runnable {
    public final PoetryFragment fragment;

    public UpdateTitleTask(PoetryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.updateTitle();
    }
}
