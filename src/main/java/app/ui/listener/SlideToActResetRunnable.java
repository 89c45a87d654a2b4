package app.ui.listener;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;

import com.ncorti.slidetoact.SlideToActView;

public final class SlideToActResetRunnable implements Runnable {
    public final SlideToActView slideView;
    @Override
    public final void run() {
        SlideToActView slideView = this.slideView;
        // Animates the slider back to its start; a slider that is not completed is left as it is.
        slideView.resetSlider();
    }

    public SlideToActResetRunnable(SlideToActView slideView) {
        this.slideView = slideView;
    }
}
