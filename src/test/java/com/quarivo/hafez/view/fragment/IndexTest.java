/*
 * Tests the index tab: how ghazals are grouped by the last letter of their second misra, the
 * header rows and index-bar sections built from those groups, and taps that open the book.
 * openTab() navigates to the index and returns the shown fragment, and layout() sizes its list so
 * view holders exist. Positions mix headers and ghazal rows: in the loaded data, header 0 is
 * followed by rows 1 to 3, then header 4 and row 5. The saved scroll state is a static singleton,
 * cleared in setUp so no position carries over between tests.
 */
package com.quarivo.hafez.view.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.quarivo.hafez.R;
import com.quarivo.hafez.other.thirdparty.IndexFastScrollRecyclerView;
import com.quarivo.hafez.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.evroro.model.Ghazal;
import app.evroro.model.Misra;
import app.store.PoetryHolder;

/** Issue 8: the index tab, its rhyme-letter groups, the index bar and opening a ghazal. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        IndexFragment.ScrollState.INSTANCE.getSavedState().clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private IndexFragment openTab() {
        activity.navController.navigate(R.id.indexFragment);
        idle();
        return shown();
    }

    private IndexFragment shown() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_fragment);
        return (IndexFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Lays the list out 480 x height px and returns it. */
    private static IndexFastScrollRecyclerView layout(IndexFragment fragment, int height) {
        IndexFastScrollRecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        return list;
    }

    private static Ghazal ghazal(int id, String secondMisra) {
        // Misra ids id * 2 and id * 2 + 1 stay unique across ghazals; the second misra's text is
        // what the grouping reads.
        List<Misra> misras = Arrays.asList(new Misra(id * 2, id, 1, "misra " + id), new Misra(id * 2 + 1, id, 2, secondMisra));
        return new Ghazal(id, id, id + " title", String.valueOf(id), 2, null, null, "", misras);
    }

    private static List<Integer> ids(List<Ghazal> group) {
        List<Integer> ids = new ArrayList<>();
        for (Ghazal ghazal : group) {
            ids.add(ghazal.ghazalId);
        }
        return ids;
    }

    @Test
    public void aChangedLastLetterStartsAGroupExceptAtGhazals424And426() {
        // Replaces the static poetry list before the tab opens, so the fragment groups these six
        // ghazals.
        PoetryHolder.poetries = Arrays.asList(
                ghazal(1, "دل یار"),
                ghazal(2, "چراغ روشن\u061f"), // the question mark is dropped: ends with ن
                ghazal(424, "شب آرام"),       // another letter, but 424 stays in the group
                ghazal(425, "دل آرام"),
                ghazal(426, "باغ سبز"),       // another letter, 426 stays too
                ghazal(427, "خانه پاک"));

        IndexFragment fragment = openTab();

        List<List<Ghazal>> groups = fragment.getItems();
        assertEquals(3, groups.size());
        assertEquals(Arrays.asList(1), ids(groups.get(0)));
        // The question-mark ghazal joins ن with 425, and 424 and 426 stay in that group despite
        // their own letters.
        assertEquals(Arrays.asList(2, 424, 425, 426), ids(groups.get(1)));
        assertEquals(Arrays.asList(427), ids(groups.get(2)));
        // One key per group in group order, taken from the letter that started the group.
        assertArrayEquals(new String[]{"ر", "ن", "ک"}, fragment.getGroups());
    }

    @Test
    public void headersSitAtTheIndexBarsSectionPositions() {
        IndexFragment fragment = openTab();
        IndexFragment.PoetryAdapter adapter = fragment.getViewAdapter();
        IndexFastScrollRecyclerView list = layout(fragment, 1600);

        Object[] sections = adapter.getSections();
        // The loaded data has two sections, so two header rows.
        assertArrayEquals(new Object[]{"ر", "ن"}, sections);
        for (int section = 0; section < sections.length; section++) {
            int position = adapter.getPositionForSection(section);
            assertTrue(adapter.isHeader(position));
            // Headers share one view type, distinct from ghazal rows.
            assertEquals(1110, adapter.getItemViewType(position));
            TextView title = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title);
            assertEquals(sections[section], title.getText().toString());
        }
        // Rows are "number- first misra"; the last ghazal of a group hides its divider.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        Ghazal first = PoetryHolder.getPoetry(1);
        assertEquals(first.titleIndex + "- " + first.misras.get(0).text, ((TextView) row.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.divider).getVisibility());
        // Position 3 is the last ghazal of the first group, before the header at 4, so its divider
        // is hidden.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.divider).getVisibility());
    }

    @Test
    public void aTapOnAGhazalOpensTheBookAtItAndATapOnAHeaderDoesNothing() {
        IndexFragment fragment = openTab();
        IndexFastScrollRecyclerView list = layout(fragment, 1600);

        // Position 4 is a header; the tap leaves the index as the destination.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        idle();
        assertEquals(R.id.indexFragment, activity.navController.getCurrentDestination().getId());

        // Position 5 is the first row of the second group, ghazal 4.
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        idle();
        Bundle args = activity.navController.getCurrentBackStackEntry().getArguments();
        assertEquals(R.id.bookFragmentForIndex, activity.navController.getCurrentDestination().getId());
        assertEquals(4, args.getInt("param1"));
        assertEquals(2000, args.getInt("param5"));

        activity.navController.popBackStack();
        idle();
        // After the pop the fragment's view is new, so the list is fetched from the shown fragment
        // and laid out again.
        list = layout(shown(), 1600);
        // Only the tapped row keeps its highlight.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.backgroundView).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.backgroundView).getVisibility());
    }
}
