package app.ui.listener;

import com.quarivo.hafez.view.fragment.PoetryFragment;

/**
 * Runnable that invalidates the options menu of whatever requireActivity() returns, so the menu is rebuilt when
 * this runs.
 */
public final class MenuRefreshTask implements Runnable {

    public final PoetryFragment fragment;

    public MenuRefreshTask(PoetryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.requireActivity().invalidateOptionsMenu();
    }
}
