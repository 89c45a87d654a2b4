/*
 * Captures the fragment and a pixel distance so the scroll can be posted and run later.
 */
package app.evroro.core.view.fragment;

import com.quarivo.hafez.view.fragment.PoetryFragment;

/**
 * Posted after the definition panel is docked at the top and the text's parent got a bottom
 * padding of the panel's height: scrolls the poem by that height, which the padding makes
 * possible even for the last verses.
 */
public final class ScrollToDefinitionTask implements Runnable {
    public final PoetryFragment fragment;
    public final int distance;

    public ScrollToDefinitionTask(PoetryFragment fragment, int distance) {
        this.fragment = fragment;
        this.distance = distance;
    }

    @Override
    public final void run() {
        // smoothScrollBy is relative and animated, so the poem moves distance px further from
        // wherever it sits when the task runs.
        this.fragment.getScrollView().smoothScrollBy(0, this.distance);
    }
}
