/*
 * Holds one process-wide mutable flag, isNavigatingBack, starting as false.
 */
package app.ui.listener;

public final class PoetryState {
    public static boolean isNavigatingBack = false;
}
