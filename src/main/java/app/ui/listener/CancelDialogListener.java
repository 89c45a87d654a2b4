/*
 * Dialog button listener that cancels the dialog it was pressed in, whatever the button; it holds
 * no state, so its static instance can be shared.
 */
package app.ui.listener;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {

    public static final CancelDialogListener instance = new CancelDialogListener();

    public CancelDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
