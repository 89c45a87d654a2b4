/*
 * Callback interface with a single no-argument, no-result method, onDone.
 */
package app.ui.listener;

public interface OnClosedCallback {
    void onDone();
}
