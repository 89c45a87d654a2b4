/*
 * Drives the bookmark feature through the real UI under Robolectric, and checks it against the
 * Bookmark table and the broadcasts. save() walks from the book's bookmark menu item through the
 * note dialog. insert() and rows() go straight to the table to seed and inspect it. openTab()
 * navigates to the bookmarks list and lays it out at a fixed size so its rows exist to read. The
 * database and BookmarkStore's static cache outlive a test, so setUp() empties both, and it
 * registers a receiver that records every add or delete broadcast. The activity is created by
 * whichever helper runs first and is then shared for the rest of the test.
 */
package com.quarivo.hafez.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.hafez.App;
import com.quarivo.hafez.R;
import com.quarivo.hafez.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.BookmarkBroadcasts;
import app.evroro.model.Ghazal;
import app.store.BookmarkStore;
import app.store.PoetryHolder;
import app.store.UserDataDatabase;

/** Issue 7: saving a bookmark from a ghazal, the bookmarks tab, opening and swiping a row. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    /**
     * Filled in arrival order, each entry "added N" or "deleted N", where N is the broadcast's
     * idPoetry extra or -1 when the extra is absent.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Anything other than the added action is recorded as deleted; the filter built in
            // setUp only lets these two actions through.
            String kind = BookmarkBroadcasts.bookmarkAddedAction.equals(intent.getAction()) ? "added " : "deleted ";
            broadcasts.add(kind + intent.getIntExtra("idPoetry", -1));
        }
    };
    private MainActivity activity;

    @Before
    public void setUp() {
        // The user database is a singleton that keeps rows between tests, so it is wiped first;
        // resetting the cache and its dirty flag stops a previous test's list from being reused.
        UserDataDatabase.INSTANCE.getWritableDatabase().execSQL("DELETE FROM Bookmark");
        BookmarkStore.bookmarkCache = null;
        BookmarkStore.bookmarkCacheDirty = false;
        IntentFilter filter = new IntentFilter(BookmarkBroadcasts.bookmarkAddedAction);
        filter.addAction(BookmarkBroadcasts.bookmarkDeletedAction);
        // Unregistered in tearDown, so a later test's receiver is the only one recording.
        LocalBroadcastManager.getInstance(App.getAppContext()).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(App.getAppContext()).unregisterReceiver(receiver);
    }

    /**
     * Opens the ghazal in a book (locked, as the fal opens it, for a fal), chooses the poem's
     * bookmark item, types the note in the dialog, presses its save button and goes back.
     */
    private void save(int ghazalId, String note, boolean fal) {
        // Created lazily, so save() and openTab() in the same test share one activity and one nav
        // controller.
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        Bundle args = new Bundle();
        args.putInt("param1", ghazalId);
        // param3 carries the fal flag; the tap test below reads the same key back from the
        // bookmark book's arguments.
        args.putBoolean("param3", fal);
        args.putInt("param5", 2000);
        activity.navController.navigate(R.id.bookFragment, args);
        // Advancing the clock a second runs the delayed work posted by the navigation before the
        // menu item is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        // The menu click opens the note dialog, so the latest dialog is that one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = editText(dialog.getWindow().getDecorView());
        input.setText(note);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Back then idle, so the book is popped and any queued broadcasts are delivered before the
        // caller asserts.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    /**
     * Depth-first search in child order; returns the first EditText found, or null when the tree
     * has none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof test sits in the loop condition, so a leaf view that is not a group ends
        // the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rows as "idPoetry|text|isFal|isEnabled", in insertion order. */
    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = UserDataDatabase.INSTANCE.getReadableDatabase()
                .rawQuery("SELECT idPoetry, text, isFal, isEnabled FROM Bookmark ORDER BY id", null)) {
            while (c.moveToNext()) {
                rows.add(c.getInt(0) + "|" + c.getString(1) + "|" + c.getInt(2) + "|" + c.getInt(3));
            }
        }
        return rows;
    }

    /**
     * Meant for a table with one row; the assertion fails the test when the table is empty.
     */
    private static double onlyDate() {
        try (Cursor c = UserDataDatabase.INSTANCE.getReadableDatabase().rawQuery("SELECT date FROM Bookmark", null)) {
            assertTrue(c.moveToFirst());
            return c.getDouble(0);
        }
    }

    /**
     * Writes past BookmarkStore, so no broadcast is sent and the store's cache is not touched;
     * isEnabled is always 1 and the fal flag is stored as 0 or 1.
     */
    private static void insert(int ghazalId, String note, boolean fal, double date) {
        UserDataDatabase.INSTANCE.getWritableDatabase().execSQL(
                "INSERT INTO Bookmark (date, idPoetry, isEnabled, text, isFal) VALUES (?, ?, 1, ?, ?)",
                new Object[]{date, ghazalId, note, fal ? 1 : 0});
    }

    /** Opens the bookmarks tab in the main screen and returns its laid-out list. */
    private RecyclerView openTab() {
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        activity.navController.navigate(R.id.bookmarkFragment);
        idle();
        RecyclerView list = fragment().requireView().findViewById(R.id.recyclerView);
        // The list is measured and laid out by hand so its adapter binds rows and getChildCount
        // counts them; 1600 px is tall enough for the few rows these tests hold.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private BookmarkFragment fragment() {
        // The NavHostFragment's primary navigation fragment is the destination currently shown.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_fragment);
        return (BookmarkFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Reads the bound child views in layout order, so only rows that were laid out are returned.
     */
    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }
        return texts;
    }

    @Test
    public void savingTheSameNoteTwiceUpdatesTheRowAndBroadcastsTheGhazalId() {
        save(2, "note", false);
        // The date is zeroed so the second save can be seen to refresh it.
        UserDataDatabase.INSTANCE.getWritableDatabase().execSQL("UPDATE Bookmark SET date = 0");

        save(2, "note", false);

        assertEquals(Arrays.asList("2|note|0|1"), rows());
        // Expected value is the current time in seconds minus the fixed offset, within 60 seconds;
        // a date left at 0 fails this.
        assertEquals(System.currentTimeMillis() / 1000.0 - 978307200, onlyDate(), 60);
        // Each save broadcasts, so there are at least two; allMatch proves none is a deletion or
        // names another ghazal.
        assertTrue(broadcasts.size() >= 2);
        assertTrue(broadcasts.stream().allMatch("added 2"::equals));
    }

    @Test
    public void anotherFalFlagOrNoteAddsANewRowAndMarksTheListStale() {
        save(2, "note", false);
        // Cleared after the first save, so the final assertion proves that the later saves set it
        // again.
        BookmarkStore.bookmarkCacheDirty = false;
        save(2, "note", true);
        save(2, "", false);

        // A different fal flag or a different note each count as a new bookmark, giving three
        // rows.
        assertEquals(Arrays.asList("2|note|0|1", "2|note|1|1", "2||0|1"), rows());
        assertTrue(BookmarkStore.bookmarkCacheDirty);
    }

    @Test
    public void listIsNewestFirstAndShowsTheFirstMisraForAnEmptyNote() {
        // Dates 100 and 200 make ghazal 3 the newer row, so it is listed first.
        insert(1, "first", true, 100);
        insert(3, "", false, 200);

        Ghazal one = PoetryHolder.getPoetry(1);
        Ghazal three = PoetryHolder.getPoetry(3);
        // Each row is titleIndex, "- ", a right-to-left mark, then the note; ghazal 3's empty note
        // is replaced by its first misra.
        assertEquals(Arrays.asList(three.titleIndex + "- \u200F" + three.misras.get(0).text,
                one.titleIndex + "- \u200Ffirst"), texts(openTab()));
    }

    @Test
    public void listReloadsAfterASave() {
        insert(1, "first", false, 100);
        // The tab is loaded once before the save, so the second open proves the list reloads.
        assertEquals(1, openTab().getChildCount());

        save(5, "new", false);

        List<String> texts = texts(openTab());
        assertEquals(2, texts.size());
        // Newest first, so the just-saved note is the first row.
        assertTrue(texts.get(0).endsWith("new"));
    }

    @Test
    public void tapOpensTheBookAtThatGhazalWithTheFalFlagAndKeepsTheRowHighlighted() {
        insert(1, "first", true, 100);
        insert(3, "", false, 200);
        RecyclerView list = openTab();

        // Child 1 is the older row, ghazal 1 saved with the fal flag.
        list.getChildAt(1).performClick();
        idle();

        assertEquals(R.id.bookFragmentForBookmark, activity.navController.getCurrentDestination().getId());
        Bundle args = activity.navController.getCurrentBackStackEntry().getArguments();
        assertEquals(1, args.getInt("param1"));
        assertTrue(args.getBoolean("param3"));

        activity.navController.popBackStack();
        idle();
        // The fragment's view is created again after the pop, so the list is looked up and laid
        // out again.
        list = fragment().requireView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Only the tapped row keeps its highlight.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.backgroundView).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.backgroundView).getVisibility());
    }

    @Test
    public void swipeDeletesTheRowFromTheDatabaseAndBroadcasts() {
        insert(1, "first", false, 100);
        insert(3, "", false, 200);
        RecyclerView list = openTab();

        // The callback is built directly and onSwiped called, skipping the touch gesture; position
        // 0 is ghazal 3, the newer row.
        new BookmarkFragment.SwipeDeleteCallback(list, activity)
                .onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        idle();

        // The adapter, the table, the broadcast and a fresh open must all agree that only ghazal 1
        // remains.
        assertEquals(1, fragment().getViewAdapter().getItems().size());
        assertEquals(Arrays.asList("1|first|0|1"), rows());
        assertEquals(Arrays.asList("deleted 3"), broadcasts);
        assertEquals(1, openTab().getChildCount());
    }

    /** The table is renamed away for the first open, so its query fails with an SQL error. */
    @Test
    public void aFailedFirstLoadShowsAnEmptyListAndTheNextOpenReadsTheRows() {
        insert(1, "first", false, 100);
        // Renaming the table makes the list query fail without removing the row.
        UserDataDatabase.INSTANCE.getWritableDatabase().execSQL("ALTER TABLE Bookmark RENAME TO BookmarkAway");
        try {
            assertEquals(0, openTab().getChildCount());
        } finally {
            // Restored in finally, so a failed assertion does not leave the table missing for
            // later tests.
            UserDataDatabase.INSTANCE.getWritableDatabase().execSQL("ALTER TABLE BookmarkAway RENAME TO Bookmark");
        }

        // Popping and opening again shows that the failure was not kept and the row is read.
        activity.navController.popBackStack();
        idle();
        assertEquals(1, openTab().getChildCount());
    }
}
