/*
 * Ties the fragment's slider to page navigation: touch start refreshes the page label, and release
 * jumps to the slider's page and hides the page-info container.
 */
package app.ui.listener;

import android.view.View;

import com.quarivo.hafez.view.fragment.BookFragment;
import com.google.android.material.slider.Slider;

public final class PageSliderListener implements Slider.OnSliderTouchListener {
    public final BookFragment fragment;

    public PageSliderListener(BookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStartTrackingTouch(Slider touchedSlider) {
        this.fragment.updatePageLabel();
    }

    @Override
    public void onStopTrackingTouch(Slider touchedSlider) {
        Slider slider = this.fragment.slider;
        // The cast truncates the float value, so 3.7 goes to page 3.
        this.fragment.goToPage((int) slider.getValue(), true, null);
        // Zero alpha plus GONE hides the container and frees its layout space.
        this.fragment.pageInfoViewContainer.setAlpha(0.0f);
        this.fragment.pageInfoViewContainer.setVisibility(View.GONE);
    }
}
