/*
 * Checks when MainActivity asks for an in-app review, by opening the screen with chosen
 * installation and last-request dates and reading back the stored request date. Every message
 * containing "In-app review" is captured in a list, so a request shows up as one log entry whether
 * it ends in failure or in a finished flow. SettingsManager.General keeps its dates both in static
 * fields and in preferences. Each helper therefore writes or clears both, and tearDown restores a
 * fresh install so later tests start from a state where no review is due.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.play.core.review.testing.FakeReviewManager;
import com.orhanobut.logger.LogAdapter;
import com.orhanobut.logger.Logger;
import com.quarivo.hafez.store.SettingsManager;
import com.quarivo.hafez.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Issue 12: MainActivity asks for an in-app review when one is due, through ReviewPrompt. */
@RunWith(RobolectricTestRunner.class)
public class ReviewPromptTest {
    /**
     * Filled by the adapter added in setUp; only messages containing "In-app review" land here, so
     * other logging never changes its size.
     */
    private final List<String> log = new ArrayList<>();

    @Before
    public void setUp() {
        // Both methods are overridden so every priority and tag is accepted and the filtering
        // happens only on the message text.
        Logger.addLogAdapter(new LogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return true;
            }

            @Override
            public void log(int priority, String tag, String message) {
                if (message.contains("In-app review")) {
                    log.add(message);
                }
            }
        });
    }

    @After
    public void tearDown() {
        // Logger's adapters are static, so an adapter left behind would keep appending to an
        // earlier test's list.
        Logger.clearLogAdapters();
        forgetLastRequest();
        // SettingsManager keeps the dates in statics, which outlive the test: leave a fresh install behind.
        storeInstallationDate(new Date());
    }

    /** Stores the installation date as App does on a first start: the cached field and the preference. */
    private static void storeInstallationDate(Date date) {
        // Index 0 of properties is written here as the installation date's property, in the string
        // form produced by SettingsManager.dateFormat.
        SettingsManager.General.installationDate = date;
        SettingsManager.General.installationDateData.setValue(SettingsManager.General.INSTANCE,
                SettingsManager.General.properties[0], SettingsManager.dateFormat.format(date));
    }

    private static void forgetLastRequest() {
        // Both the cached field and the preference under properties[1] are cleared, so the next
        // read finds no earlier request at all.
        SettingsManager.General.lastReviewRequestDate = null;
        SettingsManager.General.INSTANCE.remove(SettingsManager.General.properties[1]);
    }

    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        // Adding a negative day count moves across month and year boundaries; daysAgo(0) is simply
        // now.
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return calendar.getTime();
    }

    /** Opens the main screen with the given settings and returns the stored request date. */
    private static Date openMainScreen(Date installed, Date lastRequest) {
        // The dates are stored before the activity is built, because the check runs while the
        // screen starts.
        storeInstallationDate(installed);
        forgetLastRequest();
        if (lastRequest != null) {
            SettingsManager.General.INSTANCE.setLastReviewRequestDate(lastRequest);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        // Running the main looper lets anything the start posted complete before the stored date
        // and the log are read.
        shadowOf(Looper.getMainLooper()).idle();
        return SettingsManager.General.INSTANCE.getLastReviewRequestDate();
    }

    private static void assertJustNow(Date date) {
        // The stored date must be non-null and less than a minute old, so an earlier request date
        // copied through does not pass.
        assertTrue("request date stored: " + date, date != null && System.currentTimeMillis() - date.getTime() < 60_000);
    }

    @Test
    public void reviewIsAskedOnceADayHasPassedSinceInstallation() {
        // Installed today: no date is stored and nothing is logged. Installed two days ago with no
        // earlier request: a request is made and its date is stored.
        assertNull(openMainScreen(daysAgo(0), null));
        assertTrue(log.isEmpty());

        assertJustNow(openMainScreen(daysAgo(2), null));
        // The request reached the store's review API; without the Play Store it ends in the failure log.
        assertEquals(1, log.size());
        assertTrue(log.get(0), log.get(0).startsWith("In-app review request failed, reason="));
    }

    @Test
    public void reviewIsNotAskedAgainWithinTheInterval() {
        int interval = ReviewPrompt.reviewIntervalDays;
        // With an interval of N days, a request N-1 days ago is not yet due and keeps its date.
        // One made N+1 days ago is due, so it is replaced by a new request.
        Date recent = daysAgo(interval - 1);
        assertEquals(recent, openMainScreen(daysAgo(interval * 2), recent));
        assertTrue(log.isEmpty());

        assertJustNow(openMainScreen(daysAgo(interval * 2), daysAgo(interval + 1)));
        assertEquals(1, log.size());
    }

    @Test
    public void grantedRequestLaunchesTheReviewFlow() {
        // An installation date of now keeps the activity's own start from requesting a review, so
        // the single expected log entry can only come from the request made by hand below.
        storeInstallationDate(new Date());
        forgetLastRequest();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FakeReviewManager manager = new FakeReviewManager(activity);
        // FakeReviewManager completes the request without a store, so the listener takes the
        // granted path and the log shows only the finished message.
        manager.requestReviewFlow().addOnCompleteListener(new ReviewRequestListener(manager, activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("In-app review finished"), log);
    }
}
