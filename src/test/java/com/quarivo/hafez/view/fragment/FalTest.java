/*
 * Checks the fal tab's slide-to-act flow as one timed sequence on the main looper's virtual clock.
 * Completing the slider shows a progress bar while the fal tab stays current. A second later
 * navigation lands on the fal book destination: a locked book with no cover page, showing a random
 * ghazal on its current page. Later still, the slider returns to its start.
 */
package com.quarivo.hafez.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ncorti.slidetoact.SlideToActView;
import com.quarivo.hafez.R;
import com.quarivo.hafez.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.store.PoetryHolder;

/** Issue 10: completing the fal slide opens a random ghazal in the book in fal mode. */
@RunWith(RobolectricTestRunner.class)
public class FalTest {

    @Test
    public void slideOpensRandomGhazalInFalModeThenResets() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.falFragment);
        shadowOf(Looper.getMainLooper()).idle();
        View progressBar = activity.findViewById(R.id.progressBar);
        SlideToActView slide = activity.findViewById(R.id.slide);
        assertEquals(View.GONE, progressBar.getVisibility());

        // The progress bar shows once the slide's completion animation has ended.
        slide.completeSlider();
        // Polls in 100 ms steps for up to five seconds, stopping as soon as the bar shows, because
        // the animation's length is not fixed here.
        for (int i = 0; i < 50 && progressBar.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(slide.isCompleted());
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        // Nothing has navigated yet; the fal tab is still the destination.
        assertEquals(R.id.falFragment, activity.navController.getCurrentDestination().getId());

        // A second later the ghazal opens, locked, without the cover page, inside the fal tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, progressBar.getVisibility());
        assertEquals(R.id.bookFragmentForFal, activity.navController.getCurrentDestination().getId());
        // The book opens nested in the fal tab, so the bottom bar still marks that tab.
        assertEquals(R.id.falFragment, ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).getSelectedItemId());
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_fragment);
        BookFragment book = (BookFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(book.isLocked);
        assertFalse(book.showIntroPage);
        assertEquals(5000, book.pageIdOffset);
        // The ghazal is random, so only its membership in the loaded poetry list can be checked.
        assertTrue(PoetryHolder.poetries.contains(book.currentPoetry));
        Fragment page = book.getCurrentFragment();
        assertTrue(page instanceof PoetryFragment);
        // The page on screen must show the same ghazal the book reports as current.
        assertEquals(book.currentPoetry.ghazalId, ((PoetryFragment) page).getPoetry().ghazalId);

        // A second later the slider is back at its start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(slide.isCompleted());
    }
}
