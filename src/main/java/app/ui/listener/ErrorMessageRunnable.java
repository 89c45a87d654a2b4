/*
 * Runnable that shows a purchase error in the dialog, using the message of the error's cause
 * first, then the error's own message, then an empty string.
 */
package app.ui.listener;

public final class ErrorMessageRunnable implements Runnable {
    public final PurchaseDialogFragment fragment;
    public final Error error;
    @Override
    public final void run() {
        Throwable throwable = error.getCause();
        // An error whose cause says "timeout" shows "timeout", even if the error has its own
        // message.
        String errorMessage = throwable == null ? null : throwable.getLocalizedMessage();
        if (errorMessage == null) {
            errorMessage = error.getLocalizedMessage();
        }
        PurchaseDialogFragment.showError(this.fragment, errorMessage == null ? "" : errorMessage);
    }

    public ErrorMessageRunnable(PurchaseDialogFragment fragment, Error error) {
        this.fragment = fragment;
        this.error = error;
    }
}
