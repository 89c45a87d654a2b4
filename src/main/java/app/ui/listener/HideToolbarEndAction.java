package app.ui.listener;

/**
 * Shared Runnable instance whose run does nothing, for callers that require an action.
 */
public final class HideToolbarEndAction implements Runnable {
    public static final HideToolbarEndAction INSTANCE = new HideToolbarEndAction();

    @Override
    public final void run() {
        // Intentionally does nothing.
    }
}
