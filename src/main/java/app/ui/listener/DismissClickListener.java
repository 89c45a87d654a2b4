/*
 * Holds the purchase dialog fragment and closes it on any click; the clicked view passed in is not
 * used.
 */
package app.ui.listener;

import android.view.View;

/**
 * Click handler that only dismisses the purchase dialog.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final PurchaseDialogFragment fragment;
    @Override
    public final void onClick(View it) {
        this.fragment.dismiss();
    }

    public DismissClickListener(PurchaseDialogFragment fragment) {
        this.fragment = fragment;
    }
}
