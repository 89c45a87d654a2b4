package app.ui.listener;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.quarivo.hafez.R;
import com.quarivo.hafez.view.activity.MainActivity;
import com.quarivo.hafez.view.fragment.SearchFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Selects the bottom-navigation tab from before the current one in MainActivity.topLevelDestinationIds,
 * then clears the search focus.
 */
public final class SearchCloseListener implements View.OnClickListener {
    public final SearchFragment fragment;
    public final SearchView searchView;

    public SearchCloseListener(SearchFragment fragment, SearchView searchView) {
        this.fragment = fragment;
        this.searchView = searchView;
    }

    @Override
    public final void onClick(View view) {
        BottomNavigationView bottomNavigationView =
                this.fragment.requireActivity().findViewById(R.id.bottomNavigation);
        List<Integer> navigationHistory = MainActivity.topLevelDestinationIds;
        // Go back to the tab that was selected before the current one
        Integer previousItemId = CollectionsKt.getOrNull(navigationHistory, navigationHistory.size() - 2);
        // size() - 2 is the entry before the last one. The tab changes only for a non-null result;
        // otherwise the selection stays.
        if (previousItemId != null) {
            bottomNavigationView.setSelectedItemId(previousItemId.intValue());
        }
        // Focus is cleared in every case, also when no previous tab was found.
        this.searchView.clearFocus();
    }
}
