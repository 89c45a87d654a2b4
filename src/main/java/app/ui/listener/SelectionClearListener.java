/*
 * Click listener that hides the definition only when the poem's text view has no selection.
 */
package app.ui.listener;

import android.view.View;

import com.quarivo.hafez.view.fragment.PoetryFragment;

public final class SelectionClearListener implements View.OnClickListener {
    public final PoetryFragment fragment;

    public SelectionClearListener(PoetryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // TextView reports -1 for both ends when nothing is selected, so a click inside a
        // selection keeps the definition shown.
        if (this.fragment.getTextView().getSelectionStart() == -1
                && this.fragment.getTextView().getSelectionEnd() == -1) {
            this.fragment.hideDefinition();
        }
    }
}
