/*
 * Slider listener that refreshes the BookFragment's page label only for changes made by the user,
 * so programmatic value changes leave it alone; the value argument is not read.
 */
package app.ui.listener;

import com.quarivo.hafez.view.fragment.BookFragment;
import com.google.android.material.slider.Slider;

public final class SliderChangeListener implements Slider.OnChangeListener {

    public final BookFragment fragment;

    public SliderChangeListener(BookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        if (fromUser) {
            this.fragment.updatePageLabel();
        }
    }
}
