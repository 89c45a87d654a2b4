/*
 * Checks BookFragment as the first page of MainActivity: the opening ghazal and page numbering,
 * the page slider, and the intents started by the cover's bar. The current BookFragment is found
 * through the NavHostFragment's primary navigation fragment, so it is looked up again after each
 * navigation. idle() advances the main looper by 600 ms, so delayed posts, not only those due now,
 * run before any assertion.
 */
package com.quarivo.hafez.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.slider.Slider;
import com.quarivo.hafez.R;
import com.quarivo.hafez.view.activity.CreditsActivity;
import com.quarivo.hafez.view.activity.MainActivity;

import app.store.PoetryHolder;
import app.text.util.StringUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BookFragmentTest {
    private MainActivity activity;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private BookFragment currentBook() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_fragment);
        // The primary navigation fragment is the one the nav host is showing; the cast fails if
        // that is not a book.
        return (BookFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Starts the app's main screen, whose first page is the book with its cover. */
    private BookFragment openBook() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return currentBook();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The touch lands at the given x on the view's vertical middle, and the event is recycled
        // once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void opensTheBookAtTheGivenGhazal() {
        openBook();
        Bundle args = new Bundle();
        args.putInt("param1", 4);
        args.putBoolean("param4", false);
        args.putInt("param5", 2000);
        activity.navController.navigate(R.id.bookFragment, args);
        idle();

        BookFragment book = currentBook();
        // Without a cover, page k shows poetries[k-1]. If ghazal 4 sits at index 3, the pager
        // shows item 3, the page number is 4 and the slider reads 4.
        int index = PoetryHolder.poetries.indexOf(PoetryHolder.getPoetry(4));
        // No cover here: the ghazals start at page 1.
        assertEquals(PoetryHolder.poetries.size(), book.pages.size());
        assertEquals(index, book.viewPager.getCurrentItem());
        PoetryFragment page = (PoetryFragment) book.getCurrentFragment();
        assertEquals(4, page.getPoetry().ghazalId);
        assertEquals(index + 1, book.getCurrentPageNumber());
        assertEquals(index + 1, book.slider.getValue(), 0f);
    }

    @Test
    public void draggingTheSliderToPageThreeShowsThatPage() {
        BookFragment book = openBook();
        // The cover is page 1, so page 3 is the second ghazal.
        book.getCurrentFragment().requireView().performClick();
        idle();
        assertEquals(View.VISIBLE, book.overlayView.getVisibility());

        Slider slider = book.slider;
        assertEquals(1f, slider.getValueFrom(), 0f);
        // Six ghazals plus the cover give a slider from 1 to 7.
        assertEquals(PoetryHolder.poetries.size() + 1, slider.getValueTo(), 0f);
        boolean rtl = slider.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // x is a third of the way from the slider's start; in right-to-left layout the start is on
        // the right, so that is two thirds from the left. A third of a 1..7 track is about 1 + 6/3
        // = 3.
        float x = slider.getWidth() * (rtl ? 2f / 3f : 1f / 3f);
        touch(slider, MotionEvent.ACTION_DOWN, x);
        touch(slider, MotionEvent.ACTION_MOVE, x);
        // While the thumb moves, the info box names the page under it: page 3 is poetries[1],
        // because the cover takes page 1.
        assertEquals(View.VISIBLE, book.pageInfoViewContainer.getVisibility());
        assertEquals(PoetryHolder.poetries.get(1).title, book.pageNameLabel.getText().toString());
        touch(slider, MotionEvent.ACTION_UP, x);
        idle();

        assertEquals(View.GONE, book.pageInfoViewContainer.getVisibility());
        // After the release the info box hides and the pager moves to item 2, counted from 0 with
        // the cover at 0.
        assertEquals(2, book.viewPager.getCurrentItem());
        PoetryFragment page = (PoetryFragment) book.getCurrentFragment();
        assertEquals(PoetryHolder.poetries.get(1).ghazalId, page.getPoetry().ghazalId);
        assertEquals(3f, slider.getValue(), 0f);
    }

    @Test
    public void coverBarButtonsStartTheirIntents() {
        BookFragment book = openBook();
        assertTrue(book.getCurrentFragment() instanceof CoverFragment);
        // Each getNextStartedActivity call takes the oldest started intent, so every click's
        // intent is checked in turn; the final null shows no click started a second one.
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.infoBarButton).performClick();
        Intent credits = shadow.getNextStartedActivity();
        assertEquals(CreditsActivity.class.getName(), credits.getComponent().getClassName());

        activity.findViewById(R.id.emailBarButton).performClick();
        Intent email = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        Intent send = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The selector is a SENDTO intent with a mailto URI, so only apps that handle mailto are
        // offered the send.
        assertEquals(Intent.ACTION_SENDTO, send.getSelector().getAction());
        assertEquals("mailto", send.getSelector().getData().getScheme());

        activity.findViewById(R.id.shareBarButton).performClick();
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith(StringUtils.getAppString(R.string.CoverView_ShareText)));

        activity.findViewById(R.id.rateBarButton).performClick();
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.quarivo.hafez", rate.getDataString());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void rateOpensTheWebPageWithoutAStoreApp() {
        openBook();
        // With activity checking on, an intent that nothing resolves fails to start. Only the web
        // address is given a resolving activity here, so the rate button must fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.quarivo.hafez"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);

        activity.findViewById(R.id.rateBarButton).performClick();
        Intent started = null;
        // Every intent started is drained and the last one kept, so the assertion holds whatever
        // was tried before the web page.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started = next;
        }
        assertEquals(web.getDataString(), started.getDataString());
    }
}
