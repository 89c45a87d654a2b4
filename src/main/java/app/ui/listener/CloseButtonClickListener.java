/*
 * Click listener that closes the interpretation screen by sending a back press to the fragment's
 * activity, so it leaves the same way the system back button would.
 */
package app.ui.listener;

import android.view.View;

import com.quarivo.hafez.view.fragment.InterpretationFragment;

public final class CloseButtonClickListener implements View.OnClickListener {
    public final InterpretationFragment fragment;
    @Override
    public final void onClick(View it) {
        this.fragment.requireActivity().onBackPressed();
    }

    public CloseButtonClickListener(InterpretationFragment fragment) {
        this.fragment = fragment;
    }
}
