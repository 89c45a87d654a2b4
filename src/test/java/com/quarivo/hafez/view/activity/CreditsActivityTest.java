/*
 * Checks CreditsActivity with a WebView shadow that reports a page height chosen by each test. The
 * static roomBelow is set before the activity is built, and the shadow reads it whenever the
 * content height is asked for. The tests check that the page is the credits asset loaded as HTML
 * and that an automatic scroll advances in real time. The scroll stops on a drag or at the end of
 * the page. Up finishes the activity. waitFor sleeps on the wall clock and then drains the main
 * looper, because the scroll is driven by a timer rather than by looper time.
 */
package com.quarivo.hafez.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreditsActivityTest.RenderedWebView.class)
public class CreditsActivityTest {

    /**
     * Robolectric's WebView renders nothing; this one reports a laid-out page that reaches
     * roomBelow pixels beyond the bottom of the view (its height is in CSS pixels).
     */
    @Implements(WebView.class)
    public static class RenderedWebView extends ShadowWebView {
        /**
         * Static because Robolectric creates the shadow itself; open() sets it before the activity
         * and its WebView exist.
         */
        static int roomBelow;
        @RealObject
        WebView real;

        @Implementation
        protected int getContentHeight() {
            float density = real.getResources().getDisplayMetrics().density;
            // The content height is the view height plus roomBelow, converted to CSS pixels and
            // rounded up. For example, with a height of 800, density 2 and roomBelow 3, ceil(803 /
            // 2) = 402 CSS pixels, which is 804 device pixels and 4 beyond the view.
            return (int) Math.ceil((real.getHeight() + roomBelow) / density);
        }
    }

    private ActivityController<CreditsActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // Pauses whatever activity this test opened; a test that failed before open() leaves
            // the controller null.
            controller.pause();
        }
    }

    private CreditsActivity open(int roomBelow) {
        RenderedWebView.roomBelow = roomBelow;
        controller = Robolectric.buildActivity(CreditsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Lets the scroll timer run for the given time, then runs what it posted. */
    private static void waitFor(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheCreditsAndScrollsUntilADrag() throws Exception {
        // A room of 100000 pixels keeps the end of the page out of reach during these waits, so
        // only the drag can stop the scroll.
        CreditsActivity activity = open(100000);
        ShadowWebView.LoadDataWithBaseURL page = ((ShadowWebView) Shadow.extract(activity.webView)).getLastLoadDataWithBaseURL();
        try (InputStream asset = activity.getAssets().open("html/credits.html")) {
            // The page data must equal the asset's text read as UTF-8, byte for byte.
            assertEquals(new String(asset.readAllBytes(), StandardCharsets.UTF_8), page.data);
        }
        assertEquals("text/html", page.mimeType);

        waitFor(1300);
        assertTrue(activity.webView.getScrollY() > 0);

        long now = SystemClock.uptimeMillis();
        // A single ACTION_MOVE is dispatched as the drag. Running the looper right after records
        // the position before the 300 ms check that nothing moves any more.
        activity.webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10f, 10f, 0));
        waitFor(0);
        int stoppedAt = activity.webView.getScrollY();
        waitFor(300);
        assertEquals(stoppedAt, activity.webView.getScrollY());
    }

    @Test
    public void scrollingStopsAtTheEndOfThePage() throws Exception {
        CreditsActivity activity = open(3);
        WebView webView = activity.webView;
        float density = activity.getResources().getDisplayMetrics().density;
        // The scrollable room is recomputed the same way the shadow derived it, so rounding up to
        // whole CSS pixels is included; with the numbers above it is 4.
        int room = (int) (webView.getContentHeight() * density) - webView.getHeight();

        waitFor(1600);
        int end = webView.getScrollY();
        // The scroll must pass the end of the room but go no further than defaultPadding beyond
        // it, and then stay there.
        assertTrue(end > room && end <= room + activity.defaultPadding);
        waitFor(200);
        assertEquals(end, webView.getScrollY());
    }

    @Test
    public void upLeavesThePageForTheMainScreen() {
        CreditsActivity activity = open(0);
        // android.R.id.home is the Up item of the action bar.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
