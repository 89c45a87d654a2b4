/*
 * Holds the dialog fragment so its dismissal can be posted to a Handler and run after the poster
 * has returned.
 */
package app.ui.listener;

/**
 * Posted runnable that only dismisses the purchase dialog.
 */
public final class DismissRunnable implements Runnable {
    public final PurchaseDialogFragment fragment;
    @Override
    public final void run() {
        this.fragment.dismiss();
    }

    public DismissRunnable(PurchaseDialogFragment fragment) {
        this.fragment = fragment;
    }
}
