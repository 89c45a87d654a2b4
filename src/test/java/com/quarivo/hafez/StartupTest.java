/*
 * Checks what starting the app leaves behind. PoetryHolder and MisraHolder are filled with
 * consistent ghazals and misras, the default locale and the view interceptor are set, settings
 * round-trip through their preferences, the installation date is written once, and the launch
 * screen hands over to MainActivity. SettingsManager.General caches each setting in a static field
 * in front of its preference. forgetCachedSettings nulls those fields, so the next getter call has
 * to read the preference the way a new process would.
 */
package com.quarivo.hafez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.quarivo.hafez.store.SettingsManager;
import com.quarivo.hafez.view.activity.LaunchActivity;
import com.quarivo.hafez.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.evroro.model.Ghazal;
import app.evroro.model.Misra;
import app.store.PoetryHolder;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void startLoadsEveryPoemWithItsOwnMisras() {
        // The test loads nothing itself, so this list is already filled by the application start
        // that Robolectric runs before each test.
        List<Ghazal> poems = PoetryHolder.poetries;
        assertEquals(6, poems.size());
        int misraCount = 0;
        for (int i = 0; i < poems.size(); i++) {
            Ghazal ghazal = poems.get(i);
            // Ghazal ids follow list positions from 1, and each ghazal's misras carry its id and
            // orders 1..n. For example, the ghazal at index 2 has id 3, and its first misra has
            // ghazalId 3 and misraOrder 1.
            assertEquals(i + 1, ghazal.ghazalId);
            assertEquals(ghazal.misraCount, ghazal.misras.size());
            for (int order = 1; order <= ghazal.misras.size(); order++) {
                Misra misra = ghazal.misras.get(order - 1);
                assertEquals(ghazal.ghazalId, misra.ghazalId);
                assertEquals(order, misra.misraOrder);
            }
            misraCount += ghazal.misraCount;
        }
        // The per-ghazal counts add up to the global misra list, so every misra belongs to exactly
        // one ghazal.
        assertEquals(app.evroro.core.store.MisraHolder.misras.size(), misraCount);
        // The title "3: ..." keeps only its first word, with the colon normalized away.
        assertEquals("3", PoetryHolder.getPoetry(3).titleIndex);
        assertEquals("1", PoetryHolder.getPoetry(1).titleIndex);
        // With six ghazals, id 7 is past the end and yields null rather than an exception.
        assertNull(PoetryHolder.getPoetry(7));
        // Ghazal 1 brings its own definition, ghazal 2 none.
        assertNotNull(PoetryHolder.getPoetry(1).buildInterpretation());
        assertNull(PoetryHolder.getPoetry(2).buildInterpretation());

        // The start switches the default locale to Persian, and the calligraphy interceptor has to
        // sit first in ViewPump's chain.
        assertEquals("fa", Locale.getDefault().getLanguage());
        assertTrue(ViewPump.get().interceptors().get(0) instanceof CalligraphyInterceptor);
    }

    @Test
    public void settingsWrittenSurviveANewReadOfThePreferences() {
        SettingsManager.General settings = SettingsManager.General.INSTANCE;
        // This value has zero milliseconds, so the comparison below holds even if the stored form
        // keeps only whole seconds.
        Date reviewDate = new Date(1_600_000_000_000L);
        settings.setFontScale(1.25f);
        // The count is raised relative to its current value because the static state may already
        // hold searches from an earlier test in the same process; the expected value is read back
        // afterwards.
        settings.setSearchCount(settings.getSearchCount() + 3);
        int searches = settings.getSearchCount();
        settings.setDefinitionUsedInFalCount(2);
        settings.setDefinitionUsedInPoetryCount(4);
        settings.setLastReviewRequestDate(reviewDate);

        // From here on, every getter has to go to the preferences, so the assertions show what was
        // actually persisted.
        forgetCachedSettings();

        assertEquals(1.25f, settings.getFontScale(), 0f);
        assertEquals(searches, settings.getSearchCount());
        assertEquals(2, settings.getDefinitionUsedInFalCount());
        assertEquals(4, settings.getDefinitionUsedInPoetryCount());
        assertEquals(reviewDate, settings.getLastReviewRequestDate());
        SharedPreferences stored = settings.getPreferences();
        // Reading the raw preferences under ".FontScale" and ".SearchCount" shows the values sit
        // in the file itself, not only in the getters' caches.
        assertEquals(1.25f, stored.getFloat(".FontScale", 0f), 0f);
        assertEquals(searches, stored.getInt(".SearchCount", -1));
    }

    @Test
    public void installationDateIsWrittenOnlyOnTheFirstStart() {
        App app = (App) RuntimeEnvironment.getApplication();
        SettingsManager.General settings = SettingsManager.General.INSTANCE;
        // commit() writes synchronously, so the onCreate below sees an empty file, as on a first
        // install.
        settings.getPreferences().edit().clear().commit();
        forgetCachedSettings();

        long before = System.currentTimeMillis();
        // onCreate is called again on the existing App instance to replay a start against the
        // prepared preferences.
        app.onCreate();
        Date first = settings.getInstallationDate();
        assertNotNull(first);
        // The written date must fall within a minute of the moment just before the start, which a
        // leftover older value would not.
        assertTrue(Math.abs(first.getTime() - before) < 60_000L);

        // A later start, with an older stored date, keeps that date.
        Date old = new Date(1_500_000_000_000L);
        SettingsManager.General.installationDate = null;
        storeInstallationDate(old);
        // Only the stored older date remains when onCreate runs, so a start that found no value
        // would overwrite it with now.
        forgetCachedSettings();
        app.onCreate();
        // The caches are cleared again so the date is read from what onCreate left in the
        // preferences.
        forgetCachedSettings();
        assertEquals(old, settings.getInstallationDate());
    }

    @Test
    public void launchScreenHandsOverToMainAfterTheMinimumTime() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // The hand-over waits for the first layout; the wait after it is measured in wall-clock
        // time, which a slow test start may already have used up.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // Looper time is pushed 100 ms past delayMillis, so the delayed hand-over has fired before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100 + activity.delayMillis));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        // The hand-over carries ACTION_MAIN and FLAG_ACTIVITY_CLEAR_TOP, and the launch screen
        // finishes itself so it does not stay behind MainActivity.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    /** What a new process would see: the cached values are gone, only the preferences remain. */
    private static void forgetCachedSettings() {
        SettingsManager.General.installationDate = null;
        SettingsManager.General.lastReviewRequestDate = null;
        SettingsManager.General.fontScale = null;
        SettingsManager.General.searchCount = null;
        SettingsManager.General.definitionUsedInFalCount = null;
        SettingsManager.General.definitionUsedInPoetryCount = null;
    }

    /** Stores the installation date as App does on a first start: the cached field and the preference. */
    private static void storeInstallationDate(Date date) {
        SettingsManager.General.installationDate = date;
        SettingsManager.General.installationDateData.setValue(SettingsManager.General.INSTANCE,
                SettingsManager.General.properties[0], SettingsManager.dateFormat.format(date));
    }
}
