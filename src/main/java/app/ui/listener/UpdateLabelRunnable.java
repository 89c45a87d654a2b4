/*
 * Runnable that reads the current value of the book fragment's slider; it throws an
 * uninitialised-property exception if the slider field is still null.
 */
package app.ui.listener;

import com.quarivo.hafez.view.fragment.BookFragment;
import com.google.android.material.slider.Slider;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateLabelRunnable implements Runnable {
    public final BookFragment fragment;
    @Override
    public final void run() {
        Slider slider = this.fragment.slider;
        if (slider == null) {
            Intrinsics.throwUninitializedPropertyAccessException("slider");
            throw null;
        }
        slider.getValue();
    }

    public UpdateLabelRunnable(BookFragment fragment) {
        this.fragment = fragment;
    }
}
