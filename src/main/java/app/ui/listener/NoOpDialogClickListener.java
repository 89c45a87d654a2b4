package app.ui.listener;

import android.content.DialogInterface;

/**
 * Shared dialog click listener that ignores which button was pressed and does nothing.
 */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    public static final NoOpDialogClickListener INSTANCE = new NoOpDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
