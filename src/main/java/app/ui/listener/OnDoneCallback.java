/*
 * Callback interface whose single onDone method takes no arguments and returns nothing.
 */
package app.ui.listener;

public interface OnDoneCallback {
    void onDone();
}
