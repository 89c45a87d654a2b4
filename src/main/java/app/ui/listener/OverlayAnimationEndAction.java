/*
 * Runnable that finishes an overlay show or hide by making the fragment's overlay view visible or
 * gone, according to the flag given at construction.
 */
package app.ui.listener;

import android.view.View;

import com.quarivo.hafez.view.fragment.BookFragment;

import kotlin.jvm.internal.Intrinsics;

public final class OverlayAnimationEndAction implements Runnable {
    public final boolean overlayVisible;
    public final BookFragment fragment;
    @Override
    public final void run() {
        View view;
        if (this.overlayVisible) {
            view = this.fragment.overlayView;
            if (view == null) {
                // The overlay view is a late-initialised field; if it is still null, the helper
                // throws an uninitialised-property exception, so the throw after it is never
                // reached.
                Intrinsics.throwUninitializedPropertyAccessException("overlayView");
                throw null;
            }
        } else {
            view = this.fragment.overlayView;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("overlayView");
                throw null;
            }
        }
        // Gone rather than invisible also gives up the overlay's layout space.
        view.setVisibility(this.overlayVisible ? View.VISIBLE : View.GONE);
    }

    public OverlayAnimationEndAction(boolean overlayVisible, BookFragment fragment) {
        this.overlayVisible = overlayVisible;
        this.fragment = fragment;
    }
}
