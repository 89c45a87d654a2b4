/*
 * Click listener that lowers the PoetryFragment's textScale by 0.1 and reapplies the text size,
 * passing whether the definition is expanded.
 */
package app.ui.listener;

import android.view.View;

import com.quarivo.hafez.view.fragment.PoetryFragment;

public final class ZoomOutClickListener implements View.OnClickListener {

    public final PoetryFragment fragment;

    public ZoomOutClickListener(PoetryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Shrink the text by one step, kept between 1.0 and 1.5
        this.fragment.textScale -= 0.1F;
        this.fragment.textScale = Math.max(1.0F, this.fragment.textScale);
        // For example, 1.05 becomes 0.95 and is raised to 1.0, while 1.5 becomes 1.4; the min also
        // caps any scale above 1.5.
        this.fragment.textScale = Math.min(1.5F, this.fragment.textScale);
        this.fragment.applyTextSize(this.fragment.isDefinitionExpanded());
    }
}
