/*
 * Checks MainActivity's bottom navigation and the rule that keeps a book page under its own tab.
 * Each test builds a fresh activity after clearing the static list of visited top-level
 * destinations. Tabs are selected through the BottomNavigationView, and deeper pages are opened
 * through the activity's navController. After each step the main looper is drained so the
 * navigation has settled. The assertions compare the nav controller's destination with the
 * selected tab, the title and the visibility of the tab strip and the cover bar.
 */
package com.quarivo.hafez.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quarivo.hafez.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.text.util.StringUtils;
import app.ui.listener.PoetryState;

/** Issue 4: the main screen's tabs, the tab history and the back-out rule of NavDestinationListener. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity activity;
    private BottomNavigationView bottomNavigation;

    @Before
    public void setUp() {
        // The list is static and outlives each activity, so it is cleared first; the recorded
        // history then starts with the first screen only.
        MainActivity.topLevelDestinationIds.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        bottomNavigation = activity.findViewById(R.id.bottomNavigation);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void select(int tabId) {
        // Selecting the item goes through the same listener as a tap, so navigation follows as it
        // would for a user.
        bottomNavigation.setSelectedItemId(tabId);
        idle();
    }

    private int destination() {
        return activity.navController.getCurrentDestination().getId();
    }

    /**
     * Both the navController and the bar must agree on the tab, and the title plus the two bars
     * identify which screen is showing.
     */
    private void assertScreen(int tabId, String title, boolean tabStrip, boolean coverBar) {
        assertEquals(tabId, destination());
        assertEquals(tabId, bottomNavigation.getSelectedItemId());
        assertEquals(title, activity.getTitle().toString());
        assertEquals(tabStrip, activity.findViewById(R.id.tabLayout).getVisibility() == View.VISIBLE);
        assertEquals(coverBar, activity.findViewById(R.id.coverNavBar).getVisibility() == View.VISIBLE);
    }

    @Test
    public void eachTabShowsItsScreen() {
        // The first screen is the book's cover page with its bar of four buttons.
        assertEquals(5, bottomNavigation.getMenu().size());
        // The book screen's title is a single space, and it alone shows the cover bar.
        assertScreen(R.id.bookFragment, " ", false, true);
        for (int button : new int[]{R.id.infoBarButton, R.id.emailBarButton, R.id.shareBarButton, R.id.rateBarButton}) {
            assertNotNull(activity.findViewById(button));
        }

        select(R.id.indexFragment);
        assertScreen(R.id.indexFragment, StringUtils.getAppString(R.string.IndexView_Title), false, false);
        select(R.id.searchFragment);
        assertScreen(R.id.searchFragment, StringUtils.getAppString(R.string.SearchView_Title), true, false);
        select(R.id.bookmarkFragment);
        assertScreen(R.id.bookmarkFragment, StringUtils.getAppString(R.string.BookmarkView_Title), false, false);
        select(R.id.falFragment);
        assertScreen(R.id.falFragment, StringUtils.getAppString(R.string.FalView_Title), false, false);
        select(R.id.bookFragment);
        assertScreen(R.id.bookFragment, " ", false, true);
    }

    @Test
    public void historyRecordsEachNewTabOnce() {
        select(R.id.indexFragment);
        select(R.id.searchFragment);
        // Selecting the same tab again changes the destination but adds no entry.
        select(R.id.searchFragment);
        // The first screen is already recorded at start-up, so three tabs visited, one of them
        // twice, give three entries in visiting order.
        assertEquals(Arrays.asList(R.id.bookFragment, R.id.indexFragment, R.id.searchFragment),
                MainActivity.topLevelDestinationIds);
    }

    @Test
    public void bookPageStaysInItsTabAndIsLeftUnderAnother() {
        Bundle args = new Bundle();
        // param1 is the ghazal to open, here ghazal 1, the same key BookFragmentTest uses.
        args.putInt("param1", 1);

        select(R.id.indexFragment);
        activity.navController.navigate(R.id.action_indexFragment_to_bookFragment, args);
        idle();
        assertEquals(R.id.bookFragmentForIndex, destination());
        // The index tab's own action leads to bookFragmentForIndex, and the bar keeps the index
        // tab selected.
        assertEquals(R.id.indexFragment, bottomNavigation.getSelectedItemId());
        // Below the top level the toolbar offers Up, which leads back to the tab's list.
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        // Up is handled, so the call returns true; back at the top level the toolbar drops its
        // navigation icon.
        assertTrue(activity.onSupportNavigateUp());
        idle();
        assertEquals(R.id.indexFragment, destination());
        assertNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        // Another tab's book page reached while the index tab is selected is popped at once.
        activity.navController.navigate(R.id.bookFragmentForBookmark, args);
        idle();
        assertEquals(R.id.indexFragment, destination());

        select(R.id.bookmarkFragment);
        activity.navController.navigate(R.id.action_bookmarkFragment_to_bookFragment, args);
        idle();
        assertEquals(R.id.bookFragmentForBookmark, destination());
        // Popping returns to the bookmarks list before the index's book page is tried under that
        // tab.
        activity.navController.popBackStack();
        // And the index's book page under the bookmarks tab.
        activity.navController.navigate(R.id.bookFragmentForIndex, args);
        idle();
        assertEquals(R.id.bookmarkFragment, destination());
        // After these immediate pops, PoetryState.isNavigatingBack is left false.
        assertFalse(PoetryState.isNavigatingBack);
    }
}
