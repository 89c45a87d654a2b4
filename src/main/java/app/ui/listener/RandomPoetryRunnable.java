/*
 * Runnable that picks a random ghazal from the shared poetry list, hides the progress bar and
 * navigates to the book fragment with that ghazal's id and fixed options. After navigating, it
 * schedules a reset of the slide control one second later on the main thread.
 */
package app.ui.listener;

import android.view.View;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import androidx.navigation.fragment.NavHostFragment;

import com.quarivo.hafez.R;
import com.quarivo.hafez.view.fragment.FalFragment;
import com.ncorti.slidetoact.SlideToActView;

import app.evroro.model.Ghazal;
import app.store.PoetryHolder;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlin.ranges.RangesKt;
import kotlin.ranges.IntRange;

public final class RandomPoetryRunnable implements Runnable {
    public final ProgressBar progressBar;
    public final FalFragment fragment;
    public final SlideToActView slideView;
    @Override
    public final void run() {
        List<Ghazal> list = PoetryHolder.poetries;
        // The poetry list must be loaded before this runs; a null list throws an
        // uninitialised-property exception.
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("poetries");
            throw null;
        }
        // The range covers every valid index: with three ghazals it is 0..2. An empty list gives
        // an empty range, and random throws for it.
        int random = RangesKt.random(new IntRange(0, list.size() - 1), Random.Default);
        List<Ghazal> list2 = PoetryHolder.poetries;
        if (list2 != null) {
            Ghazal ghazal = list2.get(random);
            progressBar.setVisibility(View.GONE);
            Bundle args = new Bundle();
            // Only the id comes from the chosen ghazal; the remaining arguments are the same on
            // every run and are passed as given.
            args.putInt("param1", ghazal.ghazalId);
            args.putBoolean("param3", true);
            args.putBoolean("param4", false);
            args.putInt("param5", 5000);
            try {
                NavHostFragment.findNavController(fragment).navigate(R.id.action_falFragment_to_bookFragment, args, null);
                // The reset is posted only if navigate returns without throwing; if navigation
                // fails, the exception is dropped and the slider stays where it is.
                new Handler(Looper.getMainLooper()).postDelayed(new SlideToActResetRunnable(slideView), 1000L);
            } catch (Exception navigationError) {}
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("poetries");
            throw null;
        }
    }

    public RandomPoetryRunnable(ProgressBar progressBar, FalFragment fragment, SlideToActView slideView) {
        this.progressBar = progressBar;
        this.fragment = fragment;
        this.slideView = slideView;
    }
}
