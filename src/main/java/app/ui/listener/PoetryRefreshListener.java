/*
 * Click listener that resets the selected span in two steps, updating the title after each, then
 * hands a built interpretation to onVerseSelected with true.
 */
package app.ui.listener;

import android.view.View;

import com.quarivo.hafez.view.fragment.PoetryFragment;

import app.evroro.model.Interpretation;

/**
 * Re-renders the poetry and shows its interpretation, if there is one.
 */
public final class PoetryRefreshListener implements View.OnClickListener {
    public final PoetryFragment fragment;

    public PoetryRefreshListener(PoetryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Nothing runs when getContext() returns null.
        if (this.fragment.getContext() != null) {
            // Clearing the span and invalidating the text view before setting the empty span
            // forces a redraw without the old selection.
            this.fragment.setSelectedSpan(null);
            this.fragment.updateTitle();
            this.fragment.getTextView().invalidate();
            this.fragment.setSelectedSpan(this.fragment.getEmptySpan());
            this.fragment.updateTitle();
            Interpretation interpretation = this.fragment.getPoetry().buildInterpretation();
            // buildInterpretation can return null, and then no verse is selected.
            if (interpretation != null) {
                this.fragment.onVerseSelected(interpretation, true);
            }
        }
    }
}
