/*
 * Takes the definition waiting in the static App.repository and clears it. It then shows the
 * definition in the fragment only if one was waiting and the fragment is still added.
 */
package app.evroro.core.view.fragment;

import com.quarivo.hafez.App;
import com.quarivo.hafez.view.fragment.PoetryFragment;

import app.evroro.model.Interpretation;

/**
 * Posted once the poem is laid out when it was opened for a definition chosen elsewhere
 * (App.repository, e.g. from the search results). By then the text has been scrolled to the
 * search match, so the panel is shown again against the selected star's new position. The
 * pending definition is used up here, so later renders highlight and select as usual.
 */
public final class ShowDefinitionTask implements Runnable {
    public final PoetryFragment fragment;

    public ShowDefinitionTask(PoetryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Interpretation definition = App.repository;
        // Cleared before the check, so the definition is consumed even when nothing is shown, and
        // a later post cannot show it again.
        App.repository = null;
        // The poem may have been left within the delay.
        if (definition != null && this.fragment.isAdded()) {
            this.fragment.showDefinition(definition);
        }
    }
}
