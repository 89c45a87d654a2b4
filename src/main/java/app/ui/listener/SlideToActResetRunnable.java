package app.ui.listener;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;

import com.ncorti.slidetoact.SlideToActView;

import app.slider.SlideResetAnimatorListener;
import unnamed.SlideAnimatorUpdateListener;

public final class SlideToActResetRunnable implements Runnable {
    public final SlideToActView slideView;
    @Override
    public final void run() {
        SlideToActView slideView = this.slideView;
        // W is cleared before animating, so posting this again while W is false does nothing.
        if (slideView.W) {
            slideView.W = false;
            AnimatorSet set = new AnimatorSet();
            ValueAnimator centerAnimator = ValueAnimator.ofInt(slideView.I, slideView.j / 2);
            centerAnimator.addUpdateListener(new SlideAnimatorUpdateListener(0, slideView));
            ValueAnimator shrinkAnimator = ValueAnimator.ofInt(slideView.k, 0);
            shrinkAnimator.addUpdateListener(new SlideAnimatorUpdateListener(1, slideView));
            ValueAnimator resetAnimator = ValueAnimator.ofInt(slideView.y, 0);
            resetAnimator.addUpdateListener(new SlideAnimatorUpdateListener(2, slideView));
            ValueAnimator marginAnimator = ValueAnimator.ofInt(slideView.m, slideView.n);
            marginAnimator.addUpdateListener(new SlideAnimatorUpdateListener(3, slideView));
            marginAnimator.setInterpolator(new AnticipateOvershootInterpolator(2.0F));
            ValueAnimator restoreAnimator = ValueAnimator.ofInt(slideView.G, slideView.F);
            restoreAnimator.addUpdateListener(new SlideAnimatorUpdateListener(4, slideView));
            marginAnimator.setInterpolator(new OvershootInterpolator(2.0F));
            // With d0 false only resetAnimator plays; the other four animators are built but never
            // started.
            if (slideView.d0) {
                set.playSequentially(centerAnimator, shrinkAnimator, resetAnimator, marginAnimator, restoreAnimator);
            } else {
                set.playSequentially(resetAnimator);
            }
            // AnimatorSet.setDuration gives each child duration t, so the five-step sequence runs
            // about five times t.
            set.setDuration(slideView.t);
            set.addListener(new SlideResetAnimatorListener(slideView));
            set.start();
        }
    }

    public SlideToActResetRunnable(SlideToActView slideView) {
        this.slideView = slideView;
    }
}
