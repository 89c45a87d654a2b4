/*
 * Robolectric tests that drive the real MainActivity to its search destination and check what
 * SearchFragment shows: result order and highlighting on the poetry segment, lookup by ghazal
 * number, definition results, how definition searches are counted and rows fade once ten are
 * counted, tapping through to a ghazal and back, and the listener count after leaving and
 * returning. Every test starts from setUp, which clears the fragment's companion state and the
 * stored search count before the activity is built. Input goes through search(), and rows are read
 * only after list() has laid out the RecyclerView.
 */
package com.quarivo.hafez.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.quarivo.hafez.App;
import com.quarivo.hafez.R;
import com.quarivo.hafez.store.SettingsManager;
import com.quarivo.hafez.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.adapter.DiffAdapter;
import app.evroro.model.Couplet;
import app.evroro.model.Interpretation;
import app.store.PoetryHolder;
import kotlin.collections.CollectionsKt;

/** Issue 9: the search tab, its two segments, number search and the free-search limit. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private MainActivity activity;
    /**
     * Found through the nav host in setUp; the last test looks it up again after switching tabs.
     */
    private SearchFragment fragment;

    @Before
    public void setUp() {
        // App.repository, the companion fields and the stored search count outlive a single test,
        // so they are cleared before the activity is built; otherwise the new fragment could
        // restore a keyword, tab, query or result list from an earlier test.
        App.repository = null;
        SettingsManager.General.INSTANCE.setSearchCount(0);
        SearchFragment.Companion.setLastKeyword("");
        SearchFragment.Companion.setLastSavedKeyword("");
        SearchFragment.Companion.setLastTabPosition(0);
        SearchFragment.Companion.setSavedQuery(null);
        SearchFragment.Companion.setDisplayedItems(CollectionsKt.emptyList());
        SearchFragment.Companion.setAllDefinitions(CollectionsKt.emptyList());
        SearchFragment.Companion.setFilteredDefinitions(CollectionsKt.emptyList());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.navController.navigate(R.id.searchFragment);
        // Idling for a second runs the navigation and any posts delayed up to that long, so the
        // fragment has its view before it is looked up below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The fragment the nav host currently shows is its primary navigation fragment.
        fragment = (SearchFragment) ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_fragment)).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Leaves no selected definition or used-up searches to the tests that follow. */
    @After
    public void tearDown() {
        App.repository = null;
        SettingsManager.General.INSTANCE.setSearchCount(0);
    }

    /**
     * The segment is chosen before the query is typed, and submit is false, so results come from
     * the fragment's reaction to the text change; idling lets them settle, and the copy keeps the
     * returned list fixed when later searches replace displayedItems. Position 0 is a header row
     * and results start at 1.
     */
    private List<Object> search(int tab, String query) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        fragment.searchView.setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(SearchFragment.Companion.getDisplayedItems());
    }

    private RecyclerView list() {
        RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);
        // The list is measured and laid out by hand at a fixed 480 by 1600 pixels so that holders
        // are bound for the first rows; a row beyond that height would have no holder and its
        // caller would get null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static int ghazalOf(Object item) {
        // Couplets carry the ghazal id on their first misra; any other item is cast to
        // Interpretation, so passing the header row would throw.
        return item instanceof Couplet ? ((Couplet) item).first.ghazalId : ((Interpretation) item).ghazalId;
    }

    /** Alpha of the colour span that starts the body of a definition row. */
    private static int alphaAt(RecyclerView list, int position) {
        TextView text = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textView);
        Spanned spanned = (Spanned) text.getText();
        // The body is taken to start two characters after the first ": " in the row, e.g. a
        // four-letter title puts it at index 6, and the first colour span over that character
        // gives the alpha.
        int start = spanned.toString().indexOf(": ") + 2;
        return Color.alpha(spanned.getSpans(start, start + 1, ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void wholeWordCoupletsComeBeforePartialOnesUnderACountHeaderWithTheQueryHighlighted() {
        List<Object> items = search(0, "مهر");

        // ghazals 1 and 6 hold the word, ghazal 2 only "مهربان"
        assertEquals(4, items.size());
        assertEquals(1, ghazalOf(items.get(1)));
        assertEquals(6, ghazalOf(items.get(2)));
        assertEquals(2, ghazalOf(items.get(3)));
        RecyclerView list = list();
        TextView header = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        // Only one escaped character of the header text is checked, not its full wording.
        assertTrue(header.getText().toString().contains("\u06f3"));
        TextView misra = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.misra1TextView);
        // Exactly one colour span may overlap the first three characters of the first result's
        // first misra.
        assertEquals(1, ((Spanned) misra.getText()).getSpans(0, 3, ForegroundColorSpan.class).length);
    }

    @Test
    public void aGhazalNumberFindsItsFirstCouplet() {
        List<Object> items = search(0, "3");

        assertEquals(2, items.size());
        // assertSame needs the very misra object PoetryHolder holds, not an equal copy; the list
        // is the header and that one couplet.
        assertSame(PoetryHolder.getPoetry(3).misras.get(0), ((Couplet) items.get(1)).first);
    }

    @Test
    public void aDefinitionQueryFindsTheGhazalsOwnDefinitionTextBeforeItsDefinitions() {
        // Tab 1 is the definitions segment.
        List<Object> items = search(1, "سخن");

        // Header, then the ghazal's own definition text wrapped as an Interpretation, then ghazal
        // 1's definition titled with the query.
        assertEquals(3, items.size());
        Interpretation own = (Interpretation) items.get(1);
        assertEquals(PoetryHolder.getPoetry(1).definition, own.text);
        assertEquals(1, ghazalOf(items.get(2)));
        assertEquals("سخن", ((Interpretation) items.get(2)).title);
    }

    @Test
    public void newDefinitionQueriesCountOnceAndAfterTenTheRowsPastTheThirdAreFadedAndSell() {
        search(1, "سخن");
        search(1, "سخ");   // part of the last counted query
        search(0, "مهر");  // the poetry tab does not count
        // Of those three searches only the first counted: a query that is part of the last counted
        // one, and any poetry-tab search, leave the count alone.
        assertEquals(1, SettingsManager.General.INSTANCE.getSearchCount());
        // The loop alternates so every query differs from the one before it and is counted, taking
        // the count from 1 to 10.
        for (int i = 0; i < 9; i++) {
            search(1, i % 2 == 0 ? "مهر" : "سخن");
        }
        assertEquals(10, SettingsManager.General.INSTANCE.getSearchCount());

        // This eleventh definition search runs with the count at ten, and needs more than four
        // items so that position 3 exists to check.
        List<Object> items = search(1, "که");
        assertTrue(items.size() > 4);
        RecyclerView list = list();
        assertEquals(255, alphaAt(list, 2));
        // Position 2 keeps full alpha while position 3 drops to (int) (0.07f * 255) = (int) 17.85
        // = 17.
        assertEquals((int) (0.07f * 255), alphaAt(list, 3));

        // Tapping a faded row shows a fragment tagged DetailView in the parent manager and leaves
        // navigation on the search destination.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragment.getParentFragmentManager().findFragmentByTag("DetailView"));
        assertEquals(R.id.searchFragment, activity.navController.getCurrentDestination().getId());
    }

    @Test
    public void aResultTapOpensItsGhazalWithTheQuery() {
        search(0, "مهر");
        // Position 2 is the second result, ghazal 6 by the order the first test checks.
        list().findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Bundle args = activity.navController.getCurrentBackStackEntry().getArguments();
        assertEquals(R.id.bookFragmentForSearch, activity.navController.getCurrentDestination().getId());
        // The ghazal id and the query travel as param1 and param2; App.repository stays null, as
        // setUp left it.
        assertEquals(6, args.getInt("param1"));
        assertEquals("مهر", args.getString("param2"));
        assertNull(App.repository);

        // After going back, the search field must show the same query again.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("مهر", fragment.searchView.getQuery().toString());
    }

    /** Ends on a reselect of the search tab, where the new view is made before the old one goes. */
    @Test
    public void leavingAndReturningKeepsOneSegmentListenerAndItSearchesTheNewList() throws Exception {
        BottomNavigationView tabs = activity.findViewById(R.id.bottomNavigation);
        // Index, search, bookmarks, then search twice, so the last selection reselects the search
        // tab.
        for (int tab : new int[]{R.id.indexFragment, R.id.searchFragment, R.id.bookmarkFragment, R.id.searchFragment, R.id.searchFragment}) {
            tabs.setSelectedItemId(tab);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Looked up again because the tab changes can leave a different SearchFragment in place.
        fragment = (SearchFragment) ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_fragment)).getChildFragmentManager().getPrimaryNavigationFragment();
        TabLayout segments = activity.findViewById(R.id.tabLayout);
        // selectedListeners is a private field of the material TabLayout read by reflection; if
        // the library renames it, getDeclaredField throws NoSuchFieldException.
        Field listeners = TabLayout.class.getDeclaredField("selectedListeners");
        listeners.setAccessible(true);
        // Exactly one listener means every earlier view's listener was removed when that view
        // went.
        assertEquals(1, ((List<?>) listeners.get(segments)).size());

        // Here the query is typed before the segment changes, the reverse of search(), so the
        // switch itself must rerun the search on the new view's list.
        fragment.searchView.setQuery("مهر", false);
        shadowOf(Looper.getMainLooper()).idle();
        segments.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();

        // Reads the adapter bound to the current list rather than the companion's displayedItems,
        // so it shows what the new view itself received.
        List<?> shown = ((DiffAdapter<?>) list().getAdapter()).getItems();
        // Same shape as a definitions result: header first, then an Interpretation at position 1.
        assertEquals(3, shown.size());
        assertTrue(shown.get(1) instanceof Interpretation);
    }
}
