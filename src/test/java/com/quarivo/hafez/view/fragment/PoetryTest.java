/*
 * Exercises a ghazal page inside the book. It covers the clickable stars placed after defined
 * words, the definition panel and its free-use limit, text zoom, and the definitions menu toggle.
 * It also follows the interpretation screen and opening a ghazal from the index and from search.
 * Each test starts from a new MainActivity whose first destination is the book; open() turns its
 * pager to a ghazal and keeps the resulting PoetryFragment in poem. Counters, font scale,
 * App.repository and the search companion's fields are static, so setUp and tearDown both reset
 * them. Time moves only through idle() and wait() on the main looper.
 */
package com.quarivo.hafez.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.quarivo.hafez.App;
import com.quarivo.hafez.R;
import com.quarivo.hafez.store.SettingsManager;
import com.quarivo.hafez.view.activity.InterpretationActivity;
import com.quarivo.hafez.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;

import app.config.PurchaseBroadcasts;
import app.store.PoetryHolder;
import kotlin.collections.CollectionsKt;

/** Issue 6: reading a ghazal in the book: stars, the definition panel, zoom, the toggle, the interpretation page. */
@RunWith(RobolectricTestRunner.class)
public class PoetryTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BookFragment book;
    private PoetryFragment poem;

    @Before
    public void setUp() {
        // Cleared so a definition handed over by an earlier search is not shown on open.
        App.repository = null;
        // Zero uses in both modes, so the free uses start full.
        setUses(0, 0);
        SettingsManager.General.INSTANCE.setFontScale(1f);
        resetSearch();
        // The controller is kept so a test can recreate the activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        // After idling, the primary destination is the book, the start tab.
        book = (BookFragment) primary();
    }

    /** The settings keep their values in static fields, which outlive a test. */
    @After
    public void tearDown() {
        App.repository = null;
        setUses(0, 0);
        SettingsManager.General.INSTANCE.setFontScale(1f);
        resetSearch();
    }

    /** The search keeps its query, tab, results and count in static fields too. */
    private static void resetSearch() {
        SettingsManager.General.INSTANCE.setSearchCount(0);
        SearchFragment.Companion.setLastKeyword("");
        SearchFragment.Companion.setLastSavedKeyword("");
        SearchFragment.Companion.setLastTabPosition(0);
        SearchFragment.Companion.setSavedQuery(null);
        SearchFragment.Companion.setDisplayedItems(CollectionsKt.emptyList());
        SearchFragment.Companion.setAllDefinitions(CollectionsKt.emptyList());
        SearchFragment.Companion.setFilteredDefinitions(CollectionsKt.emptyList());
    }

    private Fragment primary() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wait(int millis) {
        // Unlike idle(), this advances the clock, so delayed runnables due within the span also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void setUses(int fal, int poetry) {
        SettingsManager.General.INSTANCE.setDefinitionUsedInFalCount(fal);
        SettingsManager.General.INSTANCE.setDefinitionUsedInPoetryCount(poetry);
    }

    /** Turns the book to the ghazal's page (page 0 is the cover) and waits for its first layout tasks. */
    private PoetryFragment open(int ghazalId) {
        // Without smooth scrolling the page becomes current at once.
        book.viewPager.setCurrentItem(ghazalId, false);
        wait(1000);
        poem = (PoetryFragment) book.getCurrentFragment();
        assertEquals(ghazalId, poem.getPoetry().ghazalId);
        return poem;
    }

    private ClickableSpan[] stars() {
        // Stars are read from the content with definitions, which holds them whether or not the
        // view currently shows them.
        Spanned text = poem.getContentWithDefinition();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // getSpans gives no order, so the spans are sorted by start and index i is the i-th star
        // in the text.
        Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
        return spans;
    }

    private void tap(ClickableSpan star) {
        // Calls the span's handler directly with the text view, as a touch on it would.
        star.onClick(poem.getTextView());
        idle();
    }

    private String panelTitle() {
        // Asserting visibility first makes a hidden panel with a stale title fail.
        assertEquals(View.VISIBLE, poem.getDefinitionView().getVisibility());
        return poem.getDefinitionTitleTextView().getText().toString();
    }

    private boolean showsStars() {
        CharSequence text = poem.getTextView().getText();
        return ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class).length > 0;
    }

    /** The star's misra (1-based, blank lines between couplets skipped) and the text right before it. */
    private void assertStar(ClickableSpan star, int misraOrder, String word) {
        Spanned text = poem.getContentWithDefinition();
        String before = text.subSequence(0, text.getSpanStart(star)).toString();
        assertTrue(before + " / " + word, before.endsWith(word));
        // Runs of newlines split once, so blank lines between couplets do not count; three pieces
        // before a star means it is in misra 3.
        assertEquals(misraOrder, before.split("\n+").length);
    }

    @Test
    public void starsFollowTheirWordsInTheirOwnMisras() {
        open(1);
        String[] words = {"سحر", "نفس", "سخن", "چراغ", "بازار", "مهر", "ماه", "کوزه‌گر"};
        // The first two words share misra 1, so two stars can sit in one misra.
        int[] misras = {1, 1, 2, 3, 4, 5, 6, 7};
        ClickableSpan[] stars = stars();
        assertEquals(words.length, stars.length);
        for (int i = 0; i < stars.length; i++) {
            assertStar(stars[i], misras[i], words[i]);
        }
        // Definitions are off at first: the verses show without stars, in couplets.
        assertFalse(showsStars());
        // With stars hidden the text starts with the first misra and a line break.
        assertTrue(poem.getTextView().getText().toString().startsWith(PoetryHolder.getPoetry(1).misras.get(0).text + "\n"));

        // Ghazal 2's misras have ids 13.., so a star must find its misra by id, not by order.
        open(2);
        stars = stars();
        assertEquals(2, stars.length);
        assertStar(stars[0], 1, "نسیم");
        assertStar(stars[1], 5, "مهربان");
    }

    @Test
    public void freeUseEndsAfterFiveUsesInTheSameMode() {
        open(1);
        setUses(0, 5);
        // Sent synchronously, so the page handles the broadcast and rereads its state before the
        // taps below.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent(PurchaseBroadcasts.purchaseChangedAction));
        ClickableSpan[] stars = stars();
        // Not pro and five uses in poetry mode: the sixth definition is grey and offers the purchase.
        tap(stars[5]);
        assertEquals(View.GONE, poem.getDefinitionView().getVisibility());
        // Instead of the panel, a fragment tagged DetailView is added to the page.
        assertNotNull(poem.getChildFragmentManager().findFragmentByTag("DetailView"));
        // The first five definitions in the first six misras stay free.
        tap(stars[4]);
        assertEquals("بازار", panelTitle());

        // Uses in fal mode are counted apart: poetry mode is free again.
        setUses(5, 0);
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent(PurchaseBroadcasts.purchaseChangedAction));
        // Star 7 is the word in misra 7, beyond the free ones, yet it opens with the fal count
        // used up.
        tap(stars()[7]);
        assertEquals("کوزه‌گر", panelTitle());
    }

    @Test
    public void tappingStarsShowsDefinitionsAndCountsOneUse() {
        open(1);
        ClickableSpan[] stars = stars();
        tap(stars[0]);
        assertEquals("سحر", panelTitle());
        assertEquals("هنگام پیش از برآمدن آفتاب.", poem.getDefinitionTextView().getText().toString());
        assertEquals("فرهنگ نمونه", poem.getDefinitionReferenceTextView().getText().toString());
        // The first definition shown counts one use in poetry mode.
        assertEquals(1, SettingsManager.General.INSTANCE.getDefinitionUsedInPoetryCount());

        tap(stars[1]);
        assertEquals("نفس", panelTitle());
        assertEquals("", poem.getDefinitionReferenceTextView().getText().toString());
        // A second definition on the same page leaves the count at one.
        assertEquals(1, SettingsManager.General.INSTANCE.getDefinitionUsedInPoetryCount());

        // A tap on the text closes the panel; a second one tells the book, which shows its overlay.
        assertEquals(View.GONE, book.overlayView.getVisibility());
        poem.getTextView().performClick();
        wait(100);
        assertEquals(View.GONE, poem.getDefinitionView().getVisibility());
        assertEquals(View.GONE, book.overlayView.getVisibility());
        poem.getTextView().performClick();
        wait(100);
        assertEquals(View.VISIBLE, book.overlayView.getVisibility());
    }

    @Test
    public void zoomStaysWithinBoundsAndIsSaved() {
        open(1);
        tap(stars()[0]);
        // Expands the panel; the wait lets its animation finish.
        poem.getToggleDefinitionButton().performClick();
        wait(1000);
        assertTrue(poem.isDefinitionExpanded());
        assertEquals(View.VISIBLE, poem.getDefinitionBottomBar().getVisibility());
        float base = poem.getBaseTextSize();
        // Each step adds 0.1, as the 1.1 below shows: from 1.0 the fifth click reaches 1.5 and the
        // last two are clamped.
        for (int i = 0; i < 7; i++) {
            poem.getZoomInButton().performClick();
        }
        assertEquals(1.5f, poem.textScale, 0.001f);
        assertEquals(1.5f, SettingsManager.General.INSTANCE.getFontScale(), 0.001f);
        // While expanded, the panel's text size is the base size times textScale.
        assertEquals(base * 1.5f, poem.getDefinitionTextView().getTextSize(), 0.5f);
        // Seven steps down from 1.5 would reach 0.8; the scale stops at 1.0.
        for (int i = 0; i < 7; i++) {
            poem.getZoomOutButton().performClick();
        }
        assertEquals(1f, poem.textScale, 0.001f);
        assertEquals(1f, SettingsManager.General.INSTANCE.getFontScale(), 0.001f);
        assertEquals(base, poem.getDefinitionTextView().getTextSize(), 0.5f);

        // Collapsed, the panel shows the base size whatever the scale.
        poem.getZoomInButton().performClick();
        poem.getToggleDefinitionButton().performClick();
        wait(1000);
        assertFalse(poem.isDefinitionExpanded());
        assertEquals(View.GONE, poem.getDefinitionBottomBar().getVisibility());
        assertEquals(base, poem.getDefinitionTextView().getTextSize(), 0.5f);
        // The scale stays saved even though the collapsed panel shows the base size.
        assertEquals(1.1f, SettingsManager.General.INSTANCE.getFontScale(), 0.001f);
    }

    @Test
    public void definitionsItemTogglesStarsAndTitleStarShowsTheGhazalsOwnText() {
        open(1);
        shadowOf(activity).clickMenuItem(R.id.action_definition);
        wait(1000);
        assertTrue(poem.showDefinitions);
        assertTrue(showsStars());
        // Menu item 1 carries a colour span in its title while definitions are on.
        CharSequence item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(1).getTitle();
        assertTrue(((Spanned) item).getSpans(0, item.length(), ForegroundColorSpan.class).length > 0);

        shadowOf(activity).clickMenuItem(R.id.action_definition);
        wait(1000);
        assertFalse(poem.showDefinitions);
        assertFalse(showsStars());

        // The title's star shows ghazal 1's own definition text and its reference.
        TextView title = poem.getToolbarTitle();
        assertNotNull(title);
        title.performClick();
        idle();
        assertEquals(PoetryHolder.getPoetry(1).definition, poem.getDefinitionTextView().getText().toString());
        assertEquals(PoetryHolder.getPoetry(1).definitionReference, poem.getDefinitionReferenceTextView().getText().toString());
        // The title's definition selects the empty span, not one of the stars.
        assertEquals(poem.getEmptySpan(), poem.getSelectedSpan());
    }

    /** The page whose view is on screen; a closed book's pages have none. */
    private PoetryFragment shownPage() {
        PoetryFragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Pages of a closed book stay in the manager without an attached view; the assertion
            // ensures at most one page is on screen.
            if (fragment instanceof PoetryFragment && fragment.getView() != null && fragment.getView().isAttachedToWindow()) {
                assertNull(shown);
                shown = (PoetryFragment) fragment;
            }
        }
        return shown;
    }

    /** Taps the index's first ghazal row; its book opens. */
    private void openFirstIndexRow() {
        // Here the primary fragment is the index; position 1 is its first ghazal row, after the
        // header at 0.
        RecyclerView list = primary().requireView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        wait(1000);
    }

    /** The recreated activity's manager is busy when the open book closes: the book detaches its pages later. */
    @Test
    public void aBookOpenWhenTheActivityIsRecreatedClosesWithoutThrowing() {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.indexFragment);
        wait(1000);
        openFirstIndexRow();

        controller.recreate();
        wait(1000);

        // A new instance that is not finishing shows the recreate completed without an exception.
        assertTrue(controller.get() != activity && !controller.get().isFinishing());
    }

    @Test
    public void aGhazalOpenedClosedAndOpenedAgainAnswersTheDefinitionsItem() {
        BottomNavigationView tabs = activity.findViewById(R.id.bottomNavigation);
        tabs.setSelectedItemId(R.id.indexFragment);
        wait(1000);
        // Run twice, so the second pass tests a page opened after the same book was closed.
        for (int time = 0; time < 2; time++) {
            openFirstIndexRow();
            poem = shownPage();
            assertEquals(1, poem.getPoetry().ghazalId);
            shadowOf(activity).clickMenuItem(R.id.action_definition);
            wait(1000);
            assertTrue(showsStars());
            // Back closes the book and returns to the index.
            activity.getOnBackPressedDispatcher().onBackPressed();
            wait(1000);
        }
        // Back on the book tab, a ghazal's page and then the cover: the cover shows no ghazal's title.
        tabs.setSelectedItemId(R.id.bookFragment);
        wait(1000);
        book = (BookFragment) primary();
        // Visiting a ghazal's page first shows that turning back to the cover clears that page's
        // title.
        book.viewPager.setCurrentItem(2, false);
        wait(1000);
        book.viewPager.setCurrentItem(0, false);
        wait(1000);
        assertTrue(book.getCurrentFragment() instanceof CoverFragment);
        assertEquals(" ", activity.getTitle().toString());
    }

    @Test
    public void definitionChosenInSearchOpensSelected() {
        // Search the definitions tab and tap the result: the search sets App.repository and opens ghazal 2.
        activity.navController.navigate(R.id.searchFragment);
        wait(1000);
        SearchFragment search = (SearchFragment) primary();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        search.searchView.setQuery("مهربان", false);
        idle();
        RecyclerView list = search.requireView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        wait(2000);

        assertEquals(R.id.bookFragmentForSearch, activity.navController.getCurrentDestination().getId());
        book = (BookFragment) primary();
        poem = (PoetryFragment) book.getCurrentFragment();
        assertEquals(2, poem.getPoetry().ghazalId);
        assertTrue(poem.showDefinitions);
        assertTrue(showsStars());
        assertEquals("مهربان", panelTitle());
        assertEquals("کسی که با دیگران به نرمی و دوستی رفتار می‌کند.", poem.getDefinitionTextView().getText().toString());
        // The selected span is the second star, the one after this word in ghazal 2, as the first
        // test shows.
        assertEquals(stars()[1], poem.getSelectedSpan());
        // Used once the poem is laid out.
        assertNull(App.repository);
    }

    @Test
    public void interpretationPageLinkTurnsDefinitionsOn() {
        open(2);
        // Definitions are off when the page opens.
        assertFalse(poem.showDefinitions);
        ShadowActivity main = shadowOf(activity);
        main.clickMenuItem(R.id.action_interpretation);
        // The menu item starts the interpretation screen for a result, passing the ghazal id as
        // param1.
        Intent request = main.getNextStartedActivityForResult().intent;
        assertEquals(InterpretationActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(2, request.getIntExtra("param1", 0));

        // Built from the same intent, so it shows ghazal 2's interpretation.
        InterpretationActivity page = Robolectric.buildActivity(InterpretationActivity.class, request).setup().get();
        idle();
        assertEquals(PoetryHolder.getPoetry(2).interpretation, ((TextView) page.findViewById(R.id.textView)).getText().toString());
        Spanned note = (Spanned) ((TextView) page.findViewById(R.id.bottomTextView)).getText();
        ClickableSpan[] links = note.getSpans(0, note.length(), ClickableSpan.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.InterpretationView_Label_NoteButton),
                note.subSequence(note.getSpanStart(links[0]), note.getSpanEnd(links[0])).toString());
        // The link finishes the screen with RESULT_OK and ShowDef set to true.
        links[0].onClick(page.findViewById(R.id.bottomTextView));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertTrue(result.getBooleanExtra("ShowDef", false));

        // Hands the result back to the main activity as a returning activity would, so the page
        // turns definitions on.
        main.receiveResult(request, Activity.RESULT_OK, result);
        wait(1000);
        assertTrue(poem.showDefinitions);
        assertTrue(showsStars());
    }
}
