package app.ui.listener;

import com.quarivo.hafez.view.fragment.BookFragment;

public final class SliderChangeListener implements f.e.a.b.a0.a {

    public final BookFragment fragment;

    public SliderChangeListener(BookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(Object slider, float value, boolean fromUser) {
        // Only changes made by the user reach the fragment; values set in code are ignored.
        if (fromUser) {
            this.fragment.onSliderChangedByUser();
        }
    }
}
