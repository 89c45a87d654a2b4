/*
 * Each click raises the poem fragment's textScale by one step within its bounds and applies the
 * new size.
 */
package app.ui.listener;

import android.view.View;

import com.quarivo.hafez.view.fragment.PoetryFragment;

public final class ZoomInClickListener implements View.OnClickListener {
    public final PoetryFragment fragment;
    @Override
    public final void onClick(View it) {
        // Each click adds 0.1 and clamps the result to 1.0..1.5. For example, 1.45 becomes 1.5 and
        // 0.8 becomes 1.0.
        this.fragment.textScale = this.fragment.textScale + 0.1f;
        this.fragment.textScale = Math.min(1.5f, Math.max(1.0f, this.fragment.textScale));
        // The clamped value is stored first, so applyTextSize reads the final scale, and the
        // fragment's current expanded state is passed along with it.
        this.fragment.applyTextSize(this.fragment.isDefinitionExpanded());
    }

    public ZoomInClickListener(PoetryFragment fragment) {
        this.fragment = fragment;
    }
}
