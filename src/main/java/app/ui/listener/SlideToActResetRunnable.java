package app.ui.listener;

import com.ncorti.slidetoact.SlideToActView;

public final class SlideToActResetRunnable implements Runnable {
    public final SlideToActView slideView;
    @Override
    public final void run() {
        // Animates the slider back to its start; a slider that is not completed is left as it is.
        slideView.resetSlider();
    }

    public SlideToActResetRunnable(SlideToActView slideView) {
        this.slideView = slideView;
    }
}
